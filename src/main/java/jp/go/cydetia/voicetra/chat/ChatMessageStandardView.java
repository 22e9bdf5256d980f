/*
 * Shows one chat message as a "me" panel and a "you" panel, each with an input-text area, a
 * translated-text area and a reverse-translated area. Setting a message or a view mode rebuilds
 * the whole subtree in populateViews. That rebuild fills a fresh ViewHolder, wires the click,
 * swipe, text-selection and fixed-phrase reply handlers, and picks which areas show from viewMode.
 * Last, it registers a ResultListener on the message, which later fills texts, sound buttons and
 * column titles into that holder when the message or its detail changes. The listener from the
 * previous rebuild is removed first, so only one stays active.
 */
package jp.go.cydetia.voicetra.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.go.cydetia.speech.common.SupportStatus;
import jp.go.cydetia.speech.common.TaskType;
import jp.go.cydetia.voicetra.AppInitializer;
import jp.go.cydetia.voicetra.GestureDetectLinearLayout;
import jp.go.cydetia.voicetra.GestureDetectLinearLayout.SwipeListener;
import jp.go.cydetia.voicetra.R;
import jp.go.cydetia.voicetra.chat.ChatView.ViewMode;
import jp.go.cydetia.voicetra.model.ChatMessage;
import jp.go.cydetia.voicetra.model.ChatMessage.MessageType;
import jp.go.cydetia.voicetra.model.ChatMessageImpl;
import jp.go.cydetia.voicetra.model.MessageDetail;
import jp.go.cydetia.voicetra.language.LanguageManager;
import jp.go.cydetia.voicetra.settings.SettingsEditor;
import jp.go.cydetia.voicetra.settings.SettingsManager;
import jp.go.cydetia.voicetra.widget.LanguageButton;
import jp.go.cydetia.voicetra.widget.LanguageInfo;
import jp.go.cydetia.voicetra.widget.MultiCharCodeTextView;
import jp.go.cydetia.voicetra.widget.ObservableScrollView;
import jp.go.cydetia.voicetra.widget.ObservableScrollView.OnScrollViewListener;

/**
 * 標準レイアウトでチャットメッセージを1件表示するView。
 */
public class ChatMessageStandardView extends FrameLayout {
	/**
	 * Receives the user's actions from this view: a tap on an input-text area reports the message
	 * shown at that rebuild, and a tap on a translated area reports that message's audio bytes,
	 * which may be null or empty.
	 */
	public interface Callback {
		void onMessageSelected(ChatMessage message);
		void onAudioSelected(byte[] audio);
	}

	/**
	 * References into the one inflated layout. The "me" and "you" views share resource ids, so
	 * each one is looked up inside its own layout_me or layout_you body. A rebuild replaces the
	 * whole holder.
	 */
	private static final class ViewHolder {
		public ImageView meSoundButton;
		public ImageView mePenButton;
		public ImageView youSoundButton;
		public ImageView youPenButton;
		public GestureDetectLinearLayout meTextArea;
		public GestureDetectLinearLayout meTranslatedArea;
		public GestureDetectLinearLayout meRevTranslatedArea;
		public GestureDetectLinearLayout youTextArea;
		public GestureDetectLinearLayout youTranslatedArea;
		public GestureDetectLinearLayout youRevTranslatedArea;
		public TextView fixedPhraseReplyDirection;

		public View meLayout;
		public View youLayout;

		public View meBody;
		public MultiCharCodeTextView meText;
		public MultiCharCodeTextView meTranslatedText;
		public MultiCharCodeTextView meRevTranslatedText;

		public ScrollView meTextScroll;
		public ScrollView meTranslatedScroll;
		public ScrollView meRevTranslatedScroll;

		public TextView meTextDescription;
		public TextView meTranslatedDescription;
		public TextView meRevTranslatedDescription;
		
		public View youBody;
		public MultiCharCodeTextView youText;
		public MultiCharCodeTextView youTranslatedText;
		public MultiCharCodeTextView youRevTranslatedText;

		public ScrollView youTextScroll;
		public ScrollView youTranslatedScroll;
		public ScrollView youRevTranslatedScroll;
		
		public TextView youTextDescription;
		public TextView youTranslatedDescription;
		public TextView youRevTranslatedDescription;

	}

	/**
	 * One listener is registered per populateViews call and is bound to that call's holder; the
	 * next call removes it from its message.
	 */
	private final class ResultListener implements ChatListener {
		/**
		 * The message holds this listener, so weak references keep it from holding the context and
		 * the holder alive. Each callback returns early once the holder has been collected.
		 */
		private WeakReference<Context> contextRef;
		private WeakReference<ViewHolder> viewHolderRef;

		public ResultListener(Context context, ViewHolder holder) {
			contextRef = new WeakReference<Context>(context);
			viewHolderRef = new WeakReference<ChatMessageStandardView.ViewHolder>(holder);
		}

