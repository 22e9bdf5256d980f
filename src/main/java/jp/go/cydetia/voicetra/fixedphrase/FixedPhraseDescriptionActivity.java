/*
 * Shows the detail screen for one fixed phrase: its title, the phrase in the source and target
 * language, its group name and icon, and a list of reply pairs. All content comes from the
 * launching intent's extras. The source and target language codes and the char-code flag come from
 * SettingsEditor. onCreate first prepares the header and scrolling views, then fills each part
 * only when its extra is present, and last builds one row per reply pair inside a RelativeLayout.
 * The action bar's home button closes the screen.
 */
package jp.go.cydetia.voicetra.fixedphrase;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import jp.go.cydetia.voicetra.AppInitializer;
import jp.go.cydetia.voicetra.BaseActivity;
import jp.go.cydetia.voicetra.R;
import jp.go.cydetia.voicetra.data.ModelLoaderFactory;
import jp.go.cydetia.voicetra.language.LanguageManager;
import jp.go.cydetia.voicetra.settings.SettingsEditor;
import jp.go.cydetia.voicetra.settings.SettingsManager;
import jp.go.cydetia.voicetra.widget.LanguageButton;
import jp.go.cydetia.voicetra.widget.LanguageInfo;
import jp.go.cydetia.voicetra.widget.MultiCharCodeTextView;

/**
 * 説明文書画面をサポートする
 */
