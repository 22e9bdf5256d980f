/*
 * Drives a chat screen with one speaker at a time, switching between the source speaker
 * (SINGLE_ME) and the target speaker (SINGLE_YOU), and the standard view shows only the latest
 * message. When a message arrives, its language picks the view mode. applyViewMode then resets the
 * session, starts or pauses the proximity voice trigger, updates the footer, and can replay audio
 * through the hosting SingleChatActivity. A navigation balloon shows either a hint or an error.
 * pendingMessageId holds a shown error so that non-animated state updates leave it alone, and the
 * main-looper handler fades errors out after 3 seconds. Wherever chatCallback is used, it is cast
 * to SingleChatCallback.
 */
package jp.go.cydetia.voicetra.chat.net;

import android.animation.Animator;
import android.app.ActionBar;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import app.core.base.data.language.LanguageUtil;
import app.core.base.ui.LanguageFormatter;
import app.core.base.ui.chat.ScrollToBottomRunnable;
import app.core.base.ui.chat.SoundEffects;
import app.core.base.ui.chat.config.ConfigLoader;
import app.core.base.ui.chat.fragment.BaseChatFragment;
import app.core.base.ui.chat.fragment.ChatCallback;
import app.core.base.ui.chat.fragment.FooterButtonListener;
import app.core.base.ui.chat.fragment.MicTriggerType;
import app.core.base.ui.chat.fragment.StandardViewCallback;
import jp.go.cydetia.voicetra.chat.ChatView.ViewMode;
import app.core.base.ui.chat.speech.ProximityVoiceTrigger;
import app.core.base.ui.chat.speech.state.SpeechStateListener;
import jp.go.cydetia.voicetra.widget.LanguageInfo;
import jp.go.cydetia.voicetra.model.ChatMessage;
import app.core.base.ui.session.ChatSession;
import app.core.base.ui.session.LanguageMode;
import app.core.base.ui.session.LanguageSettings;
import app.core.base.ui.session.LocaleResolver;
import jp.go.cydetia.voicetra.settings.SettingsEditor.DisplayMode;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import jp.go.cydetia.voicetra.R;
import jp.go.cydetia.voicetra.chat.ChatMessageStandardView;
import jp.go.cydetia.voicetra.chat.SingleChatActivity;
import jp.go.cydetia.voicetra.chat.SingleChatActivity.SingleChatCallback;
import jp.go.cydetia.voicetra.language.companion.ConversationView;

public class AutoNetChatFragment extends BaseChatFragment implements SpeechStateListener {

    public static final int DEFAULT_INDEX = 0;

    /**
     * Holds the balloon auto-hide runnable scheduled by showNavigation. That runnable is removed
     * on hide, on pause and before each new post.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public ChatMessageStandardView standardView;
    public LanguageInfo sourceLanguageInfo;
    public LanguageInfo targetLanguageInfo;
    public Locale sourceLocale;
    public Locale targetLocale;
    public BallonMessageView navigationBalloon;
    /**
     * Set only when showNavigation is asked to auto-hide. Each new auto-hide replaces the previous
     * runnable here.
     */
    public Runnable hideNavigationRunnable;

    public MicView2 micView;

    public ChatCallback chatCallback;

    public ProximityVoiceTrigger voiceInput;

    /**
     * Holds the message id of an error from showError while it shows; 0 means no error.
     * hideNavigation resets it to 0.
     */
    public int pendingMessageId = 0;
    /**
     * Mirrors setMicEnabled. It gates starting voice input, the input button, and the mic-visible
     * argument of navigation updates.
     */
    public boolean micEnabled = false;

    public ConversationView conversationView;
    public TextView footerText;
    public ViewMode viewMode;

    /**
     * Recomputes the input controls from micEnabled, the language mode and the view mode, for
     * example after the mode changes on a long press.
     */
    public final void refreshInputControls() {
        standardView.setInputButtonEnabled(micEnabled);
        // The text edit button is hidden only in multi-language mode while SINGLE_YOU is shown. In
        // every other combination it is visible.
        boolean textEditable = session.languageSettings.mode == LanguageMode.MultiLanguage
                && viewMode == ViewMode.SINGLE_YOU;
        standardView.setTextEditButtonVisible(!textEditable);
    }

