/*
 * Supplies a coroutine context element, registered under ErrorKeys.KEY, whose exception handler
 * receives the context and the throwable and returns without acting on either.
 */
package app.coroutine;

import coroutines.ContextElementBase;
import coroutines.ExecutionContext;
import coroutines.ErrorHandlerElement;

import errors.ErrorKeys;

public class CoroutineErrorHandler extends ContextElementBase implements ErrorHandlerElement {

    private volatile Object _preHandler;

    public CoroutineErrorHandler() {
        super(ErrorKeys.KEY);

        _preHandler = this;

    }

    @Override
    public void handleException(final ExecutionContext context, final Throwable exception) {
    }

}
