/*
 * Shows the tutorial as pages in a SwipeSelectableViewPager, with previous, next and done buttons
 * and a row of radio-button indicators. onCreate reads the page to show and the TransitionSource
 * from saved state or the launching intent. It applies the owner or companion language before
 * inflating the layout, then builds a 4-page adapter for POLICY or a 10-page adapter otherwise.
 * With a page index of zero or more it shows only that page, with paging controls hidden and swipe
 * disabled; with -1 every page can be browsed, and onPageSelected keeps the buttons and indicators
 * in step. onStop restores the owner language and onRestart re-applies the companion language for
 * companion-side sources.
 */
package jp.go.cydetia.voicetra.tutorial;

import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

import jp.go.cydetia.voicetra.BaseActivity;
import jp.go.cydetia.voicetra.R;
import jp.go.cydetia.voicetra.VoiceTraApplication;
import jp.go.cydetia.voicetra.chat.SingleChatActivity;
import jp.go.cydetia.voicetra.language.LanguageManager;
import jp.go.cydetia.voicetra.log.action.LogEntry;

/**
 * チュートリアル、ガイド画面のActivity。
 */
public class TutorialActivity extends BaseActivity{
	/** 遷移した元のActivity。{@link TransitionSource#POLICY} を指定するとUIの動作が変わる */
	public enum TransitionSource{
		/** 利用規約同意から遷移してきた場合 */
		POLICY(true),
		/** 本人向け初期設定から遷移してきた場合 */
		SETTINGS_OWNER(true),
		/** 相手向け初期設定から遷移してきた場合 */
		SETTINGS_COMPANION(false),
		/** メニューのレポートから遷移してきた場合 */
		MENU_REPORT(true),
		/** ガイドとして遷移してきた場合 */
		GUIDE(false);
		
		/** オーナー側かを識別するフラグ */
		boolean ownerSide;
		
		/**
		 * ownerSide decides in onCreate whether the owner or companion language is applied, and it
		 * is passed on to the adapter.
		 */
		TransitionSource(boolean isOwnerSide){
			this.ownerSide = isOwnerSide;
		}
	}
	
	/** 遷移元の<code>Activity</code> */
	private TransitionSource transitionSource;
	/** 何ページ目を表示するか 　-1の場合は全ページ表示 */
	private int showPage;

	/** 表示内容管理用の<code>ViewPager</code> */
	private SwipeSelectableViewPager contentPager;
	/** 何ページ目にいるか示すための Activity上のインジケータ */
	private ArrayList<RadioButton> indicators = new ArrayList<RadioButton>();
	
	/** 表示内容管理のためのAdapter */
	private PagerAdapter adapter;
	/** 前へボタン */
	private Button prevButton;
	/** 次へボタン */
	private Button nextButton;
	/** 完了ボタン */
		private Button doneButton;
		
	/** ページ選択部分のレイアウト */
	private LinearLayout pageSelector;
		
	/** 言語設定管理*/
	private LanguageManager languageSettings;
	
	/** バックキーが押下されているかを示すフラグ	 */
	private boolean backKeyPressed = false;

	//******************************************************************************//
	// private methods
	//******************************************************************************//
	/**
	 * 指定したページ数分のインジケータを生成して、Activity上に配置する。<br>
	 * 選択用の<code>RadioGroup</code>に画像とレイアウトに対するパラメータを設定し追加する。<br>
	 * @param pages ページ数
	 */
	private void addIndicators(int pages){
		// Only the list is cleared here; views already in the radio group are not removed.
		RadioGroup rg = (RadioGroup)findViewById(R.id.tutorial_radio_group);
		indicators.clear();
		
		for(int i=0; i<pages; i++){
			RadioButton indicator = new RadioButton(getApplicationContext());
			/*
			 * 端末ごとの自動描画を無効化するためのハック
			 **/
			StateListDrawable stateListDrawable = new StateListDrawable();
			// An empty state set matches every state, and mapping it to null leaves the radio
			// button with no drawable, so only the tutorial_indicator background shows.
			stateListDrawable.addState(new int[]{}, null);
			indicator.setButtonDrawable(stateListDrawable);
			indicator.setBackgroundResource(R.drawable.tutorial_indicator);
			indicator.setEnabled(false);	//選択のためのボタンではないので無効にする
			
			// getDimension returns pixels as a float and the cast truncates, e.g. 12.6 becomes 12.
			int size = (int)getApplicationContext().getResources().getDimension(R.dimen.tutorial_indicator_size);
			// Inside a RadioGroup, checking one RadioButton unchecks the others, so
			// updatePageButtons only has to check the new page.
			rg.addView(indicator, new ViewGroup.LayoutParams(size, size));

			indicators.add(indicator);
		}

		// Requires pages of at least 1; with 0 the list is empty and get(0) throws.
		indicators.get(0).setChecked(true);
	}
	
