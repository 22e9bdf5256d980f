/*
 * Lets the user pick the owner or the companion language from a list built from every Language
 * value, with a separator row. The TransitionSource, read from saved state or the intent and set
 * to SPLASH when missing, decides which side is edited, the title, the colors, the language the
 * names are shown in and whether back navigation is offered. Picking a companion language stores
 * it right away. Picking an owner language stores it, applies the locale and restarts this
 * activity with the scroll position and source, so the screen is redrawn in the new language. The
 * submit button finishes; from SPLASH it first backs up the language settings and opens the policy
 * screen.
 */
package jp.go.cydetia.voicetra.language;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.go.cydetia.common.translator.Translator;
import jp.go.cydetia.voicetra.AppInitializer;
import jp.go.cydetia.voicetra.BaseActivity;
import jp.go.cydetia.voicetra.R;
import jp.go.cydetia.voicetra.model.LanguageItem;
import jp.go.cydetia.voicetra.chat.Analytics;
import jp.go.cydetia.voicetra.chat.core.ChatManager;
import jp.go.cydetia.voicetra.policy.PolicyActivity;

public class LanguageSelectionActivity extends BaseActivity {

	/**
	 * 言語選択画面の遷移元.
	 */
	public enum TransitionSource {
		/**
		 * スプラッシュ画面から開かれることを表す.
		 */
		SPLASH(true),
		/**
		 * 設定（オーナー言語）から開かれることを表す.
		 */
		SETTINGS_OWNER(true),
		/**
		 * 設定（コンパニオン言語）から開かれることを表す.
		 */
		SETTINGS_COMPANION(false),
		/**
		 * メインメニューから開かれることを表す.
		 */
		MAIN_MENU(false),
		/**
		 * メイン画面のオーナー言語のメニューから開かれることを表す.
		 */
		MAIN_ACTION_OWNER(true),
		/**
		 * メイン画面のコンパニオン言語のメニューから開かれることを表す.
		 */
		MAIN_ACTION_COMPANION(false);

		/**
		 * True when the screen edits the owner language; it picks the setting that is changed, the
		 * bar color, the button style and the language of the names.
		 */
		boolean owner;

		private TransitionSource(boolean owner) {
			this.owner = owner;
		}
	};
	/**
	 * 前画面からの遷移理由.
	 */
	TransitionSource transitionSource;
	/**
	 * 言語選択リスト.
	 */
	ListView languageList;
	/**
	 * 言語選択リストのアダプター.
	 */
	private LanguageAdapter adapter;
	/**
	 * 言語設定の操作.
	 */
	LanguageManager languageStore;
	private ChatManager chatMgr;
	/**
	 * 選択された言語.
	 */
	private String selectedLanguage;
	/**
	 * 補助的に作用する言語.
	 */
	private String otherLanguage;
	private ViewGroup footer;
	private Button submitButton;
	private HashMap<String, Integer> languageIndexes;

	/**
	 * Reads transitionSource, so it must be set before this runs; from SPLASH no back icon action
	 * or up button is offered.
	 */
	private void setupActionBar(CharSequence title) {
		// ActionBar の設定

		if (AppInitializer.isScreenWidthAtLeast(getApplicationContext(), 320)) {
			ActionBar actionBar = getActionBar();
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setCustomView(R.layout.language_selection_actionbar);

			ImageView iconBack = (ImageView) actionBar.getCustomView().findViewById(R.id.iv_ic_back);
			TextView tvActionBarMessage = (TextView) actionBar.getCustomView().findViewById(R.id.tv_message);
			tvActionBarMessage.setText(title);

			if (transitionSource != TransitionSource.SPLASH) {
				iconBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				tvActionBarMessage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			} else {
				iconBack.setVisibility(View.INVISIBLE);
			}

			actionBar.setDisplayShowCustomEnabled(true);
		} else {
			ActionBar actionBar = getActionBar();
			if (transitionSource != TransitionSource.SPLASH) {
				actionBar.setDisplayHomeAsUpEnabled(true);
			}

			actionBar.setDisplayShowTitleEnabled(true);
			setActionBarTitle(title);
		}
	}

