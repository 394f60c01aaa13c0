// Stand-in for Crashlytics (com.crashlytics.android): a kit handed to the Fabric stand-in, does nothing.
package com.crashlytics.android;

public class Crashlytics {
}
