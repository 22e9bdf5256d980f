/*
 * Shows the translation history for the current owner language in a list and returns a tapped
 * entry to the caller. loadHistory is the only place the list is filled: it reads the sort order
 * from settings and the owner language, asks historyStore for matching items and installs a new
 * HistoryAdapter. onCreate must set settings, historyStore and listView before its first
 * loadHistory call. The sort menu items write a new sort kind to settings before reloading, and
 * the long-press selection mode deletes rows from historyStore by id before reloading. A tap sets
 * RESULT_OK with the row's id and message, then finishes.
 */
package jp.go.cydetia.voicetra.history;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import jp.go.cydetia.voicetra.BaseActivity;
import jp.go.cydetia.voicetra.R;
import jp.go.cydetia.voicetra.data.DataFileManager;
import jp.go.cydetia.voicetra.data.DataFileManagerFactory;
import jp.go.cydetia.voicetra.model.HistoryItem;
import jp.go.cydetia.voicetra.language.LanguageManager;
import jp.go.cydetia.voicetra.settings.SettingsEditor;
import jp.go.cydetia.voicetra.settings.SettingsManager;

public class HistoryActivity extends BaseActivity {

	/** オーナー言語の翻訳履歴管理. */
	private DataFileManager historyStore;

	private SettingsEditor settings;

	/** 履歴アイテムリスト. */
	private ListView listView;

	/** 履歴アイテムリストのアダプター. */
	private HistoryAdapter adapter;

	/** 設定の並び順が「使用頻度順」か. */
	private boolean isSortByUserCount() {
		// The setting is read on every call, so menu state and reloads follow the latest stored
		// value; any kind other than use count is treated as add-date order.
		SettingsEditor.HistorySortKind order = settings.getHistorySortKind();
		if (SettingsEditor.HistorySortKind.HistorySortKindUserCount.equals(order)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history);

		setDisplayHomeAsUpEnabled(true);
		setActionBarTitle(getString(R.string.TranslationHistoryViewTitle));

		settings = SettingsManager.getInstance(getApplicationContext());
		historyStore = DataFileManagerFactory.getInstance(getApplicationContext());

		listView = (ListView) this.findViewById(R.id.history_list);

		// In MULTIPLE_MODAL mode a long press starts an action mode, and the listener below
		// supplies its delete menu and handles the delete action.
		listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
		listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				MenuInflater inflater = getMenuInflater();
				inflater.inflate(R.menu.history_delete_menu, menu);
				return true;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				// Returning false tells the framework the menu inflated in onCreateActionMode
				// needs no update.
				return false;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				switch (item.getItemId()) {
				case R.id.menu_delete:
					SparseBooleanArray checkedItems = listView.getCheckedItemPositions();
					if (checkedItems != null) {
						HistoryAdapter checkedAdapter = (HistoryAdapter) listView.getAdapter();
						// The checked-positions array can keep entries whose value is false for
						// rows that were checked and then unchecked, so get(pos) filters those out
						// before deleting by the item's id.
						for (int i = checkedItems.size() - 1; i >= 0; --i) {
							int pos = checkedItems.keyAt(i);
							if (checkedItems.get(pos)) {
								HistoryItem item2 = checkedAdapter.getItem(pos);
								historyStore.delete(item2.id);
							}
						}

						// The list is rebuilt once after all deletions, so it shows what the store
						// now holds.
						loadHistory();
					}
					mode.finish();
					return true;
				default:
					break;
				}

				return false;
			}

			@Override
			public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// When barrageBlock() reports true the tap is ignored and no result is set.
				if (barrageBlock()) {
					return;
				}

				HistoryItem item = ((HistoryAdapter) parent.getAdapter()).getItem(position);
				long selectedId = item.id;
				String message = item.message;

				Intent data = new Intent();
				// The caller reads these two extras by key, so the key strings must match on both
				// sides.
				data.putExtra("EXTRA_SELECTED_HISTORY_ID", selectedId);
				data.putExtra("EXTRA_SELECTED_HISTORY_MESSAGE", message);
				HistoryActivity.this.setResult(RESULT_OK, data);
				finish();
			}
		});

		loadHistory();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 言語設定を反映させる
		LanguageManager.getInstance(getApplicationContext()).refresh();

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.history_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
		{
			finish();
			return true;
		}

		case R.id.menu_sort_regist:
		case R.id.menu_sort_freq:
		{
			// Both sort items are handled alike by flipping the stored kind; onPrepareOptionsMenu
			// enables only the item for the other order, so the flip matches the tapped item. For
			// example, use-count order becomes add-date order.
			boolean sortByUserCount = !isSortByUserCount();
			settings.edit();
			settings.setHistorySortKind(sortByUserCount ? SettingsEditor.HistorySortKind.HistorySortKindUserCount : SettingsEditor.HistorySortKind.HistorySortKindAddDate);
			// The setting is applied before loadHistory so the reload reads the new order, and
			// invalidateOptionsMenu makes onPrepareOptionsMenu re-enable the items.
			settings.apply();

			invalidateOptionsMenu();
			loadHistory();
			return true;
		}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Only the item for the order not in use is enabled.
		menu.findItem(R.id.menu_sort_freq).setEnabled(!isSortByUserCount());
		menu.findItem(R.id.menu_sort_regist).setEnabled(isSortByUserCount());
		return super.onPrepareOptionsMenu(menu);
	}

	/** 履歴を読み込んでリストビューに設定する. */
	private void loadHistory() {
		Context applicationContext = getApplicationContext();

		// The sort key string and the owner language code are passed to getHistory, so the list
		// holds only entries for the current owner language.
		String sortKey = isSortByUserCount() ? "useCount" : "addDate";
		String ownerLanguage = LanguageManager.getInstance(getApplicationContext()).ownerLanguage.code;
		adapter = new HistoryAdapter(applicationContext, historyStore.getHistory(sortKey, ownerLanguage));

		listView.setAdapter(adapter);
	}

}
