/*
 * Abstract b_2 subclass, no members; used to type the action with id 2097152.
 */
package app.accessibility;

import r2.b_2;

public abstract class SetTextAction extends b_2 {
    protected SetTextAction() {
        super(0);
    }
}
