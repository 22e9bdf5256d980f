package jp.go.cydetia.voicetra.widget;

import android.content.Context;
import android.util.AttributeSet;

import jp.go.cydetia.voicetra.EnterActionEditText;

/**
 * 各言語に対応できるように、各言語が持つ符号系の違いを吸収する文字描画機能の拡張を含めた
 * <code>EditText</code>
 */
public class MultiCharCodeEditText extends EnterActionEditText {
	/** CharCodeConverter classインスタンス */
	private CharCodeConverter charCodeConverter = new CharCodeConverter();

	/**
	 * コンストラクタ
	 * @param context アプリケーション固有のアクセスを可能にするためのコンテキスト
	 */
	public MultiCharCodeEditText(Context context) {
		super(context);
	}

	/**
	 * コンストラクタ
	 * @param context アプリケーション固有のアクセスを可能にするためのコンテキスト
	 * @param attrs 保存されている内容を再度読み込むための属性へのインターフェース
	 */
	public MultiCharCodeEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * コンストラクタ
	 * @param context アプリケーション固有のアクセスを可能にするためのコンテキスト
	 * @param attrs 保存されている内容を再度読み込むための属性へのインターフェース
	 * @param defStyle スタイルの参照
	 */
	public MultiCharCodeEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 表示されている文字データを、言語に応じて変換された形式で返します。<br>
	 * 
	 * @return 表示されている文字データ
	 */
	
	public CharSequence getTextConvertedCharacterCode() {
		
		// Reads the text back through this view's own converter. Each instance creates its own
		// converter, and none is shared.
		return charCodeConverter.getConvertedText( this );

	}

	/**
	 * 文字データを言語に応じて変換して設定します。<br>
	 * @param text 設定する文字データ
	 */
	
	public void setTextConvertedCharacterCode( CharSequence text ) {

		// Use this instead of setText when the text has to pass through the converter for the
		// current language.
		charCodeConverter.setConvertedText( this, text );

	}

	/**
	 * 文字データのフォントを切り替えます。<br>
	 * @param lng フォント切り替えを行いたい言語の種類
	 */
	
	public void setFontForLanguage( int lng ) {
		
		charCodeConverter.setFont( this, lng );
		
	}
	

	/**
	 * 言語情報を設定する。<br>

	 * @param li 各言語情報クラス
	 */

	public void setLangageInfo( LanguageInfo li ) {
	    
		// Language info goes only to this view's converter, not to other views.
		charCodeConverter.setLanguageInfo( this, li );

	}


}