		/**
		 * Fills the "me" side from the message itself and hides the "you" side. It sets the input
		 * text, the translated and reverse-translated texts with or without strike-through, and
		 * the state of both sound buttons, then shows the "me" body. The column titles depend on
		 * viewMode and are only set while the context is still reachable.
		 */
		@Override
		public final void onMessageUpdated(ChatMessageImpl message) {
			ViewHolder holder = viewHolderRef.get();
			if(null == holder) {
				return;
			}

			holder.youLayout.setVisibility(View.GONE);
			holder.meText.setTextConvertedCharacterCode(message.getText());

			boolean strikeTrough = message.isStrikeThrough();
			setStrikeableText(holder.meTranslatedText, message.getTranslatedText(), strikeTrough);
			setStrikeableText(holder.meRevTranslatedText, message.getRevTranslatedText(), strikeTrough);
			applyButtonState(holder.meSoundButton, message);
			applyButtonState(holder.youSoundButton, message);

			holder.meBody.setVisibility(View.VISIBLE);
			holder.meLayout.setVisibility(View.VISIBLE);

			// The texts above are already applied, so a collected context only skips the titles
			// and backgrounds below.
			Context context = contextRef.get();
			if(null == context) {
				return;
			}
			// Companion-facing mode: the translated area gets the dialog background and the
			// companion result panel, which replace the colors set in populateViews, and the
			// titles come from the companion's resources.
			if(viewMode == ViewMode.SINGLE_YOU) {
				// お相手向け
				Resources r = AppInitializer.getCompanionResources(getContext());
				holder.meTranslatedArea.setBackgroundColor(r.getColor(R.color.dialog_bg));
				holder.meTranslatedScroll.setBackgroundResource(R.drawable.panel_standard_companion_result);
				holder.meTranslatedDescription.setText(r.getString(R.string.ConversationViewNavigatorConfirmMeaningWordOne));
				if(MessageType.FIXEDPHRASE == message.getType()) {
					holder.fixedPhraseReplyDirection.setText(r.getString(R.string.StdConversationViewFixedPhraseReplyButtonColumnTitle));

					// 返信文がない場合は非表示にする。
					List<String> texts = message.getTexts();
					// The reply direction title is hidden, keeping its space, when there are no
					// reply texts, the list is empty, or the first text is empty; a later
					// non-empty text does not keep it visible.
					if(null == texts || 0==texts.size() || AppInitializer.isEmpty(texts.get(0))) {
						holder.fixedPhraseReplyDirection.setVisibility(View.INVISIBLE);
					}
				}
				// Refreshes the language manager after the companion resources have been used for
				// the titles.
				languageManager.refresh();
			} else {
				// 個人向け
				Resources r = AppInitializer.getLocalizedResources(getContext());
				holder.meTextDescription.setText(r.getString(R.string.StdConversationViewInputColumnTitle));
				holder.meTranslatedDescription.setText(r.getString(R.string.StdConversationViewTranslatedColumnTitle));
				
				// Ordinary messages get the reverse-translation title. Fixed phrases use that same
				// column for a before-reply or after-reply title, chosen by isAfterReply.
				if(MessageType.FIXEDPHRASE != message.getType()) {
					holder.meRevTranslatedDescription.setText(r.getString(R.string.StdConversationViewRevTranslatedColumnTitle));
				} else {
					if(!message.isAfterReply()) {
						holder.meRevTranslatedDescription.setText(r.getString(R.string.StdConversationViewFixedPhraseBeforeReplyColumnTitle));
					} else {
						holder.meRevTranslatedDescription.setText(r.getString(R.string.StdConversationViewFixedPhraseAfterReplyColumnTitle));
					}
				}
			}
		}

		/**
		 * Mirror of onMessageUpdated for the "you" side: it takes its texts, strike-through and
		 * audio from the detail and hides the "me" side. Here SINGLE_ME is the mode that gets the
		 * dialog background and the owner result panel.
		 */
		@Override
		public final void onDetailUpdated(MessageDetail detail) {
			ViewHolder holder = viewHolderRef.get();
			if(null == holder) {
				return;
			}
			holder.meLayout.setVisibility(View.GONE);
			holder.youText.setTextConvertedCharacterCode(detail.getText());

			boolean strikeTrough = detail.isStrikeThrough();
			setStrikeableText(holder.youTranslatedText, detail.getTranslatedText(), strikeTrough);
			setStrikeableText(holder.youRevTranslatedText, detail.getRevTranslatedText(), strikeTrough);
			applyButtonState(holder.meSoundButton, detail);
			applyButtonState(holder.youSoundButton, detail);

			holder.youBody.setVisibility(View.VISIBLE);
			holder.youLayout.setVisibility(View.VISIBLE);

			Context context = contextRef.get();
			if(null == context) {
				return;
			}

			if(viewMode == ViewMode.SINGLE_ME) {
				Resources r = AppInitializer.getLocalizedResources(getContext());
				holder.youTranslatedArea.setBackgroundColor(r.getColor(R.color.dialog_bg));
				holder.youTranslatedScroll.setBackgroundResource(R.drawable.panel_standard_owner_result);
				holder.youTranslatedDescription.setText(r.getString(R.string.ConversationViewNavigatorConfirmMeaningWordOne));
			} else {
				Resources r = AppInitializer.getCompanionResources(getContext());
				holder.youTextDescription.setText(r.getString(R.string.StdConversationViewInputColumnTitle));
				holder.youTranslatedDescription.setText(r.getString(R.string.StdConversationViewTranslatedColumnTitle));
				holder.youRevTranslatedDescription.setText(r.getString(R.string.StdConversationViewRevTranslatedColumnTitle));
				languageManager.refresh();
			}
		}

