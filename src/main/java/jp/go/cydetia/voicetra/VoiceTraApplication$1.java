package jp.go.cydetia.voicetra;

import java.util.TimerTask;

import jp.go.cydetia.voicetra.chat.ChatClient;
import jp.go.cydetia.voicetra.connection.SocketClient;

/**
 * セッション管理
 * Idle管理タイマータスク
 */
final class VoiceTraApplication$1 extends TimerTask {
    /**
     * Session idle timer task. It runs on the Timer's own thread, not the UI thread.
     */
    final jp.go.cydetia.voicetra.VoiceTraApplication vt;

    VoiceTraApplication$1(VoiceTraApplication application) {
        super();
        this.vt = application;
    }

    /**
     * Idle timeout: drops both server connections, then marks the session flag back to its initial
     * value of true.
     */
    @Override
    public final void run() {
        vt.getApplicationContext();

        // ソケットコネクションを切断する
        SocketClient.getInstance().disconnect();

        // チャットサーバーとの接続を切断する
        ChatClient.getInstance().disconnect();

        // セッションフラグを初期状態に戻す
        vt._sessionActiveFlag = true;
    }
}
