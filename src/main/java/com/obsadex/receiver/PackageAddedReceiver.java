/*
 * Reacts to a package-installed intent by registering a listener whose callback reads the
 * installed package name and checks a settings object's t() flag. It then looks up or stores a
 * per-package record and sets a report flag from the record's age. The callback does its lookups
 * on the calling thread and hands results to a Handler on the main looper, which either runs an
 * update call or sends the package name with the flag. Every failure is swallowed and printed only
 * when MIntegralConstans.DEBUG is set.
 */
package com.obsadex.receiver;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.mintegral.msdk.MIntegralConstans;
import com.mintegral.msdk.b.c;
import com.mintegral.msdk.base.b.i;
import com.mintegral.msdk.base.b.p;
import com.mintegral.msdk.base.common.e.b_2;
import com.mintegral.msdk.base.controller.a_2;
import com.mintegral.msdk.base.entity.k;

import java.util.ArrayList;
import java.util.List;

public final class PackageAddedReceiver {
    private final int updateMessage = 1;
    private final int reportMessage = 2;
    /**
     * Bound to the main looper, so both message kinds are processed on the main thread whatever
     * thread posted them.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case updateMessage:
                        new c().a(a_2.d().i(), a_2.d().k(), a_2.d().l());
                        break;
                    case reportMessage:
                        // Messages whose obj is not a non-empty String are dropped; the break sits
                        // inside this check, but with no later case nothing else runs.
                        if (msg.obj != null && (msg.obj instanceof String)) {
                            String packageName = msg.obj.toString();
                            if (!TextUtils.isEmpty(packageName)) {
                                com.obsadex.a.b.c sender = new com.obsadex.a.b.c(a_2.d().i());
                                sender.a("2");
                                sender.a(msg.arg1);
                                List<String> packageNames = new ArrayList<>();
                                packageNames.add(packageName);
                                sender.a(packageNames, "");
                                break;
                            }
                        }
                }
            } catch (Throwable e) {
                if (MIntegralConstans.DEBUG) {
                    e.printStackTrace();
                }
            }
        }
    };
    private Intent intent;
    private b_2 registry;
    private com.mintegral.msdk.base.common.e.a_2 listener;

    public PackageAddedReceiver(Intent intent) {
        this.registry = new b_2(a_2.d().i());
        this.listener = new com.mintegral.msdk.base.common.e.a_2() {
            @Override
            public final void a() {
                String packageName = null;
                try {
                    // If the intent is null or carries another action, packageName stays null and
                    // the steps below still run with a null name; only a PACKAGE_ADDED intent
                    // without a usable package name returns early.
                    if (PackageAddedReceiver.this.intent != null && "android.intent.action.PACKAGE_ADDED".equals(PackageAddedReceiver.this.intent.getAction())) {
                        Uri pkg = PackageAddedReceiver.this.intent.getData();
                        if (pkg != null) {
                            packageName = pkg.getSchemeSpecificPart();
                        }
                        if (TextUtils.isEmpty(packageName)) {
                            return;
                        }
                    }
                    com.mintegral.msdk.b.b_2.a();
                    // When the lookup keyed by a_2.d().k() yields null, the parameterless b()
                    // result is used instead and an update message is posted.
                    com.mintegral.msdk.b.a_2 campaignUnit = com.mintegral.msdk.b.b_2.b(a_2.d().k());
                    if (campaignUnit == null) {
                        com.mintegral.msdk.b.b_2.a();
                        campaignUnit = com.mintegral.msdk.b.b_2.b();
                        PackageAddedReceiver.this.handler.sendEmptyMessage(updateMessage);
                    }
                    if (1 == campaignUnit.t()) {
                        int isReport = 0;
                        try {
                            k campaignEx = p.a(i.a(a_2.d().i())).a(packageName);
                            long currentTime = System.currentTimeMillis();
                            if (campaignEx != null) {
                                // Example: a record stamped five minutes ago gives diffTime
                                // 300000, above 120000 and within 604800000, so isReport is 1; one
                                // stamped 30 seconds ago gives 0 unless b() returns 2.
                                long diffTime = currentTime - campaignEx.c();
                                // reported when older than two minutes (or in state 2) but no older than a week
                                if ((diffTime > 120000 || campaignEx.b() == 2) && diffTime <= 604800000) {
                                    isReport = 1;
                                }
                            } else {
                                // With no stored record, a new one is stored with the current time
                                // and isReport stays 0, yet the report message is still posted
                                // below.
                                k campaignEx2 = new k();
                                campaignEx2.a(3);
                                campaignEx2.a(currentTime);
                                campaignEx2.a(packageName);
                                p.a(i.a(a_2.d().i())).a(campaignEx2);
                            }
                            Message message = new Message();
                            message.what = reportMessage;
                            message.obj = packageName;
                            // The flag travels in arg1 and reaches sender.a(int) in the handler.
                            message.arg1 = isReport;
                            PackageAddedReceiver.this.handler.sendMessage(message);
                        } catch (Exception e) {
                            if (MIntegralConstans.DEBUG) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Throwable e) {
                    if (MIntegralConstans.DEBUG) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public final void b() {
            }
        };
        // The intent is assigned before the listener is registered, so the callback finds it set.
        this.intent = intent;
        if (this.registry != null) {
            this.registry.b(this.listener);
        }
    }
}