    // Navigation表示制御
    public void updateNavigationState(boolean animated, boolean micVisible) {
        // Message, mic and auto-hide updates pass animated=false, so they leave a pending error on
        // screen. applyViewMode passes true and always gets through.
        if (!animated && pendingMessageId != 0) return;
        // Timeline and standard display modes end either in resetNavigation (show the hint) or
        // hideNavigationNow. Any other display mode leaves the balloon as it is.
        switch (settings.getDisplayMode()) {
            case DisplayModeTimeline:
                if (micVisible && history.size() == 0) {
                    resetNavigation();
                    return;
                }
                break;
            case DisplayModeStandard:
                if (micVisible) {
                    if (history.size() == 0) {
                        resetNavigation();
                        return;
                    }
                    // The hint is hidden when the last message came from the side now shown, or is
                    // a fixed phrase. For example, a target message while SINGLE_ME is shown
                    // reaches resetNavigation and shows the hint.
                    ChatMessage last = history.last();
                    ViewMode mode = viewMode;
                    boolean fromTarget = last.fromTarget;
                    boolean current = !fromTarget && (mode == ViewMode.SINGLE_ME);
                    boolean talk = fromTarget && (mode == ViewMode.SINGLE_YOU);
                    if (current || talk || history.last().messageType == ChatMessage.MessageType.FIXEDPHRASE) {
                        break;
                    }
                    resetNavigation();
                    return;
                }
                break;
            default:
                return;
        }
        // Reached by break. The balloon hides without animation, which also clears
        // pendingMessageId.
        hideNavigationNow();
    }

    /**
     * Both locales and both LanguageInfo objects follow the Zawgyi setting. This must run before
     * any view reads them.
     */
    public final void loadLanguages() {
        boolean zawgyiEnabled = settings.isZawgyiEnabled();
        sourceLocale = LanguageFormatter.adjustLocale(LocaleResolver.of(session.sourceLanguage.code).getLocale(), zawgyiEnabled);
        sourceLanguageInfo = new LanguageInfo(session.sourceLanguage.code, zawgyiEnabled);
        targetLocale = LanguageFormatter.adjustLocale(LocaleResolver.of(session.targetLanguage.code).getLocale(), zawgyiEnabled);
        targetLanguageInfo = new LanguageInfo(session.targetLanguage.code, zawgyiEnabled);
    }

