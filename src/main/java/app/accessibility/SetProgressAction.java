/*
 * Abstract b_2 subclass, no members; used to type the set-progress action.
 */
package app.accessibility;

import r2.b_2;

public abstract class SetProgressAction extends b_2 {
    protected SetProgressAction() {
        super(0);
    }
}
