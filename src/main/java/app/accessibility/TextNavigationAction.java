/*
 * Abstract b_2 subclass, no members; used to type actions 256 and 512.
 */
package app.accessibility;

import r2.b_2;

public abstract class TextNavigationAction extends b_2 {
    protected TextNavigationAction() {
        super(0);
    }
}
