/*
 * Tab description with a Type of services, activity or web page, plus a service list, activity
 * name, layout type, URL and position.
 */
package com.mellarel.cp.entities;

import java.util.List;

public class Tab {
    public Type type;
    public String name;
    public List<SalonService> services;
    public String activityName;
    public String layoutType;
    public String url;
    public int position;

    public enum Type {
        SERVICES,
        ACTIVITY,
        WEB_PAGE
    }
}
