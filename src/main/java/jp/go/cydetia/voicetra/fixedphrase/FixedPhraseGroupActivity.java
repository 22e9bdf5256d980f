/*
 * Lists the fixed-phrase groups and returns the one the user taps to the caller as the result
 * extra EXTRA_SELECTED_FIXEDPHRASE_GROUPSELECTED with RESULT_OK. onCreate reads the current group
 * name from the intent and calls populateList. populateList creates a FixedPhraseGroupAdapter for
 * that name, wires the click listeners and restores a scroll position. The click listener reads
 * the tapped GroupItem through the shared adapter field.
 */
package jp.go.cydetia.voicetra.fixedphrase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import jp.go.cydetia.voicetra.BaseActivity;
import jp.go.cydetia.voicetra.R;

/**
 * 定型文文種画面をサポートする
 */
@SuppressWarnings("javadoc") 
public class FixedPhraseGroupActivity extends BaseActivity {

	/**
	 * Replaced on every populateList call; the click listener always reads from the adapter set
	 * most recently.
	 */
	private BaseAdapter adapter;
    
	
	/**
	 * 定型文文種
	 */
	private void populateList(final String group_name, int index, int top) {
	       // index and top are the first visible position and its pixel offset.
	       // setSelectionFromTop applies them last so the list reopens at that place; onCreate
	       // passes 0, 0.
	       ListView list = (ListView)findViewById(R.id.fixed_phrase_group_body);
	       adapter = new FixedPhraseGroupAdapter(this.getApplicationContext(), group_name);
	       list.setAdapter(adapter);

	       list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	         @Override
	         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        	 FixedPhraseGroupAdapter.GroupItem item = (FixedPhraseGroupAdapter.GroupItem)adapter.getItem(position);
	        	 
	        	 ListView list = (ListView)findViewById(R.id.fixed_phrase_group_body);
	    		 // The scroll position is taken before the list is rebuilt for the tapped group,
	    		 // so the rebuilt list keeps the same view. An empty list has no child 0, which
	    		 // gives an offset of 0.
	    		 int editindex = list.getFirstVisiblePosition();
	    		 View v = list.getChildAt(0);
	    		 int edittop = (v == null) ? 0 : v.getTop();
	        	 populateList(item.name, editindex, edittop);
	        	 
	             Intent data = new Intent();
	             
	             Bundle bundle = new Bundle();
	             bundle.putString("EXTRA_SELECTED_FIXEDPHRASE_GROUPSELECTED", item.name);
	             
	             data.putExtras(bundle);
	             setResult(Activity.RESULT_OK, data);
	             finish();

	         }
	       });  
	       
	       list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	        @Override
	        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
	          // Returning false leaves long clicks unconsumed.
	          return false;
	         }
	       });
	       list.setLongClickable(true);
	       list.setSelectionFromTop(index, top);
	}
	
	

    /** (Javadoc以外)
     * 各コンポーネントの作成・初期化、イベントの定義と作成をします
     */
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fixed_phrase_group_main);

        
	    //ActionBarの設定
		setDisplayHomeAsUpEnabled(true);
		String actionBarTitle = getString(R.string.FixedPhraseGroupViewTitle);
		setActionBarTitle(actionBarTitle);       

		// getExtras() is used directly, so the starting intent must carry extras; a missing group
		// extra gives null.
		final String group_name = this.getIntent().getExtras().getString("EXTRA_SELECTED_FIXEDPHRASE_GROUP");

		this.populateList(group_name, 0, 0);
    }
	
    /** (非Javadoc)
     * {@inheritDoc}
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
	      switch (item.getItemId()) {
	          case android.R.id.home:
	        	finish();
	            return true;
	          default:
	            return super.onOptionsItemSelected(item);
	      }
	}
}
