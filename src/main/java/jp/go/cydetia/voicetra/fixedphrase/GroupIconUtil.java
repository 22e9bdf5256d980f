package jp.go.cydetia.voicetra.fixedphrase;

import jp.go.cydetia.voicetra.R;

/**
 * The icons of the fixed-phrase group colours.
 */
public final class GroupIconUtil {
    private static final int[] ICONS = {R.drawable.fixedphrase_group_icon_1, R.drawable.fixedphrase_group_icon_2,
            R.drawable.fixedphrase_group_icon_3, R.drawable.fixedphrase_group_icon_4};

    private GroupIconUtil() {
    }

    /** The icon of a colour id (1 to 4), or 0 when it has none. */
    public static int getGroupIconResId(long colorId) {
        return colorId >= 1 && colorId <= ICONS.length ? ICONS[(int) colorId - 1] : 0;
    }
}
