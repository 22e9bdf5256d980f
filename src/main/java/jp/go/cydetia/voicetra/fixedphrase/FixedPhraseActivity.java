/*
 * Shows the fixed phrases of one phrase group for the current source language and returns the
 * phrase the user taps to the caller as an activity result. onCreate reads the language and the
 * saved group from settings, loads the groups, picks a valid group, and then fills the header and
 * list through updateHeader and loadPhrases. The header opens a group picker, and its result comes
 * back through onActivityResult, which saves the choice and reloads the list. When a phrase import
 * is pending, onCreate asks for confirmation and runs a RegistrationTask whose callbacks drive the
 * progress and result dialogs. Each dialog's close button ends in reloadAfterRegistration.
 */
package jp.go.cydetia.voicetra.fixedphrase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import jp.go.cydetia.voicetra.AppInitializer;
import jp.go.cydetia.voicetra.BaseActivity;
import jp.go.cydetia.voicetra.R;
import jp.go.cydetia.voicetra.chat.SingleChatActivity;
import jp.go.cydetia.voicetra.data.ModelLoader;
import jp.go.cydetia.voicetra.data.ModelLoaderFactory;
import jp.go.cydetia.voicetra.fixedphrase.registration.FixedPhraseImportState;
import jp.go.cydetia.voicetra.fixedphrase.registration.RegistrationTask;
import jp.go.cydetia.voicetra.model.FixedPhrase;
import jp.go.cydetia.voicetra.model.FixedPhraseGroup;
import jp.go.cydetia.voicetra.settings.SettingsEditor;
import jp.go.cydetia.voicetra.settings.SettingsManager;
import jp.go.cydetia.voicetra.widget.LanguageInfo;
import jp.go.cydetia.voicetra.widget.MultiCharCodeTextView;

/**
 * Every path that leaves the screen goes through setResult plus finish. The result intent always
 * carries the valid flag and the scroll position and offset, so the caller can restore the list
 * position next time.
 */
public class FixedPhraseActivity extends BaseActivity {
    
    /**
     * Static, so the loaded group list outlives a single instance. It is replaced on every
     * onCreate and reloadAfterRegistration, and getGroups exposes it to the package and
     * subclasses.
     */
    static List<FixedPhraseGroup> groups;
    
    /**
     * Static, so cancelRegistration can reach the running import without an activity reference. It
     * is non-null only from the confirmation "Yes" click until the task finishes, is cancelled, or
     * the reload runs.
     */
    static RegistrationTask registrationTask;
    
    private BaseAdapter adapter;
    /**
     * Holds whichever confirmation or result dialog was shown last; each new dialog overwrites it.
     */
    AlertDialog dialog;
    /**
     * Exists only between the task's onPreExecute and the finally block of onPostExecute or
     * onCancelled, which sets it back to null.
     */
    ProgressDialog progressDialog;
    
    /**
     * Source language code read once in onCreate. It is the key for loading groups and target
     * languages.
     */
    String languageCode;
    /**
     * Name of the group whose phrases are listed. It may stay null when no groups exist.
     */
    String selectedGroup;
    
    protected static List<FixedPhraseGroup> getGroups() {
        return groups;
    }
    
    /**
     * Does nothing when no import is running. Otherwise it only asks the task to stop, and the
     * task's onCancelled override then shows the cancelled dialog and cleans up.
     */
    public static void cancelRegistration() {
        if (registrationTask != null) {
            registrationTask.requestCancel();
        }
    }
    
