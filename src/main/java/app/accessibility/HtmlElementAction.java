/*
 * Abstract subclass of b_2 with no members, used to type actions 1024 and 2048.
 */
package app.accessibility;

import r2.b_2;

public abstract class HtmlElementAction extends b_2 {
    protected HtmlElementAction() {
        super(0);
    }
}
