/*
 * Drives a single-device chat screen that switches between the me side and the you side. It wires
 * a standard message view, a timeline list, a mic pager and a navigation prompt, and keeps voice
 * input in step with the current ViewMode and the inputEnabled flag. onCreateView builds the
 * views. onResume then creates and starts the proximity voice trigger and calls applyViewMode,
 * which moves the pager, starts or cancels listening, may replay the last message's audio and
 * refreshes the prompt. The prompt is shown by showNavigationMessage, hidden by
 * hideNavigationMessage, and auto-hidden through hideRunnable on the main-thread handler.
 * pendingMessageRes blocks non-forced prompt refreshes while a pending message is up.
 */
package jp.go.cydetia.voicetra.chat.net;

import android.Manifest;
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import app.core.base.ui.LanguageFormatter;
import app.core.base.ui.chat.ChatAdapter;
import jp.go.cydetia.voicetra.chat.ChatView.ViewMode;
import app.core.base.ui.chat.MicPagerAdapter;
import app.core.base.ui.chat.MicPageTransformer;
import app.core.base.ui.chat.SoundEffects;
import app.core.base.ui.chat.fragment.BaseChatFragment;
import app.core.base.ui.chat.fragment.ChatCallback;
import app.core.base.ui.chat.fragment.FooterButtonListener;
import app.core.base.ui.chat.fragment.ListScrollRunnable;
import app.core.base.ui.chat.fragment.ListTouchListener;
import app.core.base.ui.chat.fragment.StandardViewCallback;
import app.core.base.ui.chat.fragment.MicPagerListener;
import app.core.base.ui.chat.fragment.MicTriggerType;
import app.core.base.ui.chat.speech.state.SpeechStateListener;
import app.core.base.ui.chat.speech.ProximityVoiceTrigger;
import jp.go.cydetia.voicetra.model.ChatMessage;
import app.core.base.ui.session.LocaleResolver;
import jp.go.cydetia.voicetra.settings.SettingsEditor.DisplayMode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

import jp.go.cydetia.voicetra.R;
import jp.go.cydetia.voicetra.chat.ChatMessageStandardView;
import jp.go.cydetia.voicetra.chat.SingleChatActivity.SingleChatCallback;

public class ManualNetChatFragment extends BaseChatFragment implements SpeechStateListener {

    /**
     * Single-message view, shown instead of listView unless the display mode is timeline (see
     * onResume).
     */
    public ChatMessageStandardView messageView;

    public ListView listView;
    public TextView navigationMessage;
    public ChatAdapter chatAdapter;
    /**
     * Cast to SingleChatCallback at each use; most uses check it for null first.
     */
    public ChatCallback host;
    public ViewPager micPager;
    public MicPagerAdapter micAdapter;
    /**
     * Created anew on every onResume and stopped in onPause, so it is null until the first resume.
     */
    public ProximityVoiceTrigger voiceInput;
    public TextView footerText;

    /**
     * Current side; restored from the saved bundle in onCreate and handed to the message view and
     * the adapter.
     */
    public ViewMode viewMode;

    public int pagerPosition;
    public boolean pagerScrolling;

    /**
     * Gates listening and the input buttons; stays false until setInputEnabled(true).
     */
    public boolean inputEnabled = false;


