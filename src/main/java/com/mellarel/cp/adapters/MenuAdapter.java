package com.mellarel.cp.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellarel.cp.R;
import com.mellarel.cp.activities.BaseActivity;
import com.mellarel.cp.enums.MenuItems;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Navigation menu. Position 0 is the profile header, and positions 1 to menuItems.length map to
 * menuItems[position - 1].
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ViewHolder> {
    private MenuItems[] menuItems;
    private static final int TYPE_HEADER = 0;  // Declaring Variable to Understand which View is being worked on
    // IF the view under inflation and population is header or Item
    private static final int TYPE_ITEM = 1;
    private String name;                        //String Resource for header View Name
    private String profilePicUrl;                        //URL of the header view profile picture
    CustomOnItemClickListener listener;
    public ImageView headerPic;

    /**
     * The listener must also be a BaseActivity and a Context, because binding the header casts it
     * to both.
     */
    public MenuAdapter(CustomOnItemClickListener listener, MenuItems[] menuItems, String name, String profilePicUrl) {
        this.listener = listener;
        this.menuItems = menuItems;
        this.name = name;
        this.profilePicUrl = profilePicUrl;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder vhHeader = null;
        // Inflate the row or header layout depending on the view type
        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_row, parent, false);
            vhHeader = new ViewHolder(v, viewType);
        } else if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_header, parent, false);
            vhHeader = new ViewHolder(v, viewType);
            // Holds the profile view of the most recently created header, for callers that change
            // the picture later.
            headerPic = vhHeader.profile;
        }
        return vhHeader;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (holder.holderid == TYPE_ITEM) {
            // Subtracting 1 skips the header slot, which has no menu item.
            holder.textView.setText(menuItems[position - 1].getText());
            holder.textView.setTag(position);
        } else {
            // A bitmap already cached on the customer is reused, so the picture is downloaded only
            // until one load succeeds.
            if (((BaseActivity) listener).globalData().getCustomer().userImageBitmap != null)
                holder.profile.setImageBitmap(((BaseActivity) listener).globalData().getCustomer().userImageBitmap);
            else {
                // With no cached bitmap and no URL, the header keeps whatever image its layout
                // provides.
                if (this.profilePicUrl != null && !this.profilePicUrl.isEmpty())
                    Picasso.with((Context) listener).load(profilePicUrl).placeholder(R.drawable.profile_pic).into(new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            ((BaseActivity) listener).globalData().getCustomer().userImageBitmap = bitmap;
                            holder.profile.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    });
            }

            holder.name.setText(name);
        }
    }

    @Override
    public int getItemCount() {
        return menuItems.length + 1; // the number of items in the list will be +1 the titles including the header view.
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position))   // Check if the position is header
            return TYPE_HEADER;

        return TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {       // Creating ViewHolder Class to initialize and hold our Views and its resources
        int holderid;
        TextView textView;
        ImageView imageView;
        ImageView profile;      // Profile picture in Header view
        TextView name;
        TextView email;
        RelativeLayout root;

        public ViewHolder(View itemView, int ViewType) {        // Creating Constructor ViewHolder with Views in View as Parameter
            super(itemView);
            if (ViewType == TYPE_ITEM) {
                textView = (TextView) itemView.findViewById(R.id.rowText);
                root = (RelativeLayout) itemView.findViewById(R.id.root);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position passed on includes the header, so the first menu entry is
                        // reported as 1.
                        listener.onItemClick(v, ViewHolder.this.getPosition());
                    }
                });
                // holderid matches TYPE_ITEM or TYPE_HEADER, and onBindViewHolder branches on it.
                holderid = 1;                                               // setting holder id 1 as the entire row is ListItem
            } else {
                name = (TextView) itemView.findViewById(R.id.name);         // creating TextView object with the id of name
                email = (TextView) itemView.findViewById(R.id.email);       // creating TextView object with the id of email
                profile = (ImageView) itemView.findViewById(R.id.profilePic);// creating ImageView object with the id of ProfilePic
                holderid = 0;                                                // setting holder id = 0 as the entire row is Header
            }
        }
    }

    public interface CustomOnItemClickListener {
        void onItemClick(View view, int position);
    }
}
