/*
 * Shows a form where the user enters an experiment ID and optional free text, with all labels
 * taken from Japanese or English resources according to the app language setting. onCreate picks
 * the locale and resources, pre-fills both fields from intent extras, and wires the buttons. The
 * send button converts full-width digits in the ID to ASCII and runs an
 * ExperimentRegistrationTask: onPreExecute shows a progress dialog, and onPostExecute dismisses it
 * and either saves both values to settings or shows an error dialog. Dialog results come back
 * through onDialogResult, which either closes the screen or returns focus to the ID field.
 */
package jp.go.cydetia.voicetra.experiment;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import jp.go.cydetia.voicetra.BaseActivity;
import jp.go.cydetia.voicetra.R;
import jp.go.cydetia.voicetra.chat.ConfirmDialogFragment;
import jp.go.cydetia.voicetra.language.Language;
import jp.go.cydetia.voicetra.language.LanguageManager;
import jp.go.cydetia.voicetra.settings.SettingsEditor;
import jp.go.cydetia.voicetra.settings.SettingsManager;

public class ExperimentActivity extends BaseActivity implements ConfirmDialogFragment.DialogListener {
    /**
     * Assigned in onCreate before any label is set, so getLocalizedString only works after that
     * assignment.
     */
    private Resources resources;
    private LanguageManager languageManager;
    /**
     * ロケール
     */
    Locale locale;

    // 交流検体ID登録用
    private EditText experimentIdInput;

    // その他自由記述欄
    private EditText additionalInfoInput;

    // 送信ボタン
    private Button sendButton;

    // キャンセルボタン
    private Button cancelButton;

    private void setLocalizedText(final TextView view, final int id) {
        view.setText(getLocalizedString(id));
    }

