/*
 * Lets the user pick a companion language and a language-identification mode, then writes the
 * choice back to the shared ChatSession. onCreate sets up the session and config singletons,
 * builds the action bar and mode spinner, and fills the list from the Language enum. The stored
 * mode is applied only after that, because applying it writes into the list adapter. The spinner,
 * list and buttons react through listener classes that are handed this activity. saveAndExit then
 * either applies or resets the companion state, saves the session and finishes with RESULT_OK.
 */
package jp.go.cydetia.voicetra.language.companion;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import jp.go.cydetia.speech.common.TaskType;
import app.core.base.data.language.LanguageUtil;
import jp.go.cydetia.speech.common.SupportStatus;
import jp.go.cydetia.voicetra.BaseActivity;
import jp.go.cydetia.voicetra.settings.SettingsManager;
import app.core.base.ui.chat.config.ConfigLoader;
import jp.go.cydetia.voicetra.model.LanguageItem;
import app.core.base.ui.session.ChatSession;
import app.core.base.ui.session.LanguageMode;
import app.core.base.ui.session.LanguageSettings;
import jp.go.cydetia.voicetra.language.Language;
import jp.go.cydetia.voicetra.language.LanguageAdapter;
import common.base.core.app.language.companion.LanguageSpinnerAdapter;
import common.base.core.app.language.companion.LidModeSelectedListener;
import common.base.core.app.language.companion.ScrollToPositionTask;
import common.base.core.app.language.companion.SubmitClickListener;
import common.base.core.app.language.companion.BackClickListener;
import common.base.core.app.language.companion.TitleClickListener;
import common.base.core.app.language.companion.HelpClickListener;
import common.base.core.app.language.companion.ItemClickListener;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import jp.go.cydetia.voicetra.R;

public class CompanionLanguageActivity extends BaseActivity {

    /**
     * Companion settings object taken from the session in onCreate; applyLanguageMode and
     * saveAndExit change it in place rather than replacing it.
     */
    public LanguageSettings companionState;
    /**
     * Starts as the session's selection code, and saveAndExit compares it with that code to decide
     * whether a language change must be applied.
     */
    public String currentLanguage;

    public static final int DEFAULT_SPINNER_POSITION = 0;
    public LanguageAdapter languageAdapter;
    public ImageButton helpButton;
    public ViewGroup languageFooter;
    public ListView languageList;
    public Spinner lidModeSpinner;
    public Button submitButton;
    public Locale locale;
    public LanguageSpinnerAdapter spinnerAdapter;
    public ConfigLoader languageRepository;
    public ChatSession settings;

    /**
     * Maps the mode's ordinal onto the adapter flag: ordinals 0 and 2 clear it, 1 sets it, and any
     * other ordinal leaves it unchanged. It then stores the mode and refreshes the title, so
     * languageAdapter must already exist.
     */
    public final void applyLanguageMode(LanguageMode mode) {
        switch (mode.ordinal()) {
            case 0:
            case 2:
                languageAdapter.lidEnabled = false;
                break;
            case 1:
                languageAdapter.lidEnabled = true;
                break;
        }
        companionState.setMode(mode);
        updateActionBarTitle(mode);
    }

    /**
     * Gates the entries in two steps. If language identification is unsupported for the user's own
     * language, both TowLanguage and MultiLanguage are disabled and position 0 is forced, whatever
     * mode was passed. If it is supported there but not for currentLanguage, only TowLanguage is
     * disabled and the spinner shows mode.position.
     */
    public final void setupLanguageSpinner(Spinner spinner, LanguageMode mode) {
        LanguageMode twoLangItem = LanguageMode.TowLanguage;
        spinnerAdapter = new LanguageSpinnerAdapter(this,
            android.R.layout.simple_spinner_item, locale);
        spinnerAdapter.setDropDownViewResource(
            android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);

        if (!isLidSupported()) {
            spinnerAdapter.setItemEnabled(twoLangItem, false);
            spinnerAdapter.setItemEnabled(LanguageMode.MultiLanguage, false);
            spinnerAdapter.notifyDataSetChanged();
            spinner.setSelection(DEFAULT_SPINNER_POSITION);
        } else {
            SupportStatus support = settings.isSupported(TaskType.LanguageIdentification, currentLanguage);
            boolean supported = (support == SupportStatus.Support);
            if (!supported) {
                spinnerAdapter.setItemEnabled(twoLangItem, false);
                spinnerAdapter.notifyDataSetChanged();
            }
            spinner.setSelection(mode.position);
        }
    }

