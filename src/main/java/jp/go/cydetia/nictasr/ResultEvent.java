package jp.go.cydetia.nictasr;

import java.util.EventObject;

/**
 * ASR 認識結果イベント
 */
public class ResultEvent extends EventObject {

	private static final long serialVersionUID = -2867810144811608159L;
	public String message;
	public byte[] data;
	public long length;

	/**
	 * 認識結果イベントの構築
	 * @param source 認識結果イベントのソース
	 * @param message 認識結果のメッセージ
	 */
	public ResultEvent(Object source, String message) {
		super(source);
		this.message = message;
		data = null;
		length = 0;
	}

	/**
	 * 認識結果イベントの構築
	 * @param source 認識結果イベントのソース
	 * @param data 認識結果のバイナリデータ
	 * @param length 認識結果のバイナリデータのサイズ
	 */
	public ResultEvent(Object source, byte[] data, long length) {
		// Binary result: message stays null; length is stored as given and not checked against
		// data.length.
		super(source);
		message = null;
		this.data = data;
		this.length = length;
	}

	@Override
	public void finalize() throws Throwable {
		super.finalize();
	}

	@Override
	public String toString() {
		// Binary results print as "binary".
		return message != null ? message : "binary";
	}

}