@SuppressWarnings("javadoc") 
public class FixedPhraseDescriptionActivity extends BaseActivity {
    /** (非Javadoc)
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fixed_phrase_description);
    
        // 言語コードの取得
        SettingsEditor st_manager = SettingsManager.getEditor(getApplicationContext());
    	String sourceLanguageCode = st_manager.getLanguage();
    	String targetLanguageCode = st_manager.getTargetLanguage();
 	   	boolean isEnableByteConvert = st_manager.isCharCodeEnabled();  		

    	// Both LanguageInfo objects share the same char-code flag. The source one is applied to
    	// the title, the source text, the group name and the left reply buttons; the target one is
    	// applied to the target text and the right reply buttons.
    	LanguageInfo src_lang_info = new LanguageInfo(sourceLanguageCode, isEnableByteConvert);
    	LanguageInfo dst_lang_info = new LanguageInfo(targetLanguageCode, isEnableByteConvert);
    	
        //ActionBarの設定
		setDisplayHomeAsUpEnabled(true);
		String actionBarTitle = getString(R.string.FixedPhraseDescriptionViewTitle);
		setActionBarTitle(actionBarTitle);      
	    
	    // The group header is used here as a static label, so its button icon is hidden and the
	    // header row is made non-clickable.
	    ImageView left_icon = (ImageView)findViewById(R.id.fixed_phrase_group_header_button);
	    left_icon.setVisibility(View.GONE);

	    LinearLayout group_title = (LinearLayout)findViewById(R.id.fixed_phrase_header);
	    group_title.setClickable(false);

	    TextView groupname = (TextView)findViewById(R.id.fixed_phrase_group_header_text);   	    
	    // The group name is limited to two lines but can scroll, because the other groups appended
	    // to it below can make it long.
	    groupname.setMaxLines(2);
	    groupname.setVerticalScrollBarEnabled(true);
	    groupname.setMovementMethod(ScrollingMovementMethod.getInstance());   	    
	    
	    ((TextView)findViewById(R.id.fixed_phrase_description_title)).setMovementMethod(ScrollingMovementMethod.getInstance());
	    ((TextView)findViewById(R.id.fixed_phrase_description_owner_contents)).setMovementMethod(ScrollingMovementMethod.getInstance());
	    ((TextView)findViewById(R.id.fixed_phrase_description_companion_contents)).setMovementMethod(ScrollingMovementMethod.getInstance());

    	
	    Intent intent = getIntent();
    	String title = intent.getStringExtra("EXTRA_SELECTED_FIXEDPHRASE_TITLE");
    	String selected_src_description = intent.getStringExtra("EXTRA_SELECTED_FIXEDPHRASE_SRC");
    	String selected_dst_description = intent.getStringExtra("EXTRA_SELECTED_FIXEDPHRASE_DST");
    	String group_title_name = intent.getStringExtra("EXTRA_SELECTED_FIXEDPHRASE_GROUP");
    	String[] reply_src = intent.getStringArrayExtra("EXTRA_SELECTED_FIXEDPHRASE_REPLYS_SRC");
    	String[] reply_dst = intent.getStringArrayExtra("EXTRA_SELECTED_FIXEDPHRASE_REPLYS_DST");
    	// Any extra may be absent. Strings and arrays then come back null, the color id falls back
    	// to 0 and the phrase id to -1. These are the values the checks below treat as "no icon"
    	// and "no group lookup".
    	long color_id = intent.getLongExtra("EXTRA_SELECTED_FIXEDPHRASE_COLORID", 0);
    	long phrase_id = intent.getLongExtra("EXTRA_SELECTED_FIXEDPHRASE_ID", -1);
    	
    	//定型文文種ボタンのタイトル部分
    	if(AppInitializer.isEmpty(title) == false){
		   	MultiCharCodeTextView button = (MultiCharCodeTextView)findViewById(R.id.fixed_phrase_description_title);
		   	button.setLangageInfo(src_lang_info);
		    button.setTextConvertedCharacterCode(title);
    	}
    		   	
    	// The source text is checked only against null, while the title and the target text go
    	// through AppInitializer.isEmpty.
    	if(selected_src_description != null)
    	{
    	   	MultiCharCodeTextView src_description = (MultiCharCodeTextView)findViewById(R.id.fixed_phrase_description_owner_contents);//定型文文種ボタンの定型文説明文オーナー側吹き出し内容部分
    	   	src_description.setLangageInfo(src_lang_info);
    	   	src_description.setTextConvertedCharacterCode(selected_src_description);    		
    	}
    	
		// When the target text is missing, the companion area shows a formatted notice built from
		// the name of LanguageManager's current language, drawn in its own color.
		if(AppInitializer.isEmpty(selected_dst_description) == false){
		   	MultiCharCodeTextView dst_description = (MultiCharCodeTextView)findViewById(R.id.fixed_phrase_description_companion_contents);
		   	dst_description.setLangageInfo(dst_lang_info);
		    dst_description.setTextConvertedCharacterCode(selected_dst_description);
		} else {
			//説明文が存在しないときの表示
			TextView noTranslation = (TextView)findViewById(R.id.fixed_phrase_description_companion_contents);
			
			String tgtLang = LanguageManager.getInstance(this.getApplicationContext()).currentLanguage.name;
			final Object[] args = { tgtLang };			
			String replaceStr = this.getResources().getString(R.string.FixedPhraseDescriptionViewNoTranslationFormatted);
			
			noTranslation.setText(AppInitializer.formatString(replaceStr, args));
			noTranslation.setTextColor(this.getResources().getColor(R.color.fixedphrase_description_no_translation_text));
		}
		
		if(group_title_name != null)
		{
			
			// Only a phrase id of 0 or more triggers the lookup of every group name stored for
			// this phrase.
			if(phrase_id >= 0)
			{
				List<String> g_names = ModelLoaderFactory.getInstance(this).getGroupPhraseNames(phrase_id);
				if(g_names != null)
				{
					// The shown group is removed and the remaining names are appended in
					// parentheses. For example, group "A" with names [A, B, C] becomes "A (B, C)".
					// If only the shown group remains, the list is empty and the name is left
					// unchanged.
					g_names.remove(group_title_name);
					if(g_names.size() > 0){
						String r_name = null;
						for(String n : g_names){
							if(r_name == null){
								r_name = " (" + n;
							} else {
								r_name += ", " + n;
							}
						}
						r_name += ")";
						group_title_name += r_name;
					}
				}
			}
			
	    	//定型文文種ボタンのグループ名部分
	    	MultiCharCodeTextView groupname1 = (MultiCharCodeTextView)findViewById(R.id.fixed_phrase_group_header_text);
	    	groupname1.setLangageInfo(src_lang_info);
	    	groupname1.setTextConvertedCharacterCode(group_title_name);
		}

		// A color id of 0 means none was passed, and a resource id of 0 from GroupIconUtil means
		// no icon matched. In both cases the layout's own icon is kept.
		if(color_id != 0)
		{
			int resId = GroupIconUtil.getGroupIconResId(color_id);
			if(resId != 0){
				ImageView group_icon = (ImageView)findViewById(R.id.fixed_phrase_item_groupicon);		
				group_icon.setImageResource(resId);
			}
		}
		
		
		//リプライを取得し、動的にボタン生成
		if(reply_src != null && reply_dst != null && reply_src.length == reply_dst.length)
		{
			// Reply rows are built only when both arrays exist and have equal length, pairing
			// reply_src[i] with reply_dst[i]. An empty pair ends onCreate here, since nothing else
			// follows.
			if(reply_src.length <= 0) return;

   			RelativeLayout relative = (RelativeLayout)findViewById(R.id.fixed_phrase_description_reply_relative);  				
				for(int i = 0; i < reply_src.length; i ++){
					LinearLayout replyRow = new LinearLayout(this);
					// Only rows with source text get the reply background color.
					if(!AppInitializer.isEmpty(reply_src[i])){
						replyRow.setBackgroundColor(getResources().getColor(R.color.fixedphrase_description_reply_bg));
					}
		        	// Rows get ids 1..n so that row i can be placed below the view with id i,
		        	// which is the previous row. For example, row 2 gets id 3 and sits below id 2.
		        	// Row 0 is pinned to the parent's top instead.
		        	replyRow.setId(i+1);

					RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 				
					if(i == 0){
						params1.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
					} else {
			            params1.addRule(RelativeLayout.BELOW, i);						
					}
					
				    relative.addView(replyRow, params1);
								    
				   	LanguageButton src_button = new LanguageButton(this);
				   	src_button.setBackgroundColor(R.drawable.btn_fixedphrase_description_owner);
				   	src_button.setLangageInfo(src_lang_info);
				   	src_button.setTextConvertedCharacterCode(reply_src[i]);				    
				    //ボタン同士の隙間
				    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
				    // Each button has zero width and weight 1, so each fills half the row. The
				    // 1-pixel bottom margin leaves a gap between rows.
				    params2.setMargins(0, 0, 0, 1);
				    src_button.setLayoutParams(params2);
				   	src_button.setBackgroundColor(this.getResources().getColor(R.color.fixedphrase_description_reply_owner_bg));
				   	// An empty side is made INVISIBLE rather than GONE, so it still takes its half
				   	// of the row and the other button stays in its column.
				   	if(AppInitializer.isEmpty(reply_src[i])){
				   		src_button.setVisibility(View.INVISIBLE);
				   	}
				   	replyRow.addView(src_button);
				   						   	
				   	LanguageButton dst_button = new LanguageButton(this);
				   	dst_button.setLangageInfo(dst_lang_info);
				   	dst_button.setTextConvertedCharacterCode(reply_dst[i]);				    

				   	LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
					params3.setMargins(0, 0, 0, 1);
					dst_button.setLayoutParams(params3);
					dst_button.setBackgroundColor(this.getResources().getColor(R.color.fixedphrase_description_reply_companion_bg));
					if(AppInitializer.isEmpty(reply_dst[i])){
						dst_button.setVisibility(View.INVISIBLE);
					}					
					replyRow.addView(dst_button);
				}
		    }
		}

    
    /** (非Javadoc)
     * {@inheritDoc}
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
	      // Home (up) only finishes this screen; every other item is passed to BaseActivity.
	      switch (item.getItemId()) {
	          case android.R.id.home:
	        	finish();
	            return true;
	          default:
	            return super.onOptionsItemSelected(item);
	      }
	}
}