    /**
     * Bound to the main looper, so the delayed hideRunnable runs on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    // while non-zero, updateNavigation() leaves the shown message in place.
    public int pendingMessageRes = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Uses the key written in onSaveInstanceState; on a fresh start viewMode stays null
            // until setViewMode is called.
            viewMode = (ViewMode)savedInstanceState.getSerializable("args.viewmode");
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(getClass().getCanonicalName(), false);
        outState.putSerializable("args.viewmode", viewMode);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each setup step looks up its views inside rootView, so inflation has to come first.
        rootView = inflater.inflate(R.layout.manual_net_chat_fragment, container, false);

        setupChatView();
        setupList();
        setupNavigation();
        setupMicPager();

        if (host != null) {
            ((SingleChatCallback)host).scrollToBottom();
        }
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

        setHasOptionsMenu(true);

        // A fresh trigger on each resume, with this fragment as its state listener; when input is
        // disabled it is cancelled right after it starts.
        voiceInput = createVoiceInput();
        voiceInput.setStateListener(this);
        voiceInput.start();

        if (!inputEnabled) {
            voiceInput.cancel();
        }

        // This will get the viewmode and start voice recognition.
        applyViewMode(false);

        // Timeline mode shows the list and hides the single message view; any other mode does the
        // reverse. INVISIBLE keeps both views laid out.
        DisplayMode displayMode = settings.getDisplayMode();
        boolean isTimelineDisplay = DisplayMode.DisplayModeTimeline.equals(displayMode);
        messageView.setVisibility(isTimelineDisplay ? View.INVISIBLE : View.VISIBLE);
        listView.setVisibility(isTimelineDisplay ? View.VISIBLE : View.INVISIBLE);
    }


    @Override
    public void onPause() {
        if (host != null) {
            ((SingleChatCallback)host).stopVoice();
        }

        voiceInput.stop();

        if (micAdapter != null) {
            micAdapter.cancelAnimation();
        }

        // Drops any pending auto-hide, so hideRunnable does not fire while the fragment is paused.
        handler.removeCallbacks(hideRunnable);
        super.onPause();
    }


    @Override
    public ViewMode getViewMode() {
        return viewMode;
    }


    @Override
    public void clear() {
        // A null message with index -1 matches what onMessagesLoaded passes for an empty
        // collection.
        messageView.setLastMessage(null, -1);
        chatAdapter.clear();
    }

    private void setupNavigation() {
        navigationMessage = (TextView)findView(R.id.navigation_message);
        navigationMessage.setOnClickListener(navigationClickListener);
    }


    private void setupChatView() {
        messageView = (ChatMessageStandardView)findView(R.id.standard_view);
        messageView.setViewMode(viewMode);
        messageView.setCallback(new StandardViewCallback(this));
        messageView.setInputButtonEnabled(inputEnabled);
    }


    private void setupList() {
        chatAdapter = new ChatAdapter(getHostActivity(), new ArrayList<ChatMessage>(), viewMode);
        chatAdapter.setListener(new StandardViewCallback(this));
        listView = (ListView)findView(R.id.lv_list);
        listView.setAdapter(chatAdapter);
        listView.setOnTouchListener(new ListTouchListener(this, getHostActivity()));
    }


    private void setupMicPager() {
        micPager = (ViewPager)findView(R.id.mic_view);

        micAdapter = new MicPagerAdapter();
        micAdapter.setListener(micListener);
        micPager.setAdapter(micAdapter);
        micPager.setPageTransformer(
                false, new MicPageTransformer(getHostActivity().getResources().getDisplayMetrics().density));
        micPager.addOnPageChangeListener(new MicPagerListener(this));

        footerText = (TextView)findView(R.id.tv_footer_text);

        findView(R.id.ib_footer_button).setOnClickListener(new FooterButtonListener(this));

        updateFooterText();
    }


    @Override
    public void onMessagesLoaded(Collection<? extends ChatMessage> messages) {
        // Example: 3 messages give lastIndex 2 and the third element; an empty collection gives -1
        // and null. toArray lets the last element be reached by index.
        int lastIndex = messages.size() - 1;
        ChatMessage lastMessage = lastIndex >= 0 ? (ChatMessage)messages.toArray()[lastIndex] : null;
        messageView.setLastMessage(lastMessage, lastIndex);

        chatAdapter.addAll(messages);

        // Posting defers the scroll until the list has laid out the new rows.
        listView.post(new ListScrollRunnable(this));

        // Not forced, so a pending message stays on screen.
        updateNavigation(false, inputEnabled);
    }


    @Override
    public void setInputEnabled(boolean enabled) {
        inputEnabled = enabled;

        // micAdapter and voiceInput can still be null when this is called before onCreateView or
        // the first onResume; without the views only the stored flag is updated.
        if (micAdapter != null) {
            micAdapter.setEnabled(enabled);

            if (!enabled) {
                // stop running animations when disabling
                micAdapter.cancelAnimation();
            }

            micAdapter.refresh();

            if (voiceInput != null) {
                // Listening resumes only if the current side's language supports speech; with a
                // null viewMode, languageFor yields an empty code.
                String lang = languageFor(viewMode);
                boolean voiceAvailable = session.isAvailable(lang);

                if (enabled && voiceAvailable) {
                    voiceInput.resume();
                } else {
                    voiceInput.cancel();
                }
            }

        }

        // A non-null messageView means the views exist; the prompt is refreshed using the new
        // flag.
        if (messageView != null) {
            updateNavigation(false, enabled);

            messageView.setInputButtonEnabled(enabled);
        }
    }


    @Override
    public void setViewMode(ViewMode viewMode,  boolean autoPlay) {
        // The mode is stored even before the views exist, so setupChatView and setupList pick it
        // up later.
        ViewMode oldMode = this.viewMode;
        this.viewMode = viewMode;

        if (chatAdapter == null || messageView == null) {
            return;
        }

        listView.post(new ListScrollRunnable(this));

        // On a real change, the old prompt is hidden at once, without a fade.
        if (this.viewMode != oldMode) {
            hideNavigationMessage(false, null);
        }

        applyViewMode(autoPlay);

        messageView.setViewMode(this.viewMode);
        chatAdapter.setViewMode(this.viewMode);
    }


    @Override
    public void showPendingMessage(@StringRes int messageRes) {
        // Setting this before showing makes non-forced updateNavigation calls leave the message
        // alone until it is hidden; it auto-hides after 3000 ms.
        pendingMessageRes = messageRes;
        showNavigationMessage(messageRes);
        scheduleNavigationHide(true);
    }


    @Override
    public int getMicHeight() {
        return micPager.getHeight();
    }


    @Override
    public void refreshFooter() {
        updateFooterText();
        micAdapter.refresh();
    }


    @Override
    public void hideNavigation() {
        hideNavigationMessage(false, null);
    }

    @Override
    public int getFooterHeight() {
        return footerText.getHeight();
    }

    @Override
    public void toggleViewMode(boolean autoPlay) {
        // Only SINGLE_YOU and SINGLE_ME swap, each with a sound; any other mode returns unchanged.
        SoundEffects effects = SoundEffects.INSTANCE;
        ViewMode newMode = null;
        switch (viewMode) {
            case SINGLE_YOU:
                effects.play();
                newMode = ViewMode.SINGLE_ME;
                break;
            case SINGLE_ME:
                effects.play();
                newMode = ViewMode.SINGLE_YOU;
                break;
            default:
                return;
        }

        setViewMode(newMode, autoPlay);
    }


    /**
     * forcedUpdate bypasses the pendingMessageRes guard. Callers pass inputEnabled as applyHide,
     * so with input off the prompt is hidden in both standard and timeline modes; any other
     * display mode returns without touching it.
     */
    private void updateNavigation(boolean forcedUpdate, boolean applyHide) {
        if (!forcedUpdate && pendingMessageRes != 0) {
            return;
        }

        DisplayMode displayMode = settings.getDisplayMode();

        switch (displayMode) {
            case DisplayModeStandard:
                if (applyHide) {
                    // Standard mode with input on: an empty history prompts the current side.
                    // Otherwise the prompt is hidden when the last message came from the other
                    // side or is a fixed phrase. Example: in SINGLE_ME a last message from you
                    // hides it, while a last message from me prompts again.
                    if (messages.count() == 0) {
                        promptForInput(viewMode);
                        return;
                    } else {
                        ChatMessage lastMessage = messages.last();
                        if (viewMode == ViewMode.SINGLE_ME && !lastMessage.fromMe ||
                                viewMode == ViewMode.SINGLE_YOU && lastMessage.fromMe ||
                                lastMessage.type == ChatMessage.MessageType.FIXEDPHRASE)
                        {
                            hideNavigation();
                            return;
                        }
                    }
                    promptForInput(viewMode);
                    return;
                }
                break;
            case DisplayModeTimeline:
                // Timeline mode prompts only while the history is empty; otherwise the prompt is
                // hidden.
                if (applyHide && messages.count() == 0) {
                    promptForInput(viewMode);
                    return;
                }
                break;
            default:
                return;
        }

        hideNavigation();
    }


