/*
 * Shows one vocabulary item inside a LinearLayout. bind() inflates a content layout, gathers its
 * child views into ContentViews, wires click listeners, applies theme colours and then fills the
 * word section or the talk section, whichever matches the item's type. bind() must run before any
 * other method, because the context, activity, item and views fields stay null until then. The
 * selected state of the more-detail button is the shared record of whether the detail area is
 * expanded: setDetailExpanded() writes it and onMoreDetailClick() reads it to toggle. Speech,
 * bookmarks, error reports, theme dispatch and example binding are handed to ThemeManager.
 */
package alib.wordcommon.layout;

import alib.wordcommon.R;
import alib.wordcommon.data.SettingsHelper;
import alib.wordcommon.data.WordDatabase;
import alib.wordcommon.util.PreferenceUtils;
import alib.wordcommon.theme.ThemeManager;
import alib.wordcommon.model.Category;
import alib.wordcommon.model.CategoryItem;
import alib.wordcommon.model.Item;
import alib.wordcommon.model.content.TalkContent;
import alib.wordcommon.model.content.WordContent;
import alib.wordcommon.event.TtsEvent.Language;
import alib.wordcommon.util.FontUtils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.ngcommon.base.ViewUtils;

import lib.core.util.ToastUtil;
import lib.core.widget.DeepScrollView;

public class WLLayoutWordContentArea extends LinearLayout {
	/**
	 * Set only by bind() and not by the constructors, so it is null until bind() runs; every
	 * method here uses this field rather than the context given to the constructor.
	 */
	Context context;
	/**
	 * Passed to the learn-level button and to error reports; null until bind().
	 */
	private Activity activity;
	/**
	 * The item being shown. Every listener reads this field when it fires rather than keeping its
	 * own copy.
	 */
	private CategoryItem categoryItem;
	private View contentRoot;
	/**
	 * Null until bind() inflates the layout, so every method that touches views needs bind()
	 * first.
	 */
	private ContentViews views;
	/**
	 * Set by bind(). When true, binding a word does no closing more-detail toggle, and the first
	 * more-detail tap may be taken by the guide instead.
	 */
	public boolean showGuide;

	private WordDatabase wordDb;
	/**
	 * Fetches the database from ThemeManager on first use and caches it in wordDb, so later calls
	 * reuse the same instance.
	 */
	private WordDatabase get_word_db() {
		if (wordDb == null)
			wordDb = ThemeManager.getWordDatabase(context);
		return wordDb;
	}
	// Holds the views of the inflated content layout.
	class ContentViews {
		public RelativeLayout baseBackground;
		public DeepScrollView scrollView;

		// bookmark
		public RelativeLayout bookmarkButton;
		public ImageView bookmarkImage;

		// word
		public RelativeLayout wordItemContainer;
		public LinearLayout wordContainer;
		public TextView wordText;
		public LinearLayout voiceUsaContainer;
		public TextView voiceUsaText;
		public LinearLayout voiceUsaButton;
		public ImageView voiceUsaImage;
		public LinearLayout voiceEngContainer;
		public TextView voiceEngText;
		public LinearLayout voiceUkButton;
		public ImageView voiceUkImage;
		public LinearLayout allConciseContainer;
		public LinearLayout grammarContainer;
		public TextView grammarText;
		public LinearLayout conciseContainer;
		public TextView conciseText;

		// main image
		public LinearLayout mainImageOpenButton;
		public TextView mainImageOpenText;

		public RelativeLayout guideHand;
		public ImageView guideTriangleImage;
		public LinearLayout guideBubble;
		public TextView guideText1;
		public TextView guideText2;

		public LinearLayout mainImageCloseButton;
		public TextView mainImageCloseText;
		public FrameLayout mainImageContainer;
		public ImageView mainImage;

		public LinearLayout moreDetailButton;
		public TextView moreDetailText;

		public LinearLayout exampleContainer;
		public WLLayoutTextViewContentHeader exampleHeader;
		public LinearLayout exampleTextContainer;

		public LinearLayout reportErrorButton;
		public TextView reportErrorText;

		// talk
		public RelativeLayout talkItemContainer;
		public LinearLayout talkExampleContainer;
		public TextView talkExampleSentence;
		public ImageView talkVoiceImage;
		public LinearLayout talkExplanationContainer;
		public TextView talkExplanationText;
		public LinearLayout talkWordsContainer;
		public TextView talkWordsText;
		public LinearLayout talkNotifyArea;
		public TextView talkReportErrorText;

		public WLLayoutLearnLevelButton learnLevelButton;

