/*
 * Splits recognition across two servers. A front-end instance on uri[0] takes the audio, and each
 * binary result it emits is fed as input data to a decoder instance on uri[1], whose results go to
 * the caller's result listener. Both inner instances share the status and exception listeners.
 * Audio data, start and end go to the front end, while abort, cancel and status queries go to the
 * decoder, and destroy tears down both. create must run before any other method, because both
 * inner instances stay null until then.
 */
package jp.go.cydetia.nictasr;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 1台目のフロントエンド＆2台目のデコーダの組み合わせによる構成で動作するASR
 */
public class PairedNICTASR extends NICTASR {
    private String language;
    private NICTASR frontendParent;
    NICTASR decoderParent;

    public int abort() {
        decoderParent.abort();
        return 0;
    }

    public int addData(byte data[], long length) {
        frontendParent.addData(data, length);
        return 0;
    }

    public int cancel() {
        decoderParent.cancel();
        return 0;
    }

    public int create(String targetLanguage, String service, String uri[]) {
        language = targetLanguage;
        String[] front = new String[1];
        front[0] = uri[0];
        frontendParent = new SimpleNICTASR();
        frontendParent.create(targetLanguage, service, front);
        frontendParent.addStatusEventListener(statusEventListener);
        // The front end's results are consumed here and never reach the caller; only the decoder
        // gets the caller's result listener.
        frontendParent.addResultEventListener(
                new ResultEventListener() {
                    private FileOutputStream fos;

                    @Override
                    public void finalize() {
                        try {
                            if (fos != null) {
                                fos.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // フロントエンドの出力をデコーダへ渡す
                    public void resultReceived(ResultEvent e) {
                        // Uses the binary payload only; a text-only result would pass null data
                        // and a length of zero.
                        decoderParent.addData(e.data, e.length);
                    }
                }

        );
        frontendParent.addExceptionEventListener(exceptionEventListener);
        // uri[1] must exist, which the factory guarantees by building this class only for exactly
        // two URIs.
        String[] back = new String[1];
        back[0] = uri[1];
        decoderParent = new SimpleNICTASR();
        decoderParent.create(targetLanguage, service, back);
        decoderParent.addStatusEventListener(statusEventListener);
        decoderParent.addResultEventListener(resultEventListener);
        decoderParent.addExceptionEventListener(exceptionEventListener);
        return 0;
    }

    public int destroy() {
        frontendParent.destroy();
        decoderParent.destroy();
        return 0;
    }

    @Override
    public int end() {
        frontendParent.end();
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
        return decoderParent.inquireStatus();
    }

    @Override
    public int start() {
        frontendParent.start();
        return 0;
    }

}