		/**
		 * Hides the button when speech synthesis reports NotSupport for the message's language,
		 * and enables it only when audio is not null. An empty array still enables it, unlike the
		 * outer getAudio, which returns null for that case. Both sound buttons get the state of
		 * the same message.
		 */
		private void applyButtonState(View button, ChatMessage message) {
			String languageCode = message.getLanguageCode();
			SupportStatus status = LanguageManager.getSupportStatus(TaskType.Synthesis, languageCode);
			if(status == SupportStatus.NotSupport) {
				button.setVisibility(View.GONE);
			} else {
				button.setVisibility(View.VISIBLE);
			}
			button.setEnabled(null != message.getAudio());
		}

		/**
		 * Sets or clears only the strike-through bit and keeps the other paint flags.
		 * MultiCharCodeTextView goes through its character-code conversion, and a plain TextView
		 * gets the raw string.
		 */
		private void setStrikeableText(TextView textView, String value, boolean strikeTrough) {
			Paint paint = textView.getPaint();
			// For example, with flags 0x41 and the strike bit 0x10, true gives 0x51 and false
			// gives 0x41 again.
			paint.setFlags(strikeTrough ? (paint.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG) : (paint.getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG));
			if(textView instanceof MultiCharCodeTextView) {
				((MultiCharCodeTextView)textView).setTextConvertedCharacterCode(value);
			} else {
				textView.setText(value);
			}
		}
	};

	private Callback callback;
	/**
	 * Holder of the latest rebuild. It stays null until a non-null message has been populated,
	 * which makes updateInputEnabled a no-op until then.
	 */
	private ViewHolder views;
	/**
	 * Null until setViewMode is called. Null is not SINGLE_YOU or SINGLE_ME, so it takes the same
	 * branches as any other mode.
	 */
	private ViewMode viewMode;
	/**
	 * Starts false, so taps on the input areas do nothing and their scroll views and pen buttons
	 * stay disabled until it is enabled.
	 */
	private boolean inputButtonEnabled = false;
	private boolean textEditButtonVisible = true;

	private LanguageManager languageManager;

	private ChatMessage message = null;

	/** The listener of the last populateViews and the message it was added to. */
	private ChatListener resultListener = null;
	private ChatMessage listenedMessage = null;

	private SettingsEditor settings;

	private int position = -1;

	public ChatMessageStandardView(Context context) {
		this(context, null);
	}
	public ChatMessageStandardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public ChatMessageStandardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The language and settings managers are fetched before populateViews because it reads their
	 * languages and the Zawgyi flag for every non-null message.
	 */
	public final void setMessage(ChatMessage message, int position) {
		this.languageManager = LanguageManager.getInstance(getContext());
		this.message = message;
		this.position = position;
		this.settings = SettingsManager.getInstance(getContext());

		populateViews();
	}

	/** Same as {@link #setMessage(ChatMessage, int)}. */
	public final void setLastMessage(ChatMessage message, int position) {
		setMessage(message, position);
	}

	/** Same as {@link #setMessage(ChatMessage, int)}. */
	public final void showMessage(ChatMessage message, int position) {
		setMessage(message, position);
	}

	/**
	 * @param visible 入力テキストの編集ボタンを表示するかどうかを設定します。
	 */
	public void setTextEditButtonVisible(boolean visible) {
		this.textEditButtonVisible = visible;
		updateInputEnabled();
	}

	/**
	 * Treats a missing message, null audio and a zero-length array the same way and returns null,
	 * so callers only ever see non-empty audio.
	 */
	public byte[] getAudio() {
		ChatMessage message = this.message;
		if(null == message) {
			return null;
		}
		byte[] audio = message.getAudio();
		if(null == audio || 0 == audio.length) {
			return null;
		}

		return audio;
	}
	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/**
	 * @param flag
	 *            ユーザが音声入力ボタンを使用可能な状態にするかどうかを設定します。
	 */
	public void setInputButtonEnabled(boolean flag) {
		// Applies to the current holder right away. populateViews also reapplies it after every
		// rebuild, because a fresh inflate loses the states.
		this.inputButtonEnabled = flag;
		updateInputEnabled();
	}
	
	/**
	 * @param viewMode 表示するViewModeを設定します。
	 */
	public void setViewMode(ViewMode viewMode) {
		// A mode change rebuilds the whole view. Before any setMessage call the message is null,
		// so this only clears the children.
		this.viewMode = viewMode;
		populateViews();
	}