    /**
     * Reports "no phrase chosen" with the valid flag set to false, while keeping the current
     * scroll state. The intent is only a data carrier for setResult; the activity named in it is
     * never started.
     */
    private void finishWithoutSelection() {
        Intent intent = new Intent(getApplicationContext(), FixedPhraseDescriptionActivity.class);
        intent.putExtra("EXTRA_SELECTED_FIXEDPHRASE_VALID_FLAG", false);
        ListView listView = (ListView)findViewById(R.id.fixed_phrase_body);
        intent.putExtra("EXTRA_SELECTED_FIXEDPHRASE_SCROLL_POSITION", listView.getFirstVisiblePosition());
        // getChildAt(0) is null when the list shows no rows, so the pixel offset falls back to 0.
        intent.putExtra("EXTRA_SELECTED_FIXEDPHRASE_SCROLL_Y", listView.getChildAt(0) != null ? listView.getChildAt(0).getTop() : 0);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    // 登録ダイアログを閉じた後：定型文グループを読み直す
    private void reloadAfterRegistration(boolean completed, Map<String, String> selectedGroups) {
        // Clearing the static reference first means a later cancelRegistration call cannot reach a
        // task that has already ended.
        registrationTask = null;
        // The map filled by register is read as language code to group name. Each pair is saved in
        // its own beginEdit/commit cycle, so every language remembers the group that was just
        // imported.
        if (completed && selectedGroups != null) {
            SettingsEditor settingsEditor = SettingsManager.get(getApplicationContext());
            for (String key : selectedGroups.keySet()) {
                settingsEditor.beginEdit();
                settingsEditor.putSelectedGroup(key, selectedGroups.get(key));
                settingsEditor.commit();
            }
        }
        
        // Groups and target languages are reloaded because a successful import may have changed
        // them.
        ModelLoader modelLoader = ModelLoaderFactory.getInstance(this);
        groups = modelLoader.getGroups(languageCode);
        
        String existingCode = SettingsManager.get(getApplicationContext()).getTargetLanguage();
        List<String> codes = modelLoader.getTargetLanguages(languageCode);
        
        // The screen stays open only if groups exist and the saved target language is still one of
        // the targets for this source language. Otherwise it finishes with an invalid, top-of-list
        // result.
        if (groups != null && groups.size() > 0 && (codes != null && codes.contains(existingCode))) {
            // After a successful import, the group just registered for the current language takes
            // priority over the previous selection.
            if (completed && selectedGroups != null && selectedGroups.get(languageCode) != null) {
                selectedGroup = selectedGroups.get(languageCode);
            } else {
                boolean groupSelectedFlag = false;
                // The emptiness check comes before equals, so a null selectedGroup never reaches
                // the loop. For example, with selectedGroup "A" and groups [B, C], nothing matches
                // and B is chosen.
                if (AppInitializer.isEmpty(selectedGroup)) {
                    groupSelectedFlag = false;
                } else {
                    for (FixedPhraseGroup group : groups) {
                        if (selectedGroup.equals(group.name)) {
                            groupSelectedFlag = true;
                            break;
                        }
                    }
                }
                if (selectedGroup == null || !groupSelectedFlag) {
                    selectedGroup = groups.get(0).name;
                }
            }
            
            // The header is made visible again here because onCreate hides it when no groups
            // existed before the import.
            updateHeader();
            findViewById(R.id.fixed_phrase_header).setVisibility(View.VISIBLE);
            loadPhrases();
            ListView listView = (ListView)findViewById(R.id.fixed_phrase_body);
            // The group may have changed, so the list goes back to its first row at offset 0.
            listView.setSelectionFromTop(0, 0);
        } else {
            Intent intent = new Intent(getApplicationContext(), FixedPhraseDescriptionActivity.class);
            intent.putExtra("EXTRA_SELECTED_FIXEDPHRASE_VALID_FLAG", false);
            intent.putExtra("EXTRA_SELECTED_FIXEDPHRASE_SCROLL_POSITION", 0);
            intent.putExtra("EXTRA_SELECTED_FIXEDPHRASE_SCROLL_Y", 0);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Shows selectedGroup in the header through a LanguageInfo built from the language code and
     * the Zawgyi setting, so the text is converted to the matching character encoding. A click
     * opens the group picker with request code 1, which onActivityResult answers.
     */
    final void updateHeader() {
        boolean zawgyiEnabled = SettingsManager.get(getApplicationContext()).isZawgyiEnabled();
        LanguageInfo langMapping = new LanguageInfo(languageCode, zawgyiEnabled);
        
        MultiCharCodeTextView textView = (MultiCharCodeTextView)findViewById(R.id.fixed_phrase_group_header_text);
        textView.setLangageInfo(langMapping);
        textView.setTextConvertedCharacterCode(selectedGroup);
        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.fixed_phrase_header);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = new Intent(FixedPhraseActivity.this, FixedPhraseGroupActivity.class);
                intent.putExtra("EXTRA_SELECTED_FIXEDPHRASE_GROUP", selectedGroup);
                startActivityForResult(intent, 1);
            }
        });
    }
    
    /**
     * Rebuilds the adapter for selectedGroup and sets both click listeners. It is called on
     * creation, after a group change, and after an import reload.
     */
    final void loadPhrases() {
        SettingsManager.get(getApplicationContext()).getLanguage();
        SettingsManager.get(getApplicationContext()).getTargetLanguage();
        
        ListView listView = (ListView)findViewById(R.id.fixed_phrase_body);
        adapter = null;
        // The listeners below read the adapter field when a click happens, not when they are
        // created, so they always use the adapter installed last.
        adapter = new FixedPhraseAdapter(getApplicationContext(), selectedGroup);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                FixedPhrase phrase = (FixedPhrase)adapter.getItem(position);
                // The branch depends on the id the adapter reports for the row. An id of 1 opens
                // the detail screen; any other id returns the phrase to the conversation screen.
                if (id != 1) {
                    // タップ：定型文を会話画面へ渡す
                                        
                    // 履歴更新
                    ++phrase.useCount;
                    phrase.lastUsedTime = (System.currentTimeMillis() / 1000);
                    ModelLoaderFactory.getInstance(FixedPhraseActivity.this).updatePhrase(phrase);
                    
                    Intent intent = new Intent(getApplicationContext(), SingleChatActivity.class);
                    intent.putExtra("EXTRA_SELECTED_FIXEDPHRASE_SRC", phrase.source);
                    intent.putExtra("EXTRA_SELECTED_FIXEDPHRASE_DST", phrase.destination);
                    intent.putExtra("EXTRA_SELECTED_FIXEDPHRASE_REPLYS_SRC", phrase.replySources);
                    intent.putExtra("EXTRA_SELECTED_FIXEDPHRASE_REPLYS_DST", phrase.replyDestinations);
                    intent.putExtra("EXTRA_SELECTED_FIXEDPHRASE_VALID_FLAG", true);
                    ListView listView = (ListView)findViewById(R.id.fixed_phrase_body);
                    // The scroll position and top offset go back with the result so the caller can
                    // reopen the list at the same place.
                    intent.putExtra("EXTRA_SELECTED_FIXEDPHRASE_SCROLL_POSITION", listView.getFirstVisiblePosition());
                    intent.putExtra("EXTRA_SELECTED_FIXEDPHRASE_SCROLL_Y", listView.getChildAt(0).getTop());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    // 項目IDが1：詳細表示処理
                    Intent intent = new Intent(getApplicationContext(), FixedPhraseDescriptionActivity.class);
                    intent.putExtra("EXTRA_SELECTED_FIXEDPHRASE_GROUP", selectedGroup);
                    intent.putExtra("EXTRA_SELECTED_FIXEDPHRASE_TITLE", phrase.title);
                    intent.putExtra("EXTRA_SELECTED_FIXEDPHRASE_SRC", phrase.source);
                    intent.putExtra("EXTRA_SELECTED_FIXEDPHRASE_DST", phrase.destination);
                    intent.putExtra("EXTRA_SELECTED_FIXEDPHRASE_REPLYS_SRC", phrase.replySources);
                    intent.putExtra("EXTRA_SELECTED_FIXEDPHRASE_REPLYS_DST", phrase.replyDestinations);
                    intent.putExtra("EXTRA_SELECTED_FIXEDPHRASE_COLORID", phrase.colorId);
                    intent.putExtra("EXTRA_SELECTED_FIXEDPHRASE_ID", phrase.id);
                    startActivity(intent);
                }
            }
        });
        listView.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Long press always opens the detail screen, whatever the row id. It passes the
                // same extras as the id-1 tap.
                FixedPhrase phrase = (FixedPhrase)adapter.getItem(position);
                
                // ロングタップ：詳細表示処理
                Intent intent = new Intent(getApplicationContext(), FixedPhraseDescriptionActivity.class);
                intent.putExtra("EXTRA_SELECTED_FIXEDPHRASE_GROUP", selectedGroup);
                intent.putExtra("EXTRA_SELECTED_FIXEDPHRASE_TITLE", phrase.title);
                intent.putExtra("EXTRA_SELECTED_FIXEDPHRASE_SRC", phrase.source);
                intent.putExtra("EXTRA_SELECTED_FIXEDPHRASE_DST", phrase.destination);
                intent.putExtra("EXTRA_SELECTED_FIXEDPHRASE_REPLYS_SRC", phrase.replySources);
                intent.putExtra("EXTRA_SELECTED_FIXEDPHRASE_REPLYS_DST", phrase.replyDestinations);
                intent.putExtra("EXTRA_SELECTED_FIXEDPHRASE_COLORID", phrase.colorId);
                intent.putExtra("EXTRA_SELECTED_FIXEDPHRASE_ID", phrase.id);
                startActivity(intent);

                // Returning true consumes the long press, so the item click listener does not also
                // fire for this gesture.
                return true;
            }
        });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the group picker started from the header. A cancelled picker or a
        // missing extra leaves the current group unchanged.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            String groupSelected = extras.getString("EXTRA_SELECTED_FIXEDPHRASE_GROUPSELECTED");
            if (groupSelected != null) {
                selectedGroup = groupSelected;
                SettingsEditor settingsEditor = SettingsManager.get(getApplicationContext());
                settingsEditor.beginEdit();
                // The choice is saved under the language the settings report now, so reopening the
                // screen restores it.
                settingsEditor.putSelectedGroup(settingsEditor.getLanguage(), selectedGroup);
                settingsEditor.commit();
                TextView textView = (TextView)findViewById(R.id.fixed_phrase_group_header_text);
                textView.setText(selectedGroup);
                // Only the list is rebuilt; the header listener already reads the selectedGroup
                // field when clicked.
                loadPhrases();
            }
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the language and saved group must be known before the groups load, a
        // group must be picked before the header and list are filled, and the list must have its
        // adapter before the scroll position is restored.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fixed_phrase_main);
        setDisplayHomeAsUpEnabled(true);
        setActionBarTitle(getString(R.string.FixedPhraseViewTitle));
        
        SettingsEditor settingsEditor = SettingsManager.get(getApplicationContext());
        languageCode = settingsEditor.getLanguage();
        selectedGroup = settingsEditor.getSelectedGroup(languageCode);
        
        ModelLoader modelLoader = ModelLoaderFactory.getInstance(this);
        groups = modelLoader.getGroups(languageCode);
        // With no groups the header is hidden. updateHeader and loadPhrases still run with
        // selectedGroup as it came from settings.
        if (groups == null || groups.size() <= 0) {
            findViewById(R.id.fixed_phrase_header).setVisibility(View.GONE);
        } else {
            boolean groupSelectedFlag = false;
            if (AppInitializer.isEmpty(selectedGroup)) {
                groupSelectedFlag = false;
            } else {
                for (FixedPhraseGroup group : groups) {
                    if (selectedGroup.equals(group.name)) {
                        groupSelectedFlag = true;
                        break;
                    }
                }
            }
            // A saved group that no longer exists, or none at all, falls back to the first group
            // in the list.
            if (selectedGroup == null || !groupSelectedFlag) {
                selectedGroup = groups.get(0).name;
            }
        }
        updateHeader();
        
        loadPhrases();
        
        // getInt returns 0 for a missing key, so a caller without scroll extras opens the list at
        // the top.
        Bundle parentBundle = getIntent().getExtras();
        if (parentBundle != null) {
            int position = parentBundle.getInt("EXTRA_SELECTED_FIXEDPHRASE_SCROLL_POSITION");
            int y = parentBundle.getInt("EXTRA_SELECTED_FIXEDPHRASE_SCROLL_Y");
            ListView listView = (ListView)findViewById(R.id.fixed_phrase_body);
            listView.setSelectionFromTop(position, y);
        }

        // The pending flag is cleared before anything else, so recreating the activity does not
        // ask about the same import twice.
        if (FixedPhraseImportState.isPending()) {
            FixedPhraseImportState.setPending(false);
            
            FixedPhraseImportState.restore();
            FixedPhraseImportState state = FixedPhraseImportState.getInstance();
            // These values are copied into final locals before clear() runs below, so the dialog
            // and task callbacks still see them after the shared state is reset.
            final String phraseName = state.phraseName;
            final String groupId = state.groupId;
            
            String format1, summary;
            
            // One message string is used when the group id is already registered and another when
            // it is new; both take the phrase name as their argument.
            if (ModelLoaderFactory.getInstance(this).isRegistered(groupId)) {
                format1 = getResources().getString(R.string.FixedPhraseRegistrationConfirmationMessageFormatted);
                summary = AppInitializer.format(format1, new Object[]{phraseName});
            } else {
                format1 = getResources().getString(R.string.FixedPhraseRegistrationConfirmationMessageFormatted2);
                summary = AppInitializer.format(format1, new Object[]{phraseName});
            }
            
            // The buttons are swapped: the positive slot carries the "No" label and only reloads,
            // while the negative slot carries "Yes" and starts the import. The dialog cannot be
            // dismissed any other way.
            dialog = new AlertDialog.Builder(FixedPhraseActivity.this)
                .setTitle(getResources().getString(R.string.FixedPhraseRegistrationConfirmationTitle))
                .setMessage(summary)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ButtonTitleNo), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        reloadAfterRegistration(false, null);
                    }
                }).setNegativeButton(getResources().getString(R.string.ButtonTitleYes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {

                        // AsyncTask runs these overrides on the UI thread. onPreExecute builds the
                        // progress dialog, onProgressUpdate moves it, and the finishing callback
                        // shows a result dialog, then always dismisses the progress dialog and
                        // clears the task reference in its finally block.
                        registrationTask = new RegistrationTask() {
                            @Override
                            protected final void onCancelled(RegistrationTask.Result result) {
                                try {
                                    super.onCancelled(result);

                                    // The detail text for the result goes on its own line below
                                    // the fixed cancelled message.
                                    String summary = "\n" + RegistrationMessage.detailOf(result);
                                    
                                    dialog = new AlertDialog.Builder(FixedPhraseActivity.this)
                                        .setTitle(getResources().getString(R.string.FixedPhraseRegistrationCanceledTitle))
                                        .setMessage(getResources().getString(R.string.FixedPhraseRegistrationCanceledMessage) + summary)
                                        .setCancelable(false)
                                        .setNegativeButton(getResources().getString(R.string.ButtonTitleClose), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialogInterface, int which) {
                                                reloadAfterRegistration(false, null);
                                            }
                                        }).show();
                                } finally {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                    registrationTask = null;
                                }
                            }

                            @Override
                            protected final void onProgressUpdate(Integer... progress) {
                                super.onProgressUpdate(progress);
                                // Values are shown against a maximum of 100, which onPreExecute
                                // sets.
                                progressDialog.setProgress(progress[0]);
                            }
                            
                            @Override
                            protected final void onPostExecute(RegistrationTask.Result result) {
                                try {
                                    super.onPostExecute(result);
                                    
                                    // A failed fetch shows the reading-failure dialog. Otherwise
                                    // the downloaded JSON is passed to register, which also
                                    // receives the map later used to save selected groups.
                                    if (result.failed) {
                                        String summary = "\n" + RegistrationMessage.detailOf(result);
                                        dialog = new AlertDialog.Builder(FixedPhraseActivity.this)
                                            .setTitle(getResources().getString(R.string.FixedPhraseRegistrationFailedTitle))
                                            .setMessage(getResources().getString(R.string.FixedPhraseRegistrationFailedReadingMessage) + summary)
                                            .setCancelable(false)
                                            .setNegativeButton(getResources().getString(R.string.ButtonTitleClose), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialogInterface, int which) {
                                                    reloadAfterRegistration(false, null);
                                                }
                                            }).show();
                                    } else {
                                        JSONObject json = result.json;
                                        final Map<String, String> map = new HashMap<String, String>();
                                        String message = ModelLoaderFactory.getInstance(FixedPhraseActivity.this).register(json, groupId, phraseName, map);
                                        // An empty message from register means success. Any other
                                        // text is shown as-is as the failure reason, and the map
                                        // is then not used.
                                        if (AppInitializer.isEmpty(message)) {
                                            dialog = new AlertDialog.Builder(FixedPhraseActivity.this)
                                                .setTitle(getResources().getString(R.string.FixedPhraseRegistrationCompletedTitle))
                                                .setMessage(getResources().getString(R.string.FixedPhraseRegistrationCompletedMessage))
                                                .setCancelable(false)
                                                .setNegativeButton(getResources().getString(R.string.ButtonTitleClose), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialogInterface, int which) {
                                                        reloadAfterRegistration(true, map);
                                                    }
                                                }).show();
                                        } else {
                                            dialog = new AlertDialog.Builder(FixedPhraseActivity.this)
                                                .setTitle(getResources().getString(R.string.FixedPhraseRegistrationFailedTitle))
                                                .setMessage(message) 
                                                .setCancelable(false)
                                                .setNegativeButton(getResources().getString(R.string.ButtonTitleClose), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialogInterface, int which) {
                                                        reloadAfterRegistration(false, null);
                                                    }
                                                }).show();
                                        }
                                    }
                                } finally {
                                    // Running this in finally dismisses the progress dialog even
                                    // if building a result dialog throws.
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                    registrationTask = null;
                                }
                            }

                            @Override
                            protected final void onPreExecute() {
                                super.onPreExecute();
                                
                                progressDialog = new ProgressDialog(FixedPhraseActivity.this);
                                progressDialog.setTitle(getResources().getString(R.string.FixedPhraseRegistrationLoadingTitle));
                                progressDialog.setMessage(getResources().getString(R.string.FixedPhraseRegistrationLoadingMessage));
                                // Progress is shown as a horizontal bar from 0 to 100. Outside
                                // touches are ignored, but the back key still cancels the dialog,
                                // and that path goes through the cancel listener below.
                                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                progressDialog.setCanceledOnTouchOutside(false);
                                // The button is added with no listener so that it exists once the
                                // dialog is shown. Its real handler is attached after show(),
                                // because the dialog creates its buttons only when shown.
                                progressDialog.setButton(
                                        DialogInterface.BUTTON_NEGATIVE,
                                        getResources().getString(R.string.ButtonTitleCancel), (DialogInterface.OnClickListener)null);
                                
                                // Handles back-key cancellation. The dialog closes, but the task
                                // is only asked to stop; its onCancelled still runs and does the
                                // cleanup.
                                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialogInterface) {
                                        registrationTask.requestCancel();
                                        progressDialog.setMessage(getResources().getString(R.string.FixedPhraseRegistrationLoadingCancelingMessage));
                                    }
                                });
                                progressDialog.setMax(100);
                                progressDialog.setProgress(0);
                                progressDialog.show();
                                // This local copy keeps pointing at this dialog even after the
                                // finally blocks set the field to null.
                                final ProgressDialog buttonDialog = progressDialog;
                                // キャンセルボタンでダイアログを閉じずに中断を要求する
                                progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public final void onClick(View v) {
                                        registrationTask.requestCancel();
                                        buttonDialog.setMessage(getResources().getString(R.string.FixedPhraseRegistrationLoadingCancelingMessage));
                                    }
                                });
                            }
                        };
                        // The phrase name is the task's only parameter. The thread pool executor
                        // lets the task run beside other AsyncTasks instead of waiting in the
                        // serial queue.
                        registrationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, phraseName);
                }
            }).show();
            
            // The shared import state is reset right after the confirmation dialog is shown; the
            // callbacks use the final copies taken earlier.
            FixedPhraseImportState.clear();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
        // Back returns the "no selection" result with the scroll state. Returning false means the
        // default back handling is not invoked here.
        case KeyEvent.KEYCODE_BACK:
            finishWithoutSelection();
            return false;
        default:
            return super.onKeyDown(keyCode, event);
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar Up button ends the screen the same way as Back, with the valid flag
            // set to false.
            case android.R.id.home:
                finishWithoutSelection();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
