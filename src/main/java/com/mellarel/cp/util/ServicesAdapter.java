/*
 * Backs an expandable list of salon services: each group is a SalonService and each child is one
 * of its subcategories, drawn from a filtered working list that search rebuilds from the
 * unfiltered source. Tapping a child row reveals a single add/remove button at a time, and the
 * open row's positions are stored so recycled rows redraw it correctly. Chosen subcategories go
 * into a static basket shared by every instance. In the offer group layout, adding an item first
 * passes an optional coupon-code dialog and then a server check before it reaches the basket.
 * After every basket change, the hosting HomeActivity is told through basketUpdated, so the
 * context must be that activity.
 */
package com.mellarel.cp.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mellarel.cp.R;
import com.mellarel.cp.activities.BaseActivity;
import com.mellarel.cp.activities.HomeActivity;
import com.mellarel.cp.entities.SalonService;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

public class ServicesAdapter extends BaseExpandableListAdapter {

    /**
     * Static, so every adapter instance and every screen sees the same selection; contains and
     * remove depend on SubCategory equality, and clearData empties it.
     */
    public static List<SalonService.SubCategory> basket = new ArrayList<>();

    private Context _context;
    /**
     * The list actually rendered; the constructor copies the caller's items into it, so search can
     * clear and refill it without touching the caller's list.
     */
    private List<SalonService> servicesData = new ArrayList<>();
    /**
     * Unfiltered source that search reads from; it keeps a reference to the caller's list rather
     * than a copy.
     */
    private List<SalonService> originalData;
    /**
     * Group and child position of the one row whose basket button is shown, or -1 for none;
     * getChildView uses them to restore that button on recycled rows.
     */
    private int lastExpandedGroupPos = -1, lastExpandedChildPos = -1;
    /**
     * Button of the currently open row, kept so opening another row can hide it directly.
     */
    private View lastExpandedChild;
    /**
     * Besides choosing the group layout, the value salon_service_group_offer switches the adapter
     * into offer behaviour for children and basket adds.
     */
    int groupLayoutId;

    public ServicesAdapter(Context context, List<SalonService> services, int groupLayoutId) {
        this._context = context;
        originalData = services;
        this.servicesData.addAll(services);
        this.groupLayoutId = groupLayoutId;
    }

