/*
 * Binds a Java object to one native detector instance identified by a nonzero handle. Loading the
 * class loads the native libraries, and create obtains the handle from the stored paths. start,
 * addData, end, abort and destroy forward to native code with that handle, returning -1 without a
 * native call when none exists. destroy clears the handle only on a zero result, after which
 * create can run again, and the native side reports back through the two abstract jniCallback
 * overloads.
 */
package jp.go.cydetia.nictasr_vad.jni;

public abstract class AbstractJniNICTASR_VAD {

    static {
        // On systems other than Windows, the c++_shared runtime is loaded ahead of JniNICTASR_VAD.
        if (!System.getProperty("os.name").toLowerCase().startsWith("windows")) {
            System.loadLibrary("c++_shared");
        }
        System.loadLibrary("JniNICTASR_VAD");
    }

    private native long create(String rootPath, String configPath);
    /**
     * Zero means no native instance exists, and every public wrapper checks this before calling
     * into native code.
     */
    private long instanceId = 0;

    public int create() throws Exception {
        // A second create without a successful destroy throws rather than replacing the existing
        // handle.
        if (instanceId != 0) {
            throw new Exception("NICTASR_VAD instance already created.");
        }

        long result = create(rootPath, configPath);
        if (result != 0) {
            instanceId = result;
        } else {
            throw new Exception("NICTASR_VAD instance create failed.");
        }
        // Success always returns 0, and failure is reported only by an exception.
        return 0;
    }
    private String rootPath;
    private String configPath;

    private native int start(long instanceId);

    public int start() {
        int result;
        if (instanceId != 0) {
            result = start(instanceId);
        } else {
            result = -1;
        }
        return result;
    }


    private native int addData(long instanceId, byte[] data, long num_samples);

    public int addData(byte[] data, long num_samples) {
        int result;
        if (instanceId != 0) {
            result = addData(instanceId, data, num_samples);
        } else {
            result = -1;
        }
        return result;
    }


    private native int end(long instanceId);

    public int end() {
        int result;
        if (instanceId != 0) {
            result = end(instanceId);
        } else {
            result = -1;
        }
        return result;
    }


    private native int abort(long instanceId);

    public int abort() {
        int result;
        if (instanceId != 0) {
            result = abort(instanceId);
        } else {
            result = -1;
        }
        return result;
    }


    private native int destroy(long instanceId);

    public int destroy() {
        int result;
        if (instanceId != 0) {
            result = destroy(instanceId);
            // A nonzero result keeps the handle, so a failed destroy can be retried and other
            // calls still reach the instance.
            if (result == 0) {
                instanceId = 0;
            }
        } else {
            result = -1;
        }
        return result;
    }

    public AbstractJniNICTASR_VAD(String rootPath, String configPath) {
        this.rootPath = rootPath;
        this.configPath = configPath;
    }

    public abstract void jniCallback(int eventKind, int eventCode, String eventData);

    public abstract void jniCallback(int eventKind, int eventCode, byte[] eventVadData, int endTimeMs);

    /**
     * STATUS is 0 and EXCEPTION is 2, and NICTASR_VAD.jniCallback dispatches on these values of
     * eventKind.
     */
    public static class NativeEvent {
        public static final int STATUS = 0;
        public static final int EXCEPTION = STATUS + 2;
    }

}
