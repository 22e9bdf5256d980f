// Stand-in for the speech client library's translator (recognition -> translation + back-translation
// -> synthesis). Its engine is plain: recognition reports the utterance it got ("(speech 1.2 s)"),
// translation marks the text with the target language ("[en] text"), back-translation returns the
// source text, synthesis returns a short 16 kHz 16-bit mono PCM tone sized by the text. Each step is
// reported on the main thread as its own message; what a language lacks (LanguageSupport) is skipped
// (synthesis) or fails (recognition, translation).
package jp.go.cydetia.speech.client;

import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

import jp.go.cydetia.speech.common.LanguageSupport;
import jp.go.cydetia.speech.common.SupportStatus;
import jp.go.cydetia.speech.common.TaskType;

public class Translator {
    /** Progress of one request (each value is 1..values().length). */
    public static final class Status {
        public static final int COMPLETED = 1;
        public static final int STARTED = 2;
        public static final int RECOGNIZED = 3;
        public static final int TRANSLATED = 4;
        public static final int SYNTHESIZED = 5;
        public static final int FAILED = 6;

        public static int[] values() {
            return new int[] {COMPLETED, STARTED, RECOGNIZED, TRANSLATED, SYNTHESIZED, FAILED};
        }
    }

    /** What the request has produced so far. */
    public static final class Result {
        public String recognizedText;
        public String translatedText;
        public String backTranslatedText;
        public byte[] audio;
    }

    public interface Listener {
        void onStatusChanged(int status, Result result);
    }

    public static final int SAMPLE_RATE = 16000;

    private final Connection connection;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public Translator(Connection connection) {
        this.connection = connection;
    }

    /** Recognises 16 kHz 16-bit mono PCM in the source language, then translates it. */
    public void translateSpeech(byte[] pcm, String source, String target, String voice, Listener listener) {
        String text = pcm.length == 0 ? null
                : String.format(Locale.ROOT, "(speech %.1f s)", pcm.length / 2.0 / SAMPLE_RATE);
        start(text, source, target, voice, listener);
    }

    /** Translates a typed text (reported as recognised as it is). */
    public void translateText(String text, String source, String target, String voice, Listener listener) {
        start(text == null || text.isEmpty() ? null : text, source, target, voice, listener);
    }

    /** Drops the running request: no further report. */
    public void cancel() {
        handler.removeCallbacksAndMessages(null);
    }

    private void start(final String text, final String source, final String target, final String voice,
            final Listener listener) {
        final Result result = new Result();
        step(new Runnable() {
            @Override
            public void run() {
                if (!connection.isConnected()) {
                    listener.onStatusChanged(Status.FAILED, result);
                    return;
                }
                listener.onStatusChanged(Status.STARTED, result);
                step(new Runnable() {
                    @Override
                    public void run() {
                        if (text == null || !supports(TaskType.Recognition, source)) {
                            listener.onStatusChanged(Status.FAILED, result);
                            return;
                        }
                        result.recognizedText = text;
                        listener.onStatusChanged(Status.RECOGNIZED, result);
                        step(new Runnable() {
                            @Override
                            public void run() {
                                if (!supports(TaskType.Translation, target)) {
                                    listener.onStatusChanged(Status.FAILED, result);
                                    return;
                                }
                                result.translatedText = "[" + target + "] " + text;
                                result.backTranslatedText = text;
                                listener.onStatusChanged(Status.TRANSLATED, result);
                                if (supports(TaskType.Synthesis, target)) {
                                    result.audio = tone(result.translatedText.length(), "male".equals(voice) ? 220 : 440);
                                    step(status(listener, Status.SYNTHESIZED, result));
                                }
                                step(status(listener, Status.COMPLETED, result));
                            }
                        });
                    }
                });
            }
        });
    }

    private void step(Runnable runnable) {
        handler.post(runnable);
    }

    private static Runnable status(final Listener listener, final int status, final Result result) {
        return new Runnable() {
            @Override
            public void run() {
                listener.onStatusChanged(status, result);
            }
        };
    }

    private static boolean supports(TaskType task, String code) {
        return LanguageSupport.get(task, code) == SupportStatus.Support;
    }

    /** 60 ms of a sine tone per character, at most 3 s. */
    private static byte[] tone(int characters, int frequency) {
        int samples = Math.min(characters * 60, 3000) * SAMPLE_RATE / 1000;
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            int s = (int) (8000 * Math.sin(2 * Math.PI * frequency * i / SAMPLE_RATE));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }
}