	/**
	 * <code>ViewPager</code>の表示ページに従って、ボタンとインジケータの表示状態を更新する。<br>
	 * @param selectedPage 選択されているページ数（0オリジン）
	 */
	private void updatePageButtons(int selectedPage){
		// pages is the adapter count, 4 or 10, and is used to detect the last page.
		int pages = adapter.getCount();

		//0ページ目の時は前のページのボタンを無効にする
		//最終ページの時は次のページのボタンを無効にする

		if(indicators.size() > 0){
			indicators.get(selectedPage).setChecked(true);			
		}
		
		// There are three cases. With 10 pages, page 0 takes the first branch, page 9 the second
		// and pages 1 to 8 the third. Only the middle branch resets both text colours to the
		// normal colour.
		if( selectedPage <= 0 ) {
			prevButton.setEnabled(false);
			prevButton.setTextColor(getResources().getColor(R.color.ui_gray));
			nextButton.setEnabled(true);
		} else if (selectedPage >= pages-1) {
			prevButton.setEnabled(true);
			nextButton.setEnabled(false);
			nextButton.setTextColor(getResources().getColor(R.color.ui_gray));
			// Only in full browsing mode does the last page relabel done as Done; a fixed page
			// keeps its Back label.
			if(showPage == -1){
				doneButton.setText(R.string.ButtonTitleDone);
			}
		} else {
			prevButton.setEnabled(true);
			nextButton.setEnabled(true);

			prevButton.setTextColor(getResources().getColor(R.color.owner_off));
			nextButton.setTextColor(getResources().getColor(R.color.owner_off));
		}
		
	}

	/*
	 * backキーの押下制御を行う
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back acts on release only if its press was also seen here. On a matched release the
		// event is consumed, and the activity finishes for every source except POLICY, where back
		// does nothing.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				backKeyPressed = true;
			} else {
				if (event.getAction() == KeyEvent.ACTION_UP && backKeyPressed) {
					backKeyPressed = false;
					
					if(transitionSource != TransitionSource.POLICY){
						finish();
					}
					return true;
				}
				// Any other back action, or an UP without a seen DOWN, clears the flag and passes
				// the event on.
				backKeyPressed = false;
			}
		}
		return super.dispatchKeyEvent(event);
	} 	
	
	//******************************************************************************//
	// overridden methods
	//******************************************************************************//
	/**
	 * Activityを生成する際のInitializeを行う。<br>
	 * 遷移元のActivityとどのページを表示するかを取得し、それらに応じて適切な表示を行う。<br>
	 * 合わせてその他のViewのinitializeを行う。<br>
	 * @param savedInstanceState <code>Bundle</code>オブジェクト
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate( savedInstanceState );

		// Saved state is read before the intent, with the keys written in onSaveInstanceState; a
		// missing page defaults to -1, meaning all pages.
		if(savedInstanceState != null){
			showPage = savedInstanceState.getInt("EXTRA_SHOW_PAGE", -1);
			transitionSource = (TransitionSource) savedInstanceState.getSerializable("EXTRA_TRANSITION_SOURCE");
		}else{
			showPage = getIntent().getIntExtra("EXTRA_SHOW_PAGE", -1);
			transitionSource = (TransitionSource) getIntent().getSerializableExtra("EXTRA_TRANSITION_SOURCE");
		}
		// A missing source falls back to POLICY, which gives the 4-page tutorial and a back key
		// that does nothing.
		if(transitionSource == null){
			transitionSource = TransitionSource.POLICY;
		}

		VoiceTraApplication.initUserSettings(getApplicationContext());
		
		languageSettings = LanguageManager.getInstance(getApplicationContext());
		String languageCode;
		// The language is applied before setContentView below, so it is in place when the layout
		// is inflated; languageCode is logged at the end.
		if(transitionSource.ownerSide){
			languageSettings.applyOwnerLanguage(getResources());
			languageCode = languageSettings.ownerLanguage.code;
		}else{
			languageSettings.applyCompanionLanguage(getResources());
			languageCode = languageSettings.companionLanguage.code;
		}
		
		setContentView(R.layout.tutorial);
		
		/* Viewの取得 */
		contentPager = (SwipeSelectableViewPager)findViewById(R.id.tutorial_content_pager);
		pageSelector = (LinearLayout) findViewById(R.id.tutorial_page_selector);
		prevButton = (Button)findViewById(R.id.tutorial_prev);
		nextButton = (Button)findViewById(R.id.tutorial_next);
		doneButton = (Button)findViewById(R.id.tutorial_done);
		
