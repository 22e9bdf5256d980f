package jp.go.cydetia.voicetra.splash;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.Window;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import jp.go.cydetia.voicetra.AppInitializer;
import jp.go.cydetia.voicetra.BaseActivity;
import jp.go.cydetia.voicetra.FileStorage;
import jp.go.cydetia.voicetra.R;
import jp.go.cydetia.voicetra.VoiceTraApplication;
import jp.go.cydetia.voicetra.chat.Analytics;
import jp.go.cydetia.voicetra.chat.ConfirmDialogFragment;
import jp.go.cydetia.voicetra.chat.SingleChatActivity;
import jp.go.cydetia.voicetra.data.AudioCacheManager;
import jp.go.cydetia.voicetra.data.AudioCacheManagerFactory;
import jp.go.cydetia.voicetra.data.DataFileManager;
import jp.go.cydetia.voicetra.data.DataFileManagerFactory;
import jp.go.cydetia.voicetra.data.ModelLoader;
import jp.go.cydetia.voicetra.data.ModelLoaderFactory;
import jp.go.cydetia.voicetra.data.SessionManager;
import jp.go.cydetia.voicetra.data.SessionManagerFactory;
import jp.go.cydetia.voicetra.experiment.ExperimentRegistrar;
import jp.go.cydetia.voicetra.experiment.ExperimentRegistrationTask;
import jp.go.cydetia.voicetra.fixedphrase.FixedPhraseActivity;
import jp.go.cydetia.voicetra.fixedphrase.registration.FixedPhraseImportState;
import jp.go.cydetia.voicetra.language.LanguageSelectionActivity;
import jp.go.cydetia.voicetra.log.action.ActionLogEntry;
import jp.go.cydetia.voicetra.settings.SettingsEditor;
import jp.go.cydetia.voicetra.settings.SettingsManager;
import jp.go.cydetia.voicetra.widget.LoadingIndicator;

public class SplashActivity extends BaseActivity implements Runnable, ConfirmDialogFragment.DialogListener {
    /**
     * Created from the application context in onCreate and prepared once on the background thread
     * in onResume.
     */
    DataFileManager sentenceStore;
    AudioCacheManager cacheManager;
    SessionManager userSession;
    ModelLoader modelLoader;
    Analytics analytics;
    /**
     * Built with no Looper argument, so it uses the thread that creates the activity and posted
     * runnables run on the UI thread.
     */
    Handler handler = new Handler();
    private Uri launchUri;
    private String callingPackage;
    /**
     * Counted down in onRequestPermissionsResult and awaited by the background task, so user
     * settings are loaded only after the permission request finishes.
     */
    CountDownLatch permissionLatch;
    /**
     * Makes onResume start the setup task only on the first resume of this instance.
     */
    private boolean started = false;
    /**
     * Set after one-time preparation so a later run of the background task on this instance skips
     * it.
     */
    boolean initialized = false;
    /**
     * True while an experiment registration link has been parsed but its task has not been
     * started; its value at the first onResume decides which branch onPostExecute takes.
     */
    boolean experimentPending = false;
    /**
     * Only built for an experiment link; it is executed in onResume's onPostExecute and not in
     * onCreate.
     */
    AsyncTask<Context, Void, ExperimentRegistrar.ExperimentResult> experimentTask = null;

    /**
     * Runnable entry point, so this activity can be posted to the handler; onPause removes any
     * such pending post when the activity is finishing.
     */
    public void run () {
        this.openNextScreen();
    }

