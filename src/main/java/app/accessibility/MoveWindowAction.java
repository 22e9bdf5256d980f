/*
 * Abstract b_2 subclass, no members; used to type the move-window action.
 */
package app.accessibility;

import r2.b_2;

public abstract class MoveWindowAction extends b_2 {
    protected MoveWindowAction() {
        super(0);
    }
}
