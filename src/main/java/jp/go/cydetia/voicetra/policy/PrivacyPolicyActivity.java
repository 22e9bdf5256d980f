/*
 * Privacy-policy screen built on PolicyBaseActivity: it supplies the policy text, stores the
 * agreement timestamps and decides where the user goes next. Routing depends on the stored policy
 * status ordinal and on first launch and agreement. Both handled status paths write the next
 * first-run state and commit it before starting the next activity.
 */
package jp.go.cydetia.voicetra.policy;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import common.base.core.app.PrivacyPolicyUrl;
import common.base.core.app.policy.PolicyBaseActivity;
import common.base.core.app.policy.PolicyCheckResult;
import common.base.core.app.settings.ChatSettings;
import common.base.core.app.settings.SettingsBase;
import common.base.core.app.request.policy.PolicyResultRequest;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.go.cydetia.voicetra.R;
import jp.go.cydetia.voicetra.chat.SingleChatActivity;
import jp.go.cydetia.voicetra.language.LanguageSelectionActivity;
import jp.go.cydetia.voicetra.tutorial.TutorialActivity;

public class PrivacyPolicyActivity extends PolicyBaseActivity {

    @Override
    public String getPolicyText(PolicyCheckResult policyCheckResult) {
        ChatSettings.init(getApplicationContext());
        ChatSettings settingsBase = ChatSettings.instance;

        String formattedText = null;
        if (policyCheckResult != null) {
            formattedText = policyCheckResult.text;
        }

        if (formattedText == null) {
            String policyVersion = settingsBase.getPolicyVersion();
            formattedText = PrivacyPolicyUrl.format(settingsBase.getLanguageInfo().getLanguageCode(), policyVersion);
        }

        return formattedText;
    }

    @Override
    public void savePolicyAgreement(SettingsBase settingsBase) {
        super.savePolicyAgreement(settingsBase);

        Date dateCommited = new Date(System.currentTimeMillis());
        ((ChatSettings) settingsBase).editor.putString("PREFERENCE_KEY_PRIVACY_POLICY_COMMITED_DATE", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(dateCommited));

        ((ChatSettings) settingsBase).editor.putString("PREFERENCE_KEY_PRIVACY_POLICY_UPDATE_DATE", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(policyUpdateDate));

    }

    @Override
    public void onPolicyAgreed() {
        finishWith(policyEntry.value);
    }

    @Override
    public void proceedToNextScreen() {
        SettingsBase.FirstRunState nextState = SettingsBase.FirstRunState.AfterSecondTime;

        ChatSettings.init(getApplicationContext());
        ChatSettings settingsBase = ChatSettings.instance;
        int policyStatusValue = settingsBase.getPolicyStatus().ordinal();

        if (policyStatusValue != 1) {
            if (policyStatusValue == 3) {
                settingsBase.editor.putString("POLICY_STATUS", nextState.toString());
                settingsBase.editor.commit();

                startActivity(new Intent(getApplicationContext(), SingleChatActivity.class));
                finish();
            }
        } else {
            settingsBase.editor.putBoolean("PREFERENCE_KEY_INITIALIZED_FIRST_TIME", true);
            settingsBase.editor.putString("POLICY_STATUS", nextState.toString());
            settingsBase.editor.commit();

            Intent tutorialIntent = new Intent(getApplicationContext(), TutorialActivity.class);
            tutorialIntent.putExtra("EXTRA_TRANSITION_SOURCE", TutorialActivity.TransitionSource.POLICY);
            startActivity(tutorialIntent);

            finish();
        }

    }

    @Override
    public Intent createNextIntent(boolean firstLaunch, boolean agreed) {
        Intent someIntent;
        if (agreed) {
            if (firstLaunch) {
                someIntent = new Intent(getApplicationContext(), LanguageSelectionActivity.class);
            } else {
                someIntent = new Intent(getApplicationContext(), SingleChatActivity.class);
            }
        } else {
            someIntent = new Intent(getApplicationContext(), PolicyActivity.class);
            someIntent.putExtra("ResultPolicyChecker", (PolicyCheckResult)  getIntent().getSerializableExtra("ResultPolicyChecker"));
        }

        return someIntent;
    }

    @Override
    public void showDeniedDialog() {
        // The OK button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(this)
                .setMessage(R.string.PrivacyPolicyViewDeniedStr)
                .setPositiveButton(R.string.ButtonTitleOK, null)
                .show();
    }


    @Override
    public void onPolicyResult(boolean agreed) {
        // Sends the user's answer together with the current policyState; the reply goes to
        // requestHandler.
        request(new PolicyResultRequest(policyState, agreed, requestHandler));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.ApplicationPreferenceViewPrivacyPolicyRowTitle));
    }

}
