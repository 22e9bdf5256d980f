package states;

/**
 * Names of AudioPlayer's states for its log lines; a state without a name is shown as its number.
 */
public final class StateNames {
    private static final String[] NAMES = {null, null, "READY", "PLAYING", "STOPPING", "DIED", "FINISHED", "STOPPED"};

    public static String nameOf(int state) {
        return state >= 0 && state < NAMES.length && NAMES[state] != null ? NAMES[state] : String.valueOf(state);
    }
}
