package example;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.ixvitor.augflurry.FlurryMethod;
import com.ixvitor.facebooksdk.FbApi;
import com.mintegral.msdk.base.controller.a_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The library used as a game uses it, under Robolectric (the Android host here). It is not one of
 * the tests that mvn test runs: start it with  mvn -B -ntp -q test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    @Test
    public void run() throws Exception {
        // The game's Activity: set-up in onCreate.
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).create();
        Activity activity = game.get();
        FlurryMethod.flurryInit(activity);
        // Set by hand, because session calls reach Flurry only while this is true.
        FlurryMethod.isInitFlurry = true;
        FlurryMethod.flurrySwitch(true);
        // The Activity is started and resumed before the session starts, as in a game.
        game.start().resume();
        FlurryMethod.onStartSession(activity);
        FlurryMethod.gameStart();
        FlurryMethod.startGameLevels(1, 3);
        FlurryMethod.doCharge(2, "0.99", "shop");
        FlurryMethod.gameFirstStart();
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        FbApi.init(activity);
        // The install broadcast below takes the app id and key set here.
        a_2.d().a(activity.getApplicationContext(), "app-1", "key-1");
        // FbApi starts the Facebook SDK 5 s after init.
        Thread.sleep(5500);
        // Runs the SDK start that init() posted.
        ShadowLooper.idleMainLooper();
        FbApi.doCharge(2, "0.99", "shop");
        FbApi.clickVideoAd("level_end", "video", "unit-1");
        FlurryMethod.onEndSession(activity);

        // Android: a package is installed, and the receivers that the manifest names get the broadcast.
        Intent installed = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.puzzle"));
        // Delivered by hand for the same reason as in PackageAddedReceiverTest: Robolectric's
        // sendBroadcast drops broadcasts that carry data for manifest receivers.
        for (ResolveInfo receiver : activity.getPackageManager().queryBroadcastReceivers(installed, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(activity, installed);
        }
        ShadowLooper.idleMainLooper();

        System.out.println("Facebook SDK initialised: " + FacebookSdk.isInitialized() + ", app id " + FacebookSdk.getApplicationId());
        // Prints only the Flurry, Facebook event, ad settings and install report lines.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("FlurryHelper") || item.msg.startsWith("Created app event")
                    || item.tag.equals("AdSettings") || item.tag.equals("InstallReport")) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
    }
}
