/*
 * Asks which side the tutorial should be shown for. Two buttons, both set in the owner's font,
 * carry the owner and companion language labels. A tap returns RESULT_OK with a SpeakerRole under
 * EXTRA_TUTORIAL_LANGUAGE_SELECTION and then finishes without animation. The up arrow finishes
 * without setting a result.
 */
package jp.go.cydetia.voicetra.tutorial;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import jp.go.cydetia.voicetra.AppInitializer;
import jp.go.cydetia.voicetra.BaseActivity;
import jp.go.cydetia.voicetra.R;
import jp.go.cydetia.voicetra.language.Language;
import jp.go.cydetia.voicetra.language.LanguageManager;
import jp.go.cydetia.voicetra.widget.CharCodeConverter;

/**
 * チュートリアル画面の表示切り替えを行うActivity。<br>
 * 本人向けボタンと相手向けボタンに言語を表記して表示する。<br>
 * ユーザによるどちらかの押下を検知して結果を返す。
 */
public class TutorialLanguageSelectionActivity extends BaseActivity {
	/** 選択結果の区分 */
	public enum SpeakerRole{
		/** 本人側が選択された場合 */
		OWNER(true),
		/** 相手側が選択された場合 */
		COMPANION(false);
		
		/** 本人か否かを表すフラグ */
		public boolean ownerSide;
		
		SpeakerRole(boolean isOwnerSide){
			ownerSide = isOwnerSide;
		}
	}
	
	/** 本人向けボタン。自身の母語表記を出力する */
	private Button ownerButton;
	/** 相手向けボタン。相手母語の表記を出力する */
	private Button companionButton;
	/** 言語設定を管理するオブジェクト */
	private LanguageManager languageSettings;
	
	//******************************************************************************//
	// overridden methods
	//******************************************************************************//
	/**
	 * Activityのinitializeを行う。他Viewの設定も行う。<br>
	 * @see jp.go.cydetia.voicetra.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		languageSettings = LanguageManager.getInstance(getApplicationContext());
		// Switched to the owner language before the title string is read and the layout is
		// inflated.
		languageSettings.switchToOwnerLanguage();
		
		setDisplayHomeAsUpEnabled(true);
		setActionBarTitle(getString(R.string.TutorialViewDisplayConfirmTitle));
		
		setContentView(R.layout.tutorial_language_selection);
		
		ownerButton = (Button)findViewById(R.id.tutorial_language_selection_owner_button);
		companionButton = (Button)findViewById(R.id.tutorial_language_selection_companion_button);
		
		final String ownerLanguageCode = languageSettings.ownerLanguage.code;
		AppInitializer.setButtonFont(this, ownerButton, ownerLanguageCode, CharCodeConverter.FONT_NORMAL);
		// The companion button also gets the owner's language code, so both buttons use the same
		// font.
		AppInitializer.setButtonFont(this, companionButton, ownerLanguageCode, CharCodeConverter.FONT_NORMAL);
		
		ownerButton.setText(languageSettings.ownerLanguage.ownerLabel);

		// 相手言語がブラジルポルトガル語、本人言語が日本語で、
		// かつ画面サイズの条件を満たす場合は、テキストを変換する
		String strCompanion;
		// The converted label is used only when all three hold: the companion is Brazilian
		// Portuguese, the owner is Japanese, and checkDisplaySize with 320 returns true. Any other
		// case keeps the plain companionLabel.
		if (   Language.BRAZILIANPORTUGUESE.code.equals(languageSettings.companionLanguage.code)
			&& Language.JAPANESE.code.equals(languageSettings.ownerLanguage.code)
			&& AppInitializer.checkDisplaySize(getApplicationContext(), 320)) {

			strCompanion =  AppInitializer.convertLabel(languageSettings.companionLanguage.companionLabel );
			
		} else {	// それ以外の際は表記変更なし

			strCompanion = languageSettings.companionLanguage.companionLabel;			// 変換不要

		}
		companionButton.setText( strCompanion );
		
		ownerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A blocked click returns before any result is set.
				if(barrageBlock()){
					return;
				}
				
				Intent intent = new Intent();
				// SpeakerRole is an enum, so it travels in the Intent as a Serializable under this
				// key.
				intent.putExtra("EXTRA_TUTORIAL_LANGUAGE_SELECTION", SpeakerRole.OWNER);
				setResult(RESULT_OK, intent);
				finish();
				
				// Called right after finish with 0, 0, so the screen closes with no animation.
				overridePendingTransition(0, 0);
			}
		});
		
		companionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(barrageBlock()){
					return;
				}
				
				Intent intent = new Intent();
				intent.putExtra("EXTRA_TUTORIAL_LANGUAGE_SELECTION", SpeakerRole.COMPANION);
				setResult(RESULT_OK, intent);
				finish();

				overridePendingTransition(0, 0);
			}
		});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		// Up navigation closes the screen with no result set, so the caller receives
		// RESULT_CANCELED.
		case android.R.id.home:
			finish();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
