/*
 * Sets up process-wide state at startup and watches activity visibility to end idle sessions.
 * onCreate stores the application context, installs the uncaught-exception handler, and fills the
 * own and partner chat profile singletons. As lifecycle callbacks, a pause starts a daemon Timer
 * that runs SessionIdleTimerTask after SESSION_IDLE_TIMEOUT_MS, and a resume cancels it. The task
 * disconnects the socket and chat clients. initUserSettings separately builds a UserInfo with
 * four-character version and device fields, and saves a new UUID in preferences when no traceable
 * earlier user is stored.
 */
package jp.go.cydetia.voicetra;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.util.ArrayDeque;
import java.util.Locale;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import jp.go.cydetia.client.common.request.header.UserInfo;
import jp.go.cydetia.client.common.util.text.codec.StringCodec;
import jp.go.cydetia.voicetra.account.id.IdGenerator;
import jp.go.cydetia.voicetra.account.id.IdStore;
import jp.go.cydetia.voicetra.chat.ChatClient;
import jp.go.cydetia.voicetra.connection.SocketClient;
import jp.go.cydetia.voicetra.profile.OwnProfile;
import jp.go.cydetia.voicetra.profile.PartnerProfile;
import jp.go.cydetia.voicetra.profile.Profile;
import jp.go.cydetia.voicetra.settings.SettingsManager;

