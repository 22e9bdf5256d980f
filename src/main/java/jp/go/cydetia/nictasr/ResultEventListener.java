package jp.go.cydetia.nictasr;

import java.util.EventListener;

/**
 * ASR 認識結果イベントリスナ
 */
public interface ResultEventListener extends EventListener {
	/**
	 * 認識結果イベントの通知
	 * @param e 認識結果イベント 
	 */
	public abstract void resultReceived(ResultEvent e);
}
