/*
 * Wraps a native decoder whose state is a byte array. The constructor gets the state from createx,
 * decodex takes it on each call, and release hands it to destroyx only once, guarded by ready.
 * Both native libraries load before first use.
 */
package jp.go.cydetia.speex4j;

public class SpeexDecoder {

    final int frameSize = 100 / 4;

    private boolean ready = false;

    private native byte[] createx();
    private native void destroyx(byte[] state);
    public native byte[] decodex(byte[] input, byte[] state, byte[] output, int input_offset, int output_offset);

    static {
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("speex4j");
    }

    public byte[] decodedOutput = null;
    public byte[] state;

    public SpeexDecoder() {
        state = createx();
        ready = true;
        decodedOutput = null;
    }

    public final void release() {
        if (ready) {
            destroyx(state);
            ready = false;
        }
    }

}