    /**
     * Tests the user's own language code, not the companion language; setupLanguageSpinner checks
     * the companion language separately.
     */
    public final boolean isLidSupported() {
        return settings.isSupported(TaskType.LanguageIdentification, settings.userSettings.languageCode) == SupportStatus.Support;
    }

    /**
     * Must run before initViews, so that updateActionBarTitle finds the custom view's tv_message
     * instead of falling back to setTitle.
     */
    public final void setupActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(R.layout.language_selection_actionbar);

        ImageView backButton = (ImageView) actionBar.getCustomView().findViewById(R.id.iv_ic_back);
        TextView titleView = (TextView) actionBar.getCustomView().findViewById(R.id.tv_message);
        String title = settings.getContext().getString(R.string.SelectLanguageViewTitleCompanionLanguage);
        titleView.setTextLocale(locale);
        titleView.setText(title);

        backButton.setOnClickListener(new BackClickListener(this));
        titleView.setOnClickListener(new TitleClickListener(this));
        actionBar.setDisplayShowCustomEnabled(true);

        int color = getColor(R.color.companion_off);
        getActionBar().setBackgroundDrawable(new ColorDrawable(color));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.companion_language);

        // initialize has to run before instance is read, otherwise settings would not refer to a
        // set-up session.
        ChatSession.initialize(this.getApplicationContext());
        this.settings = ChatSession.instance;
        settings.getContext();
        String languageCode = settings.userSettings.languageCode;
        this.locale = Language.fromCode(languageCode).toLocale();

        // Same order for ConfigLoader: load first, then read instance.
        ConfigLoader.load();
        this.languageRepository = ConfigLoader.instance;
        currentLanguage = settings.selection.code;
        companionState = settings.languageSettings;

        setupActionBar();
        initViews();

        String currentUserLanguage = this.settings.userSettings.languageCode;
        Objects.requireNonNull(this.languageRepository);
        LanguageUtil languageUtil = LanguageUtil.instance;
        // Size example: if both "ar" and the user's language are among the first 31 codes, one
        // blank item is added and one code is skipped, giving 31 items.
        ArrayList<LanguageItem> languages = new ArrayList<>();
        Language[] allLanguages = Language.values();
        // Reads exactly the first 31 entries of Language.values(). The enum must keep at
        // least 31 constants in this order.
        for (int i = 0; i < 31; i++) {
            String code = allLanguages[i].code;
            // an empty entry is placed before "ar"
            if ("ar".equals(code)) {
                languages.add(new LanguageItem());
            }
            // the user's own language is not offered as companion language
            if (!code.equals(currentUserLanguage)) {
                // Each item carries three names for code, looked up with code itself, the user's
                // language and "en" as the first argument.
                LanguageItem item = new LanguageItem(code,
                    languageUtil.getLanguageName(code, code),
                    languageUtil.getLanguageName(currentUserLanguage, code),
                    languageUtil.getLanguageName("en", code));
                if (languageUtil.isMarked(code)) {
                    item.marked = true;
                }
                languages.add(item);
            }
        }

        // clear before addAll, so the list shows only the items built above.
        languageAdapter = new LanguageAdapter(getApplicationContext(),
            settings.userSettings.languageCode, this.currentLanguage);
        languageAdapter.clear();
        languageAdapter.addAll(languages);

        languageList = findViewById(R.id.language_list);
        languageList.setAdapter(languageAdapter);
        languageList.setDivider(null);

        // On a fresh start with no EXTRA_POSITION, a scroll to position 0 is posted so it runs
        // after layout. A given position is restored with its EXTRA_Y_POINT offset (default 0).
        // When the activity is recreated without the extra, the list is left as restored.
        int extra = getIntent().getIntExtra("EXTRA_POSITION", -1);
        if (savedInstanceState == null && extra == -1) {
            languageList.post(new ScrollToPositionTask(this, DEFAULT_SPINNER_POSITION));
        } else if (extra != -1) {
            languageList.setSelectionFromTop(extra,
                getIntent().getIntExtra("EXTRA_Y_POINT", 0));
        }

        languageList.setOnItemClickListener(new ItemClickListener(this));

        // Must come after the adapter is created, because applyLanguageMode writes
        // languageAdapter.lidEnabled.
        applyLanguageMode(companionState.mode);
        setupFooter();
    }

    @SuppressLint({"ClickableViewAccessibility"})
    public final void initViews() {
        // The header stays hidden unless the caller passes true.
        if (getIntent().getBooleanExtra("EXTRA_HEADER_VISIBILITY", false)) {
            findViewById(R.id.language_header).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.language_header).setVisibility(View.GONE);
        }

        boolean isEnabled = companionState.enabled;
        LanguageMode mode = companionState.mode;

        updateActionBarTitle(mode);
        lidModeSpinner = findViewById(R.id.spinner_lidmode);
        // The spinner gets its initial selection before the selection listener is attached.
        setupLanguageSpinner(lidModeSpinner, mode);

        helpButton = findViewById(R.id.show_help);
        helpButton.setOnClickListener(new HelpClickListener(this));
        lidModeSpinner.setOnItemSelectedListener(new LidModeSelectedListener(this));
    }

    public final void setupFooter() {
        languageFooter = findViewById(R.id.language_footer);
        submitButton = findViewById(R.id.language_submit);
        submitButton.setOnClickListener(new SubmitClickListener(this));
        submitButton.setBackgroundResource(R.drawable.btn_ok_companion);
        TextView footerDescription = languageFooter.findViewById(R.id.language_selection_description1);
        footerDescription.setText(getText(R.string.LanguageSelectionFooterDescription1));
    }

    /**
     * Only MultiLanguage gets the OnLid title; every other mode uses the plain companion title.
     */
    public final void updateActionBarTitle(LanguageMode mode) {
        int titleId = mode == LanguageMode.MultiLanguage
            ? R.string.SelectLanguageViewTitleCompanionLanguageOnLid
            : R.string.SelectLanguageViewTitleCompanionLanguage;

        ActionBar actionBar = getActionBar();
        View customView = actionBar.getCustomView();
        // Without a custom view, the title falls back to the standard action-bar title.
        if (customView == null) {
            actionBar.setTitle(titleId);
        } else {
            TextView titleView = customView.findViewById(R.id.tv_message);
            String title = settings.getContext().getString(titleId);
            titleView.setTextLocale(locale);
            titleView.setText(title);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public final void saveAndExit() {
        // Position 0 is the default entry, which is forced when identification is unsupported. Any
        // other position keeps companion mode and applies a new language only if it differs from
        // the session's selection, committing it through SettingsManager.
        if (lidModeSpinner.getSelectedItemPosition() > 0) {
            if (!currentLanguage.equals(settings.selection.code)) {
                settings.changeLanguage(currentLanguage);
                languageAdapter.currentCode = currentLanguage;
                SettingsManager manager = SettingsManager.getInstance(getApplicationContext());
                manager.commit();
            }
        } else {
            // Position 0 discards the companion state instead of applying a language.
            companionState.reset();
        }
        // Always reached on both branches.
        settings.save();
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button saves and closes, and the event is still passed to super.
        if (item.getItemId() == android.R.id.home) {
            saveAndExit();
        }
        return super.onOptionsItemSelected(item);
    }
}
