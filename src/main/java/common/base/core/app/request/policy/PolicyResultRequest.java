package common.base.core.app.request.policy;

import android.os.Handler;

import java.io.IOException;
import java.net.URLEncoder;

import jp.go.cydetia.voicetra.VoiceTraUtils;
import jp.go.cydetia.voicetra.settings.SettingsEditor;

/**
 * Reports the user's choice on the privacy policy to the server: POST {@code <server URL>/policy/result},
 * a form with uuid (the user's), policyState (the state when the choice was made) and agreed (true/false).
 * When it has been sent or has failed, the handler gets a message whose what is 1 (agreed) or 0.
 */
public class PolicyResultRequest {
    public static final String PATH = "/policy/result";

    public final SettingsEditor.FirstRunState policyState;
    public final boolean agreed;
    private final Handler handler;

    public PolicyResultRequest(SettingsEditor.FirstRunState policyState, boolean agreed, Handler handler) {
        this.policyState = policyState;
        this.agreed = agreed;
        this.handler = handler;
    }

    /** Sends the result to the server the settings name (not on the UI thread). */
    public void send(SettingsEditor settings) {
        try {
            String uuid = settings.getUserUuid();
            String form = "uuid=" + URLEncoder.encode(uuid == null ? "" : uuid, "UTF-8")
                    + "&policyState=" + policyState.name() + "&agreed=" + agreed;
            VoiceTraUtils.fetch(settings.getServerUrl() + PATH, form);
        } catch (IOException e) {
            // the choice stands even when it could not be reported
        }
        handler.sendEmptyMessage(agreed ? 1 : 0);
    }
}