    /**
     * Reacts only to dismissals reported with code 1, the type given to the registration error
     * dialog. It dismisses that dialog if present and then closes the app.
     */
    @Override
    public final void onDialogDismissed (int which) {
        if (which != 1) {
            return;
        }

        // Same tag that showErrorDialog uses, so this finds the error dialog shown after a failed
        // registration.
        String errorDialogTag = ConfirmDialogFragment.class.getSimpleName() + "errorDialog";
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(errorDialogTag);
        if (null != fragment) {
            ConfirmDialogFragment errorDialog = (ConfirmDialogFragment) fragment;
            errorDialog.dismissDialog(true);

            // Runs the dismissal now, before the activity finishes.
            getSupportFragmentManager().executePendingTransactions();
        }

        // finishAndRemoveTask exists only from API 21; older versions just finish the activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.finishAndRemoveTask();
        } else {
            this.finish();
        }
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        // Must come before content is added to the window, which is why it precedes
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.splash);

        AppInitializer.initialize();

        //実験参加登録中フラグをクリア
        this.experimentPending = false;
        // Cancels any fixed-phrase registration left in progress before a new launch is handled.
        FixedPhraseActivity.cancelRegistration();

        this.sentenceStore = DataFileManagerFactory.create(this.getApplicationContext());
        this.cacheManager = AudioCacheManagerFactory.create(this.getApplicationContext());
        this.userSession = SessionManagerFactory.create(this.getApplicationContext());
        this.modelLoader = ModelLoaderFactory.create(this.getApplicationContext());
        this.analytics = Analytics.getInstance(this.getApplicationContext());

        final Intent launchIntent = this.getIntent();
        // Only VIEW intents carry a deep link; any other launch leaves no URI and an "Unknown"
        // caller.
        if ((null != launchIntent) && (Intent.ACTION_VIEW.equals(launchIntent.getAction()))) {
            this.launchUri = this.getIntent().getData();

            // getCallingActivity is null unless the activity was started for a result, so most
            // launches record "Unknown".
            final ComponentName caller = this.getCallingActivity();
            if (null == caller) {
                this.callingPackage = "Unknown";
            } else {
                this.callingPackage = caller.getPackageName();
            }

            VoiceTraApplication app = (VoiceTraApplication) this.getApplication();
            String launchUriStr = this.launchUri.toString();
            if (null != launchUriStr && null != this.callingPackage) {
                // 起動履歴を記録（最大30件）
                app._isMethodRequestBusy = true;
                // Each history entry stores the URI as text and the caller package as tag, marked
                // as sent.
                VoiceTraApplication.PendingItem launchLog = app.new PendingItem();
                launchLog.sent = true;
                launchLog.text = launchUriStr;
                launchLog.tag = this.callingPackage;
                app._PendingItems.add(launchLog);
                // Drops one entry with remove() whenever the list passes 30, so its size stays at
                // 30 or fewer.
                if (app._PendingItems.size() > 30) {
                    app._PendingItems.remove();
                }
            }

            String uriStr;

            uriStr = this.getIntent().getData().toString();
            if (null != uriStr) {
                String fixedPhraseImportPrefix = "voicetra://import/FixedPhrase?";
                if(uriStr.toLowerCase(Locale.ENGLISH).startsWith(fixedPhraseImportPrefix.toLowerCase(Locale.ENGLISH))) {
                    // Fixedphrase ダウンロード

                    // インポート用URLを抜き出し、ステート更新
                    final Uri fixedPhraseUri = Uri.parse(uriStr);
                    // The "uri" query value is stored as phraseName and "dataSetId" as groupId; a
                    // missing parameter gives null.
                    final String fixedPhraseDownloadUri   = fixedPhraseUri.getQueryParameter("uri");
                    final String fixedPhraseDownloadDataSetId = fixedPhraseUri.getQueryParameter("dataSetId");

                    // The import is flagged as pending in shared static state, and later screens
                    // read it from there.
                    FixedPhraseImportState.setImportPending(true);
                    FixedPhraseImportState state = FixedPhraseImportState.getInstance();
                    state.phraseName = fixedPhraseDownloadUri;
                    state.groupId = fixedPhraseDownloadDataSetId;

                    // Records in the settings that a fixed-phrase import link was received.
                    SettingsEditor settings = SettingsManager.getEditor(this.getApplicationContext());
                    settings.beginEdit();
                    settings.markFixedPhraseImported();
                    settings.apply();

                    ActionLogEntry actionLogEntry = new ActionLogEntry();
                    this.writeActionLog(actionLogEntry);

                    // autoConfirm is set only if the import is still pending when this check runs.
                    if (FixedPhraseImportState.isImportPending()) {
                        state.autoConfirm = true;
                    }
                } else {
                    // Configure ／　Experiment ID

                    String uriStrWithoutParams = uriStr.split("\\?", 2)[0];

                    String configureUrlPrefix = "voicetra://configure";
                    String experimentUrlPrefix = "voicetra://registration/ExperimentID";

                    if(uriStrWithoutParams.toLowerCase(Locale.ENGLISH).equals(configureUrlPrefix.toLowerCase(Locale.ENGLISH))) {
                        // Configure
                        Uri configureUri = Uri.parse(uriStr);
                        configureUri.getQueryParameterNames();
                        String noticeInfoURL = configureUri.getQueryParameter("noticeInfoURL");

                        // The notice URL is saved only when the parameter is present and
                        // non-empty; otherwise the stored value stays as it was.
                        if (null != noticeInfoURL && !noticeInfoURL.isEmpty()) {
                            SettingsEditor settings = SettingsManager.getEditor(this.getApplicationContext());
                            settings.setNoticeInfoUrl(noticeInfoURL);
                            settings.apply();
                        }
                    } else if(uriStrWithoutParams.toLowerCase(Locale.ENGLISH).equals(experimentUrlPrefix.toLowerCase(Locale.ENGLISH))) {
                        // Experiment ID
                        this.experimentPending = true;

                        // Both parameters are read here and captured by the task, which saves them
                        // only if registration succeeds.
                        final Uri experimentUri = Uri.parse(uriStr);
                        final String experimentId = experimentUri.getQueryParameter("experimentId");
                        final String additionalInfo = experimentUri.getQueryParameter("additionalInfo");

                        // 実験登録処理
                        this.experimentTask = new ExperimentRegistrationTask(experimentId, additionalInfo) {
                            // Runs on the UI thread after registration. Success saves the IDs and
                            // shows a dialog that closes itself; the two failure results show a
                            // blocking error dialog.
                            @Override
                            protected void onPostExecute(ExperimentRegistrar.ExperimentResult result) {
                                super.onPostExecute(result);

                                switch (result) {
                                    case Success:
                                        // 登録に成功したので対応するexperimentIdとadditionalInfoを保存
                                        SettingsEditor settings = SettingsManager.getEditor(getApplicationContext());
                                        settings.beginEdit();
                                        settings.setExperimentId(experimentId);
                                        settings.setAdditionalInfo(additionalInfo);
                                        settings.apply();

                                        String successDialogTag = ConfirmDialogFragment.class.getSimpleName() + "success";

                                        Fragment fragment = getSupportFragmentManager().findFragmentByTag(successDialogTag);

                                        // If a success dialog is already attached under this tag,
                                        // no new dialog and no delayed transition are set up here.
                                        if (null == fragment) {
                                            // ひとまず3秒後に自動的に消すようにハンドラをセット
                                            int delayMs = 3000;
                                            ConfirmDialogFragment.Builder builder = new ConfirmDialogFragment.Builder();
                                            builder.titleResId = R.string.ExperimentDialogTitleSendingCompleted;
                                            builder.messageResId = R.string.ExperimentAutoDialogMessageSendingCompleted;
                                            ConfirmDialogFragment successDialog = builder.build();
                                            successDialog.show(getSupportFragmentManager(), successDialogTag);

                                            // Commits the show at once, so the delayed lookup by
                                            // tag can find the fragment.
                                            getSupportFragmentManager().executePendingTransactions();

                                            // Three seconds after showing (delayMs 3000), the
                                            // dialog is closed if still attached and the next
                                            // screen opens. onDestroy clears this post if the
                                            // activity goes away first.
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    String doneTag = ConfirmDialogFragment.class.getSimpleName() + "success";

                                                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(doneTag);
                                                    if (null != fragment) {
                                                        ConfirmDialogFragment closeDialog = (ConfirmDialogFragment) fragment;
                                                        closeDialog.dismissDialog(true);
                                                        getSupportFragmentManager().executePendingTransactions();
                                                    }
                                                    SplashActivity.this.openNextScreen();
                                                }
                                            }, delayMs);
                                        }
                                        break;
                                    case InvalidExperimentId:
                                        showErrorDialog(R.string.ExperimentDialogTitleIdInvalid, R.string.ExperimentAutoDialogMessageIdInvalid);
                                        break;
                                    case RegistrationFailure:
                                        showErrorDialog(R.string.ExperimentDialogTitleTransrationError, R.string.ExperimentAutoDialogMessageTransrationError);
                                        break;
                                    default:
                                        break;
                                }
                            }

                            // Shows at most one error dialog. It cannot be cancelled, so the
                            // confirm button, reported through onDialogDismissed, is the only way
                            // out, and that closes the app.
                            private void showErrorDialog(int title, int message) {
                                String errorDialogTag = ConfirmDialogFragment.class.getSimpleName() + "errorDialog";
                                Fragment fragment = getSupportFragmentManager().findFragmentByTag(errorDialogTag);
                                if (null == fragment) {
                                    ConfirmDialogFragment.Builder builder = new ConfirmDialogFragment.Builder();
                                    builder.cancelable = false;
                                    builder.type = 1;
                                    builder.titleResId = title;
                                    builder.messageResId = message;
                                    builder.buttonResId = R.string.ButtonTitleConfirm;
                                    ConfirmDialogFragment errorDialog = builder.build();
                                    errorDialog.show(getSupportFragmentManager(), errorDialogTag);

                                    getSupportFragmentManager().executePendingTransactions();
                                }
                            }
                        };

                    }
                }
            }
        } else {
            // Without a deep link there is nothing to log or parse.
            this.launchUri = null;
            this.callingPackage = "Unknown";
        }

        this.permissionLatch = new CountDownLatch(1);
        // Request code 1 is the only one onRequestPermissionsResult handles. Granting or denying
        // both release the latch.
        ActivityCompat.requestPermissions(this,
                new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.RECORD_AUDIO}, 1);
    }

    @Override
    protected void onDestroy () {
        // Drops the reference to the registration task; a task already running is not cancelled
        // here.
        this.experimentTask = null;

        // A null token removes every pending post, including the delayed success-dialog close and
        // screen change.
        this.handler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    @Override
    protected void onPause () {
        // Only when finishing, so a plain pause does not drop a pending screen change.
        if (this.isFinishing()) {
            this.handler.removeCallbacks(this);
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Counts down whatever the grant results are; the background task only needs to
                // know the request finished.
                this.permissionLatch.countDown();
                break;
        }
    }

    @Override
    protected void onResume () {
        super.onResume();

        if (this.started) {
            return;
        }
        this.started = true;

        // Its argument is experimentPending as read when the task starts, and its result carries
        // that value to onPostExecute.
        AsyncTask<Boolean, Void, Boolean> task = new AsyncTask<Boolean, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Boolean... params) {
                boolean experimentRequested = params[0].booleanValue();

                // Preparation runs only once per activity instance; the task itself runs once
                // because of the started flag.
                if (!SplashActivity.this.initialized) {
                    SplashActivity.this.sentenceStore.prepare();
                    SplashActivity.this.cacheManager.prepare();
                    SplashActivity.this.userSession.start();
                    SplashActivity.this.modelLoader.load();

                    SplashActivity.this.analytics.flush();

                    // Names of the data files the store knows about; any other plain file in the
                    // storage directory is deleted by the job below.
                    final List<String> dataList = SplashActivity.this.sentenceStore.listFileNames();
                    // The cleanup runs on its own single-thread executor, so the splash flow does
                    // not wait for deletions.
                    final Executor executor = Executors.newSingleThreadExecutor();
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            Context context = SplashActivity.this.getApplicationContext();
                            // A null list means nothing is known to be valid, so no files are
                            // deleted.
                            if (null == dataList) {
                                return;
                            }
                            // 一覧に無いファイルを削除
                            File storageDir = FileStorage.getStorageDir(context);
                            File[] fileList = storageDir.listFiles();
                            List<String> trashList = new ArrayList<String>();
                            // Only plain files are collected; directories are never deleted.
                            for (int i = 0; i < fileList.length; i++) {
                                File f = fileList[i];
                                if (f.isFile()) {
                                    trashList.add(f.getName());
                                }
                            }
                            // Keeps the names absent from the list. For example, if storage holds
                            // a.dat and b.dat and the list is [a.dat], only b.dat is deleted.
                            trashList.removeAll(dataList);
                            for (String filePath : trashList) {
                                FileStorage.deleteFile(context, filePath);
                            }
                        }
                    });

                    SplashActivity.this.initialized = true;
                }

                LoadingIndicator.initialize();

                try {
                    // Blocks this worker thread until the permission callback counts down. An
                    // interrupt ends the wait early and the task goes on.
                    SplashActivity.this.permissionLatch.await();
                } catch (InterruptedException e) {
                }

                // Runs after the permission request finishes.
                VoiceTraApplication.initUserSettings(SplashActivity.this.getApplicationContext());

                if (experimentRequested) {
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean experimentRequested) {
                // An experiment link stays on the splash screen; the registration task's dialogs
                // decide what happens next.
                if (experimentRequested) {
                    // 実験参加登録の実行(スプラッシュ上にダイアログ表示がされることを期待)
                    if (SplashActivity.this.experimentPending) {
                        if (null != SplashActivity.this.experimentTask) {
                            // Executed here and not in onCreate, so its dialogs appear only after
                            // setup and permissions are done.
                            SplashActivity.this.experimentTask.execute(SplashActivity.this.getApplicationContext());
                        }
                        // Cleared after starting, so the task is not started a second time.
                        SplashActivity.this.experimentPending = false;
                        // 以降の処理はAsyncTask内部で機会を見て実行
                    }
                } else {
                    SplashActivity.this.openNextScreen();
                }
            }
        };

        task.execute(this.experimentPending);
    }

    /**
     * The screen depends on a stored setting: language selection, tagged with SPLASH as its
     * source, until a language has been chosen, and the single chat screen after that.
     */
    final void openNextScreen () {
        Intent i = null;

        if (!SettingsManager.getEditor(this.getApplicationContext()).isLanguageSelected()) {
            i = new Intent(this, LanguageSelectionActivity.class);
            i.putExtra("EXTRA_TRANSITION_SOURCE", LanguageSelectionActivity.TransitionSource.SPLASH);
        } else {
            i = new Intent(this, SingleChatActivity.class);
        }

        this.startActivity(i);

        // Zero animations make the switch from the splash screen instant.
        this.overridePendingTransition(0, 0);

        // Finishing removes the splash from the back stack, so Back from the next screen does not
        // return to it.
        this.finish();
    }
}
