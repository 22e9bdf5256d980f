/*
 * Status event that holds only its source. The status string passed to the constructor is
 * discarded, and toString always returns an empty string. The constants give integer codes 0 to 8
 * for the nine named states.
 */
package jp.go.cydetia.nictasr;

import java.util.EventObject;

/**
 * ASR ステータスイベント
 */
public class StatusEvent extends EventObject {

	public static final int VAD_TOF = 0;
	public static final int VAD_EOF = 1;
	public static final int VAD_STARTPU = 2;
	public static final int VAD_ENDPU = 3;
	public static final int DECODER_TOF = 4;
	public static final int DECODER_EOF = 5;
	public static final int DECODER_STARTPU = 6;
	public static final int DECODER_ENDPU = 7;
	public static final int CANCELED = 8;
	
	private static final long serialVersionUID = -2867810144811608160L;

	/**
	 * ステータスイベントの構築
	 * @param source ステータスイベントのソース
	 * @param statusEvent ステータスイベントのメッセージ
	 */
	public StatusEvent(Object source, String statusEvent) {
		super(source);
	}

	@Override
	public void finalize() throws Throwable {
		super.finalize();
	}

	@Override
	public String toString() {
		return "";
	}

}