	@SuppressLint("NewApi")
	private static void setBackground(View view, Drawable drawable) {
		// View.setBackground exists from API 16. Older releases use setBackgroundDrawable.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			view.setBackground(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * In SINGLE_YOU it returns VISIBLE for reverse=false and GONE for reverse=true. Every other
	 * mode, null included, gets the opposite.
	 */
	private int getYouVisibility(boolean reverse) {

		if(viewMode == ViewMode.SINGLE_YOU) {
			return reverse ? View.GONE : View.VISIBLE;
		} else {
			return reverse ? View.VISIBLE : View.GONE;
		}
	}
	/**
	 * Returns the same mapping as getYouVisibility: in SINGLE_YOU, true gives GONE and false gives
	 * VISIBLE, and other modes are inverted.
	 */
	private int getMeVisibility(boolean reverse) {

		if(viewMode == ViewMode.SINGLE_YOU) {
			return reverse ? View.GONE : View.VISIBLE;
		} else {
			return reverse ? View.VISIBLE : View.GONE;
		}
	}
	/**
	 * Translated areas are visible on both sides in every mode.
	 */
	private static int getTranslatedTextVisibility() {
		return View.VISIBLE;
	}

	/**
	 * メッセージの表示内容をmessageの状態に応じて、更新します。
	 */
	private void populateViews() {
		// The message is captured once as a final local, so every listener built below acts on the
		// message of this rebuild, even after setMessage changes the field.
		final ChatMessage message = this.message;
		// Clearing the children first keeps repeated rebuilds from stacking layouts. Detaching the
		// old listener stops it from writing into the holder being discarded.
		this.removeAllViews();
		if(null != listenedMessage) {
			listenedMessage.removeListener(resultListener);
			listenedMessage = null;
		}
		// A null message leaves the view empty and registers no listener.
		if(null == message) {
			return;
		}
		// View.inflate with this as the root attaches the layout's views as children of this
		// frame.
		this.inflate(this.getContext(), R.layout.chat_message_standard, this);
		this.views = new ViewHolder();

		// Both halves come from one layout. Every lookup below is scoped to its half's body so
		// that shared ids resolve to the right side.
		this.views.meLayout = this.findViewById(R.id.layout_me);
		this.views.youLayout = this.findViewById(R.id.layout_you);

		// 自分
		this.views.meBody = this.views.meLayout.findViewById(R.id.message_body);
		this.views.meSoundButton = (ImageView) this.views.meBody.findViewById(R.id.button_play_sound);
		this.views.meText = (MultiCharCodeTextView) this.views.meBody.findViewById(R.id.tv_text);
		this.views.meTranslatedText = (MultiCharCodeTextView) this.views.meBody.findViewById(R.id.tv_translated_text);
		this.views.meRevTranslatedText = (MultiCharCodeTextView) this.views.meBody.findViewById(R.id.tv_r_translated_text);
		this.views.meTextArea = (GestureDetectLinearLayout) this.views.meBody.findViewById(R.id.text_area);
		this.views.meTranslatedArea = (GestureDetectLinearLayout) this.views.meBody.findViewById(R.id.translated_text_area);
		this.views.meRevTranslatedArea = (GestureDetectLinearLayout) this.views.meBody.findViewById(R.id.r_translated_text_area);
		this.views.mePenButton = (ImageView) this.views.meBody.findViewById(R.id.button_edit_pen);
		this.views.meTextScroll = (ScrollView) this.views.meBody.findViewById(R.id.text_scroll);
		this.views.meTranslatedScroll = (ScrollView) this.views.meBody.findViewById(R.id.translated_text_scroll);
		this.views.meRevTranslatedScroll = (ScrollView) this.views.meBody.findViewById(R.id.r_translated_text_scroll);
		this.views.meTextDescription = (TextView) this.views.meBody.findViewById(R.id.tv_text_description);
		this.views.meTranslatedDescription = (TextView) this.views.meBody.findViewById(R.id.tv_translated_text_description);
		this.views.meRevTranslatedDescription = (TextView) this.views.meBody.findViewById(R.id.tv_r_translated_text_description);
		
		// 相手
		this.views.youBody = this.views.youLayout.findViewById(R.id.message_body);
		this.views.youSoundButton = (ImageView) this.views.youBody.findViewById(R.id.button_play_sound);
		this.views.youText = (MultiCharCodeTextView) this.views.youBody.findViewById(R.id.tv_text);
		this.views.youTranslatedText = (MultiCharCodeTextView) this.views.youBody.findViewById(R.id.tv_translated_text);
		this.views.youRevTranslatedText = (MultiCharCodeTextView) this.views.youBody.findViewById(R.id.tv_r_translated_text);
		this.views.youTextArea = (GestureDetectLinearLayout) this.views.youBody.findViewById(R.id.text_area);
		this.views.youTranslatedArea = (GestureDetectLinearLayout) this.views.youBody.findViewById(R.id.translated_text_area);
		this.views.youRevTranslatedArea = (GestureDetectLinearLayout) this.views.youBody.findViewById(R.id.r_translated_text_area);
		this.views.youPenButton = (ImageView) this.views.youBody.findViewById(R.id.button_edit_pen);
		this.views.youTextScroll = (ScrollView) this.views.youBody.findViewById(R.id.text_scroll);
		this.views.youTranslatedScroll = (ScrollView) this.views.youBody.findViewById(R.id.translated_text_scroll);
		this.views.youRevTranslatedScroll = (ScrollView) this.views.youBody.findViewById(R.id.r_translated_text_scroll);
		this.views.youTextDescription = (TextView) this.views.youBody.findViewById(R.id.tv_text_description);
		this.views.youTranslatedDescription = (TextView) this.views.youBody.findViewById(R.id.tv_translated_text_description);
		this.views.youRevTranslatedDescription = (TextView) this.views.youBody.findViewById(R.id.tv_r_translated_text_description);

		// Looked up over the whole view, so the first view with this id is returned.
		this.views.fixedPhraseReplyDirection = (TextView) findViewById(R.id.fixedphrase_reply_direction);

		// Tapping either input area reports the message only while input is enabled and a callback
		// is set.
		OnClickListener inputEventListener = new OnClickListener() {
			@Override
			public final void onClick(View view) {
				if(!inputButtonEnabled) {
					return;
				}
				if(null != callback) {
					callback.onMessageSelected(message);
				}
			}
		};
		this.views.meTextArea.setOnClickListener(inputEventListener);
		this.views.youTextArea.setOnClickListener(inputEventListener);

		// Applied here because the freshly inflated pen buttons and scroll views have the layout's
		// default states.
		updateInputEnabled();

		// The clicked view is a translated area, and the sound button is searched inside it. A
		// disabled button, which means no audio per applyButtonState, ignores the tap. Otherwise
		// the speaker animation plays and the audio is passed to the callback.
		OnClickListener audioEventListener = new OnClickListener() {
			@Override
			public final void onClick(View view) {
				View soundButton = view.findViewById(R.id.button_play_sound);
				if(!soundButton.isEnabled()) {
					return;
				}
				Context context = view.getContext();
				Animation anim = AnimationUtils.loadAnimation(context, R.anim.button_speaker);
				// A repeat count of 1 makes the animation run twice in total.
				anim.setRepeatCount(1);	// 1回繰り返し
				soundButton.startAnimation(anim);
				if(null != callback) {
					callback.onAudioSelected(message.getAudio());
				}
			}
		};
		this.views.meTranslatedArea.setOnClickListener(audioEventListener);
		this.views.youTranslatedArea.setOnClickListener(audioEventListener);

		// A swipe on one of the three "me" areas toggles its size. If it is at weight 1, it grows
		// to 2.5 and the other two return to 1; any other weight resets all three to 1.
		SwipeListener meSwipeListener = new SwipeListener() {
			@Override
			public final void onSwipe(View view) {
				int id = view.getId();
				View messageView = ChatMessageStandardView.this.views.meLayout;
				if(id == R.id.text_area ||
						id == R.id.translated_text_area ||
						id == R.id.r_translated_text_area) {
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
					// For example, swiping the translated area at weight 1 gives weights 1, 2.5,
					// 1. Swiping it again sees 2.5 and restores 1, 1, 1. Swiping another area
					// instead moves the 2.5 to that area.
					boolean isWeightSmall = lp.weight == 1.0 ? false : true;
					if(isWeightSmall) {
						setTextAreaWeights(messageView, 1.0f, 1.0f, 1.0f);
					} else {
						if(id == R.id.text_area) {
							setTextAreaWeights(messageView, 2.5f, 1.0f, 1.0f);
						} else if(id == R.id.translated_text_area) {
							setTextAreaWeights(messageView, 1.0f, 2.5f, 1.0f);
						} else if(id == R.id.r_translated_text_area) {
							setTextAreaWeights(messageView, 1.0f, 1.0f, 2.5f);
						}
					}
				}
			}
		};
		
		// Same toggle as meSwipeListener, applied to the "you" layout's areas.
		SwipeListener youSwipeListener = new SwipeListener() {
			@Override
			public final void onSwipe(View view) {
				int id = view.getId();
				View messageView = ChatMessageStandardView.this.views.youLayout;
				if(id == R.id.text_area ||
						id == R.id.translated_text_area ||
						id == R.id.r_translated_text_area) {
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
					boolean isWeightSmall = lp.weight == 1.0 ? false : true;
					if(isWeightSmall) {
						setTextAreaWeights(messageView, 1.0f, 1.0f, 1.0f);
					} else {
						if(id == R.id.text_area) {
							setTextAreaWeights(messageView, 2.5f, 1.0f, 1.0f);
						} else if(id == R.id.translated_text_area) {
							setTextAreaWeights(messageView, 1.0f, 2.5f, 1.0f);
						} else if(id == R.id.r_translated_text_area) {
							setTextAreaWeights(messageView, 1.0f, 1.0f, 2.5f);
						}
					}
				}
			}
		};

		// getYouVisibility(true) is GONE only in SINGLE_YOU. So the "me" translated and reverse
		// areas get swipe handling unless the message is a fixed phrase shown in another mode.
		if(!(ChatMessage.MessageType.FIXEDPHRASE == message.getType()) || 
				View.GONE== getYouVisibility(true)){
			this.views.meTranslatedArea.setOnSwipeListener(meSwipeListener);
			this.views.meRevTranslatedArea.setOnSwipeListener(meSwipeListener);
		}
		this.views.meTextArea.setOnSwipeListener(meSwipeListener);
		
		this.views.youTextArea.setOnSwipeListener(youSwipeListener);
		this.views.youTranslatedArea.setOnSwipeListener(youSwipeListener);
		this.views.youRevTranslatedArea.setOnSwipeListener(youSwipeListener);

		// Text selection in the translated views offers only Select all and Copy.
		final Set<Integer> allowedMenuIds = new HashSet<Integer>();
		allowedMenuIds.add(android.R.id.selectAll);
		allowedMenuIds.add(android.R.id.copy);
		ActionMode.Callback selectionCallback = new ActionMode.Callback() {
			
			@Override
			public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				// Returning false means the menu was not changed here.
				return false;
			}
			
			@Override
			public final void onDestroyActionMode(ActionMode mode) {
			}
			
			@Override
			public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
				// The ids to remove are gathered first and removed afterwards, so the loop over
				// indices never runs over a menu that is shrinking.
				Set<Integer> removedMenus = new HashSet<Integer>();
				for(int i = menu.size(); --i >= 0;) {
					int menuId = menu.getItem(i).getItemId();
					if(!allowedMenuIds.contains(menuId)) {
						removedMenus.add(menuId);
					}
				}
				for(Integer id : removedMenus) {
					menu.removeItem(id);
				}

				return true;
			}
			
			@Override
			public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				// Returning false leaves the remaining items to the TextView's default handling.
				return false;
			}
		};
		this.views.meTranslatedText.setCustomSelectionActionModeCallback(selectionCallback);
		this.views.youTranslatedText.setCustomSelectionActionModeCallback(selectionCallback);

		// In SINGLE_YOU only the "you" input and reverse areas show next to both translated areas.
		// Every other mode shows the "me" input and reverse areas instead.
		this.views.meTextArea.setVisibility(getMeVisibility(true));
		this.views.youTextArea.setVisibility(getMeVisibility(false));
		this.views.meTranslatedArea.setVisibility(getTranslatedTextVisibility());
		this.views.youTranslatedArea.setVisibility(getTranslatedTextVisibility());
		this.views.meRevTranslatedArea.setVisibility(getYouVisibility(true));
		this.views.youRevTranslatedArea.setVisibility(getYouVisibility(false));

		// 定型文
		if(MessageType.FIXEDPHRASE == message.getType()) {
			if(View.GONE== getYouVisibility(true)){
				this.views.meTranslatedArea.setVisibility(View.VISIBLE);
				this.views.meLayout.findViewById(R.id.fixedphrase_answer_area).setVisibility(View.VISIBLE);

				final List<String> texts = message.getTexts();
				final List<String> tags = message.getTags();
				final RelativeLayout answer = (RelativeLayout)findViewById(R.id.fixedphrase_answer_area_button);
				final List<Button> buttons = new ArrayList<Button>();
				final List<Drawable> onStates = new ArrayList<Drawable>();
				final List<Drawable> offStates = new ArrayList<Drawable>();
				final List<Drawable> defaultStates = new ArrayList<Drawable>();

				// The three bitmaps are decoded once and shared by the drawables of every button.
				Bitmap bitmapOn =  BitmapFactory.decodeResource(getResources(), R.drawable.btn_fixed_phrase_reply_on);
				Bitmap bitmapPress =  BitmapFactory.decodeResource(getResources(), R.drawable.btn_fixed_phrase_reply_select);
				Bitmap bitmapOff =  BitmapFactory.decodeResource(getResources(), R.drawable.btn_fixed_phrase_reply_notselect);

				// NinePatchDrawableにするのにrectが必要
				Rect rect = new Rect();
				// This padding, 0 left and right and 20 top and bottom, is applied to every
				// nine-patch built below.
				rect.left = 0;
				rect.top = 20;
				rect.bottom = rect.top;
				rect.right = rect.left;

				boolean zawgyiEnabled = settings.isZawgyiEnabled();
				// Reply buttons display in the secondary language.
				final LanguageInfo info = new LanguageInfo( languageManager.secondaryLanguage.code, zawgyiEnabled);
				// Empty texts are skipped before anything is added, so buttons, onStates,
				// offStates and defaultStates always grow together and share indices.
				for(int j=0; j<texts.size(); j++) {
					// 翻訳結果がないものは作らない
					if(AppInitializer.isEmpty(texts.get(j))) {
						continue;
					}
					// ボタンのResourceをSelectorで設定
					// 読み込んだ画像からNinePatchDrawableを作成
					
					NinePatchDrawable dOn = new NinePatchDrawable(getResources(), bitmapOn, bitmapOn.getNinePatchChunk(), rect, null);
					NinePatchDrawable dPress = new NinePatchDrawable(getResources(), bitmapPress, bitmapPress.getNinePatchChunk(), rect, null);
					NinePatchDrawable dOff = new NinePatchDrawable(getResources(), bitmapOff, bitmapOff.getNinePatchChunk(), rect, null);

					// Three backgrounds per button: onStates switches between the "on" image when
					// pressed and the "select" image otherwise, offStates always shows
					// "notselect", and the fixed selected state always shows "on".
					final StateListDrawable backDraw = new StateListDrawable();
					// registed state
					backDraw.addState(new int[] { android.R.attr.state_pressed }, dOn);
					backDraw.addState(new int[] { - android.R.attr.state_pressed }, dPress);
					backDraw.addState(new int[] {}, dOn);
					onStates.add(backDraw);
					
					// normal state
					final StateListDrawable backDraw2 = new StateListDrawable();
					backDraw2.addState(new int[] {}, dOff);
					offStates.add(backDraw2);

					// 選択状態（固定）
					final StateListDrawable backDrawDefault = new StateListDrawable();
					backDrawDefault.addState(new int[] {}, dOn);
					defaultStates.add(backDrawDefault);

					LanguageButton funcBtn = new LanguageButton( getContext());
					// The tag is taken at the text's index j, so tags must line up with texts,
					// including the skipped entries.
					funcBtn.setTag(tags.get(j));
					funcBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.scalable_textsize_large));
					funcBtn.setPadding(0, 20, 0, 20);
					funcBtn.setLangageInfo(info);
					funcBtn.setTextConvertedCharacterCode(texts.get(j));

					// buttons.size() is this button's index among the buttons made so far, so the
					// stored selectedIndex picks its starting background.
					if(buttons.size() == message.getSelectedIndex()) {
						setBackground(funcBtn, backDraw);
					} else {
						setBackground(funcBtn, backDraw2);
					}

					// onTouchListenerのためjが固定でなければらない
					// Counted among the buttons made, since empty texts get none.
					final int destIndex = buttons.size();
					OnTouchListener listener = new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// On press, the selection is stored in the message. The pressed button
							// gets its fixed "on" background, and every other button gets its own
							// "notselect" background.
							if(event.getAction() == MotionEvent.ACTION_DOWN ) {
								// 選択された状態を保持する
								message.setSelectedTag((String) v.getTag());
								message.setSelected(true);
								message.setSelectedIndex(destIndex);

								for(Button b: buttons ) {
									// 選択されていたものは選択消す。
									if(b.getTag().equals(v.getTag())) {
										setBackground(b, backDrawDefault);
									} else {
										// indexOf gives the button's list position, which equals
										// its destIndex and its offStates entry.
										setBackground(b, offStates.get(buttons.indexOf(b)));
									}
								}
								// The click is performed on the press itself, not on release.
								v.performClick();
							} else if(event.getAction() == MotionEvent.ACTION_UP) {
								// On release, the pressed button goes back to the
								// pressed/unpressed list if it is still the selected one, and to
								// "notselect" otherwise.
								if(destIndex == message.getSelectedIndex()) {
									// 消されるときに選択状態の場合は選択状態にする
									setBackground(v, backDraw);
								} else {
									// 消されるときに選択状態ではない場合は選択状態を解除にする
									setBackground(v, backDraw2);
								}
							}
							// Not consuming the event lets the button go on with its own touch
							// handling.
							return false;
						}
					};
					funcBtn.setOnTouchListener(listener);

					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					// Button destIndex gets id destIndex+1 so that no id is 0. RelativeLayout.BELOW
					// destIndex then refers to the button built before it; for example button 2 gets
					// id 3 and sits below id 2.
					funcBtn.setId(destIndex + 1);	// IDは0じゃないものをつける
					if(0 == destIndex) {
						// 最初の1つは上からRelativeParamsに返る
						params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						params.setMargins(0, 0, 0, 5);
					} else {
						// ２つ目以降は1つ上のボタンからのRelativeParamsに返る
						params.addRule(RelativeLayout.BELOW, destIndex);
						params.setMargins(0, 5, 0, 5);
					}
					answer.addView(funcBtn, params);
					buttons.add(funcBtn);
				}
				// Scrolling the answer list, or lifting a finger from it, resets the selected
				// button to its onStates background whenever selectedIndex is 0 or more.
				ObservableScrollView scroll = (ObservableScrollView)findViewById(R.id.fixedphrase_answer_area_scroll);
				scroll.setOnScrollViewListener(new OnScrollViewListener() {
					@Override
					public void onScrolled(int oldX, int newX) {
						if( oldX != newX ) {
							if(message.getSelectedIndex() >= 0) {
								setBackground(buttons.get(message.getSelectedIndex()), onStates.get(message.getSelectedIndex()));
							}
						}
					}
				});
				scroll.setOnTouchListener( new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if( event.getAction() == MotionEvent.ACTION_UP ) {
							if(message.getSelectedIndex() >= 0) {
								setBackground(buttons.get(message.getSelectedIndex()), onStates.get(message.getSelectedIndex()));
							}
						}
						v.performClick();
						return false;
					}
				});
			}else{
				// Other modes show no reply area for fixed phrases.
				this.views.meTranslatedArea.setVisibility(View.GONE);
				this.views.meLayout.findViewById(R.id.fixedphrase_answer_area).setVisibility(View.GONE);
			}
		}

		// Default colors: each input area uses its side's light color, each translated area uses
		// the other side's light color, and each reverse area uses its side's dark color.
		// ResultListener may replace a translated area's color in the single modes.
		this.views.meTextArea.setBackgroundColor(getResources().getColor(R.color.standard_owner_light));
		this.views.youTextArea.setBackgroundColor(getResources().getColor(R.color.standard_companion_light));
		this.views.meTranslatedArea.setBackgroundColor(getResources().getColor(R.color.standard_companion_light));
		this.views.youTranslatedArea.setBackgroundColor(getResources().getColor(R.color.standard_owner_light));
		this.views.meRevTranslatedArea.setBackgroundColor(getResources().getColor(R.color.standard_owner_dark));
		this.views.youRevTranslatedArea.setBackgroundColor(getResources().getColor(R.color.standard_companion_dark));

		// All six text views use the same scalable medium size.
		final Context c = this.getContext();
		AppInitializer.applyTextSize(c, this.views.meText, R.dimen.scalable_textsize_medium);
		AppInitializer.applyTextSize(c, this.views.youText, R.dimen.scalable_textsize_medium);
		AppInitializer.applyTextSize(c, this.views.meTranslatedText, R.dimen.scalable_textsize_medium);
		AppInitializer.applyTextSize(c, this.views.youTranslatedText, R.dimen.scalable_textsize_medium);
		AppInitializer.applyTextSize(c, this.views.meRevTranslatedText, R.dimen.scalable_textsize_medium);
		AppInitializer.applyTextSize(c, this.views.youRevTranslatedText, R.dimen.scalable_textsize_medium);

		// The "me" input and reverse texts and the "you" translation are in the primary language.
		// The "you" input and reverse texts and the "me" translation are in the secondary
		// language.
		String primary = this.languageManager.primaryLanguage.code;
		String secondary = this.languageManager.secondaryLanguage.code;

		boolean zawgyiEnabled = this.settings.isZawgyiEnabled();
		LanguageInfo pliLang = new LanguageInfo(primary, zawgyiEnabled);
		LanguageInfo dliLang = new LanguageInfo(secondary, zawgyiEnabled);
		
		this.views.meText.setLangageInfo(pliLang);
		this.views.youText.setLangageInfo(dliLang);
		this.views.meTranslatedText.setLangageInfo(dliLang);
		this.views.youTranslatedText.setLangageInfo(pliLang);
		this.views.meRevTranslatedText.setLangageInfo(pliLang);
		this.views.youRevTranslatedText.setLangageInfo(dliLang);

		// The listener updates this holder until the next rebuild removes it.
		resultListener = new ResultListener(this.getContext(), this.views);
		listenedMessage = message;
		// Registered only after the holder is complete, so any update the message sends finds
		// every view in place.
		message.addListener(resultListener);
	}

	/**
	 * Heights are 0 with weights, so the three areas share their parent's height in the ratio text
	 * : trans : rev. For example, 2.5, 1, 1 gives the enlarged area 2.5/4.5 of the space.
	 */
	private void setTextAreaWeights(View view, float text, float trans, float rev) {
		view.findViewById(R.id.text_area).setLayoutParams(
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, text));
		view.findViewById(R.id.translated_text_area).setLayoutParams(
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, trans));
		view.findViewById(R.id.r_translated_text_area).setLayoutParams(
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, rev));

		// Every scroll view on both sides returns to the top after any resize, not only the swiped
		// side.
		this.views.meTextScroll.scrollTo(0, 0);
		this.views.meTranslatedScroll.scrollTo(0, 0);
		this.views.meRevTranslatedScroll.scrollTo(0, 0);
		this.views.youTextScroll.scrollTo(0, 0);
		this.views.youTranslatedScroll.scrollTo(0, 0);
		this.views.youRevTranslatedScroll.scrollTo(0, 0);
	}

	/**
	 * 親のinputButtonEnabledに応じて、Viewでの入力可否状態を切り替えます。
	 */
	private void updateInputEnabled() {
		// Does nothing before the first rebuild has created a holder.
		ViewHolder views = this.views;
		if(null == views) {
			return;
		}
		views.meTextScroll.setEnabled(inputButtonEnabled);
		views.youTextScroll.setEnabled(inputButtonEnabled);
		views.mePenButton.setEnabled(inputButtonEnabled);
		views.youPenButton.setEnabled(inputButtonEnabled);
		views.mePenButton.setVisibility(textEditButtonVisible ? View.VISIBLE : View.GONE);
		views.youPenButton.setVisibility(textEditButtonVisible ? View.VISIBLE : View.GONE);
	}
}
