/*
 * Tests PackageAddedReceiver by delivering PACKAGE_ADDED intents to the receivers that the
 * manifest's filters match, then reading the "InstallReport" and "AdSettings" log lines and the
 * records in table p. setUp gives controller a_2 an app id and key and runs settings request c for
 * that id, so a setting exists; one test moves to an id that has none. storeRecord plants records
 * of a chosen state and age to show which flag each case reports.
 */
package com.obsadex.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.mintegral.msdk.b.c;
import com.mintegral.msdk.base.b.i;
import com.mintegral.msdk.base.b.p;
import com.mintegral.msdk.base.controller.a_2;
import com.mintegral.msdk.base.entity.k;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PackageAddedReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The game's ad-SDK set-up, and the settings that the ad SDK fetches for its app.
        a_2.d().a(app, "app-1", "key-1");
        // c stores a setting for "app-1" and logs its request; clearing the log afterwards keeps
        // that line out of every test's assertions.
        new c().a(app, "app-1", "key-1");
        ShadowLog.clear();
    }

    /**
     * Delivers the broadcast as Android does: to each receiver that the manifest's filters match.
     * Robolectric's sendBroadcast keeps only the actions of a manifest filter, so it drops every
     * broadcast that carries data, as PACKAGE_ADDED does.
     */
    private void packageAdded(String packageName) throws Exception {
        // The package name travels as the data URI "package:<name>".
        Intent intent = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
        // queryBroadcastReceivers matches the manifest filters, data scheme included; each
        // receiver is built by class name, which needs a public no-argument constructor.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, intent);
        }
        // Runs any work the receivers posted to the main looper before the test reads the logs.
        ShadowLooper.idleMainLooper();
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static String report(String packageName, int flag) {
        // The expected report line; only the package and the flag change between cases.
        return "app com.ixvitor.augflurry reports type 2, flag " + flag + ", packages [" + packageName + "], extra \"\"";
    }

    /**
     * The three overloads of k.a set the state, the time and the package; p stores the record
     * under its package name.
     */
    private k storeRecord(String packageName, int state, long age) {
        k record = new k();
        record.a(state);
        // The time is now minus the age, so 5 * 60000 gives a record five minutes old.
        record.a(System.currentTimeMillis() - age);
        record.a(packageName);
        p.a(i.a(app)).a(record);
        return record;
    }

    @Test
    public void aNewPackageIsRecordedAndReportedWithFlag0() throws Exception {
        long before = System.currentTimeMillis();
        packageAdded("com.example.first");

        assertEquals(List.of(report("com.example.first", 0)), logs("InstallReport"));
        k record = p.a(i.a(app)).a("com.example.first");
        // A new package is stored with state 3 and a time taken during delivery.
        assertEquals(3, record.b());
        assertTrue(record.c() >= before && record.c() <= System.currentTimeMillis());
    }

    @Test
    public void theFlagFollowsTheAgeAndStateOfTheStoredRecord() throws Exception {
        storeRecord("com.example.fiveminutes", 3, 5 * 60000L);
        storeRecord("com.example.eightdays", 3, 8 * 86400000L);
        storeRecord("com.example.state2", 2, 30000L);
        storeRecord("com.example.state3", 3, 30000L);
        packageAdded("com.example.fiveminutes");
        packageAdded("com.example.eightdays");
        packageAdded("com.example.state2");
        packageAdded("com.example.state3");

        // State 3 aged five minutes gives flag 1, state 3 aged eight days gives 0, state 2 aged 30
        // s gives 1 and state 3 aged 30 s gives 0.
        assertEquals(List.of(report("com.example.fiveminutes", 1), report("com.example.eightdays", 0),
                report("com.example.state2", 1), report("com.example.state3", 0)), logs("InstallReport"));
    }

    @Test
    public void withoutASettingTheUpdateIsAskedForAndTheDefaultIsUsed() throws Exception {
        // The controller now holds "app-2", which has no stored setting.
        a_2.d().a(app, "app-2", "key-2");
        packageAdded("com.example.nosetting");

        // The missing setting makes the receiver run request c for app-2; its log line shows the
        // key as "set" because it is not null.
        assertEquals(List.of("settings request: app app-2, key set, package com.ixvitor.augflurry"),
                logs("AdSettings"));
        assertEquals(List.of(report("com.example.nosetting", 0)), logs("InstallReport"));
    }

    @Test
    public void anEmptyNameOrAnotherActionReportsNothing() throws Exception {
        // An empty package name reports nothing and stores no record under "".
        packageAdded("");
        // Built directly with PACKAGE_REMOVED, the receiver reports nothing and stores no record.
        new PackageAddedReceiver(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.removed")));
        ShadowLooper.idleMainLooper();

        assertEquals(List.of(), logs("InstallReport"));
        assertNull(p.a(i.a(app)).a(""));
        assertNull(p.a(i.a(app)).a("com.example.removed"));
    }
}
