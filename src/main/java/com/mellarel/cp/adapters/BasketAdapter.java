/*
 * Lists the chosen salon sub-services with their prices, followed by one footer row holding the
 * cost summary. getItemViewType marks the position just past the last service as the footer, and
 * onCreateViewHolder uses that type to pick between the two layout ids given to the constructor
 * and the matching holder class. The footer's subtotal comes from calculateCost, and a nonzero
 * discount shows the discount row and the discounted total.
 */
package com.mellarel.cp.adapters;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellarel.cp.R;
import com.mellarel.cp.entities.SalonService;

import java.util.List;

public class BasketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<SalonService.SubCategory> services;
    /**
     * Layout resources supplied by the caller; each must define the view ids its matching holder
     * looks up.
     */
    int layoutId;
    int footerId;
    /**
     * Set to the last footer holder bound, giving outside code access to the summary views.
     */
    public ViewHolderFooter footer;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;
    /**
     * Flat amount subtracted from the subtotal; zero hides the discount row.
     */
    double discount;

    public BasketAdapter(List<SalonService.SubCategory> services, double discount, int layoutId, int footerId) {
        this.services = services;
        this.layoutId = layoutId;
        this.footerId = footerId;
        this.discount = discount;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView category;
        TextView subCatName;
        TextView subCatPrice;

        ViewHolder(View itemView) {
            super(itemView);
            cv = (CardView) itemView.findViewById(R.id.cv);
            category = (TextView) itemView.findViewById(R.id.category);
            subCatName = (TextView) itemView.findViewById(R.id.subCatName);
            subCatPrice = (TextView) itemView.findViewById(R.id.subCatPrice);
        }
    }

    public static class ViewHolderFooter extends RecyclerView.ViewHolder {
        CardView cv;
        public TextView subTotal;
        public TextView totalCost;
        public TextView subTotalLabel;
        public TextView discount;
        public RelativeLayout discountParent;

        ViewHolderFooter(View itemView) {
            super(itemView);
            cv = (CardView) itemView.findViewById(R.id.cv);
            subTotalLabel = (TextView) itemView.findViewById(R.id.subTotalLabel);
            totalCost = (TextView) itemView.findViewById(R.id.total);
            subTotal = (TextView) itemView.findViewById(R.id.subTotal);
            discount = (TextView) itemView.findViewById(R.id.discount);
            discountParent = (RelativeLayout) itemView.findViewById(R.id.discountParent);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(i == TYPE_FOOTER ? footerId : layoutId, viewGroup, false);
        return i == TYPE_FOOTER ? new ViewHolderFooter(v) : new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // Rows are told apart by holder class, which follows the view type from getItemViewType; a
        // price shown here drops its fraction, so 249.75 shows as "249 INR".
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).category.setText(services.get(i).serviceName);
            ((ViewHolder) holder).subCatName.setText(services.get(i).subCatName);
            ((ViewHolder) holder).subCatPrice.setText(Integer.toString(services.get(i).subCatPrice.intValue()) + " INR");
        } else {
            footer = (ViewHolderFooter) holder;
            // Recomputed on every footer bind, so it reflects the services list at that moment.
            int subTotal = calculateCost(services);
            ((ViewHolderFooter) holder).subTotal.setText(subTotal + " INR");

            // Only the discount row is hidden when this is zero. Otherwise, a subtotal of 500 and
            // a discount of 50.0 show "450.0 INR" as the total and "-50.0 INR" as the discount,
            // because the arithmetic is done in double.
            if(discount == 0) {
                if(((ViewHolderFooter) holder).discountParent != null)
                    ((ViewHolderFooter) holder).discountParent.setVisibility(View.GONE);
            }
            else {
                ((ViewHolderFooter) holder).discountParent.setVisibility(View.VISIBLE);
                ((ViewHolderFooter) holder).subTotalLabel.setText("Sub Total : ");
                ((ViewHolderFooter) holder).totalCost.setText((subTotal - discount) + " INR");
                ((ViewHolderFooter) holder).discount.setText((-discount) + " INR");
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer: 3 services give 4 rows with the footer at position 3, and
        // an empty list still shows the footer with subtotal 0.
        return services.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions run from 0 to services.size(), so only the last row matches.
        return (position == services.size()) ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Drops the fractional part of each price before adding, so 199.9 and 100.5 give 299, not 300;
     * an empty list gives 0.
     */
    public static int calculateCost(List<SalonService.SubCategory> services) {
        int cost = 0;
        for (SalonService.SubCategory subCategory : services)
            cost += subCategory.subCatPrice.intValue();
        return cost;
    }
}