		/**
		 * As an inner class it reads the outer context, activity and resources. bind() sets those
		 * fields before building it; otherwise the header setup and the learn-level binding would
		 * receive nulls. Each cast assumes the inflated layout has that id with that view type.
		 */
		public ContentViews(View contentRoot) {

			baseBackground = (RelativeLayout) contentRoot.findViewById(R.id.layout_base_background);
			scrollView = (DeepScrollView) contentRoot.findViewById(R.id.deep_scroll_view);

			bookmarkButton = (RelativeLayout) contentRoot.findViewById(R.id.button_bookmark_clip);
			bookmarkImage = (ImageView) contentRoot.findViewById(R.id.imageview_button_bookmark_clip);

			wordItemContainer = (RelativeLayout) contentRoot.findViewById(R.id.wd_word_item_container);
			wordContainer = (LinearLayout) contentRoot.findViewById(R.id.wd_word_container);
			wordText = (TextView) contentRoot.findViewById(R.id.wd_word_text);
			voiceUsaContainer = (LinearLayout) contentRoot.findViewById(R.id.wd_voice_usa_container);
			voiceUsaText = (TextView) contentRoot.findViewById(R.id.wd_voice_usa_text);
			voiceUsaButton = (LinearLayout) contentRoot.findViewById(R.id.button_voice_usa);
			voiceUsaImage = (ImageView) contentRoot.findViewById(R.id.image_button_voice_usa);
			voiceEngContainer = (LinearLayout) contentRoot.findViewById(R.id.wd_voice_eng_container);
			voiceEngText = (TextView) contentRoot.findViewById(R.id.wd_voice_eng_text);
			voiceUkButton = (LinearLayout) contentRoot.findViewById(R.id.button_voice_uk);
			voiceUkImage = (ImageView) contentRoot.findViewById(R.id.image_button_voice_uk);
			allConciseContainer = (LinearLayout) contentRoot.findViewById(R.id.wd_all_concise_container);
			conciseContainer = (LinearLayout) contentRoot.findViewById(R.id.wd_concise_container);
			conciseText = (TextView) contentRoot.findViewById(R.id.wd_concise_text);
			grammarContainer = (LinearLayout) contentRoot.findViewById(R.id.wd_grammer_container);
			grammarText = (TextView) contentRoot.findViewById(R.id.wd_grammer_text);

			mainImageOpenButton = (LinearLayout) contentRoot.findViewById(R.id.mainImageView_open);
			mainImageOpenText = (TextView) contentRoot.findViewById(R.id.textview_main_image_open);
			guideHand = (RelativeLayout) contentRoot.findViewById(R.id.guide_hand);
			guideTriangleImage = (ImageView) contentRoot.findViewById(R.id.imageview_triangle_guide_hand);
			guideBubble = (LinearLayout) contentRoot.findViewById(R.id.bubble_guide_hand);
			guideText1 = (TextView) contentRoot.findViewById(R.id.textview_guide_hand1);
			guideText2 = (TextView) contentRoot.findViewById(R.id.textview_guide_hand2);

			mainImageCloseButton = (LinearLayout) contentRoot.findViewById(R.id.mainImageView_close);
			mainImageCloseText = (TextView) contentRoot.findViewById(R.id.textview_main_image_close);

			mainImageContainer = (FrameLayout) contentRoot.findViewById(R.id.mainImageView);
			mainImage = (ImageView) contentRoot.findViewById(R.id.mainImage);

			moreDetailButton = (LinearLayout) contentRoot.findViewById(R.id.button_more_detail);
			moreDetailText = (TextView) contentRoot.findViewById(R.id.button_more_detail_textview);

			exampleContainer = (LinearLayout) contentRoot.findViewById(R.id.wd_example_container);

			exampleHeader = (WLLayoutTextViewContentHeader) contentRoot.findViewById(R.id.layout_textview_contentheader_example);
			// The example header is set up with the localized start text as soon as it is found.
			int start_text_id = R.string.quiz_result_detail_example_start_text;
			String etc_text = getResources().getString(start_text_id);
			exampleHeader.setUp(context, etc_text);

			exampleTextContainer = (LinearLayout) contentRoot.findViewById(R.id.wd_example_text_container);

			reportErrorButton = (LinearLayout) contentRoot.findViewById(R.id.button_report_error);
			reportErrorText = (TextView) contentRoot.findViewById(R.id.textview_button_report_error);

			// talk
			talkItemContainer = (RelativeLayout) contentRoot.findViewById(R.id.wd_talk_item_container);
			talkExampleContainer = (LinearLayout) contentRoot.findViewById(R.id.wd_talk_example_container);
			talkExampleSentence = (TextView) contentRoot.findViewById(R.id.wd_talk_example_sentence);
			talkVoiceImage = (ImageView) contentRoot.findViewById(R.id.image_button_voice_for_talk);
			talkExplanationContainer = (LinearLayout) contentRoot.findViewById(R.id.wd_talk_explanation_container);
			talkExplanationText = (TextView) contentRoot.findViewById(R.id.wd_talk_explanation_text);
			talkWordsContainer = (LinearLayout) contentRoot.findViewById(R.id.wd_talk_words_container);
			talkWordsText = (TextView) contentRoot.findViewById(R.id.wd_talk_words_text);
			talkNotifyArea = (LinearLayout) contentRoot.findViewById(R.id.wd_talk_notify_area);
			talkReportErrorText = (TextView) contentRoot.findViewById(R.id.textview_button_report_error_talk);

			learnLevelButton = (WLLayoutLearnLevelButton) contentRoot.findViewById(R.id.layout_learnlevel_button);
			// The source reads categoryItem and the database only when the button asks, so it
			// follows the current field values rather than those at construction time.
			learnLevelButton.bind(activity, new WLLayoutLearnLevelButton.LevelSource() {

				@Override
				public CategoryItem getCategory() {
					return categoryItem;
				}

				@Override
				public WordDatabase getBook() {
					return get_word_db();
				}
			});

			// Fonts are applied last because they need the text views looked up above.
			applyFonts();
		}