public class VoiceTraApplication extends Application implements
        Application.ActivityLifecycleCallbacks {

    /**
     * No screen in front for this long ends the session (SessionIdleTimerTask).
     */
    static final long SESSION_IDLE_TIMEOUT_MS = 5 * 60 * 1000;

    // Application Context
    private static Context appContext;

    /**
     * Null until onCreate has run; it is set there once, for static callers that have no Context
     * of their own.
     */
    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // デフォルトロケールを記憶
        _defaultLocale = Locale.getDefault();

        // Registered so this instance hears the pause and resume of every activity, which drives
        // the idle timer.
        registerActivityLifecycleCallbacks(this);

        // アプリケーションコンテキストを保存
        appContext = this.getApplicationContext();

        // アプリケーション共通例外型ログ出力ハンドラ
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionLogHandler(appContext));

        // 自分のチャット用プロフィールを初期化
        Profile ownProfile = OwnProfile.getInstance();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        ownProfile.attribute = ProfileConstants.DEFAULT_ATTRIBUTE;
        Bitmap avatar = AvatarStore.load(appContext);
        // A missing stored avatar is replaced by the bundled default image and saved, so later
        // starts can load it from the store.
        if (avatar == null) {
            avatar = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.pic_partner_default_avatar);
            AvatarStore.save(appContext, avatar);
        }
        ownProfile.avatar = avatar;
        ownProfile.originalId = new IdGenerator(appContext, "VT", ProfileConstants.ID_KEY).generate();
        ownProfile.id = ownProfile.originalId;
        ownProfile.nickname = preferences.getString("PREFERENCE_KEY_USER_NICKNAME_SETTING", "DEFAULT_NAME");

        // 相手のチャット用プロフィールを初期化
        Profile partnerProfile = PartnerProfile.getInstance();
        // Partner fields are reset to empty strings rather than null, and the avatar to the
        // bundled default image.
        partnerProfile.id = "";
        partnerProfile.nickname = "";
        partnerProfile.attribute = ProfileConstants.DEFAULT_ATTRIBUTE;
        partnerProfile.originalId = "";
        partnerProfile.avatar = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.pic_partner_default_avatar);

        IdStore.getInstance().init(appContext);

        _isMethodRequestBusy = false;

        // Created with an initial capacity of 31. ArrayDeque grows past that as needed and rejects
        // null elements.
        _PendingItems = new ArrayDeque<>(31);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Keeps _defaultLocale in step with the device locale after onCreate captured the first
        // one.
        super.onConfigurationChanged(newConfig);

        // デフォルトロケールを更新
        _defaultLocale = newConfig.locale;
    }

    @Override
    public void onTerminate() {
        unregisterActivityLifecycleCallbacks(this);
        super.onTerminate();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // セッションのアイドル監視を開始する
        cancelSessionIdleTimer();
        // The earlier timer was cancelled just before, so at most one idle timer runs from here.
        // It is a daemon Timer, so its thread does not keep the process alive.
        _sessionIdleTimer = new Timer(true);
        _sessionIdleTimerTask = new SessionIdleTimerTask(this);
        _sessionIdleTimer.schedule(_sessionIdleTimerTask, SESSION_IDLE_TIMEOUT_MS);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Switching screens pauses one activity and then resumes the next, which cancels the
        // timer. The task therefore fires only when no activity is resumed for the full 300000 ms.
        cancelSessionIdleTimer();
    }

    private void cancelSessionIdleTimer() {
        // A cancelled Timer cannot schedule again, so both references are cleared and the next
        // pause builds a new one.
        if (_sessionIdleTimer != null) {
            _sessionIdleTimer.cancel();
            _sessionIdleTimer = null;
            _sessionIdleTimerTask = null;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    /**
     *  セッション情報
     */
    boolean _sessionActiveFlag = true;

    /**
     * セッション管理
     * タイマー
     */
    Timer _sessionIdleTimer;

    /**
     * セッション管理
     * タイマータスク
     */
    TimerTask _sessionIdleTimerTask;

    /**
     *  現在のデフォルトのロケール.アプリケーション管理の共通設定値として取り回し
     */
    public Locale _defaultLocale;

    /**
     * API Private Api呼び出し中フラグ
     */
    public boolean _isMethodRequestBusy;

    /**
     * API Private Api呼び出し中送信バッファ
     */
    public final class PendingItem {
        public boolean sent;
        public String text;
        public String tag;

        /**
         * A new item starts unsent, with empty strings rather than null.
         */
        public PendingItem() {
            sent = false;
            text = "";
            tag = "";
        }
    }

    public Queue<PendingItem> _PendingItems;

    public static void initUserSettings(Context appContext) {

        SettingsManager mgr = SettingsManager.getInstance(appContext);
        String regUserID = mgr.getUserUuid();
        String regUserUUIDSource = mgr.preferences.getString("PREFERENCE_KEY_USER_UUID_SOURCE", null);
        // A stored ID equal to the fixed unknown-user value counts as no ID. An earlier user is
        // traceable only when both the ID and the UUID source are stored and the ID is not that
        // value.
        boolean isUnknownUser = regUserID != null && regUserID.equals("020000000000");
        boolean isPrevUserTraceable = regUserID != null && regUserUUIDSource != null && !isUnknownUser;

        // A fresh UserInfo is built when nothing is stored or the user is unknown. Otherwise it is
        // built from the stored pair, even when only one of the two values is present.
        UserInfo userInfo = (regUserID == null && regUserUUIDSource == null) || isUnknownUser
                ? UserInfo.create(appContext)
                : UserInfo.create(appContext, regUserID, regUserUUIDSource);

        String deviceID = VoiceTraUtils.getDeviceNumber(appContext);

        // UUID が未設定なら新規に生成する
        if (!userInfo.hasUuid) {
            // Generated UUIDs get source "R". Removing the dashes leaves 32 hex digits.
            userInfo.uuidSource = "R";
            userInfo.uuid = UUID.randomUUID().toString().replaceAll("-", "");
            userInfo.hasUuid = true;
        }

        userInfo.deviceId = userInfo.device.getId();
        userInfo.osType = "A";
        // Dots are removed and the result is padded to four characters: "9" becomes "0009", "10"
        // becomes "0100", "8.1.0" becomes "0810". Any other length gives "0000".
        String osVersion = Build.VERSION.RELEASE.replaceAll("\\.", "");
        if (osVersion.length() == 1) {
            userInfo.osVersion = "000" + osVersion;
        } else if (osVersion.length() == 2) {
            userInfo.osVersion = "0" + osVersion + "0";
        } else if (osVersion.length() == 3) {
            userInfo.osVersion = "0" + osVersion;
        } else if (osVersion.length() == 4) {
            userInfo.osVersion = osVersion;
        } else {
            userInfo.osVersion = "0000";
        }
        userInfo.model = userInfo.getModel();

        // 本体準拠のバージョン情報
        String appVersion = "2.4.0".replaceAll("\\.", "");
        // The same four-character rule is applied to a fixed version string, so "2.4.0" becomes
        // "240" and then "0240".
        if (appVersion.length() == 1) {
            userInfo.appVersion = "000" + appVersion;
        } else if (appVersion.length() == 2) {
            userInfo.appVersion = "0" + appVersion + "0";
        } else if (appVersion.length() == 3) {
            userInfo.appVersion = "0" + appVersion;
        } else if (appVersion.length() == 4) {
            userInfo.appVersion = appVersion;
        } else {
            userInfo.appVersion = "0000";
        }
        userInfo.encodedParam = StringCodec.encode("");

        userInfo.setOrganization("NICT");
        if ("VT".length() == 2) {
            userInfo.appCode = "VT";
        }

        // deviceID を 4 桁 (0000 - 9999) に整形する
        int shortDeviceId = Integer.parseInt(deviceID.length() > 4 ? deviceID.substring(0, 4)
                : deviceID);
        // Only the first four characters are parsed: "123456" gives 1234, and "42" gives 42,
        // padded to "0042". A negative result falls back to "0000". A non-numeric prefix makes
        // parseInt throw a NumberFormatException, which this method does not catch.
        if ((shortDeviceId >= 0) && (shortDeviceId < 10000)) {
            String paddedDeviceId = Integer.toString(shortDeviceId);
            if (shortDeviceId < 10) {
                paddedDeviceId = "000" + paddedDeviceId;
            } else if (shortDeviceId < 100) {
                paddedDeviceId = "00" + paddedDeviceId;
            } else if (shortDeviceId < 1000) {
                paddedDeviceId = "0" + paddedDeviceId;
            }
            userInfo.deviceNumber = paddedDeviceId;
        } else {
            userInfo.deviceNumber = "0000";
        }

        // The UUID and its source are written only when no traceable earlier user exists. A later
        // call then finds both stored and takes the traceable path.
        if (!isPrevUserTraceable) {
            mgr.beginEdit();
            mgr.editor.putString("PREFERENCE_KEY_USER_UUID", userInfo.uuid);
            mgr.editor.putString("PREFERENCE_KEY_USER_UUID_SOURCE", userInfo.uuidSource);
            mgr.commitEdit();
        }

    }

    /**
     * セッション管理
     * Idle管理タイマータスク
     */
    static final class SessionIdleTimerTask extends TimerTask {
        /**
         * Holds the application so run can reset its session flag after disconnecting.
         */
        final VoiceTraApplication vt;

        SessionIdleTimerTask(VoiceTraApplication application) {
            super();
            this.vt = application;
        }

        /**
         * Runs on the Timer's own background thread, so both disconnect calls and the flag write
         * happen off the main thread.
         */
        @Override
        public final void run() {
            // ソケットコネクションを切断する
            SocketClient.getInstance().disconnect();

            // チャットサーバーとの接続を切断する
            ChatClient.getInstance().disconnect();

            // セッションフラグを初期状態に戻す
            vt._sessionActiveFlag = true;
        }
    }
}
