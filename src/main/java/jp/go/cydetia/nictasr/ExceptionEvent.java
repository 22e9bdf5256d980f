/*
 * Carries an ASR exception message together with its source object, and toString hands that
 * message back unchanged, so listeners can print it directly.
 */
package jp.go.cydetia.nictasr;

import java.util.EventObject;

/**
 * ASR 例外イベント
 */
public class ExceptionEvent extends EventObject {
	
	private static final long serialVersionUID = -2867810144811608158L;
	private String exception;

	/**
	 * 例外イベントの構築
	 * @param source 例外イベントのソース
	 * @param exception 例外イベントのメッセージ
	 */
	public ExceptionEvent(Object source, String exception) {
		super(source);
		this.exception = exception;
	}

	@Override
	public void finalize() throws Throwable {
		super.finalize();
	}

	@Override
	public String toString() {
		// Returns null when the event was built with a null message.
		return this.exception;
	}
	
}
