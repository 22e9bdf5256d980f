package jp.go.cydetia.voicetra;

import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;

import jp.go.cydetia.server.LocalServer;
import jp.go.cydetia.voicetra.language.LanguageManager;
import jp.go.cydetia.voicetra.settings.SettingsEditor.FirstRunState;
import jp.go.cydetia.voicetra.settings.SettingsManager;

/**
 * The app's start (README, "Start the app"): launches the launcher activity of the manifest as on a
 * first run (or opens the link given as -Dapp.uri=...) with the server URL set to the local server
 * stand-in, grants the permissions it asks for, runs the app until it settles and prints the screen
 * reached with its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        // animations off, as on a device with animations removed: the chat's mic pulse never ends
        ValueAnimator.setDurationScale(0f);
        LocalServer server = LocalServer.start();
        SettingsManager.getInstance(RuntimeEnvironment.getApplication()).setServerUrl(server.baseUrl());
        SettingsManager.getInstance(RuntimeEnvironment.getApplication()).commit();
        if (Boolean.getBoolean("app.later")) {
            // a later run: what a first run stored (the own language chosen, the terms agreed)
            LanguageManager.getInstance(RuntimeEnvironment.getApplication()).setOwnerLanguage("en");
            SettingsManager.getInstance(RuntimeEnvironment.getApplication()).setPolicyAgreed();
            SettingsManager.getInstance(RuntimeEnvironment.getApplication()).setFirstRunState(FirstRunState.AfterSecondTimeAndAgree);
            SettingsManager.getInstance(RuntimeEnvironment.getApplication()).commit();
        }
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String uri = System.getProperty("app.uri");
        if (uri != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        }
        intent.setClassName(RuntimeEnvironment.getApplication(), pm.queryIntentActivities(intent, 0).get(0).activityInfo.name);
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        for (int quiet = 0; quiet < 50; quiet++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null) {
                continue;
            }
            quiet = 0;
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                String[] names = next.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                System.out.println("permission request: " + Arrays.toString(names) + " -> granted");
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
                int[] results = new int[names.length];
                shadowOf(screen).receiveResult(next, Activity.RESULT_OK,
                        new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
            } else {
                System.out.println(screen.getClass().getSimpleName() + " -> " + next.getComponent().getShortClassName());
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
        }
        System.out.println("screen: " + screen.getClass().getName() + (screen.isFinishing() ? " (finishing)" : ""));
        View content = screen.findViewById(android.R.id.content);
        System.out.print("action bar:\n" + texts(screen.getWindow().getDecorView(), content) + "content:\n" + texts(content, null));
        Dialog dialog = ShadowAlertDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.print("dialog:\n" + texts(dialog.getWindow().getDecorView(), null));
        }
        server.stop();
    }

    /** The visible texts of a view tree, one a line, without the subtree skip. */
    private static String texts(View view, View skip) {
        if (view == skip || !view.isShown()) {
            return "";
        }
        String out = "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out = "  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText() + "\n";
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out += texts(((ViewGroup) view).getChildAt(i), skip);
        }
        return out;
    }
}
