/*
 * Callback that receives a picked contact's name and number.
 */
package com.mellarel.cp.util;

public interface ContactListener {
    void getContact(String name, String no);
}
