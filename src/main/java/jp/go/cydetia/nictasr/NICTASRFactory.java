/*
 * Builds an ASR instance whose kind depends on how many server URIs are given. One URI gives a
 * single-server SimpleNICTASR, two give a PairedNICTASR split across two servers, and any other
 * count is rejected.
 */
package jp.go.cydetia.nictasr;

/**
 * 音声認識ライブラリのファクトリ
 */
public abstract class NICTASRFactory {

	/**
	 * 音声認識ライブラリのインスタンス作成
	 * @param targetLanguage 認識対象言語のコード
	 * @param service ASRサービス
	 * @param uri ASRサーバのURI
	 * @param statusListener ASRステータスイベントリスナ
	 * @param resultListener ASR認識結果イベントリスナ
	 * @param exceptionListener ASR例外イベントリスナ
	 * @return 音声認識ライブラリの戻り値
	 */
	static public NICTASR createNICTASR(String targetLanguage, String service, String uri[],
			StatusEventListener statusListener,
			ResultEventListener resultListener,
			ExceptionEventListener exceptionListener) {
		NICTASR instance = null;
		if (uri.length == 1) {
			instance = new SimpleNICTASR();
			// The listeners are added before create because PairedNICTASR.create passes the
			// inherited listener fields on to its two inner instances at that point.
			instance.addStatusEventListener(statusListener);
			instance.addResultEventListener(resultListener);
			instance.addExceptionEventListener(exceptionListener);
			instance.create(targetLanguage, service, uri);
		} else if (uri.length == 2) {
			instance = new PairedNICTASR();
			instance.addStatusEventListener(statusListener);
			instance.addResultEventListener(resultListener);
			instance.addExceptionEventListener(exceptionListener);
			instance.create(targetLanguage, service, uri);
		}
		else {
			// Zero URIs or three or more build no instance; a null array fails earlier, at
			// uri.length.
			throw new IllegalArgumentException();
		}
		return instance;
	}

}