    /**
     * Prepares the session for the given side and picks the default or unavailable-speech text by
     * whether that language supports speech; any other mode checks an empty code. No auto-hide is
     * scheduled, so the prompt stays until something hides it.
     */
    private void promptForInput(ViewMode changeTo) {
        boolean voiceAvailable = false;
        String code = "";
        if (changeTo == ViewMode.SINGLE_ME) {
            session.prepareMe();
            code = session.meLanguage.code;
        } else if (changeTo == ViewMode.SINGLE_YOU) {
            session.prepareYou();
            code = session.youLanguage.code;
        }

        voiceAvailable = session.isAvailable(code);

        int stringRes = voiceAvailable ?
                R.string.ConversationViewNavigatorDefaultWords :
                R.string.ConversationViewNavigatorUnavailableSpeechInputWords;
        showNavigationMessage(stringRes);
        scheduleNavigationHide(false);
    }


    /**
     * Reads the string from resources for the current side's language, so the prompt appears in
     * that side's language. For the you side the resources come from prepareYou, and prepareMe is
     * called last.
     */
    private void showNavigationMessage(@StringRes int messageRes) {
        Locale locale = null;
        String lang = null;
        Resources resources = null;
        if (viewMode == ViewMode.SINGLE_ME) {
            lang = session.meLanguage.code;
            locale = LocaleResolver.forCode(lang).locale();
            resources = session.resourcesFor(locale, session.context.getResources());
        } else {
            lang = session.youLanguage.code;
            locale = LocaleResolver.forCode(lang).locale();
            resources = session.prepareYou();
        }

        navigationMessage.setText(resources.getString(messageRes));
        // Applies the script subtag from settings to the side's locale before setting it on the
        // view.
        Locale uiLocale = LanguageFormatter.formatLocale(locale, settings.getScriptSubtag());
        navigationMessage.setTextLocale(uiLocale);
        session.prepareMe();
    }