	/** アダプターに言語リストを追加する. */
	private void loadLanguages(String displayLang) {
		// 言語名の取得に使う翻訳器を取得
		chatMgr = ChatManager.getInstance();
		Translator translator = ChatManager.getTranslator();

		// 現在言語でローカライズされた言語名を取得し、ランゲージオブジェクトとしてリストに表示
		List<LanguageItem> languages = new ArrayList<LanguageItem>();
		for (Language language : Language.values()) {
			String code = language.code;
			// Each item gets three names for the language, looked up with its own code, with
			// displayLang and with "en" as the first argument.
			languages.add(new LanguageItem(code, translator.getLanguageName(code, code), translator.getLanguageName(displayLang, code),
					translator.getLanguageName("en", code)));
		}

		// Clearing first keeps a second load from duplicating rows.
		adapter.clear();
		// A null entry marks the separator at getSeparatorIndex(). The index map below holds list
		// positions, the separator row counted.
		languages.add(LanguageAdapter.getSeparatorIndex(), null);
		adapter.addAll(languages);

		// 言語からアダプターのインデックスを得る
		this.languageIndexes = new HashMap<String, Integer>();
		// The null separator row is skipped, but indexes still count it, so every language after
		// the separator maps to its original list index plus one.
		for (int i = 0; i < languages.size(); ++i) {
			LanguageItem language = languages.get(i);
			if (language == null) {
				continue;
			}
			this.languageIndexes.put(language.code, i);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.language_selection);

		languageStore = LanguageManager.getInstance(getApplicationContext());
		languageStore.refresh();

		// On recreation the saved source takes precedence over the intent; a missing source falls
		// back to SPLASH, which hides back navigation and makes submit back up the settings.
		if (savedInstanceState != null) {
			transitionSource = (TransitionSource) savedInstanceState.getSerializable("EXTRA_TRANSITION_SOURCE");
		} else {
			// 初回は、インテントから情報を得る
			transitionSource = (TransitionSource) getIntent().getSerializableExtra("EXTRA_TRANSITION_SOURCE");
		}
		if (transitionSource == null) {
			transitionSource = TransitionSource.SPLASH;
		}

		// Only companion mode sets otherLanguage, to the owner code; in owner mode it stays null
		// when passed to the adapter.
		if (!transitionSource.owner) {
			selectedLanguage = languageStore.companionLanguage.code;
			otherLanguage = languageStore.ownerLanguage.code;
			setupActionBar(getText(R.string.SelectLanguageViewTitleCompanionLanguage));
			getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.companion_off)));
		} else {
			selectedLanguage = languageStore.ownerLanguage.code;
			setupActionBar(getText(transitionSource == TransitionSource.SETTINGS_OWNER ? R.string.SelectLanguageViewTitleOwnerLanguage
					: R.string.SelectLanguageViewTitle));
			getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.owner_off)));
		}

		// アダプターを作成
		adapter = new LanguageAdapter(getApplicationContext(), languageStore.ownerLanguage.code, selectedLanguage,
				otherLanguage, transitionSource.owner);
		adapter.listener = new LanguageAdapter.OnLanguageSelectedListener() {
			@Override
			public void onLanguageSelected(String selection) {
				if (!transitionSource.owner) {
					// コンパニオン言語の選択時は、選択言語をコンパニオン言語に設定
					languageStore.setCompanionLanguage(selection);
				} else {
					// オーナー言語の選択時は、選択言語をオーナー言語に設定

					// スプラッシュからの遷移時、またはオーナー言語とコンパニオン言語が一致した場合
					if (transitionSource == TransitionSource.SPLASH
							|| selection.equals(languageStore.companionLanguage.code)) {
						// オーナー言語と異なる言語をコンパニオン言語として設定
						languageStore.setCompanionLanguage(selection.equals(Language.JAPANESE.code) ? Language.ENGLISH.code : Language.JAPANESE.code);
					}

					// インテントを準備
					Intent intent = new Intent(LanguageSelectionActivity.this, LanguageSelectionActivity.class);
					// The first visible position and its top offset are passed on so the restarted
					// screen opens at the same scroll point.
					intent.putExtra("EXTRA_POSITION", languageList.getFirstVisiblePosition());
					intent.putExtra("EXTRA_Y_POINT", languageList.getChildAt(0).getTop());
					intent.putExtra("EXTRA_TRANSITION_SOURCE", transitionSource);
					Language ownerLanguage = Language.fromCode(selection);

					// 言語設定
					if (!isFinishing()) {
						languageStore.setOwnerLanguage(ownerLanguage.code);
						LanguageManager.applyLocale(getResources(), ownerLanguage);

						// 現画面の終了後も同じ画面を開く
						startActivity(intent);
						// Suppressing the transition makes the restart look like an in-place
						// redraw in the new locale.
						LanguageSelectionActivity.this.overridePendingTransition(0, 0);
						LanguageSelectionActivity.this.finish();
					}
				}

				// Runs for both owner and companion selections.
				Analytics.getInstance(getApplicationContext()).trackScreen();
			}
		};

		String displayLang;
		// In companion mode names are shown in the owner language; in owner mode they are shown in
		// the current owner language, which after a restart is the one just picked.
		if (!transitionSource.owner) {
			// 所有者言語をUIの言語として表示
			displayLang = languageStore.ownerLanguage.code;
		} else {
			// 選択中の言語をUIの言語として表示
			displayLang = selectedLanguage;
		}

		// 言語の一覧表示を初期化
		loadLanguages(displayLang);

		// スクロール位置を復元または移動
		int position = getIntent().getIntExtra("EXTRA_POSITION", -1);

		// アダプターを反映
		languageList = (ListView) findViewById(R.id.language_list);
		languageList.setAdapter(adapter);
		// A position of -1 means this start is not a restart from a language pick.
		if (position != -1) {
			// 再起動前のスクロール位置を復元する
			languageList.setSelectionFromTop(position, getIntent().getIntExtra("EXTRA_Y_POINT", 0));
		} else if (savedInstanceState == null) {
			String currentLanguage = (!transitionSource.owner ? languageStore.companionLanguage.code : languageStore.ownerLanguage.code);
			// From SPLASH the list scrolls to the current language's row, looked up in
			// languageIndexes; other sources start at the top. The scroll is posted to run later
			// on the list's message queue.
			final int itemIndex = transitionSource == TransitionSource.SPLASH ? languageIndexes.get(currentLanguage) : 0;
			languageList.post(new Runnable() {
				@Override
				public void run() {
					languageList.setSelectionFromTop(itemIndex, 0);
				}
			});
		}

		// フッターのボタンと説明文を設定
		this.footer = (ViewGroup) findViewById(R.id.language_footer);
		submitButton = (Button) findViewById(R.id.language_submit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every source finishes on submit; only SPLASH also opens the policy screen.
				if (transitionSource == TransitionSource.SPLASH) {
					// The languages shown as chosen are stored, also when no row was tapped.
					languageStore.backup();
					// プライバシーポリシーを開く
					Intent intent = new Intent(LanguageSelectionActivity.this, PolicyActivity.class);
					startActivity(intent);
				}
				finish();
			}
		});
		if (transitionSource.owner) {
			submitButton.setBackgroundResource(R.drawable.btn_ok_owner);
		} else {
			submitButton.setBackgroundResource(R.drawable.btn_ok_companion);
		}

		// Description
		final TextView text = (TextView) this.footer.findViewById(R.id.language_selection_description1);
		text.setText(getText(R.string.LanguageSelectionFooterDescription1));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			default:
				break;
		}

		// The home item is also passed to the base class after finishing.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// アクティビティの再作成時に遷移元を取り出せるよう保存する
		outState.putSerializable("EXTRA_TRANSITION_SOURCE", transitionSource);
		super.onSaveInstanceState(outState);
	}

}
