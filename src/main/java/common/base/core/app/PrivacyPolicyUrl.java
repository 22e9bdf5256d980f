package common.base.core.app;

import android.net.Uri;

import jp.go.cydetia.voicetra.VoiceTraApplication;
import jp.go.cydetia.voicetra.language.Language;
import jp.go.cydetia.voicetra.settings.SettingsManager;

/**
 * Address of the privacy policy page for a language: server URL + /privacy.html (Japanese) or
 * /en/privacy.html, asking for a policy version when one is given.
 */
public final class PrivacyPolicyUrl {

    private PrivacyPolicyUrl() {
    }

    public static String format(String languageCode, String policyVersion) {
        String url = SettingsManager.getInstance(VoiceTraApplication.getAppContext()).getServerUrl()
                + (Language.JAPANESE.code.equals(languageCode) ? "/privacy.html" : "/en/privacy.html");
        return policyVersion == null ? url : url + "?version=" + Uri.encode(policyVersion);
    }
}