		/**
		 * Caps the word and the talk sentence at 4 lines, and sets the Quicksand Bold asset font
		 * on the three button labels.
		 */
		private void applyFonts() {
			ViewUtils.setMaxLines(wordText, 4);
			ViewUtils.setMaxLines(talkExampleSentence, 4);
			ViewUtils.setFont(context, moreDetailText, "font/Quicksand-Bold.ttf");
			ViewUtils.setFont(context, mainImageCloseText, "font/Quicksand-Bold.ttf");
			ViewUtils.setFont(context, mainImageOpenText, "font/Quicksand-Bold.ttf");
		}
	}

	public WLLayoutWordContentArea(Context context) {
		this(context, null);
	}

	public WLLayoutWordContentArea(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Builds an empty layout; nothing is inflated until bind() is called.
	 */
	public WLLayoutWordContentArea(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Stores the arguments, then inflates, looks up, wires, themes and fills the views in that
	 * order, each step using the views found by the one before. Each call adds a newly inflated
	 * root and points views at it.
	 */
	public void bind(Activity activity, Context context, boolean showGuide, CategoryItem categoryItem) {
		this.activity = activity;
		this.context = context;
		this.categoryItem = categoryItem;
		this.showGuide = showGuide;

		// Inflate content area.
		RelativeLayout root = (RelativeLayout) LayoutInflater.from(this.context).inflate(R.layout.layout_word_common_content_container, null, false);
		// The root is inflated with no parent, so the layout params from its XML are not kept;
		// they are set here so the root fills this layout in both directions.
		root.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		contentRoot = root; // Remember what was created.
		addView(root);

		// Access all the views we added.
		this.views = new ContentViews(contentRoot);

		setListeners();
		applyTheme();

		// The learn-level button's visibility is settled before bindItem() updates its selection
		// for the item.
		views.learnLevelButton.applyVisibility();

		bindItem();
	}

	/**
	 * Listeners are attached once per bind and read categoryItem and views when tapped.
	 */
	private void setListeners() {
		views.mainImageOpenButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The main image is fetched only on this tap and fitted inside the ImageView.
				Glide.with(context).load(categoryItem.item.main_image).fitCenter().into(views.mainImage);
				views.mainImage.setAdjustViewBounds(true);

				// A true "video" flag is stored in the default preferences; commit() writes it
				// synchronously on the calling thread.
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("video", true);
				editor.commit();

				// Opening hides the guide hand and swaps the open button for the close button.
				views.guideHand.setVisibility(View.GONE);
				views.mainImageOpenButton.setVisibility(View.GONE);
				views.mainImageCloseButton.setVisibility(View.VISIBLE);

				views.mainImageContainer.setVisibility(View.VISIBLE);
				views.mainImage.setVisibility(View.VISIBLE);
			}
		});

