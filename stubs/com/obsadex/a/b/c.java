/*
 * Stand-in for the install reporter (it sends to the ad network, which is not reached here): it
 * logs the report that it would send.
 */
package com.obsadex.a.b;

import android.content.Context;
import android.util.Log;

import java.util.List;

public class c {
    private final Context context;
    private String type;
    private int flag;

    public c(Context context) {
        this.context = context;
    }

    public void a(String type) {
        this.type = type;
    }

    public void a(int flag) {
        this.flag = flag;
    }

    public void a(List<String> packageNames, String extra) {
        Log.i("InstallReport", "app " + context.getPackageName() + " reports type " + type + ", flag " + flag
                + ", packages " + packageNames + ", extra \"" + extra + "\"");
    }
}
