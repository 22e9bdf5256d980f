/*
 * Shows the guide menu, four fixed entries that each open TutorialActivity at their own page.
 * onCreate sets the action bar, builds the GuideItem list and a GuideAdapter, and handles taps by
 * writing an action log entry and then starting the tutorial.
 */
package jp.go.cydetia.voicetra.guide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import jp.go.cydetia.voicetra.BaseActivity;
import jp.go.cydetia.voicetra.R;
import jp.go.cydetia.voicetra.log.action.ActionLog2;
import jp.go.cydetia.voicetra.language.LanguageManager;
import jp.go.cydetia.voicetra.tutorial.TutorialActivity;

/**
 * ガイド画面を表示するActivity
 */
public class GuideActivity extends BaseActivity {
	
    /** (Javadoc以外)
     * 各コンポーネントの作成・初期化、イベントの定義と作成をします。
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide);
    
		//ActionBarの設定
		setDisplayHomeAsUpEnabled(true);
		// The title is read from LanguageManager's resources before reload() runs, and the
		// subtitle is read from the activity's own resources after it. The two strings therefore
		// come from different sources in this order.
		final LanguageManager languageManager = LanguageManager.getInstance(getApplicationContext());
		String actionBarTitle = languageManager.getResources().getString(R.string.GuideViewTitle);
		setActionBarTitle(actionBarTitle);
		
		languageManager.reload();
		actionBarTitle = getString(R.string.GuideViewTitle);
		setActionBarSubTitle(actionBarTitle);
		
		ListView guideList = (ListView)findViewById(R.id.guide_list);
		Context context = this.getApplicationContext();
		
		List<GuideItem> items = new ArrayList<GuideItem>();
		// The third argument is the tutorial page passed on as EXTRA_SHOW_PAGE, so the list order
		// 1 to 4 matches the page order.
		items.add(new GuideItem(getApplicationContext(), R.string.GuideViewItemTitleExplainFlowTheApp, 1));
		items.add(new GuideItem(getApplicationContext(), R.string.GuideViewItemTitleExplainHowToSpeechInput, 2));
		items.add(new GuideItem(getApplicationContext(), R.string.GuideViewItemTitleExplainNotesOfSpeechInput, 3));
		items.add(new GuideItem(getApplicationContext(), R.string.GuideViewItemTitleExplainHowToTextInput, 4));
		GuideAdapter adapter = new GuideAdapter(context, items);
		guideList.setAdapter(adapter);
		guideList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//連打防止ブロック
				if(barrageBlock()) return;				
				// Taps that arrive while barrageBlock() returns true are dropped before any
				// logging or navigation.
				GuideItem item = (GuideItem)parent.getItemAtPosition(position);
				
				//ログに追記
				writeActionLog(new ActionLog2(languageManager.currentLanguage.code, String.valueOf(position), item.title));
				
				// After the log entry (current language code, tapped position as text, item
				// title), the tutorial is told it was opened from the guide and which page to
				// show.
				Intent intent = new Intent(getApplicationContext(), TutorialActivity.class);
				intent.putExtra("EXTRA_TRANSITION_SOURCE", TutorialActivity.TransitionSource.GUIDE);
				intent.putExtra("EXTRA_SHOW_PAGE", item.page);
				startActivity(intent);
			}
		});
    }

    
    /** (非Javadoc)
     * {@inheritDoc}
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
	      // Up navigation only finishes this screen; every other item is passed to BaseActivity.
	      switch (item.getItemId()) {
	          case android.R.id.home:
	        	finish();
	            return true;
	          default:
	            return super.onOptionsItemSelected(item);
	      }
	}
}