    /**
     * Brings the session, voice input, footer and navigation into line with viewMode. When
     * playSound is set, it can replay the last message's audio.
     */
    public final void applyViewMode(boolean playSound) {
        ViewMode yourMode = ViewMode.SINGLE_YOU;
        String sourceLang = "";

        ChatSession chat = session;
        ViewMode talkMode = ViewMode.SINGLE_ME;
        ViewMode mode = viewMode;
        // The speaking language follows the mode. If viewMode is neither mode, sourceLang stays
        // empty and neither branch below runs.
        if (mode == talkMode) {
            sourceLang = chat.sourceLanguage.code;
        } else if (mode == yourMode) {
            sourceLang = chat.targetLanguage.code;
        }

        boolean inputAvailable = chat.supportsInput(sourceLang);
        if (viewMode == talkMode) {
            session.reset();
            ActionBar actionBar = getHostActivity().getActionBar();
            if (actionBar != null) {
                actionBar.setTitle("");
            }
            // Voice input runs only when the mic is enabled and the session supports input for the
            // speaking language. Otherwise it is paused.
            if (micEnabled && inputAvailable) {
                voiceInput.start();
            } else {
                voiceInput.pause();
            }
            updateFooter();

            ChatMessage last = history.last();
            // The audio replays only when the last message came from the other side (the target
            // for SINGLE_ME), auto-speak is on, and the standard view holds audio bytes.
            if (playSound && last != null && last.fromTarget && settings.isAutoSpeakEnabled()) {
                byte[] samples = standardView.getAudio();
                if (samples != null) {
                    // A chatCallback that is not a SingleChatCallback would fail this cast.
                    SingleChatCallback callback = (SingleChatCallback) chatCallback;
                    SingleChatActivity activity = callback.chatActivity;
                    activity.setPlaybackAudio(samples);
                    callback.chatActivity.playbackController.play();
                }
            }
        } else if (viewMode == yourMode) {
            session.reset();
            session.getContext();
            ActionBar actionBar = getHostActivity().getActionBar();
            if (actionBar != null) {
                actionBar.setTitle("");
            }
            if (micEnabled && inputAvailable) {
                voiceInput.start();
            } else {
                voiceInput.pause();
            }
            updateFooter();
            ChatMessage last = history.last();
            // Mirrors the SINGLE_ME branch: SINGLE_YOU replays a message that came from the source
            // side.
            if (playSound && last != null && !last.fromTarget && settings.isAutoSpeakEnabled()) {
                byte[] samples = standardView.getAudio();
                if (samples != null) {
                    SingleChatCallback callback = (SingleChatCallback) chatCallback;
                    SingleChatActivity activity = callback.chatActivity;
                    activity.setPlaybackAudio(samples);
                    callback.chatActivity.playbackController.play();
                }
            }
        }
        // An unavailable-mic error is consumed here without a navigation update, so the balloon
        // keeps showing it. Any other id, including other errors, goes through
        // updateNavigationState, which can replace it.
        if (pendingMessageId == R.string.CommonAlertMicrophoneUnavailableMessage) {
            pendingMessageId = 0;
        } else {
            updateNavigationState(true, micEnabled);
        }
        getHostActivity().invalidateOptionsMenu();
    }

    @Override
    public void hideNavigationNow() {
        hideNavigation(false, null);
    }

    //ConversationView footerTextの変更
    public final void updateFooter() {
        // The footer string comes from the source language's resources and is tagged with that
        // locale, so it reads in the source language whichever speaker is active.
        LocaleResolver resolver = LocaleResolver.of(session.sourceLanguage.code);
        ChatSession chat = session;
        Resources resources = chat.getLocalizedResources(resolver.getLocale(), chat.context.getResources());
        String message = resources.getString(R.string.ConversationViewFooterMessage1);
        footerText.setTextLocale(resolver.getLocale());
        footerText.setText(message);
    }

    public final void showNavigationMessage(int messageId) {
        // Shows the message in the source language. Under it, a hint shows the same id resolved
        // through the session context, tagged with the target locale. The hint is hidden when both
        // strings are equal.
        BallonMessageView v = this.navigationBalloon;
        ChatSession chat = this.session;
        // Throws at once if the balloon has not been bound by initNavigationBalloon.
        Objects.requireNonNull(v);
        Locale locale = LocaleResolver.of(chat.sourceLanguage.code).getLocale();
        Resources resources = chat.getLocalizedResources(locale, chat.context.getResources());
        String msg1 = resources.getString(messageId);
        v.messageText.setTextLocale(locale);
        v.messageText.setText(msg1);
        chat.reset();
        String msg2 = chat.getContext().getString(messageId);
        if (msg1.equals(msg2)) {
            v.hintText.setVisibility(View.GONE);
        } else {
            v.hintText.setVisibility(View.VISIBLE);
        }
        Locale locale2 = LocaleResolver.of(chat.targetLanguage.code).getLocale();
        v.hintText.setTextLocale(locale2);
        v.hintText.setText(msg2);
        chat.reset();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loadLanguages();

        // rootView is assigned before the findView-based setup below runs.
        View view = rootView = inflater.inflate(R.layout.auto_net_chat_fragment, container, false);

        // The order matters. initStandardView pushes viewMode and micEnabled into the standard
        // view, then the balloon is bound, and bindViews fills the mic and language texts.
        initStandardView();
        initNavigationBalloon();
        bindViews();

        ChatCallback callback = chatCallback;
        if (callback != null) {
            // A chatCallback that is not a SingleChatCallback would fail this cast.
            SingleChatCallback auto = (SingleChatCallback) callback;
            // The runnable is posted, so it runs on the main looper after this method has
            // returned the view.
            auto.chatActivity.mainHandler.post(new ScrollToBottomRunnable(auto));
        }
        return view;
    }

