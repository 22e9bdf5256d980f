package jp.go.cydetia.nictasr;

import java.util.EventListener;

/**
 * ASR ステータスイベントリスナ
 */
public interface StatusEventListener extends EventListener {
	/**
	 * VAD処理が始まったことを通知
	 * @param e ステータスイベント
	 */
	public abstract void vadTOFReceived(StatusEvent e);
	/**
	 * VAD処理が終わったことを通知
	 * @param e ステータスイベント
	 */
	public abstract void vadEOFReceived(StatusEvent e);
	/**
	 * VADが発話成分のある区間の始端を検出したことを通知
	 * @param e ステータスイベント
	 */
	public abstract void vadSTARTPUReceived(StatusEvent e);
	/**
	 * VADが発話成分のある区間の終端を検出したことを通知
	 * @param e ステータスイベント
	 */
	public abstract void vadENDPUReceived(StatusEvent e);
	/**
	 * デコーダ処理が始まったことを通知
	 * @param e ステータスイベント
	 */
	public abstract void decoderTOFReceived(StatusEvent e);
	/**
	 * デコーダ処理が終わったことを通知
	 * @param e ステータスイベント
	 */
	public abstract void decoderEOFReceived(StatusEvent e);
	/**
	 * デコーダが発話成分のある区間の始端を検出したことを通知
	 * @param e ステータスイベント
	 */
	public abstract void decoderSTARTPUReceived(StatusEvent e);
	/**
	 * デコーダが発話成分のある区間の終端を検出したことを通知
	 * @param e ステータスイベント
	 */
	public abstract void decoderENDPUReceived(StatusEvent e);
	/**
	 * キャンセルされたことを通知
	 * @param status ステータスイベント
	 */
	public abstract void canceled(StatusEvent status);
}
