package com.kpn;

import android.app.Activity;

/**
 * Stand-in for the maker's push library, which is not served: start does nothing.
 */
public enum KPNMain {
    INSTANCE;

    public void start(Activity activity) {
    }
}
