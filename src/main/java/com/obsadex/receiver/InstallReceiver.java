package com.obsadex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Declared in the manifest for android.intent.action.PACKAGE_ADDED; hands each intent to
 * PackageAddedReceiver.
 */
public class InstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent goes on unfiltered: other actions and empty package names report nothing.
        new PackageAddedReceiver(intent);
    }
}