    private void hideNavigationMessage(final boolean animated, final Runnable onEnd) {
        // The click listener and pending state are cleared before any fade, so non-forced updates
        // can run again right away. The message is hidden at once, or at the end of the fade.
        navigationMessage.setOnClickListener(null);
        handler.removeCallbacks(hideRunnable);
        if (!animated) {
            navigationMessage.setVisibility(View.GONE);
        }
        pendingMessageRes = 0;
        if (animated) {
            // Fades from opaque to transparent over 250 ms; the view only becomes GONE, and onEnd
            // only runs, when the fade ends.
            AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
            fadeOut.setDuration(250);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    navigationMessage.setVisibility(View.GONE);
                    if (onEnd != null) {
                        onEnd.run();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            navigationMessage.startAnimation(fadeOut);
        }
    }


    /**
     * Current delayed hide task; replaced on each scheduleNavigationHide(true) and removed on
     * reschedule, on hide and on pause.
     */
    public Runnable hideRunnable;
    /**
     * Shows the message and cancels any earlier timer. With hide true, a new timer fades the
     * message out after 3000 ms and then refreshes navigation, which may bring back the input
     * prompt. The click listener is set again because hiding clears it.
     */
    private void scheduleNavigationHide(Boolean hide) {
        handler.removeCallbacks(hideRunnable);
        navigationMessage.setVisibility(View.VISIBLE);
        if (hide) {
            hideRunnable = new Runnable() {
                @Override
                public void run() {
                    hideNavigationMessage(true, new Runnable() {
                        @Override
                        public void run() {
                            updateNavigation(false, inputEnabled);
                        }
                    });
                }
            };
            handler.postDelayed(hideRunnable, 3000);
        }
        navigationMessage.setOnClickListener(navigationClickListener);
    }


    private void applyViewMode(boolean autoPlay) {
        // The current side's language decides whether listening may start.
        String lang = languageFor(viewMode);
        final boolean voiceAvailable = session.isAvailable(lang);
        byte[] audioData;


        if (viewMode == ViewMode.SINGLE_ME) {
            session.prepareMe();
            ActionBar meActionBar = getHostActivity().getActionBar();
            if (meActionBar != null) {
                meActionBar.setTitle("");
            }

            // Page 1 belongs to the me side and page 0 to the you side.
            micPager.setCurrentItem(1, true); // force correct page

            if (inputEnabled && voiceAvailable)
                voiceInput.start();
            else
                voiceInput.cancel();

            updateFooterText();

            // playback?
            ChatMessage lastMessageForMe = messages.last();
            // Auto play replays the shown message's audio only when the last message came from
            // this side and auto speak is on; the host then sends it and finishes recording.
            if (autoPlay && lastMessageForMe != null && lastMessageForMe.fromMe &&
                    settings.isAutoSpeakEnabled() &&
                    (audioData = messageView.getAudio()) != null)
            {
                ((SingleChatCallback)host).sendAudio(audioData);
                ((SingleChatCallback)host).doFinishRecording();
            }
        } else if (viewMode == ViewMode.SINGLE_YOU) {
            session.prepareYou();
            ActionBar youActionBar = getHostActivity().getActionBar();
            if (youActionBar != null) {
                youActionBar.setTitle("");
            }

            micPager.setCurrentItem(0, true);

            if (inputEnabled && voiceAvailable)
                voiceInput.start();
            else
                voiceInput.cancel();

            updateFooterText();

            // playback?
            ChatMessage lastMessageForYou = messages.last();
            // Mirrors the me branch, except that the last message must come from the other party.
            if (autoPlay && lastMessageForYou != null && !lastMessageForYou.fromMe &&
                    settings.isAutoSpeakEnabled() && (audioData = messageView.getAudio()) != null)
            {
                ((SingleChatCallback)host).sendAudio(audioData);
                ((SingleChatCallback)host).doFinishRecording();
            }
        }

        // the microphone-unavailable message stays on screen instead of the input prompt.
        if (pendingMessageRes == R.string.CommonAlertMicrophoneUnavailableMessage) {
            // Clearing the guard lets the next non-forced update replace that message.
            pendingMessageRes = 0;
        } else {
            // Forced, so it overrides any other pending message.
            updateNavigation(true, inputEnabled);
        }
        // Rebuilds the options menu so it reflects the new mode.
        getHostActivity().invalidateOptionsMenu();
    }


    private void startVoiceInput(MicTriggerType trigger) {
        if (host != null) {
            // Any result other than PERMISSION_DENIED counts as granted. Request code 2 is the one
            // onRequestPermissionsResult handles.
            boolean audioAvailable =
                    ContextCompat.checkSelfPermission(getHostContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_DENIED;
            if (audioAvailable) {
                ((SingleChatCallback)host).startVoice(viewMode, trigger, settings.isAutoPlayEnabled());
            } else {
                requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, 2);
            }
        }
    }


    private void updateFooterText() {
         // The footer always uses the me side's language, whatever the current mode.
         LocaleResolver resolver = LocaleResolver.forCode(session.meLanguage.code);
         Resources resources = session.resourcesFor(resolver.locale(), session.context.getResources());
         String message = resources.getString(R.string.ConversationViewFooterMessage1);
         footerText.setTextLocale(resolver.locale());
         footerText.setText(message);
    }


    /**
     * Returns an empty string for any mode other than the two single modes, including null.
     */
    private String languageFor(ViewMode mode) {
        String lang = "";
        if (mode == ViewMode.SINGLE_ME) {
            lang = session.meLanguage.code;
        } else if (mode == ViewMode.SINGLE_YOU) {
            lang = session.youLanguage.code;
        }
        return lang;
    }


    @Override
    public void onVoiceStopped() {
        if (host != null) {
            ((SingleChatCallback)host).stopVoice();
        }
    }


    @Override
    public void onInputSuspended() {
        if (host != null) {
            ((SingleChatCallback)host).setBusy(false);
        }
    }


    @Override
    public void onProximitySensor() {
        startVoiceInput(MicTriggerType.PROXIMITY_SENSOR);
    }



    /**
     * Tapping the prompt fades it out; hideNavigationMessage detaches this listener and
     * scheduleNavigationHide attaches it again.
     */
    public View.OnClickListener navigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideNavigationMessage(true, null);
        }
    };

    public final MicPagerAdapter.Listener micListener = new MicPagerAdapter.Listener() {
        @Override
        public void onVoiceInputToggled(boolean hold) {
            // Holding maps to push-to-talk, and a tap maps to button tap.
            startVoiceInput(hold ? MicTriggerType.PUSH_TO_TALK : MicTriggerType.BUTTON_TAP);
        }

        @Override
        public void onTextInputRequested() {
            if (host != null) {
                ((SingleChatCallback)host).startTextInput(viewMode);
            }
        }
    };


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // A denied result shows the microphone-unavailable message once, with a 3000 ms
                // auto-hide; break ends only the loop.
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_DENIED) {
                        showPendingMessage(R.string.CommonAlertMicrophoneUnavailableMessage);
                        break;
                    }
                }
        }
    }
}
