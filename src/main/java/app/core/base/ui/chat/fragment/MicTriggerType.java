package app.core.base.ui.chat.fragment;

/**
 * What asked for speech input.
 */
public enum MicTriggerType {
    PUSH_TO_TALK,
    BUTTON_TAP,
    PROXIMITY_SENSOR
}