    /**
     * 言語に応じたリソース文字列を取得する.
     *
     * @param id リソースID
     * @return 言語に応じた文字列
     */
    final String getLocalizedString(int id) {
        // Reads from the resources built for the chosen locale rather than the activity's own, so
        // the text follows the app language setting and not the device locale.
        return resources.getString(id);
    }
    /*
     * (非 Javadoc)
     *
     * @see jp.go.cydetia.voicetra.chat.ConfirmDialogFragment.DialogListener#onDialogResult(int)
     */
    @Override
    public final void onDialogResult(int result) {
        // 0: 画面を閉じる, 1: 検体ID入力欄へ戻る
        switch (result) {
            // Result 0 closes the activity, and result 1 puts focus back on the ID field for a
            // retry; any other value is ignored.
            case 0:
                finish();
                return;

            case 1:
                this.experimentIdInput.requestFocus();
                return;

            default:
                return;
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // リソース指定
        setContentView(R.layout.experiment_entry);
        // アクションバーを非表示
        getActionBar().hide();
        // リソースの初期化
        this.languageManager = LanguageManager.get(getApplicationContext());
        // Any language code other than Japanese falls back to English, so a Chinese setting, for
        // example, still gets English labels.
        this.locale = Language.JAPANESE.code.equals(languageManager.settings.languageCode) ? Language.JAPANESE.toLocale() : Language.ENGLISH.toLocale();
        this.resources = languageManager.getResources(locale);
        this.experimentIdInput = (EditText) getViewById(R.id.exp_input_id);
        this.additionalInfoInput = (EditText) getViewById(R.id.exp_input_etc);
        this.sendButton = (Button) getViewById(R.id.button_send);
        this.cancelButton = (Button) getViewById(R.id.button_edit_cancel);
        // タイトルなど設定
        setLocalizedText(getTextViewById(R.id.exp_title), R.string.ExperimentTitle);
        setLocalizedText(getTextViewById(R.id.exp_notice), R.string.ExperimentNotice);
        setLocalizedText(getTextViewById(R.id.exp_title_id), R.string.ExperimentTitleId);
        setLocalizedText(getTextViewById(R.id.exp_title_etc), R.string.ExperimentTitleEtc);
        // Both extras are read with a null default, so a missing key passes null to setText
        // instead of throwing.
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
        	// インテントから取得
            String intentExperimentId = extra.getString("EXTRA_EXPERIMENT_ID", null);
            this.experimentIdInput.setText(intentExperimentId);
            String intentAdditionalInfo = extra.getString("EXTRA_ADDITIONAL_INFO", null);
            this.additionalInfoInput.setText(intentAdditionalInfo);
        }
        // ボタン設定
        this.sendButton.setText(getLocalizedString(R.string.ButtonTitleSend));
        this.cancelButton.setText(getLocalizedString(R.string.ButtonTitleCancel));
        // 自由入力エリアの設定
        this.additionalInfoInput.setFilters(new InputFilter[] { new CodePointLimitFilter() });
        // 送信ボタン処理設定
        this.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When barrageBlock returns true, the tap is dropped before any validation or
                // network work starts.
                if (barrageBlock())
                    return;
                // 入力チェック
                Editable editable = experimentIdInput.getText();
                // Only a null Editable leads to the missing-input dialog; an empty string goes on
                // to registration unchanged.
                if (editable == null) {
                	// 未入力エラーのダイアログを表示
                    String tag = ConfirmDialogFragment.class.getSimpleName();
                    // Skips showing another dialog while one with the same tag is already
                    // attached, so repeated failures do not stack dialogs.
                    if (getSupportFragmentManager().findFragmentByTag(tag) != null)
                        return;
                    ConfirmDialogFragment.Builder builder = new ConfirmDialogFragment.Builder();
                    builder.cancelable = false;
                    builder.type = 1;
                    builder.locale = locale;
                    builder.titleId = R.string.ExperimentDialogTitleIdInvalid;
                    builder.messageId = R.string.ExperimentDialogMessageIdInvalid;
                    builder.buttonId = R.string.ButtonTitleBack;
                    ConfirmDialogFragment dialogFragment = builder.build();
                    dialogFragment.show(getSupportFragmentManager(), tag);
                    return;
                }
                // 入力文字列の全角数字を半角に変換
                String editableAsString = editable.toString();
                // Each full-width digit is a single literal character, so it needs no regex
                // escaping in replaceAll; for example "１２3" becomes "123". Other characters are
                // left as they are.
                editableAsString = editableAsString.replaceAll("０", "0");
                editableAsString = editableAsString.replaceAll("１", "1");
                editableAsString = editableAsString.replaceAll("２", "2");
                editableAsString = editableAsString.replaceAll("３", "3");
                editableAsString = editableAsString.replaceAll("４", "4");
                editableAsString = editableAsString.replaceAll("５", "5");
                editableAsString = editableAsString.replaceAll("６", "6");
                editableAsString = editableAsString.replaceAll("７", "7");
                editableAsString = editableAsString.replaceAll("８", "8");
                editableAsString = editableAsString.replaceAll("９", "9");
                // Declared final so the anonymous task below can capture it and save the converted
                // ID, not the raw text, on success.
                final String experimentId = editableAsString;
                final String additionalInfo = ExperimentActivity.this.additionalInfoInput.getText().toString();

                // 検体ID登録処理を起動
                new ExperimentRegistrationTask(experimentId, additionalInfo) {
                    // プログレスダイアログ
                    private ProgressDialog progressDialog;
				    /*
				     * (非 Javadoc)
				     * 
				     * @see jp.go.cydetia.voicetra.experiment.ExperimentRegistrationTask#performInBackground()
				     */
                    @Override
                    protected final void performInBackground() {
                        // This override only waits 300 ms, and an interrupt simply ends the wait
                        // early.
                        try {
                            TimeUnit.MILLISECONDS.sleep(300);
                        } catch (InterruptedException e) {
                            // ignore;
                        }
                    }

				    /*
				     * (非 Javadoc)
				     * 
				     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
				     */
                    @Override
                    protected final void onPostExecute(ExperimentRegistrar.ExperimentResult result) {
                        // A null result would throw in the switch below, before any dialog is
                        // shown.
                        // プログレスダイアログの消去
                        this.progressDialog.dismiss();

                        // Only the three listed results are handled; any other value dismisses the
                        // progress dialog and shows nothing.
                        switch (result) {
                            case Success:
                                // 正常に登録された時は入力値を設定に保存する
                                final SettingsEditor editor = SettingsManager.edit(getApplicationContext());
                                // Both values are written between begin and commit, so they are
                                // stored together only after a successful registration.
                                editor.begin();
                                editor.setExperimentId(experimentId);
                                editor.setAdditionalInfo(additionalInfo);
                                editor.commit();
                                // 正常に登録された時のダイアログを表示
                                String tag = ConfirmDialogFragment.class.getSimpleName();
                                // Settings are saved before this check, so even when an existing
                                // dialog suppresses the success message, the values are already
                                // stored.
                                if (getSupportFragmentManager().findFragmentByTag(tag) != null)
                                    return;
                                ConfirmDialogFragment.Builder builder = new ConfirmDialogFragment.Builder();
                                // This is the only dialog that can be cancelled, and it uses type
                                // 0, while both error dialogs use type 1 and cannot be cancelled.
                                builder.cancelable = true;
                                builder.type = 0;
                                builder.locale = locale;
                                builder.titleId = R.string.ExperimentDialogTitleSendingCompleted;
                                builder.messageId = R.string.ResultReportViewSendFeedbackAlertMessage;
                                builder.buttonId = R.string.ButtonTitleBack;
                                ConfirmDialogFragment dialogFragment = builder.build();
                                dialogFragment.show(getSupportFragmentManager(), tag);
                                break;

                            case InvalidExperimentId:
                                // 不当な検体IDだった時のダイアログを表示
                                tag = ConfirmDialogFragment.class.getSimpleName();
                                // Uses the same tag check as the success branch, written as an if
                                // block so that control still reaches the break.
                                if (getSupportFragmentManager().findFragmentByTag(tag) == null) {
                                    builder = new ConfirmDialogFragment.Builder();
                                    builder.cancelable = false;
                                    builder.type = 1;
                                    builder.locale = locale;
                                    builder.titleId = R.string.ExperimentDialogTitleIdInvalid;
                                    builder.messageId = R.string.ExperimentDialogMessageIdInvalid;
                                    builder.buttonId = R.string.ButtonTitleBack;
                                    dialogFragment = builder.build();
                                    dialogFragment.show(getSupportFragmentManager(), tag);
                                }
                                break;

                            case RegistrationFailure:
                                // 送信に失敗した時のダイアログを表示
                                tag = ConfirmDialogFragment.class.getSimpleName();
                                if (getSupportFragmentManager().findFragmentByTag(tag) == null) {
                                    builder = new ConfirmDialogFragment.Builder();
                                    builder.cancelable = false;
                                    builder.type = 1;
                                    builder.locale = locale;
                                    // Only this case uses the transmission-error title and
                                    // message; the invalid-ID case reuses the same strings as the
                                    // null-input check in the click handler.
                                    builder.titleId = R.string.ExperimentDialogTitleTransrationError;
                                    builder.messageId = R.string.ExperimentDialogMessageTransrationError;
                                    builder.buttonId = R.string.ButtonTitleBack;
                                    dialogFragment = builder.build();
                                    dialogFragment.show(getSupportFragmentManager(), tag);
                                }
                                break;
                        }
                    }

				    /*
				     * (非 Javadoc)
				     * 
				     * @see android.os.AsyncTask#onPreExecute()
				     */
                    @Override
                    protected final void onPreExecute() {
                        // 送信中ダイアログの生成と表示
                    	String message = getLocalizedString(R.string.ExperimentDialogMessageSending);
                        // Created here and dismissed in onPostExecute, which runs after this
                        // method, so the field is set by the time it is dismissed.
                        this.progressDialog = new ProgressDialog(ExperimentActivity.this);
                        this.progressDialog.setMessage(message);
                        this.progressDialog.show();
                    }    
                }.execute(getApplicationContext());
            }
        });
        // キャンセルボタン処理設定
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (barrageBlock())
                    return;
                // Goes through the same barrageBlock guard as the send button before closing.
                finish();
            }
        });
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home item closes the screen directly; every other item is passed to the
            // superclass.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Limits text length by Unicode code points instead of UTF-16 chars, so a surrogate pair such
     * as an emoji counts as one toward the limit.
     */
    private static final class CodePointLimitFilter implements InputFilter {
        private final int maxLength = 256;

        public CodePointLimitFilter() {
        }

        /*
         * (非 Javadoc)
         *
         * @see android.text.InputFilter#filter(java.lang.CharSequence, int, int, android.text.Spanned, int, int)
         */
        @Override
        public final CharSequence filter(CharSequence source, int sourceStart, int sourceEnd, Spanned destination, int destinationStart, int destinationEnd) {
            // The count is taken over the whole destination, including any range that the edit is
            // about to replace.
            String destinationAsString = destination.toString();
            int currentLength = destinationAsString.codePointCount(0, destination.length());
            // Subtracts the chars being replaced; for example, 250 code points with 2 chars
            // selected gives 248.
            int newLength = currentLength - (destinationEnd - destinationStart);
            int remainingLength = this.maxLength - newLength;
            // Returning an empty string rejects the inserted text entirely when the field is
            // already at or over the limit.
            if (remainingLength <= 0) {
                return "";
            } else if (remainingLength >= sourceEnd - sourceStart) {
                // Returning null tells the framework to accept the source unchanged. This compares
                // remaining code points with the source length in chars.
                return null;
            } else {
                // Keeps only as many chars as remain; for example, 250 existing code points and a
                // 10-char paste leave 6, so the first 6 chars are kept.
                sourceEnd = sourceStart + remainingLength;
                // When the cut would fall between the two halves of a surrogate pair, one more
                // char is kept so the pair stays whole; with 1 remaining and an emoji first, 2
                // chars are kept. The index stays in range because the cut point is below the
                // original end.
                if (Character.isHighSurrogate(source.charAt(sourceEnd - 1))) {
                    ++sourceEnd;
                }
                return source.subSequence(sourceStart, sourceEnd);
            }
        }
    }
}