    @Override
    public SalonService.SubCategory getChild(int groupPosition, int childPosition) {
        SalonService.SubCategory subCat = servicesData.get(groupPosition).subCategoriesList.get(childPosition);

        if (subCat.serviceName == null) {
            subCat.serviceName = servicesData.get(groupPosition).serviceName;
        }

        if(groupLayoutId == R.layout.salon_service_group_offer) {
            subCat.serviceId = servicesData.get(groupPosition).id;
        }

        return subCat;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which shift when search filters the list; hasStableIds
        // therefore returns false.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, final ViewGroup parent) {

        final ViewHolderChild holder;

        // Builds a holder only for a newly inflated row; a recycled row brings its holder back
        // through the view tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this._context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.salon_service_child, null);

            holder = new ViewHolderChild();
            holder.subCatName = (TextView) convertView.findViewById(R.id.subCatName);
            holder.subCatPrice = (TextView) convertView.findViewById(R.id.subCatPrice);
            holder.addToBasket = (Button) convertView.findViewById(R.id.addToBasket);
            holder.subCatParent = (ViewGroup) convertView.findViewById(R.id.subCatParent);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolderChild) convertView.getTag();
        }

        holder.subCatName.setText(getChild(groupPosition, childPosition).subCatName);
        // The price is truncated by intValue, so 499.9 is shown as "499 INR".
        holder.subCatPrice.setText(Integer.toString(getChild(groupPosition, childPosition).subCatPrice.intValue()) + " " + "INR");

        // Set on every bind because a recycled row may still show the button state of whatever row
        // it displayed before.
        holder.addToBasket.setVisibility(lastExpandedGroupPos == groupPosition && lastExpandedChildPos == childPosition ? View.VISIBLE : View.GONE);
        holder.addToBasket.setText(basket.contains(getChild(groupPosition, childPosition)) ? "- Remove" : "+ Beauty Basket");
        holder.addToBasket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offers with a coupon code go through the dialog, offers without one go straight
                // to the server check, and ordinary services are added at once; each path ends
                // with the same add, refresh and basketUpdated steps.
                if (!basket.contains(getChild(groupPosition, childPosition))) {
                    if (groupLayoutId == R.layout.salon_service_group_offer) {
                        if(!TextUtils.isEmpty(getGroup(groupPosition).couponCode)) {
                            inputCouponCode(getGroup(groupPosition).couponCode, groupPosition, childPosition);
                        } else {
                            checkOfferAvailed(groupPosition, childPosition);
                        }
                    } else {
                        basket.add(getChild(groupPosition, childPosition));
                        notifyDataSetChanged();
                        ((HomeActivity) _context).basketUpdated();
                    }
                } else {
                    // Removal needs no check in any layout.
                    basket.remove(getChild(groupPosition, childPosition));
                    notifyDataSetChanged();
                    ((HomeActivity) _context).basketUpdated();
                }
            }
        });

        // Toggles this row's button; opening it hides the previously open one and records the new
        // positions so later binds agree with what is on screen.
        holder.subCatParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // v is the row's subCatParent, and the search covers its descendants, so this
                // finds the button belonging to this row.
                View b = v.findViewById(R.id.addToBasket);
                if (b.getVisibility() == View.VISIBLE) {
                    b.setVisibility(View.GONE);
                    lastExpandedChild = null;
                    lastExpandedChildPos = -1;
                    lastExpandedGroupPos = -1;
                } else {
                    b.setVisibility(View.VISIBLE);
                    if (lastExpandedChild != null) {
                        lastExpandedChild.setVisibility(View.GONE);
                    }
                    lastExpandedChild = b;
                    lastExpandedChildPos = childPosition;
                    lastExpandedGroupPos = groupPosition;
                }
            }
        });

        return convertView;
    }

    /**
     * Sends the group's id as the offerId query; the item is added only in onSuccess, and since
     * onFailure is empty the basket stays unchanged when the call fails.
     */
    private void checkOfferAvailed(final int groupPosition, final int childPosition) {

        ((BaseActivity) _context).globalData().getWebServices((Activity) _context).checkOfferAvailed(
                ((BaseActivity) _context).globalData().accessToken, servicesData.get(groupPosition).id,
                new ResponseResolver<JsonObject>(_context) {
                    @Override
                    public void onSuccess(JsonObject jsonObject, Response response) {
                        basket.add(getChild(groupPosition, childPosition));
                        notifyDataSetChanged();
                        ((HomeActivity) _context).basketUpdated();
                    }

                    @Override
                    public void onFailure(RestError error) {

                    }
                }
        );

    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Reads the filtered list, so a group that search narrowed to a copy reports only its
        // matching subcategories.
        return this.servicesData.get(groupPosition).subCategoriesList.size();
    }

    @Override
    public SalonService getGroup(int groupPosition) {
        return this.servicesData.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.servicesData.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        // Inflates the layout chosen in the constructor, so both the plain and the offer header
        // must contain the four ids looked up below.
        String headerTitle = getGroup(groupPosition).serviceName;
        ViewHolderGroup holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(groupLayoutId, null);

            holder = new ViewHolderGroup();
            holder.categoryImage = (ImageView) convertView.findViewById(R.id.categoryImage);
            holder.blurView = (RelativeLayout) convertView.findViewById(R.id.blurView);
            holder.categoryName = (TextView) convertView.findViewById(R.id.categoryName);
            holder.indicator = (Button) convertView.findViewById(R.id.indicator);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolderGroup) convertView.getTag();
        }

        // Arrow points up while expanded and down while collapsed, set on every bind for recycled
        // headers.
        if (isExpanded) {
            holder.indicator.setBackgroundResource(R.drawable.up_arrow_dark_icn);
        } else {
            holder.indicator.setBackgroundResource(R.drawable.down_arrow_dark_icn);
        }

        // Loads an image only for a non-empty URL.
        if (getGroup(groupPosition).serviceImageUrl != null && !getGroup(groupPosition).serviceImageUrl.isEmpty())
            Picasso.with(_context).
                    load(getGroup(groupPosition).serviceImageUrl).
                    into(holder.categoryImage);

        holder.categoryName.setText(headerTitle);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    public void setServicesData(List<SalonService> servicesData) {
        this.originalData = servicesData;
        this.servicesData = new ArrayList<>(servicesData);
    }

    /**
     * Resets the shared basket and the open-row state but leaves both service lists as they are.
     */
    public void clearData() {
        basket.clear();
        lastExpandedChild = null;
        lastExpandedChildPos = -1;
        lastExpandedGroupPos = -1;
    }

    /**
     * Matching is case-insensitive and an empty query restores every group. A group whose name
     * matches is kept whole; otherwise a copy holding only the matching subcategories is added.
     * For the query "Hair", a group "Hair Care" keeps all its children, while a group "Spa" with
     * children "Hair Spa" and "Facial" becomes a copy with only "Hair Spa".
     */
    public void search(String query) {
        query = query.toLowerCase();

        servicesData.clear();
        if (query.isEmpty()) {
            servicesData.addAll(originalData);
        } else {
            for (SalonService service : originalData) {
                if (service.serviceName.toLowerCase().contains(query)) {
                    servicesData.add(service);
                    // Skips the subcategory scan so a group whose name matches is not added a
                    // second time.
                    continue;
                }

                List<SalonService.SubCategory> subCatMatched = new ArrayList<>();
                for (SalonService.SubCategory subCat : service.subCategoriesList) {
                    if (subCat.subCatName.toLowerCase().contains(query)) {
                        subCatMatched.add(subCat);
                    }
                }

                if (!subCatMatched.isEmpty()) {
                    // The trimmed list is set on the new object, so the SalonService in
                    // originalData keeps its own subCategoriesList field.
                    SalonService s = new SalonService(service);
                    s.subCategoriesList = subCatMatched;
                    servicesData.add(s);
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Caches the header's subviews on the row's tag so rebinding avoids repeated findViewById
     * calls.
     */
    private static class ViewHolderGroup {
        ImageView categoryImage;
        RelativeLayout blurView;
        TextView categoryName;
        Button indicator;
    }

    /**
     * Same caching for child rows, including the parent view whose click toggles the basket
     * button.
     */
    private static class ViewHolderChild {
        TextView subCatName;
        TextView subCatPrice;
        Button addToBasket;
        ViewGroup subCatParent;
    }

    /**
     * The comparison ignores case; a wrong code keeps the dialog open with an error, and a right
     * one closes it and runs the server offer check.
     */
    private void inputCouponCode(final String couponCode,
                                 final int groupPosition, final int childPosition) {
        AlertDialog.Builder builder = new AlertDialog.Builder(_context);
        builder.setTitle("Enter offer code");

        final EditText input = new EditText(_context);
        builder.setView(input);

        // Registering a listener makes the positive button exist; its real handler is set after
        // show, which keeps the dialog from closing on its own when the code is wrong.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();

        // AlertDialog creates its buttons during show, so getButton is called only after that.
        Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the previous message before the new attempt is checked.
                input.setError("");
                if (input.getText().toString().toLowerCase().equals(couponCode.toLowerCase())) {
                    dialog.dismiss();
                    checkOfferAvailed(groupPosition, childPosition);
                } else {
                    input.setError("Incorrect code.");
                }
            }
        });
    }
}