		/* リスナの登録 */
		prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An index below 0 means the first page is already showing, so nothing happens.
				int prevIndex = contentPager.getCurrentItem() - 1;
				if(prevIndex < 0){
					return;
				}

				contentPager.setCurrentItem(prevIndex, true);
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int nextIndex = contentPager.getCurrentItem() + 1;
				// The count is the upper bound, e.g. with 4 pages index 4 is rejected.
				if(adapter.getCount() <= nextIndex){
					return;
				}
				contentPager.setCurrentItem(nextIndex, true);
			}
		});

		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When barrageBlock returns true the click is ignored: no activity starts and
				// nothing finishes.
				if(barrageBlock()){
					return;
				}
				
				// 利用規約同意から遷移してきた場合はチャット画面へ遷移する
				if(transitionSource == TransitionSource.POLICY){
					Intent intent = new Intent(getApplicationContext(),SingleChatActivity.class);
					startActivity(intent);

					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
				
				// Every source finishes here; only POLICY starts the chat screen first.
				TutorialActivity.this.finish();
			}
		});
		
		/* 遷移元に応じてページ数を切り替える */
		if(transitionSource == TransitionSource.POLICY){
			adapter = new TutorialPagerAdapter(transitionSource.ownerSide, 4);			
			
			//4ページ分インジケータを追加
			addIndicators(4);
		}else{
			adapter = new TutorialPagerAdapter(transitionSource.ownerSide, 10);
			
			// Indicators for 10 pages are added only when every page can be browsed. The POLICY
			// branch always adds 4, even for a fixed page.
			if(showPage == -1){
				addIndicators(10);
			}
			
		}

		contentPager.setAdapter(adapter);
		// The listener is registered before setCurrentItem below, so jumping to a non-zero fixed
		// page also runs updatePageButtons.
		contentPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int value) {}
			@Override
			public void onPageSelected(int selectedPage) {
				updatePageButtons(selectedPage);
			}
		});
		
		// 表示ページが指定されている場合はそのページのみを表示し、ページ送りを表示しない。
		if(showPage >= 0){
			// For GUIDE the language is switched to owner for this one setText and then back to
			// companion.
			if(transitionSource == TransitionSource.GUIDE){
				languageSettings.switchToOwnerLanguage();
				doneButton.setText(R.string.ButtonTitleBack);
				languageSettings.switchToCompanionLanguage();				
			}else{
				doneButton.setText(R.string.ButtonTitleBack);
			}
			
			contentPager.setCurrentItem( showPage );
			pageSelector.setVisibility(View.INVISIBLE);
			prevButton.setVisibility(View.INVISIBLE);
			nextButton.setVisibility(View.INVISIBLE);
			
			// Swipe is turned off after setCurrentItem, so the fixed page can be left only through
			// done or back.
			contentPager.setSwipeEnable(false);
		}else{
			// Sets the buttons for the starting item (0 on a new pager), which greys out prev.
			updatePageButtons( contentPager.getCurrentItem() );
			// POLICY keeps the layout's done label until the last page; other sources show Done
			// from the start.
			if(transitionSource != TransitionSource.POLICY){
				doneButton.setText(R.string.ButtonTitleDone);
			}
		}
		writeActionLog(new LogEntry(languageCode));
	}

	/**
	 * 遷移元のActivityと表示するページ数を保存しておく。<br>
	 * onCreateで復元される。<br>
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// These are the same keys onCreate reads, so a recreated activity shows the same page and
		// source.
		outState.putInt("EXTRA_SHOW_PAGE", showPage);
		outState.putSerializable("EXTRA_TRANSITION_SOURCE", transitionSource);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * 再表示時に表示中の側の言語設定を再び適用する
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// onStop put the owner language back; the companion side's pages need theirs again.
		if(!transitionSource.ownerSide){
			languageSettings.applyCompanionLanguage(getResources());
		}
	}

	/**
	 * Activity停止時に本人側の言語設定を適用する
	 */
	@Override
	protected void onStop() {
		// Leaving the screen always resets resources to the owner language; onRestart reverses
		// this for companion sources.
		languageSettings.applyOwnerLanguage(getResources());
		super.onStop();
	}
}
