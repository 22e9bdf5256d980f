/*
 * Abstract b_2 subclass, no members; used to type the action with id 131072.
 */
package app.accessibility;

import r2.b_2;

public abstract class SetSelectionAction extends b_2 {
    protected SetSelectionAction() {
        super(0);
    }
}