    public final void resetNavigation() {
        session.reset();
        // Picks the default hint when the source language supports input, otherwise the
        // unavailable-input hint. Passing FALSE means it stays until something hides it.
        int resId = session.supportsInput(session.sourceLanguage.code)
                ? R.string.ConversationViewNavigatorDefaultWords : R.string.ConversationViewNavigatorUnavailableSpeechInputWords;
        showNavigationMessage(resId);
        showNavigation(Boolean.FALSE);
    }

    public final void requestMic(MicTriggerType type) {
        // Without a callback, a mic request is ignored.
        if (chatCallback == null) return;
        // Any result but PERMISSION_DENIED starts recording directly. Denied asks for RECORD_AUDIO
        // under request code 2, which onRequestPermissionsResult checks.
        if (androidx.core.content.ContextCompat.checkSelfPermission(getHostContext(), android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_DENIED) {
            ((SingleChatCallback) chatCallback).startRecording(viewMode, type, settings.isAutoPlayEnabled());
        } else {
            requestPermission(new String[]{android.Manifest.permission.RECORD_AUDIO}, 2);
        }
    }

    @Override
    public void onMessagesAdded(Collection<? extends ChatMessage> messages) {
        ChatMessage chatMessage = null;
        // Only the last message drives the view. For 3 messages lastIndex is 2. An
        // empty collection leaves null and -1, which clears the standard view the same way clear()
        // does.
        int lastIndex = messages.size() - 1;
        if (lastIndex >= 0) {
            chatMessage = (ChatMessage) messages.toArray()[lastIndex];
        }
        if (chatMessage != null) {
            // A message in the source language switches to SINGLE_ME, and any other language to
            // SINGLE_YOU, with no audio. For example, with source "ja", an "en" message gives
            // SINGLE_YOU.
            ViewMode mode = chatMessage.languageCode.equals(session.sourceLanguage.code) ?
                    ViewMode.SINGLE_ME : ViewMode.SINGLE_YOU;
            this.setViewMode2(mode, false);
        }

        standardView.showMessage(chatMessage, lastIndex);
        refreshInputControls();
        // Non-animated, so an error that is showing stays.
        updateNavigationState(false, micEnabled);
    }

    @Override
    public void onPause() {
        ChatCallback callback = chatCallback;
        if (callback != null) {
            ((SingleChatCallback) callback).cancelSpeech();
        }
        // The trigger is stopped here, and onResume creates a new one.
        voiceInput.stop();

        // アニメーションストップ
        Animator animator = micView.micButton.animator;
        if (animator != null) {
            animator.cancel();
        }

        // Drops a scheduled auto-hide so it cannot fire while the fragment is paused.
        handler.removeCallbacks(hideNavigationRunnable);
        super.onPause();
    }

    @Override
    public void refreshMicViews() {
        // Reloads the locales so a changed language pair or Zawgyi setting reaches the labels
        // below.
        loadLanguages();
        ChatSession chat = session;
        String sourceName = chat.sourceLanguage.nativeName;
        String targetLabel = chat.targetLanguage.label;
        MicView2 mic = this.micView;
        mic.sourceLanguageText.setLangageInfo(sourceLanguageInfo);
        mic.sourceLanguageText.setTextLocale(sourceLocale);
        mic.sourceLanguageText.setTextConvertedCharacterCode(sourceName);
        // The target-name label uses the source language info and locale, and wraps the target
        // label in brackets. For example, label "EN" becomes "[ EN ]".
        mic.targetNameText.setLangageInfo(sourceLanguageInfo);
        mic.targetNameText.setTextLocale(sourceLocale);
        StringBuilder builder = new StringBuilder().append("[ ").append(targetLabel).append(" ]");
        mic.targetNameText.setTextConvertedCharacterCode(builder.toString());
        String targetName = session.targetLanguage.nativeName;
        MicView2 targetMic = this.micView;
        targetMic.targetLanguageText.setLangageInfo(targetLanguageInfo);
        targetMic.targetLanguageText.setTextLocale(targetLocale);
        targetMic.targetLanguageText.setTextConvertedCharacterCode(targetName);
        if (session.languageSettings.mode == LanguageMode.TowLanguage) {
            micView.showTwoLanguageView();
        } else {
            micView.showMultiLanguageView();
        }

        conversationView = (ConversationView) findView(R.id.conversation_view);
        conversationView.setVisibility(View.GONE);
        // LanguageUtil.instance is read after ConfigLoader.load(), the same order
        // onLanguageLongPressed uses.
        ConfigLoader.load();
        LanguageUtil languageUtil = LanguageUtil.instance;
        String displayLanguage = session.sourceLanguage.code;
        // "my" lists the candidate names in English
        if ("my".equals(displayLanguage)) {
            displayLanguage = "en";
        }
        ConversationView view = conversationView;
        LanguageSettings languageSettings = session.languageSettings;
        Objects.requireNonNull(view);
        List<String> languages = languageSettings.languages;
        StringBuilder candidates = new StringBuilder();
        // Lists every configured language except the display language, each with a leading
        // newline, and replaceFirst drops the first newline. For example, source "my" with
        // languages [my, en, ja] shows the names of "my" and "ja" in English. An empty list gives
        // empty text.
        for (String code : languages) {
            if (!code.equals(displayLanguage)) {
                String name = languageUtil.getLanguageName(displayLanguage, code);
                candidates.append("\n");
                candidates.append(name);
            }
        }
        LocaleResolver resolver = LocaleResolver.of(displayLanguage);
        view.titleText.setTextLocale(resolver.getLocale());
        view.titleText.setText(R.string.ConversationViewCompanionLanguageCandidates);
        view.candidatesText.setTextLocale(resolver.getLocale());
        view.candidatesText.setText(candidates.toString().replaceFirst("\n", ""));
        updateFooter();
    }

    @Override
    public void onProximityChanged() {
        requestMic(MicTriggerType.PROXIMITY_SENSOR);
    }

    @Override
    public void onResume() {
        super.onResume();
        setOptionsMenuEnabled(true);
        // Creates a new trigger on each resume, because onPause stops the old one. When the mic is
        // disabled, the trigger is started and then paused at once.
        voiceInput = createVoiceInput();
        voiceInput.setStateListener(this);
        voiceInput.start();
        if (!micEnabled) {
            voiceInput.pause();
        }
        // Applies the current or restored view mode without sound. This may start or pause input
        // again.
        applyViewMode(false);
        DisplayMode mode = settings.getDisplayMode();
        boolean isTimelineDisplay = DisplayMode.DisplayModeTimeline.equals(mode);
        // Timeline mode passes View.INVISIBLE, which keeps the layout space. Other modes pass
        // View.VISIBLE.
        standardView.setVisibility(isTimelineDisplay ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * The balloon's click listener, the pending auto-hide and the pending error are all cleared at
     * once, even when animated. The balloon is hidden at once, or when animated at the end of the
     * 250 ms fade, where completion runs.
     */
    public final void hideNavigation(boolean animated, final Runnable completion) {
        navigationBalloon.setOnClickListener(null);
        handler.removeCallbacks(hideNavigationRunnable);
        if (!animated) {
            navigationBalloon.setVisibility(View.GONE);
        }
        // Cleared at once, before any fade ends, so non-animated updates during the fade are no
        // longer blocked.
        pendingMessageId = 0;
        if (animated) {
            AlphaAnimation animation = new AlphaAnimation(1, 0);
            animation.setDuration(250);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    navigationBalloon.setVisibility(View.GONE);
                    Runnable done = completion;
                    if (done != null) {
                        done.run();
                    }
                }
                @Override
                public void onAnimationRepeat(Animation animation) {}
                @Override
                public void onAnimationStart(Animation animation) {}
            });
            navigationBalloon.startAnimation(animation);
        }
    }

