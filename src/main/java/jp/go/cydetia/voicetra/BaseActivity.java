package jp.go.cydetia.voicetra;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import jp.go.cydetia.voicetra.log.action.ActionLogEntry;
import jp.go.cydetia.voicetra.notice.NoticeInfoChecker;
import jp.go.cydetia.voicetra.settings.SettingsManager;
import jp.go.cydetia.voicetra.widget.LoadingIndicator;

/**
 * Base of the application's screens: action bar helpers, the double-tap guard, the connecting
 * indicator, the notice list, links and the action log.
 */
public abstract class BaseActivity extends FragmentActivity {
    /** Taps closer together than this are dropped by {@link #barrageBlock()}. */
    private static final long BARRAGE_INTERVAL_MS = 500;

    private long lastAcceptedTap = -1;

    /** The notice list, once {@link #getNoticeInfo()} has loaded it; null before or when it could not be had. */
    protected NoticeInfoChecker mNoticeInfoChecker;

    /** The screens keep portrait orientation unless the rotation setting lets them follow the device. */
    @Override
    protected void onResume() {
        super.onResume();
        setRequestedOrientation(SettingsManager.getInstance(this).isRotateScreen()
                ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onDestroy() {
        LoadingIndicator.dismiss(this);
        super.onDestroy();
    }

    /**
     * Double-tap guard: true (drop the tap) when the last accepted tap was less than
     * BARRAGE_INTERVAL_MS ago, else false and the tap is accepted.
     */
    public boolean barrageBlock() {
        long now = SystemClock.elapsedRealtime();
        if (lastAcceptedTap >= 0 && now - lastAcceptedTap < BARRAGE_INTERVAL_MS) {
            return true;
        }
        lastAcceptedTap = now;
        return false;
    }

    public void setActionBarTitle(CharSequence title) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public void setActionBarSubTitle(CharSequence subtitle) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(subtitle);
        }
    }

    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(enabled);
        }
    }

    public View getViewById(int id) {
        return findViewById(id);
    }

    public TextView getTextViewById(int id) {
        return (TextView) findViewById(id);
    }

    public Fragment getFragmentByTag(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Opens a page in the browser. */
    public void startBrowser(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Opens a new mail to an address. */
    public void startMail(String address) {
        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null)));
    }

    /** Language code of the device's locale. */
    public String getDeviceLocale() {
        Locale locale = getApplication() instanceof VoiceTraApplication
                ? ((VoiceTraApplication) getApplication())._defaultLocale : null;
        return (locale != null ? locale : Locale.getDefault()).getLanguage();
    }

    /** Starts loading the notice list (URL from the settings) into mNoticeInfoChecker. */
    public void getNoticeInfo() {
        final String url = SettingsManager.getInstance(this).getNoticeFilePath();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final NoticeInfoChecker checker = NoticeInfoChecker.load(url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mNoticeInfoChecker = checker;
                    }
                });
            }
        }, "NoticeInfo").start();
    }

    public void showConnectingDialog() {
        LoadingIndicator.show(this);
    }

    public void closeConnectingDialog() {
        LoadingIndicator.dismiss(this);
    }

    /** Appends an entry to the action log. */
    public void writeActionLog(ActionLogEntry entry) {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(ActionLogEntry.getLogFile(this), true),
                StandardCharsets.UTF_8)) {
            writer.write(entry.toLogLine() + "\n");
        } catch (IOException e) {
            // the action log is best effort
        }
    }

    /** ConfirmDialogFragment.DialogListener's calls, for the activities that implement it. */
    public void onDialogResult(int result) {
        onDialogDismissed(result);
    }

    public void onDialogDismissed(int which) {
    }
}
