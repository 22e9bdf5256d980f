package common.base.core.app.settings;

import android.content.Context;

import jp.go.cydetia.voicetra.settings.SettingsEditor;

/**
 * The application settings as the policy screens see them: the same settings as
 * {@link SettingsEditor} (its FirstRunState is the policy state stored under POLICY_STATUS).
 */
public abstract class SettingsBase extends SettingsEditor {

    protected SettingsBase(Context context) {
        super(context);
    }
}
