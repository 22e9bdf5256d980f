package common.base.core.app.policy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import common.base.core.app.request.policy.PolicyResultRequest;
import common.base.core.app.settings.ChatSettings;
import common.base.core.app.settings.SettingsBase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.go.cydetia.voicetra.BaseActivity;
import jp.go.cydetia.voicetra.R;
import jp.go.cydetia.voicetra.policy.PolicyActivity;
import jp.go.cydetia.voicetra.policy.PolicyTextScrollView;
import jp.go.cydetia.voicetra.settings.SettingsEditor;
import jp.go.cydetia.voicetra.settings.SettingsManager;

/**
 * Base of a policy agreement screen. Shows the page {@link #getPolicyText} names (for the
 * {@link PolicyCheckResult} under EXTRA_POLICY_CHECK_RESULT, if any) and enables agreeing once the page's
 * update date has been read and the page has been read to the end. Agreeing records the agreement
 * ({@link #savePolicyAgreement}), declining does not; either choice is reported ({@link #onPolicyResult}),
 * then an agreement goes on ({@link #onPolicyAgreed}) and a refusal shows {@link #showDeniedDialog}.
 * Up leaves for {@link #createNextIntent}.
 */
public abstract class PolicyBaseActivity extends BaseActivity implements PolicyTextScrollView.ScrollToBottomListener {

    public static final String EXTRA_POLICY_CHECK_RESULT = PolicyActivity.EXTRA_POLICY_ACTIVITY_PARAM;

    /** Reads the datetime attribute of the page's first time element. */
    private static final String DATE_SCRIPT = "policyview.getDateTime(document.getElementsByTagName(\"time\")[0].getAttribute(\"datetime\"));";

    /** The policy state an agreement stored. */
    public static final class PolicyEntry {
        public SettingsEditor.FirstRunState value;
    }

    /** Update date of the page shown, null until read. */
    protected Date policyUpdateDate;

    /** The policy state when this screen was opened. */
    protected SettingsEditor.FirstRunState policyState;

    protected final PolicyEntry policyEntry = new PolicyEntry();

    /** Receives the end of a {@link PolicyResultRequest}: 1 after an agreement, 0 after a refusal. */
    protected final Handler requestHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            closeConnectingDialog();
            if (msg.what == 1) {
                onPolicyAgreed();
            } else {
                showDeniedDialog();
            }
        }
    };

    private Button agreeButton;

    public abstract String getPolicyText(PolicyCheckResult policyCheckResult);

    public abstract void onPolicyAgreed();

    /** Leaves for the screen that follows an agreement. */
    public abstract void proceedToNextScreen();

    public abstract Intent createNextIntent(boolean firstLaunch, boolean agreed);

    public abstract void showDeniedDialog();

    public abstract void onPolicyResult(boolean agreed);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.policy);
        setDisplayHomeAsUpEnabled(true);
        policyState = SettingsManager.getInstance(this).getFirstRunState();

        agreeButton = (Button) findViewById(R.id.policy_agree);
        agreeButton.setEnabled(false);
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (barrageBlock()) return;
                ChatSettings.init(getApplicationContext());
                ChatSettings settings = ChatSettings.instance;
                savePolicyAgreement(settings);
                settings.commit();
                onPolicyResult(true);
            }
        });
        findViewById(R.id.policy_not_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (barrageBlock()) return;
                onPolicyResult(false);
            }
        });

        PolicyTextScrollView page = (PolicyTextScrollView) findViewById(R.id.policy_scroll);
        page.getSettings().setJavaScriptEnabled(true);
        page.addJavascriptInterface(this, "policyview");
        page.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                view.evaluateJavascript(DATE_SCRIPT, null);
            }
        });
        page.setScrollToBottomListener(this);
        page.loadUrl(getPolicyText((PolicyCheckResult) getIntent().getSerializableExtra(EXTRA_POLICY_CHECK_RESULT)));
    }

    /** Called by the page's script with its update date ("yyyy-MM-dd HH:mm:ss.SSS"). */
    @JavascriptInterface
    public void getDateTime(final String dateTime) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    policyUpdateDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).parse(dateTime);
                    ((PolicyTextScrollView) findViewById(R.id.policy_scroll)).notifyIfAtBottom();
                } catch (ParseException e) {
                    policyUpdateDate = null;
                }
            }
        });
    }

    @Override
    public void onScrollToBottom() {
        if (policyUpdateDate != null) {
            agreeButton.setEnabled(true);
        }
    }

    /** Records the agreement: the policy state moves to ForFirstTimeAndAgree on the first run, else AfterSecondTimeAndAgree. */
    public void savePolicyAgreement(SettingsBase settings) {
        policyEntry.value = policyState == SettingsEditor.FirstRunState.ForFirstTime
                ? SettingsEditor.FirstRunState.ForFirstTimeAndAgree : SettingsEditor.FirstRunState.AfterSecondTimeAndAgree;
        settings.setFirstRunState(policyEntry.value);
    }

    /** Sends the request on a background thread; its handler gets the end. */
    protected void request(final PolicyResultRequest request) {
        showConnectingDialog();
        final SettingsEditor settings = SettingsManager.getInstance(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                request.send(settings);
            }
        }, "PolicyResult").start();
    }

    /** Ends the agreement with the stored policy state as this screen's result and goes on. */
    protected void finishWith(SettingsEditor.FirstRunState state) {
        setResult(RESULT_OK, new Intent().putExtra(SettingsEditor.KEY_POLICY_STATUS, state));
        proceedToNextScreen();
    }

    protected void setTitleText(String title) {
        setActionBarTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        SettingsEditor settings = SettingsManager.getInstance(this);
        SettingsEditor.FirstRunState state = settings.getFirstRunState();
        Intent next = createNextIntent(state == SettingsEditor.FirstRunState.ForFirstTime
                || state == SettingsEditor.FirstRunState.ForFirstTimeAndAgree, settings.isPolicyAgreed());
        // PolicyActivity reads this extra as the address of the page to show.
        if (next.getSerializableExtra(EXTRA_POLICY_CHECK_RESULT) instanceof PolicyCheckResult) {
            next.putExtra(EXTRA_POLICY_CHECK_RESULT, ((PolicyCheckResult) next.getSerializableExtra(EXTRA_POLICY_CHECK_RESULT)).text);
        }
        startActivity(next);
        finish();
        return true;
    }
}
