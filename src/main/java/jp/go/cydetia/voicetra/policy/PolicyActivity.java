/*
 * Shows the terms of use in a PolicyTextScrollView and records the user's agreement. onResume
 * loads the URL once, with a 30-second timeout. The page's script passes the datetime of its first
 * time element back through getDateTime, and processResult parses it on the main thread; any parse
 * failure ends in the network error dialog, and every load error passes the empty string to force
 * that failure. The agree button is enabled only when the view reports the bottom while a parsed
 * date is set. Agreeing stores the flags and first-run state, then either opens a notice or moves
 * on through startNextActivity, which onRestart runs again when the user returns.
 */
package jp.go.cydetia.voicetra.policy;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.go.cydetia.voicetra.AppInitializer;
import jp.go.cydetia.voicetra.BaseActivity;
import jp.go.cydetia.voicetra.R;
import jp.go.cydetia.voicetra.chat.SingleChatActivity;
import jp.go.cydetia.voicetra.notice.model.NoticeInfo;
import jp.go.cydetia.voicetra.language.LanguageManager;
import jp.go.cydetia.voicetra.language.LanguageSelectionActivity;
import jp.go.cydetia.voicetra.settings.SettingsEditor;
import jp.go.cydetia.voicetra.settings.SettingsManager;
import jp.go.cydetia.voicetra.tutorial.TutorialActivity;

public class PolicyActivity extends BaseActivity implements PolicyTextScrollView.ScrollToBottomListener {

    /**
     * Lets onResume start the load only once, show the connecting dialog until COMPLETED, and lets
     * onDestroy cancel work only while LOADING.
     */
    private enum LoadState{
        NOT_LOADED,
        LOADING,
        COMPLETED;
    }

    /**
     * 他の同じ項目を持つ画面からの戻りでは、PolicyActivity であることを判断させるためのインテント項目キー
     */
    public static final String EXTRA_POLICY_ACTIVITY_PARAM = "ResultPolicyChecker";

    /**
     * ログ出力用タグ
     */
    private static final String TAG = "PolicyActivity";
    private static final boolean LOCAL_LOGV = false;

    private static final String mPlayStoreWebViewUrl = "market://details?id=com.google.android.webview";

    /**
     * True when neither the intent nor the saved state supplied a URL and it was built from the
     * first language; it picks gotoBackActivity's target and decides whether onSaveInstanceState
     * keeps the URL.
     */
    private boolean isFirstProc;

    private LoadState mLoadState;

