/*
 * Wraps an Android AccessibilityNodeInfo.AccessibilityAction together with its integer id, and
 * builds a fixed table of standard actions once in a static initializer. Only four of them are
 * kept, in the public static scroll fields; the others are constructed and not stored in any
 * field. The constructor uses a given platform action as is, or builds one from the id when none
 * is given. Equality and hashing delegate to the wrapped platform action. toString names the
 * action through h_2.b(id), falling back to the platform action's label.
 */
package app.accessibility;

import J.f_2;
import J.h_2;

import android.os.Build;
import android.view.accessibility.AccessibilityNodeInfo;

public final class AccessibilityActionCompat {
    public static final AccessibilityActionCompat scrollForward;
    public static final AccessibilityActionCompat scrollBackward;
    public static final AccessibilityActionCompat scrollUp;
    public static final AccessibilityActionCompat scrollDown;
    /**
     * The wrapped platform action. It is never null after construction, because the constructor
     * creates one whenever the argument is null.
     */
    public final Object action;

    /**
     * For the first 22 actions in the static block this is a single bit (1, 2, 4 up to 2097152);
     * for the rest it is a framework resource id from android.R.id.
     */
    public final int id;

    // standard actions, built once when the class loads; newer ones only on platforms that have them
    static {
        // Each of these passes null as the platform action, so the constructor builds a label-less
        // action from the id alone; for example, 4096 becomes new AccessibilityAction(4096, null).
        // The Class argument is accepted but not stored.
        new AccessibilityActionCompat(null, 1, null);
        new AccessibilityActionCompat(null, 2, null);
        new AccessibilityActionCompat(null, 4, null);
        new AccessibilityActionCompat(null, 8, null);
        new AccessibilityActionCompat(null, 16, null);
        new AccessibilityActionCompat(null, 32, null);
        new AccessibilityActionCompat(null, 64, null);
        new AccessibilityActionCompat(null, 128, null);
        new AccessibilityActionCompat(null, 256, TextNavigationAction.class);
        new AccessibilityActionCompat(null, 512, TextNavigationAction.class);
        new AccessibilityActionCompat(null, 1024, HtmlElementAction.class);
        new AccessibilityActionCompat(null, 2048, HtmlElementAction.class);
        // Of the bit-flag actions, only ids 4096 and 8192 are kept in fields.
        scrollForward = new AccessibilityActionCompat(null, 4096, null);
        scrollBackward = new AccessibilityActionCompat(null, 8192, null);
        new AccessibilityActionCompat(null, 16384, null);
        new AccessibilityActionCompat(null, 32768, null);
        new AccessibilityActionCompat(null, 65536, null);
        new AccessibilityActionCompat(null, 131072, SetSelectionAction.class);
        new AccessibilityActionCompat(null, 262144, null);
        new AccessibilityActionCompat(null, 524288, null);
        new AccessibilityActionCompat(null, 1048576, null);
        new AccessibilityActionCompat(null, 2097152, SetTextAction.class);
        // Read once and used only by the version checks in the ternaries below.
        int sdk = Build.VERSION.SDK_INT;
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_ON_SCREEN,
                android.R.id.accessibilityActionShowOnScreen, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_TO_POSITION,
                android.R.id.accessibilityActionScrollToPosition, ScrollToPositionAction.class);
        scrollUp = new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_UP,
                android.R.id.accessibilityActionScrollUp, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_LEFT,
                android.R.id.accessibilityActionScrollLeft, null);
        scrollDown = new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_DOWN,
                android.R.id.accessibilityActionScrollDown, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_RIGHT,
                android.R.id.accessibilityActionScrollRight, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_UP,
                android.R.id.accessibilityActionPageUp, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_DOWN,
                android.R.id.accessibilityActionPageDown, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_LEFT,
                android.R.id.accessibilityActionPageLeft, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_RIGHT,
                android.R.id.accessibilityActionPageRight, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_CONTEXT_CLICK,
                android.R.id.accessibilityActionContextClick, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SET_PROGRESS,
                android.R.id.accessibilityActionSetProgress, SetProgressAction.class);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_MOVE_WINDOW,
                android.R.id.accessibilityActionMoveWindow, MoveWindowAction.class);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_TOOLTIP,
                android.R.id.accessibilityActionShowTooltip, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_HIDE_TOOLTIP,
                android.R.id.accessibilityActionHideTooltip, null);
        // Below SDK 30 the ternary yields null, so the constructor builds a plain action from the
        // resource id instead of using the framework constant, which the platform only provides
        // from that level on. The same fallback applies to the checks at 32, 33 and 34 below.
        new AccessibilityActionCompat(sdk >= 30 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PRESS_AND_HOLD : null,
                android.R.id.accessibilityActionPressAndHold, null);
        new AccessibilityActionCompat(sdk >= 30 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_IME_ENTER : null,
                android.R.id.accessibilityActionImeEnter, null);
        new AccessibilityActionCompat(sdk >= 32 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_START : null,
                android.R.id.accessibilityActionDragStart, null);
        new AccessibilityActionCompat(sdk >= 32 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_DROP : null,
                android.R.id.accessibilityActionDragDrop, null);
        new AccessibilityActionCompat(sdk >= 32 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_CANCEL : null,
                android.R.id.accessibilityActionDragCancel, null);
        new AccessibilityActionCompat(sdk >= 33 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_TEXT_SUGGESTIONS : null,
                android.R.id.accessibilityActionShowTextSuggestions, null);
        // On SDK 34 and above the platform action comes from f_2.a(); below that, null is passed
        // and the action is built from the resource id.
        new AccessibilityActionCompat(sdk >= 34 ? f_2.a() : null, android.R.id.accessibilityActionScrollInDirection, null);
    }

    /**
     * cls is ignored. A non-null obj becomes the action unchanged, and null produces a new
     * platform action with this id and no label.
     */
    public AccessibilityActionCompat(Object obj, int id, Class cls) {
        this.id = id;
        if (obj == null) {
            this.action = new AccessibilityNodeInfo.AccessibilityAction(id, (CharSequence) null);
        } else {
            this.action = obj;
        }
    }

    /**
     * Compares only the wrapped actions, not the ids, so the result rests entirely on the platform
     * action's own equals.
     */
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof AccessibilityActionCompat)) {
            return false;
        }
        Object obj2 = ((AccessibilityActionCompat) obj).action;
        Object obj3 = this.action;
        if (obj3 == null) {
            if (obj2 != null) {
                return false;
            }
        } else if (!obj3.equals(obj2)) {
            return false;
        }
        return true;
    }

    /**
     * Delegates to the same object that equals compares, which keeps hashCode consistent with
     * equals.
     */
    public final int hashCode() {
        Object obj = this.action;
        if (obj != null) {
            return obj.hashCode();
        }
        return 0;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("AccessibilityActionCompat: ");
        // If h_2.b returns null, the equals call below throws a NullPointerException.
        String name = h_2.b(this.id);
        // unknown ids fall back to the action's label when it has one
        if (name.equals("ACTION_UNKNOWN")) {
            Object obj = this.action;
            // This cast assumes the action is a platform AccessibilityAction. Any other object
            // passed to the constructor makes toString throw ClassCastException for unknown ids.
            if (((AccessibilityNodeInfo.AccessibilityAction) obj).getLabel() != null) {
                name = ((AccessibilityNodeInfo.AccessibilityAction) obj).getLabel().toString();
            }
        }
        sb.append(name);
        return sb.toString();
    }
}
