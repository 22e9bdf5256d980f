package jp.go.cydetia.voicetra.experiment;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;

import jp.go.cydetia.client.common.request.header.UserInfo;
import jp.go.cydetia.voicetra.VoiceTraApplication;
import jp.go.cydetia.voicetra.VoiceTraUtils;
import jp.go.cydetia.voicetra.settings.SettingsManager;

/**
 * Registers an experiment ID and its additional information for this user with the registration
 * server: POST {@code <server URL>/experiment/registration}, a form with experimentId, additionalInfo
 * and the user's identity (uuid, uuidSource, deviceId, osType, osVersion, model, appVersion, appCode).
 * The server answers {@code {"result":"success"}} or {@code {"result":"invalid"}}.
 */
public final class ExperimentRegistrar {
    public static final String PATH = "/experiment/registration";

    public enum ExperimentResult {
        Success,
        InvalidExperimentId,
        /** The registration could not be sent or its answer was not understood. */
        RegistrationFailure
    }

    private ExperimentRegistrar() {
    }

    /** Sends the registration and waits for the answer (not on the UI thread); never returns null. */
    public static ExperimentResult register(Context context, String experimentId, String additionalInfo) {
        UserInfo user = UserInfo.getCurrent();
        if (user == null) {
            VoiceTraApplication.initUserSettings(context.getApplicationContext());
            user = UserInfo.getCurrent();
        }
        String[] fields = {"experimentId", experimentId, "additionalInfo", additionalInfo, "uuid", user.uuid,
                "uuidSource", user.uuidSource, "deviceId", user.deviceId, "osType", user.osType,
                "osVersion", user.osVersion, "model", user.model, "appVersion", user.appVersion,
                "appCode", user.appCode};
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < fields.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                        .append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
            }
            String url = SettingsManager.getInstance(context).getServerUrl() + PATH;
            String result = new JSONObject(VoiceTraUtils.fetch(url, form.toString())).getString("result");
            return "success".equals(result) ? ExperimentResult.Success
                    : "invalid".equals(result) ? ExperimentResult.InvalidExperimentId
                    : ExperimentResult.RegistrationFailure;
        } catch (IOException | JSONException e) {
            return ExperimentResult.RegistrationFailure;
        }
    }
}
