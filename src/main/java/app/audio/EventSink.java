/*
 * Result receiver passed along with channel calls; VadEventRunnable creates it with kind 0 or 2.
 * The kind is read by every callback but never changes the outcome. error only checks its error
 * code with h_2.e, and success and notImplemented do nothing.
 */
package app.audio;

import a2.h_2;

import w1.o_2;

public final class EventSink implements o_2 {
    public final int kind;

    public EventSink(int kind) {
        this.kind = kind;
    }

    private final void closeStream() {
    }

    private final void handleResult(Object obj) {
    }

    private final void releaseResources() {
    }

    private final void resetState() {
    }

    @Override // w1.o_2
    public final void error(String str, String str2, Object obj) {
        // All four branches make the same check, so error behaves identically for every kind.
        switch (this.kind) {
            case 0:
                h_2.e(str, "errorCode");
                return;
            case 1:
                h_2.e(str, "errorCode");
                return;
            case 2:
                h_2.e(str, "errorCode");
                return;
            default:
                h_2.e(str, "errorCode");
                return;
        }
    }

    private final void handleValue(Object obj) {
    }

    @Override // w1.o_2
    public final void notImplemented() {
        int kind = this.kind;
    }

    @Override // w1.o_2
    public final void success(Object obj) {
        int kind = this.kind;
    }

    private final void clearState() {
    }

    private final void handleFailure(Object obj) {
    }

    private final void handleCancel(Object obj) {
    }
}
