/*
 * Abstract b_2 subclass, no members; used to type the scroll-to-position action.
 */
package app.accessibility;

import r2.b_2;

public abstract class ScrollToPositionAction extends b_2 {
    protected ScrollToPositionAction() {
        super(0);
    }
}
