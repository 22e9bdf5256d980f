/*
 * Drives one ASR server through a JniNICTASR object. create builds that object from the service
 * and uri[0]. The control and data methods each wrap a numbered event and pass it to addEvent,
 * while inquireStatus, setThreadPriority and destroy call it directly. Every method except the
 * constructors and getTargetLanguage therefore needs create to have run first.
 */
package jp.go.cydetia.nictasr;

/**
 * フロントエンド、デコーダの構成で動作するASR
 */
public class SimpleNICTASR extends NICTASR {
    private String language;
    private JniNICTASR pNICTASR;
    /**
     * Object given to JniNICTASR at creation; the no-argument constructor sets it to this instance
     * itself.
     */
    private NICTASR parent;

    public SimpleNICTASR() {
        parent = this;
    }

    public SimpleNICTASR(NICTASR parent) {
        this.parent = parent;
    }

    public int abort() {
        pNICTASR.addEvent(new JniNICTASR.Event(4));
        return 0;
    }

    public int addData(byte[] data, long length) {
        pNICTASR.addEvent(new JniNICTASR.Event(0, data, length));
        return 0;
    }

    public int cancel() {
        pNICTASR.addEvent(new JniNICTASR.Event(3));
        return 0;
    }

    public int create(String targetLanguage, String service, String[] uri) {
        language = targetLanguage;
        // Only the first URI is used, and any further entries are ignored.
        pNICTASR = new JniNICTASR(parent, service, uri[0]);
        return 0;
    }

    public int destroy() {
        pNICTASR.terminate();
        return 0;
    }

    @Override
    public int end() {
        pNICTASR.addEvent(new JniNICTASR.Event(2));
        return 0;
    }

    @Override
    public void finalize() {
        super.finalize();
    }

    public String getTargetLanguage() {
        return language;
    }

    public int inquireStatus() {
        return pNICTASR.inquireStatus();
    }

    /**
     * JNI側スレッドの優先度を設定する
     *
     * @param priority スレッド優先度
     */
    @Override
    public void setThreadPriority(int priority) {
        pNICTASR.setThreadPriority(priority);
    }

    @Override
    public int start() {
        pNICTASR.addEvent(new JniNICTASR.Event(1));
        return 0;
    }

}