    public final class PolicyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon){
            // The page stays hidden until processResult parses a date, so a failing or foreign
            // page is never shown.
            view.setVisibility(View.INVISIBLE);
            // 正常なUrlの読み込みであれば、JavaScriptによって終了を判断するので何もしない
            // 以外であればエラーとする
            if(!url.startsWith(mURL)) {
                // The empty string cannot be parsed, so this routes a foreign URL into the same
                // error dialog as a load failure.
                processResult("");
            }

            super.onPageStarted(view, url, favicon);
        }

        @SuppressLint("NewApi")
        @Override
        public void onPageFinished(WebView view, String url) {
            // 文書の更新日付取得のJavaScript実行
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                // Through KITKAT the script is injected as a javascript: URL; later versions
                // evaluate it directly, with no result callback.
                view.loadUrl("javascript:" + getDateTime_Script);
            } else {
                view.evaluateJavascript(getDateTime_Script, null);
            }

            super.onPageFinished(view, url);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
            // Same empty-string path as a foreign URL: it cancels the pending timeout and ends in
            // the error dialog.
            processResult("");
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @SuppressLint("NewApi")
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error){
            processResult("");
            super.onReceivedError(view, request, error);
        }

    }

    private PolicyTextScrollView wview;

    /**
     * ボタン(同意)
     */
    private Button mAgreeButton;

    /**
     * 利用規約のURL
     */
    private String mURL;

    /**
     * 利用規約データの更新日時
     */
    private Date mPolicyUpdateDate;

    private String mScrollStr2line;

    /**
     * WebView用
     */
    private final String calledName = "policyview";
    /**
     * If the page has no time element, the script throws before it calls getDateTime, so only the
     * 30-second timeout ends the wait.
     */
    private final String getDateTime_Script = "var x = document.getElementsByTagName(\"time\")[0].getAttribute(\"datetime\"); "
                                        + "window." + calledName + ".getDateTime(x);";
    /**
     * Created on the main thread in onCreate. It carries the load timeout and the delayed parse,
     * so clearing it cancels both.
     */
    private Handler mPoHandler;

    /**
     * When true, wview is never assigned, so each method that touches it checks this flag first.
     */
    private boolean isWebViewProblem;

    /**
     * 利用規約サーバへの接続失敗だいアログの表示
     * <p>データ更新日時が取得できない場合はWebView上のエラーでは特定ができない</p>
     */
    private void displayNetworkErrorDialog() {
        new AlertDialog.Builder(this)
            .setTitle(R.string.CommonAlertCanNotConnectNetworkTitle)
            .setMessage(R.string.CommonAlertUnavailableNetworkError)
            .setPositiveButton(R.string.ButtonTitleOK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog cannot be cancelled, so this button is the only way out of it.
                    gotoBackActivity();
                    finish();
                };
            })
            .setCancelable(false)
            .show();
    }

    /**
     * 呼び元の画面へ戻る時の画面遷移
     */
    private void gotoBackActivity() {
        Intent intent;
        if(isFirstProc) {
            intent = new Intent(getApplicationContext(), LanguageSelectionActivity.class);
        }
        else {
            intent = new Intent(getApplicationContext(), SingleChatActivity.class);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
    }

    /**
     * Marking COMPLETED and clearing the handler cancels the 30-second timeout, so a result and a
     * timeout do not both report. Posting moves the parse and the view changes onto the main
     * thread, because WebView calls JavaScript interface methods on a background thread.
     */
    private void processResult(final String dateTime) {
        if(isWebViewProblem) return;
        mLoadState = LoadState.COMPLETED;
        mPoHandler.removeCallbacksAndMessages(null);
        mPoHandler.postDelayed( new Runnable() {
            @Override
            public void run() {
                closeConnectingDialog();
                // The pattern requires date, time and milliseconds separated exactly as written;
                // an empty value throws ParseException.
                SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.JAPANESE);
                try {
                    mPolicyUpdateDate = format1.parse(dateTime);
                    // 日付の取得前の最下部判定ではボタンが有効にならないため、ここでも最下部判定を行う。
                    wview.notifyIfAtBottom();
                    wview.setVisibility(View.VISIBLE);
                } catch (ParseException e) {
                    // The view stays invisible and the dialog sends the user back to the previous
                    // screen.
                    displayNetworkErrorDialog();
                    // With a null date, onScrollToBottom never enables the agree button.
                    mPolicyUpdateDate = null;
                    return;
                }
            }
        }, 200);
    }

    /**
     * Looks for a notice that matches the device locale, both selected languages and the current
     * time. With no checker or no match, the flow continues in startNextActivity; otherwise the
     * notice URL opens, and onRestart runs startNextActivity when this activity comes back.
     */
    private void showNoticeSite() {
        // お知らせサイト表示チェック
        SettingsEditor se = SettingsManager.getSettings(getApplicationContext());
        String deviceLang = getDeviceLocale();
        String firstLanguage = se.getFirstLanguage();
        String secondLanguage = se.getSecondLanguage();
        NoticeInfo info = null;
        if(mNoticeInfoChecker != null) {
            info = mNoticeInfoChecker.findNotice(deviceLang, firstLanguage, secondLanguage, new Date());
        }
        if (info == null) {
            startNextActivity();
        } else {
            startBrowser(info.url);
        }
    }

    /**
     * ForFirstTimeAndAgree leads to the tutorial, marked as coming from the policy screen;
     * AfterSecondTimeAndAgree leads to the chat screen. Both reset the state to AfterSecondTime
     * and commit before moving on, so a later restart does not repeat the move. The two states
     * without agreement leave the user on this screen.
     */
    private void startNextActivity() {
        // 既に利用規約に同意しているかを判断する。
        SettingsEditor se = SettingsManager.getSettings(getApplicationContext());

        SettingsEditor.FirstRunState first = se.getFirstRunState();
        switch (first) {
        case ForFirstTimeAndAgree: {
            se.setPolicyAgreed();
            se.setFirstRunState(SettingsEditor.FirstRunState.AfterSecondTime);
            se.commit();
            Intent intent = new Intent(getApplicationContext(), TutorialActivity.class);
            intent.putExtra(
                "EXTRA_TRANSITION_SOURCE",
                TutorialActivity.TransitionSource.POLICY);
            startActivity(intent);
            finish();
            break;
        }
        case AfterSecondTimeAndAgree:
            se.setFirstRunState(SettingsEditor.FirstRunState.AfterSecondTime);
            se.commit();
            startActivity(new Intent(getApplicationContext(), SingleChatActivity.class));
            finish();
            return;
        case ForFirstTime:
        case AfterSecondTime:
            // まだボタンが押されていない時にはここに来る。
            break;
        default:
            return;
        }
    }

    @JavascriptInterface
    public void getDateTime(final String dateTime) {
        processResult(dateTime);
    }

    @Override
    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.policy);

        // 利用規約URL作成用の設定値
        SettingsEditor se = SettingsManager.getSettings(getApplicationContext());
        String firstLanguage = se.getFirstLanguage();

        // インテントから結果データを取り出す
        isFirstProc = false;
        // A saved state takes precedence over the intent, so a URL the caller supplied survives
        // recreation.
        mURL = (String)(savedInstanceState == null ?
                        getIntent().getSerializableExtra(EXTRA_POLICY_ACTIVITY_PARAM) :
                        savedInstanceState.getSerializable(EXTRA_POLICY_ACTIVITY_PARAM));
        // This happens on the first-run path and also on any recreation of it, because a built URL
        // is never saved.
        if(mURL == null) {
            mURL = AppInitializer.getPolicyUrl(firstLanguage);
            setDisplayHomeAsUpEnabled(true);
            isFirstProc = true;
        }

        // ActionBarのタイトル設定
        setActionBarTitle(getString(R.string.TermsOfUseViewTitle));
        // スクロール画面の説明文をViewサイズとコンテンツ内容から適切に作成する。
        final TextView scrollText = (TextView)findViewById(R.id.promoteScrollText);
        // Waits for a layout in which the prompt wraps to two or more lines, then swaps in the
        // two-line text and unregisters. While the prompt fits on one line, the listener stays
        // registered and checks again on each layout.
        scrollText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(scrollText.getLineCount() >= 2) {
                    String str2line = getString(R.string.TermsOfUseScrollStr2line);
                    scrollText.setText(str2line);
                    scrollText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        // 同意ボタン
        mAgreeButton = (Button)findViewById(R.id.policy_agree);
        mAgreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(barrageBlock()) return;

                SettingsEditor se = SettingsManager.getSettings(getApplicationContext());
                se.edit();

                if(!se.isPolicyAgreed()) {
                    se.setPolicyAgreed();
                }
                // 同意日時と利用規約の更新日時を登録する
                se.setAgreedDate(new Date(System.currentTimeMillis()));
                // Stores the date last parsed from the page next to the agreement time.
                se.setPolicyUpdateDate(mPolicyUpdateDate);

                PackageManager pm = getApplicationContext().getPackageManager();
                // Stays 0 when the package cannot be found, and 0 is then stored as the agreed
                // version.
                int versionCode = 0;
                try {
                    versionCode = pm.getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {}

                se.setAgreedVersionCode(versionCode);

                SettingsEditor.FirstRunState first = se.getFirstRunState();
                // 初回同意と2回目以降同意で違う表示を分ける
                // 2回目以降同意時は機能説明（チュートリアル）は表示しない。
                switch (first) {
                    case ForFirstTime:
                        first = SettingsEditor.FirstRunState.ForFirstTimeAndAgree;
                        break;
                    case AfterSecondTime:
                    case AfterSecondTimeAndAgree:
                    case ForFirstTimeAndAgree:
                    default:
                        first = SettingsEditor.FirstRunState.AfterSecondTimeAndAgree;
                        break;
                }
                se.setFirstRunState(first);
                se.commit();
                // The state is committed before this call, so startNextActivity reads it now or
                // later from onRestart.
                showNoticeSite();
            }
        });
        mAgreeButton.setEnabled(false);

        // 同意しないボタン
        Button agreeNoButton = (Button) findViewById(R.id.policy_not_agree);
        agreeNoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 言語選択リストから選択された言語情報をバックアップする。
                LanguageManager lm = LanguageManager.getInstance(getApplicationContext());
                // The dialog has no action, so the user stays on this screen until agreeing or
                // going back.
                lm.backup();

                AlertDialog.Builder alert = new AlertDialog.Builder(PolicyActivity.this);
                alert.setMessage(R.string.TermsOfUseViewDeniedStr);
                alert.setPositiveButton(R.string.ButtonTitleOK, null);
                alert.show();
            }
        });

        isWebViewProblem = AppInitializer.hasWebViewProblem();
        // Without a usable WebView the policy cannot be shown. The dialog cannot be cancelled; OK
        // goes back, finishes, and opens the store page for the system WebView package in a new
        // task.
        if(isWebViewProblem) {
            // WebViewの不具合対応のお知らせ
            new AlertDialog.Builder(this)
            .setTitle(getResources().getString(R.string.CommonAlertWebViewProblemTitle))
            .setMessage(getResources().getString(R.string.CommonAlertWebViewProblemMessage))
            .setCancelable(false)
            .setNegativeButton(getResources().getString(R.string.ButtonTitleOK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    gotoBackActivity();
                    finish();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(mPlayStoreWebViewUrl));
                    startActivity(intent);
                }
            })
            .show();
        }

        if(!isWebViewProblem) {
            wview = (PolicyTextScrollView)findViewById(R.id.policy_scroll);
            wview.setWebViewClient(new PolicyWebViewClient());
            // JavaScript is required because the date comes back only through the script; no-cache
            // makes each load come from the server.
            wview.getSettings().setJavaScriptEnabled(true);
            wview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            // JSインターフェイス作成
            wview.addJavascriptInterface(this, calledName);
            // 最下部へのスクロールリスナの設定
            wview.setScrollToBottomListener(this);

            // WebView 自身の長押しをイベントとして受け止めさせなくする
            wview.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so the WebView's own long-press
                    // handling does not run.
                    return true;
                }
            });
            wview.setLongClickable(false);

            // 描画完了時に最下部判定を行う
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                // Checks once content is drawn. Before the date has parsed this does not enable
                // the button, so a page that needs no scrolling is checked again after it.
                wview.postVisualStateCallback(0, new WebView.VisualStateCallback() {
                    @Override
                    public void onComplete(long l) {
                        wview.notifyIfAtBottom();
                    }
                });
            }
        }

        // Created before onResume, which posts the timeout on it.
        mPoHandler = new Handler();
        mLoadState = LoadState.NOT_LOADED;

        // お知らせ表示準備
        getNoticeInfo();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a URL the caller gave is kept; a built one is built again on recreation.
        if(!isFirstProc) {
            outState.putSerializable(EXTRA_POLICY_ACTIVITY_PARAM, mURL);
        }
    }

    @Override
    protected void onDestroy() {
        // 読み込み中であれば中断する
        if(!isWebViewProblem) {
            // Cancels the timeout and stops the page, so neither reports to an activity that is
            // being destroyed.
            if(mLoadState == LoadState.LOADING) {
                mPoHandler.removeCallbacksAndMessages(null);
                wview.stopLoading();
            }
        }
        mLoadState = LoadState.COMPLETED;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            gotoBackActivity();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs whenever the activity comes back to the front, for example after the notice page.
        // It moves on only if an agree state was stored.
        startNextActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(!isWebViewProblem) {
            // Shown on each resume until a result or the timeout marks the load COMPLETED.
            if(mLoadState != LoadState.COMPLETED) {
                showConnectingDialog();
            }
            if(mLoadState == LoadState.NOT_LOADED) {
                // 読み込みタイムアウト
                mPoHandler.postDelayed(new Runnable() {
                    public void run() {
                        mLoadState = LoadState.COMPLETED;
                        wview.stopLoading();

                        displayNetworkErrorDialog();
                    }
                }, 30000);
                // The load starts only from NOT_LOADED, so resuming while loading or after
                // completion does not reload.
                wview.loadUrl(mURL);
                mLoadState = LoadState.LOADING;
            }
        }
    }

    @Override
    public void onScrollToBottom() {
        if(isWebViewProblem) return;

        // A null date means no usable date was parsed, so reaching the bottom does not allow
        // agreeing.
        if (mPolicyUpdateDate != null) {
            mAgreeButton.setEnabled(true);
        }
    }
}
