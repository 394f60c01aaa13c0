/*
 * Menu entries pairing display text with a position from 1 to 8 that identifies each item.
 */
package com.mellarel.cp.enums;

public enum MenuItems {
    MY_BOOKING("MY BOOKINGS", 1), MY_PROFILE("MY PROFILE", 2), TELL_YOUR_FRIENDS("TELL YOUR FRIENDS", 3),
    FAQ("FAQ", 4),CONTACT_US("CONTACT US",5),
    RATE_MELLAREL("RATE MELLAREL",6),  FEEDBACK("FEEDBACK",7),LOGOUT("LOGOUT",8);

    private String text;
    private int position;

    private MenuItems(String text, int position){
        this.text = text;
        this.position = position;
    }

    public String getText(){
        return this.text;
    }

    /**
     * Scans values() in declaration order for the matching position; a position with no entry,
     * such as 0 or 9, returns null.
     */
    public static MenuItems getItemFromPosition(int position){
        MenuItems menuItem = null;
        for(MenuItems item : MenuItems.values()){
            if(item.position == position){
                menuItem = item;
                break;
            }
        }
        return menuItem;
    }
}
