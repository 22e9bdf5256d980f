package jp.go.cydetia.nictasr;

import java.util.EventListener;

/**
 * ASR 例外イベントリスナ
 */
public interface ExceptionEventListener extends EventListener {
	/**
	 * 例外イベントの通知
	 * @param e 例外イベント
	 */
	public abstract void exceptionReceived(ExceptionEvent e);
}