		views.moreDetailButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onMoreDetailClick(v);
			}
		});

		views.bookmarkButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleBookmark(v);
			}
		});

		views.reportErrorButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ThemeManager.reportError(activity, activity, categoryItem);
			}
		});

		views.talkExampleContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast relies on this container being visible only for TALK items. The content
				// is read again on each tap, and its example is spoken in US English.
				TalkContent content = (TalkContent) categoryItem.item.getContent();
				String word = content.example;
				ThemeManager.speak(context, word, false, Language.US);
			}
		});
	}

	/**
	 * The bookmark image's selected state mirrors the stored bookmark for the item id.
	 */
	private void updateBookmarkState() {
		boolean isBookmarked = ThemeManager.isBookmarked(context, categoryItem.item_id);
		views.bookmarkImage.setSelected(isBookmarked);
	}

	private void bindItem() {
		// Types other than WORD and TALK hide both containers and fill neither, but still get
		// their learn-level selection and bookmark state.
		Item.ItemType type = categoryItem.item.itemType();

		// Show just one type of container.
		views.wordItemContainer.setVisibility(type == Item.ItemType.WORD ? View.VISIBLE : View.GONE);
		views.talkItemContainer.setVisibility(type == Item.ItemType.TALK ? View.VISIBLE : View.GONE);

		switch (type) {
		case WORD:
			bindWordContent();
			break;
		case TALK:
			bindTalkContent();
			break;
		default:
			break;
		}
		views.learnLevelButton.updateSelection(categoryItem);
		updateBookmarkState();
	}

	private void bindWordContent() {

		// Resets every image and guide view first, so each bind starts from the same state.
		views.mainImageOpenButton.setVisibility(View.VISIBLE);
		views.mainImageCloseButton.setVisibility(View.GONE);
		views.mainImageContainer.setVisibility(View.GONE);
		views.guideHand.setVisibility(View.GONE);

		Category category = categoryItem.category;
		// The guide hand can appear only for categories at positions 50 to 99, and only if the
		// setting allows; position 49 or 100 leaves it hidden.
		if(category.position >= 50 && category.position < 100) {
			views.guideHand.setVisibility(SettingsHelper.isShowGuideHand(context) ? View.VISIBLE : View.GONE);
		}

		// With no main image there is nothing to open. With an image, the container is made
		// visible, but the picture itself is loaded only when the open button is tapped. The
		// more-detail button shows either way, as it is the only way to the examples.
		views.moreDetailButton.setVisibility(View.VISIBLE);
		if(TextUtils.isEmpty(categoryItem.item.main_image)) {
			views.mainImageOpenButton.setVisibility(View.GONE);
		}
		else {
			views.mainImageOpenButton.setVisibility(View.VISIBLE);
			views.mainImageContainer.setVisibility(View.VISIBLE);
		}
		
		WordContent content = (WordContent) categoryItem.item.getContent();

		// hasWordContent is always true, so the USA voice label always uses voice_usa_format.
		boolean hasWordContent = true;
		boolean hasUsaVoice = !TextUtils.isEmpty(content.voice_usa);
		boolean hasEngVoice = PreferenceUtils.isEngVoiceEnabled(context) && !TextUtils.isEmpty(content.voice_eng);
		boolean hasGrammer = !TextUtils.isEmpty(content.grammer);

		views.wordText.setText(content.word);

		boolean alwaysExpand = SettingsHelper.isShowAllExplanation(context);
		views.conciseContainer.setVisibility(View.VISIBLE);
		// INVISIBLE rather than GONE keeps the voice row's space when there is no USA voice, so
		// the rows below do not shift.
		views.voiceUsaContainer.setVisibility(hasUsaVoice ? View.VISIBLE : View.INVISIBLE);
		if (hasUsaVoice) {
			int voiceTextResId = hasWordContent ? R.string.voice_usa_format : R.string.voice_format;
			views.voiceUsaText.setText(getResources().getString(voiceTextResId, content.voice_usa == null ? "" : content.voice_usa));

		}
		// The UK voice row is always hidden here, whatever the voice settings.
		views.voiceEngContainer.setVisibility(View.GONE);

		views.grammarContainer.setVisibility(hasGrammer ? View.VISIBLE : View.GONE);
		// The concise grammar is shown first; bindExamples() replaces this text when the detail
		// expands.
		views.grammarText.setText(content.conciseGrammer());

		// conciseForDisplay() fills the meaning row, which is always visible for words.
		views.conciseText.setText(content.conciseForDisplay());

		// The detail ends expanded or collapsed as the auto-expand preference says. Without the guide,
		// binding ends with one more-detail toggle (below), so the start is the other way round.
		if (alwaysExpand == showGuide) {
			setDetailExpanded(true);
		} else {
			setDetailExpanded(false);
		}

		// Speak the word when it is tapped.
		views.wordContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The content is fetched again at tap time, so the spoken word follows the current
				// categoryItem.
				WordContent content = (WordContent) categoryItem.item.getContent();
				String word = content.word;
				ThemeManager.speak(context, word, false, Language.US);
			}
		});
		
		// Without the guide, binding ends with one more-detail toggle. This flips the state set by
		// setDetailExpanded() above. With auto-expand on, the detail ends expanded and the examples
		// are bound. With it off, the detail ends collapsed.
		if(!showGuide) {
			// With showGuide false the guide branch in onMoreDetailClick() cannot run, so this
			// call always toggles; null is passed because the view argument is never read.
			onMoreDetailClick(null);
		}

	}

	private void bindTalkContent() {

		// The cast relies on bindItem() calling this only for TALK items.
		TalkContent content = (TalkContent) categoryItem.item.getContent();

		// Talk items always start expanded, with the same button state and the same example and
		// error-report visibility that an expanded word gets.
		setDetailExpanded(true);

		views.talkExampleSentence.setText(content.example);
		views.talkExplanationText.setText(content.explanation);
		// The words line is hidden when empty, while the explanation is set even when it is empty.
		views.talkWordsText.setVisibility(!TextUtils.isEmpty(content.words) ? View.VISIBLE : View.GONE);
		views.talkWordsText.setText(content.words);
		views.talkNotifyArea.setVisibility(View.VISIBLE);

	}

	/**
	 * The button's selected state is the record of expansion that onMoreDetailClick() reads, and
	 * the example and error-report views follow it. No examples are bound here.
	 */
	private void setDetailExpanded(boolean expand) {

		if (!expand) {
			// 상세 정보가 표시되어 있지 않은 상태. 상세 정보를 보여주도록 변경.
			views.moreDetailText.setVisibility(View.VISIBLE);
			views.moreDetailButton.setSelected(false);
		} else {
			// 상세 정보가 표시되어 있는 상태. 상세 정보를 감추도록 변경.
			views.moreDetailText.setVisibility(View.GONE);
			views.moreDetailButton.setSelected(true);
		}

		views.exampleContainer.setVisibility(expand ? View.VISIBLE : View.GONE);

		views.reportErrorButton.setVisibility(expand ? View.VISIBLE : View.GONE);

	}

	/**
	 * Fills the grammar and example rows of a word item on expansion. Any exception, such as
	 * content that is not WordContent, is printed, and whatever was updated before it stays in
	 * place.
	 */
	private void bindExamples(Item item) {
		try {
			WordContent content = (WordContent) item.getContent();

			if(content.grammer != null && content.grammer != "") {
				// The result of grammer_string(5) is stored back into the content's grammer field,
				// not only into the view.
				content.grammer = content.grammer_string(5);
			}

			boolean hasGrammer = !TextUtils.isEmpty(content.grammer);
			views.grammarContainer.setVisibility(hasGrammer ? View.VISIBLE : View.GONE);
			views.grammarText.setText(content.grammer);

			views.conciseContainer.setVisibility(View.VISIBLE);

			// Up to MAX_EXAMPLE examples come back as one newline-separated string. An empty
			// string hides the container while showExamples() still clears the old rows; a null
			// string also clears them before it throws, and the catch below takes the exception.
			String example = content.examples(WordContent.MAX_EXAMPLE, false);
			views.exampleContainer.setVisibility(!TextUtils.isEmpty(example) ? View.VISIBLE : View.GONE);
			showExamples(example);

			// The error-report button is shown whatever the number of examples.
			views.reportErrorButton.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setItem(Item item) {
	}

	/**
	 * Lays the example string out in pairs of lines: each even-indexed line becomes a sentence
	 * with a play button, and the odd line after it goes beneath it. With 4 lines, rows are added
	 * at x=1 and x=3, each followed by a 50-pixel spacer, and one empty row is added after the
	 * loop. With 3 lines, the third becomes a row whose second line is a blank space, added after
	 * the loop with no spacer.
	 */
	private void showExamples(String example) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// Old rows are removed first, so repeated expansion does not stack examples.
		views.exampleTextContainer.removeAllViewsInLayout();
		views.exampleTextContainer.setOrientation(LinearLayout.VERTICAL);
		// linear1 keeps the default horizontal orientation, so the play cell sits to the left of
		// the text column.
		LinearLayout linear1 = new LinearLayout(context);
		// A blank or whitespace-only string adds no rows at all.
		if (example.trim().length() > 0) {
			for (int x = 0; x < example.split("\n").length; x++) {
				if (x % 2 == 0) {
					// The spoken text drops each "(...)" on the line that holds no ">", then strips
					// the HTML tags. For example, "Go (now) home (fast)" is spoken as "Go  home ".
					// The regex runs on the raw line, before HTML parsing.
					String playTxt = Html.fromHtml(ThemeManager.withoutPronunciation(example.split("\n")[x])).toString();

					RelativeLayout relative1 = new RelativeLayout(context);
					ImageView playButton = new ImageView(context);
					relative1.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
					RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					params2.addRule(RelativeLayout.CENTER_VERTICAL);
					playButton.setLayoutParams(params2);

					// 40 pixels of right padding separate the play button from the text column.
					playButton.setPadding(0, 0, 40, 0);
					// The tap target is the row holding the play button, and it speaks the cleaned
					// sentence, not the displayed line.
					relative1.setOnClickListener(v -> ThemeManager.speak(context, playTxt, false, Language.US));

					relative1.setGravity(Gravity.CENTER_HORIZONTAL);
					relative1.addView(playButton);

					linear1.addView(relative1);

					LinearLayout linear2 = new LinearLayout(context);
					linear2.setOrientation(LinearLayout.VERTICAL);
					linear2.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

					// text1 gets no text here; it is passed to ThemeManager.bindExample() together
					// with the raw line.
					TextView text1 = new TextView(context);
					text1.setVisibility(View.VISIBLE);
					text1.setTextColor(Color.parseColor("#808080"));
					FontUtils.applyFontSize(context, text1, settings, "setting_word_example_font_size", R.string.setting_word_example_font_size_value);

					final String playingEngStr = example.split("\n")[x];
					// Example colours are refreshed once per sentence row, before binding.
					ThemeManager.refreshExampleColors(context);
					linear2.addView(text1);
					TextView text2;
					try {
						// When the last sentence has no following line, the else branch adds a
						// blank line, and bindExample() is still called for that sentence.
						if (x + 1 < example.split("\n").length) {
							text2 = new TextView(context);
							FontUtils.applyFontSize(context, text2, settings, "setting_word_example_font_size", R.string.setting_word_example_font_size_value);
							text2.setVisibility(View.VISIBLE);
							text2.setTextColor(Color.parseColor("#808080"));
							// The following line is parsed as HTML for display.
							text2.setText(Html.fromHtml(example.split("\n")[x + 1]));
							linear2.addView(text2);
						} else {
							text2 = new TextView(context);
							text2.setVisibility(View.VISIBLE);
							text2.setText(" ");
							FontUtils.applyFontSize(context, text2, settings, "setting_word_example_font_size", R.string.setting_word_example_font_size_value);
							linear2.addView(text2);
						}

						// The item key goes along with the raw sentence line, so ThemeManager
						// binds the play button and both text lines together.
						ThemeManager.bindExample(context, playButton, text1, playingEngStr, categoryItem.item.key, text2);

					} catch (Exception e) {
						// If anything in the try throws, a blank line is appended, and views
						// already added to the column stay.
						TextView text3 = new TextView(context);
						text3.setVisibility(View.VISIBLE);
						text3.setText(" ");
						FontUtils.applyFontSize(context, text3, settings, "setting_word_example_font_size", R.string.setting_word_example_font_size_value);
						linear2.addView(text3);
					}

					linear1.addView(linear2);
				}
				// Each odd index closes the current pair: the row is added with a 50-pixel spacer
				// below it, and a new row is started.
				if (x % 2 == 1) {
					views.exampleTextContainer.addView(linear1);
					LinearLayout linearSpace = new LinearLayout(context);
					linearSpace.setMinimumHeight(50);
					views.exampleTextContainer.addView(linearSpace);

					linear1 = new LinearLayout(context);
				}
			}
			// Adds the last row; after an even number of lines it is an empty layout.
			views.exampleTextContainer.addView(linear1);
		}
	}

	/**
	 * Plays feedback, then lets ThemeManager add or remove the bookmark; the image and the toast
	 * follow the result given to the callback.
	 */
	void toggleBookmark(View v) {
		FontUtils.playFeedback(context, views.bookmarkButton);
		ThemeManager.toggleBookmark(context, categoryItem.item, new ThemeManager.BookmarkCallback() {
			@Override
			public void onResult(boolean success, ThemeManager.BookmarkResult result) {
				// Only the result is read, not the success flag. ALREADY_EXISTS shows a toast and
				// leaves the image as it was; any other result does nothing.
				switch (result) {
				case ADDED:
					ToastUtil.show(context, R.string.bookmark_saved);
					views.bookmarkImage.setSelected(true);
					break;
				case DELETED:
					ToastUtil.show(context, R.string.bookmark_delete);
					views.bookmarkImage.setSelected(false);
					break;
				case ALREADY_EXISTS:
					ToastUtil.show(context, R.string.bookmark_already);
					break;
				}
			}
		});
	}

	/**
	 * While the guide is on and not yet marked shown, the first tap only marks it shown and does
	 * not expand. Every later tap toggles the detail by reading the button's selected state.
	 */
	void onMoreDetailClick(View v) {
		if (showGuide && !SettingsHelper.isGuideShown(context)) {
			SettingsHelper.setGuideShown(context);
			hideGuide();
		} else {
			Item item = categoryItem.item;
			if (views.moreDetailButton.isSelected()) {
				// 현재 확장 상태임. -> 접을 것임.
				setDetailExpanded(false);
			} else {
				// 현재 접힌 상태임. -> 펼칠 것임.
				setDetailExpanded(true);
				// 항목 타입에 따른 상세 내용을 채움.
				switch (item.itemType()) {
				case TALK:
					setItem(item);
					// The scroll to the talk container is delayed by 300 and follows the expansion
					// above.
					views.scrollView.scrollToViewDelayed(views.talkItemContainer, 300);
					break;
				default:
					bindExamples(item);
					// For words, the examples are rebuilt on every expansion before the delayed
					// scroll to the word container.
					views.scrollView.scrollToViewDelayed(views.wordItemContainer, 300);
					break;
				}
			}
		}
	}

	private void hideGuide() {
	}

	/**
	 * Public so it can be run again; it needs the views from bind(). Fonts, the header and the
	 * learn-level button are themed first, then the dark or light background and text colours,
	 * then the resources for the numbered theme.
	 */
	public void applyTheme() {

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The word text size comes from a user preference key, with a string resource as its
		// default.
		FontUtils.applyFontSize(context, views.wordText, sharedPrefs, "setting_word_word_font_size", R.string.setting_word_word_font_size_value);

		views.exampleHeader.refreshTheme();
		views.learnLevelButton.applyTheme();
		views.learnLevelButton.applyBackground();

		// Backgrounds.
		int black = Color.parseColor("#212121");
		int lightGray = Color.parseColor("#f5f5f5");
		// The dark branch uses the _dark colour resources and fixed grays; the light branch sets
		// the same views from the _light resources.
		if (ThemeManager.isDarkTheme(context)) {
			views.baseBackground.setBackgroundColor(black);
			views.voiceUsaText.setTextColor(getResources().getColor(R.color.ntheme_main_tts_text_dark));
			views.voiceEngText.setTextColor(getResources().getColor(R.color.ntheme_main_tts_text_dark));
			views.conciseText.setTextColor(getResources().getColor(R.color.ntheme_main_text_mean_dark));
			views.guideTriangleImage.setImageResource(R.drawable.triangle_bk);
			views.guideBubble.setBackgroundResource(R.drawable.selector_word_board_description_bubble_black);
			views.guideText1.setTextColor(Color.parseColor("#cdcdcd"));
			views.guideText2.setTextColor(Color.parseColor("#cdcdcd"));
			views.talkExplanationText.setTextColor(getResources().getColor(R.color.ntheme_main_text_mean_dark));
		} else {
			views.baseBackground.setBackgroundColor(lightGray);
			views.voiceUsaText.setTextColor(getResources().getColor(R.color.ntheme_main_tts_text_light));
			views.voiceEngText.setTextColor(getResources().getColor(R.color.ntheme_main_tts_text_light));
			views.conciseText.setTextColor(getResources().getColor(R.color.ntheme_main_text_mean_light));
			views.guideTriangleImage.setImageResource(R.drawable.triangle_lit);
			views.guideBubble.setBackgroundResource(R.drawable.selector_word_board_description_bubble_light);
			views.guideText1.setTextColor(Color.parseColor("#6a7584"));
			views.guideText2.setTextColor(Color.parseColor("#6a7584"));
			views.talkExplanationText.setTextColor(getResources().getColor(R.color.ntheme_main_text_mean_light));
		}

		// Each of the twelve handlers sets the same six views (bookmark image, word colour, both
		// voice images, talk sentence colour and talk voice image) from its own numbered
		// resources; ThemeManager.dispatchTheme() decides which handler runs.
		ThemeManager.dispatchTheme(context, new ThemeManager.ThemeChangeListener() {
			@Override
			public void onTheme1() {
				views.bookmarkImage.setImageResource(R.drawable.selector_button_bookmark_clip_theme1);
				views.wordText.setTextColor(getResources().getColor(R.color.ntheme_1_main_word));
				views.voiceUsaImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_1);
				views.voiceUkImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_1);
				views.talkExampleSentence.setTextColor(getResources().getColor(R.color.ntheme_1_main_word));
				views.talkVoiceImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_1);
			}

			@Override
			public void onTheme2() {
				views.bookmarkImage.setImageResource(R.drawable.selector_button_bookmark_clip_theme2);
				views.wordText.setTextColor(getResources().getColor(R.color.ntheme_2_main_word));
				views.voiceUsaImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_2);
				views.voiceUkImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_2);
				views.talkExampleSentence.setTextColor(getResources().getColor(R.color.ntheme_2_main_word));
				views.talkVoiceImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_2);
			}

			@Override
			public void onTheme3() {
				views.bookmarkImage.setImageResource(R.drawable.selector_button_bookmark_clip_theme3);
				views.wordText.setTextColor(getResources().getColor(R.color.ntheme_3_main_word));
				views.voiceUsaImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_3);
				views.voiceUkImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_3);
				views.talkExampleSentence.setTextColor(getResources().getColor(R.color.ntheme_3_main_word));
				views.talkVoiceImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_3);
			}

			@Override
			public void onTheme4() {
				views.bookmarkImage.setImageResource(R.drawable.selector_button_bookmark_clip_theme4);
				views.wordText.setTextColor(getResources().getColor(R.color.ntheme_4_main_word));
				views.voiceUsaImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_4);
				views.voiceUkImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_4);
				views.talkExampleSentence.setTextColor(getResources().getColor(R.color.ntheme_4_main_word));
				views.talkVoiceImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_4);
			}

			@Override
			public void onTheme5() {
				views.bookmarkImage.setImageResource(R.drawable.selector_button_bookmark_clip_theme5);
				views.wordText.setTextColor(getResources().getColor(R.color.ntheme_5_main_word));
				views.voiceUsaImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_5);
				views.voiceUkImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_5);
				views.talkExampleSentence.setTextColor(getResources().getColor(R.color.ntheme_5_main_word));
				views.talkVoiceImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_5);
			}

			@Override
			public void onTheme6() {
				views.bookmarkImage.setImageResource(R.drawable.selector_button_bookmark_clip_theme6);
				views.wordText.setTextColor(getResources().getColor(R.color.ntheme_6_main_word));
				views.voiceUsaImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_6);
				views.voiceUkImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_6);
				views.talkExampleSentence.setTextColor(getResources().getColor(R.color.ntheme_6_main_word));
				views.talkVoiceImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_6);
			}

			@Override
			public void onTheme7() {
				views.bookmarkImage.setImageResource(R.drawable.selector_button_bookmark_clip_theme7);
				views.wordText.setTextColor(getResources().getColor(R.color.ntheme_7_main_word));
				views.voiceUsaImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_7);
				views.voiceUkImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_7);
				views.talkExampleSentence.setTextColor(getResources().getColor(R.color.ntheme_7_main_word));
				views.talkVoiceImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_7);
			}

			@Override
			public void onTheme8() {
				views.bookmarkImage.setImageResource(R.drawable.selector_button_bookmark_clip_theme8);
				views.wordText.setTextColor(getResources().getColor(R.color.ntheme_8_main_word));
				views.voiceUsaImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_8);
				views.voiceUkImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_8);
				views.talkExampleSentence.setTextColor(getResources().getColor(R.color.ntheme_8_main_word));
				views.talkVoiceImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_8);
			}

			@Override
			public void onTheme9() {
				views.bookmarkImage.setImageResource(R.drawable.selector_button_bookmark_clip_theme9);
				views.wordText.setTextColor(getResources().getColor(R.color.ntheme_9_main_word));
				views.voiceUsaImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_9);
				views.voiceUkImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_9);
				views.talkExampleSentence.setTextColor(getResources().getColor(R.color.ntheme_9_main_word));
				views.talkVoiceImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_9);
			}

			@Override
			public void onTheme10() {
				views.bookmarkImage.setImageResource(R.drawable.selector_button_bookmark_clip_theme10);
				views.wordText.setTextColor(getResources().getColor(R.color.ntheme_10_main_word));
				views.voiceUsaImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_10);
				views.voiceUkImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_10);
				views.talkExampleSentence.setTextColor(getResources().getColor(R.color.ntheme_10_main_word));
				views.talkVoiceImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_10);
			}

			@Override
			public void onTheme11() {
				views.bookmarkImage.setImageResource(R.drawable.selector_button_bookmark_clip_theme11);
				views.wordText.setTextColor(getResources().getColor(R.color.ntheme_11_main_word));
				views.voiceUsaImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_11);
				views.voiceUkImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_11);
				views.talkExampleSentence.setTextColor(getResources().getColor(R.color.ntheme_11_main_word));
				views.talkVoiceImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_11);
			}

			@Override
			public void onTheme12() {
				views.bookmarkImage.setImageResource(R.drawable.selector_button_bookmark_clip_theme12);
				views.wordText.setTextColor(getResources().getColor(R.color.ntheme_12_main_word));
				views.voiceUsaImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_12);
				views.voiceUkImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_12);
				views.talkExampleSentence.setTextColor(getResources().getColor(R.color.ntheme_12_main_word));
				views.talkVoiceImage.setImageResource(R.drawable.selector_button_main_tts_ntheme_12);
			}
		});
	}
}