    public final void bindViews() {
        // micView and footerText must be bound before refreshMicViews below, which writes their
        // texts through updateFooter.
        micView = (MicView2) this.findView(R.id.mic_view);
        micView.setListener(micViewListener);
        footerText = (TextView) this.findView(R.id.tv_footer_text);

        // footer button
        final View button = this.findView(R.id.ib_footer_button);
        button.setOnClickListener(new FooterButtonListener(this));
        refreshMicViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the mode that onSaveInstanceState stored under the same key. Without saved
            // state the field keeps its current value, which is null by default.
            viewMode = (ViewMode) savedInstanceState.getSerializable("args.viewmode");
        }
    }

    public View.OnClickListener navigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping the balloon fades it out with no follow-up.
            AutoNetChatFragment.this.hideNavigation(true, null);
        }
    };

    public final void initNavigationBalloon() {
        navigationBalloon = (BallonMessageView) this.findView(R.id.navigation_ballon);
        // Starts INVISIBLE, so it keeps its layout space until first shown. Later hides use GONE.
        navigationBalloon.setVisibility(View.INVISIBLE);
        navigationBalloon.setOnClickListener(navigationClickListener);
    }

    public final void initStandardView() {
        standardView = (ChatMessageStandardView) this.findView(R.id.standard_view);
        standardView.setViewMode(viewMode);
        standardView.setCallback(new StandardViewCallback(this));
        standardView.setInputButtonEnabled(micEnabled);
    }

    @Override
    public void onMicStopped() {
        ChatCallback callback = this.chatCallback;
        if (callback != null) {
            ((SingleChatCallback) callback).setMicActive(false);
        }
    }

    public final void showNavigation(Boolean autohide) {
        // Cancels any earlier auto-hide, so only the latest showing can schedule one.
        handler.removeCallbacks(hideNavigationRunnable);
        navigationBalloon.setVisibility(View.VISIBLE);
        // autohide is unboxed, so it must be non-null. The callers here pass Boolean.TRUE or
        // Boolean.FALSE.
        if (autohide) {
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    // After 3000 ms the balloon fades out, then navigation is recomputed with the
                    // current mic state. By then pendingMessageId is already 0, so the default
                    // hint can come back.
                    hideNavigation(true, new Runnable() {
                        @Override
                        public void run() {
                            updateNavigationState(false, micEnabled);
                        }
                    });
                }
            };
            hideNavigationRunnable = run;
            handler.postDelayed(hideNavigationRunnable, 3000L);
        }
        // The listener is set again because hideNavigation removes it.
        navigationBalloon.setOnClickListener(navigationClickListener);
    }

    @Override
    public ViewMode getViewMode() {
        return this.viewMode;
    }

    @Override
    public void clear() {
        // A null message with index -1, the same call onMessagesAdded makes for an empty
        // collection.
        standardView.showMessage(null, -1);
    }

    @Override
    public void setMicEnabled(boolean enabled) {
        this.micEnabled = enabled;
        micView.setEnabled(enabled);
        ProximityVoiceTrigger input = this.voiceInput;
        // voiceInput is null before the first onResume. Until then, only the flag, the views and
        // navigation change.
        if (input != null) {
            if (enabled) {
                input.resume();
            } else {
                input.pause();
            }
        }
        this.updateNavigationState(false, enabled);
        standardView.setInputButtonEnabled(enabled);
    }

    @Override
    public void setViewMode2(ViewMode mode, boolean playAudio) {
        ViewMode previousMode = viewMode;
        this.viewMode = mode;
        // standardView is null before onCreateView. Then only the field changes, and onResume
        // applies the mode later.
        if (this.standardView != null) {
            if (mode != previousMode) {
                // Switching speakers hides the balloon at once, which also clears any pending
                // error.
                hideNavigation(false, null);
            }
            applyViewMode(playAudio);
            this.standardView.setViewMode(viewMode);
        }
    }

    @Override
    public int getFooterHeight() {
        return footerText.getHeight();
    }

    @Override
    public void toggleViewMode(boolean playSound) {
        SoundEffects effects = SoundEffects.instance;
        ViewMode next;
        // Only SINGLE_ME and SINGLE_YOU toggle, each with a sound effect. Any other mode returns
        // without change.
        switch (viewMode) {
            case SINGLE_ME:
                effects.play();
                next = ViewMode.SINGLE_YOU;
                break;
            case SINGLE_YOU:
                effects.play();
                next = ViewMode.SINGLE_ME;
                break;
            default:
                return;
        }
        this.setViewMode2(next, playSound);
    }

    @Override
    public void showError(int messageId) {
        // Set first so that later non-animated updates keep the error. Passing TRUE schedules the
        // 3000 ms auto-hide.
        pendingMessageId = messageId;
        showNavigationMessage(messageId);
        showNavigation(Boolean.TRUE);
    }

    @Override
    public int getMicViewHeight() {
        return this.findView(R.id.mic_view).getHeight();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 2 is the one requestMic uses. Any denied entry shows the unavailable-mic
        // error. An empty result shows nothing, and when every entry is granted nothing is
        // recorded here.
        if (requestCode == 2) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    showError(R.string.CommonAlertMicrophoneUnavailableMessage);
                    return;
                }
            }
        }
    }

    public final MicView2.MicViewListener micViewListener = new MicView2.MicViewListener() {
        @Override
        public void onVoiceInputToggled(boolean holdOnly) {
            // Hold-only input maps to push-to-talk, and anything else to a button tap.
            requestMic(holdOnly ? MicTriggerType.PUSH_TO_TALK : MicTriggerType.BUTTON_TAP);
        }

        @Override
        public void onInfoToggled(boolean menuOpen) {
            ChatCallback callback = chatCallback;
            if (callback != null) {
                ((SingleChatCallback) callback).setMicActive(menuOpen);
            }
        }

        @Override
        public void onLanguageSelected(ViewMode otherSpeaker) {
            ChatCallback callback = chatCallback;
            if (callback != null) {
                ((SingleChatCallback) callback).selectLanguage(otherSpeaker);
            }
        }

        @Override
        public boolean onLanguageLongPressed(ViewMode speakerView) {
            // Toggles between two-language and multi-language mode only when the target language
            // is supported, and returns true when it toggles. For example, TowLanguage switches to
            // MultiLanguage and shows the multi-language mic view. The local settings hides the
            // fragment's settings field.
            ChatSession chat = session;
            String code = chat.targetLanguage.code;
            ConfigLoader.load();
            if (LanguageUtil.instance.isSupported(code)) {
                LanguageSettings settings = session.languageSettings;
                LanguageMode mode = LanguageMode.TowLanguage;
                boolean useTwo = settings.mode == mode;
                if (useTwo) {
                    mode = LanguageMode.MultiLanguage;
                }
                settings.setMode(mode);
                if (useTwo) {
                    micView.showMultiLanguageView();
                } else {
                    micView.showTwoLanguageView();
                }
                // Updates the text edit button, whose visibility depends on the new mode.
                refreshInputControls();
                return true;
            }
            return false;
        }

        @Override
        public void onMultiLanguageSelected() {
            conversationView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onTextInputRequested() {
            // The candidate list is hidden before text input starts for the current view mode.
            conversationView.setVisibility(View.GONE);
            ChatCallback callback = chatCallback;
            if (callback != null) {
                ((SingleChatCallback) callback).startTextInput(viewMode);
            }
        }
    };

    @Override
    public void onSpeechCancelled() {
        ChatCallback callback = chatCallback;
        if (callback != null) {
            ((SingleChatCallback) callback).cancelSpeech();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores false under the class's canonical name, and viewMode under the key that onCreate
        // reads.
        outState.putBoolean(this.getClass().getCanonicalName(), false);
        outState.putSerializable("args.viewmode", viewMode);
    }
}
