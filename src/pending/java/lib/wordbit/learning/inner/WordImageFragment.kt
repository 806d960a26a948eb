/*
 * Shows one learning item as a word card: main text, pronunciation, a voice2 line, the meaning, an
 * optional top image from imageUrl and an optional detail image from origin, with a beginner guide
 * that gives way to the detail image. onCreateView inflates the binding and reads the item from
 * arguments. onViewCreated then wires listeners, theme and text sizes before updateContent fills
 * each section and may start TTS. The open or closed detail state lives in mIsOpenDetail, which
 * updateBeginnerGuide and updateDetail both read. Views are valid only between onCreateView and
 * onDestroyView, so delayed callbacks check _binding or the lifecycle first.
 */
package lib.wordbit.learning.inner

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import androidx.core.os.BundleCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lib.page.core.BaseApplication2
import lib.page.core.SharedPreferenceManager
import lib.page.core.util.CLog
import lib.page.core.util.applyFont
import lib.page.core.util.applyFontFromAsset
import lib.page.core.util.onThrottleClick
import lib.wordbit.AppManager
import lib.wordbit.Feature
import lib.wordbit.MainActivity
import lib.wordbit.R
import lib.wordbit.ThemeManager
import lib.wordbit._deprecate.dao.PreferenceUtils
import lib.wordbit.data.data3.Item3
import lib.wordbit.data.data3.ItemDataElementary
import lib.wordbit.data.user.DataManager
import lib.wordbit.data.user.SettingDataManager
import lib.wordbit.databinding.FragmentLearnWordImageBinding
import lib.wordbit.learning.inner.util.bindAiExplanation
import lib.wordbit.learnstatistics.LearnStatisticsActivity
import lib.wordbit.tts.DialogNotiTTSSetting
import lib.wordbit.tts.TTSManager
import lib.wordbit.utils.GradientBorderDrawable
import lib.wordbit.utils.TagsHandler
import lib.wordbit.utils.UiUtil
import lib.wordbit.utils.applyTtsDrawable

class WordImageFragment : BaseInnerFragment() {

    /**
     * Backing binding, null before onCreateView and after onDestroyView, which lets posted
     * callbacks tell that the view is gone.
     */
    var _binding: FragmentLearnWordImageBinding? = null

    /**
     * Throws NullPointerException when read while _binding is null, so use it only while the view
     * exists.
     */
    val binding: FragmentLearnWordImageBinding get() = _binding!!

    /**
     * Bottom edge of the TTS row in its parent's coordinates; it reads 0 until layout has run.
     */
    override val mainBottom: Int
        get() = binding.layoutTtsWordImage.bottom

    /**
     * True when the detail image is shown instead of the beginner guide; updateContent reloads it
     * from DataManager and showDetail overwrites it.
     */
    var mIsOpenDetail = false

    companion object {
        /**
         * Stores the item under "item", the key onCreateView reads back, so the item survives
         * fragment recreation.
         */
        fun newInstance(item: Item3): WordImageFragment {
            val args = Bundle().apply {
                putParcelable("item", item)
            }
            val fragment = WordImageFragment().apply {
                arguments = args
            }
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentLearnWordImageBinding.inflate(inflater, container, false)

        // If arguments or the parcel are missing, mItem stays null and onViewCreated skips
        // updateContent.
        mItem = arguments?.let { BundleCompat.getParcelable(it, "item", Item3::class.java) }
        val view = binding.root

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared again here in case onDestroy runs while _binding is still set.
        _binding = null
    }

    /**
     * Height of the main block less the TTS row; for example, top 100, bottom 500 and a row 80
     * high give 320. The result is meaningful only after layout.
     */
    fun getMainContentHeight(): Int {
        val top = binding.layoutMainWordImage.top
        return binding.layoutMainWordImage.bottom - top - binding.layoutTtsWordImage.height
    }

    /**
     * Called once from onViewCreated, after the binding exists.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun initListener() {
        binding.layoutBeginnerImageOpen.onThrottleClick {
            this@WordImageFragment.showDetail(true)
        }
        binding.layoutBeginnerImageClose.onThrottleClick {
            this@WordImageFragment.showDetail(false)
        }

        // The whole main block acts as the voice button: a tap rewrites the main text and speaks
        // the item.
        val buttonVoice = binding.layoutMainWordImage
        buttonVoice.onThrottleClick {
            mItem?.let {
                this@WordImageFragment.onClickVoiceButton(it)
            }
        }

        binding.buttonReportErrorWordImage.root.onThrottleClick {
            reportError()
        }

        // Only dims the container on press and restores it on release or cancel. Returning false
        // leaves the event unconsumed, so the throttled click below still fires.
        binding.sentenceAiExplanationContainer.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    v.alpha = 0.5f
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    v.alpha = 1f
                }
            }
            false
        }

        binding.sentenceAiExplanationContainer.onThrottleClick {
            // lifecycleScope cancels this work when the fragment's lifecycle is destroyed.
            lifecycleScope.launch {
                this@WordImageFragment.loadSentenceAiExplanation()
            }
        }

        binding.scrollView.setGestureListener()

    }

    /**
     * Uses getDisplayText with true, falls back to the raw item text when that returns null, then
     * asks TTSManager to speak the item by uid.
     */
    fun onClickVoiceButton(mItem: Item3) {
        val text = mItem.getItemData().text

        val sentenceWithoutMeaning = UiUtil.getDisplayText(mItem, true)
        binding.textMainWordImage.text =
            TagsHandler.toStyledText(sentenceWithoutMeaning ?: text, true)

        TTSManager.getInstance().speak(arrayOf(mItem.uid))
    }

    private fun updateVoice2(itemDataElementary: ItemDataElementary) {
        val text = itemDataElementary.voice2
        // isEmpty treats null and "" alike, so the voice2 line is hidden for both.
        if (!TextUtils.isEmpty(text)) {
            binding.textVoice2SymbolImge.visibility = View.VISIBLE
            binding.textVoice2SymbolImge.text = text
        } else {
            binding.textVoice2SymbolImge.visibility = View.GONE
        }
    }

    /**
     * getItemText wins; when it returns null the raw item text is used, and "" when there is no
     * item.
     */
    private fun updateMainContent() {
        // 텍스트를 적어준다
        val itemText = mItem?.getItemData()?.text ?: ""
        val text = UiUtil.getItemText(mItem) ?: itemText
        binding.textMainWordImage.text = TagsHandler.toStyledText(text, true)
    }

    private fun updatePronunce(itemDataElementary: ItemDataElementary) {
        // pronounce text
        val pro = itemDataElementary.pronounces
        // The first pronunciation is the default. The second is used only when exactly two exist
        // and the setting equals "uk": ["a","b"] with "uk" shows "b", while three entries always
        // show the first.
        if (pro.size > 0) {
            val pr_tor = itemDataElementary.pronounces[0] as String
            // 발음 설정이 영국발음이면 두 번째 발음을 보여준다.
            val aPr = SettingDataManager.getPronounceType()
            var printPro = pr_tor
            if (pro.size == 2 && aPr.compareTo("uk") == 0) {
                printPro = itemDataElementary.pronounces[1] as String
            }

            binding.textTtsWordImage.visibility = View.VISIBLE
            binding.textTtsWordImage.text = TagsHandler.formatPronounce(printPro)
        } else {
            // With no pronunciations the row stays VISIBLE with empty text rather than GONE, so it
            // keeps its place in the layout.
            binding.textTtsWordImage.visibility = View.VISIBLE
            binding.textTtsWordImage.text = ""
        }
    }

    private fun updateMean(itemDataElementary: ItemDataElementary) {
        val mean = UiUtil.getMeanText(itemDataElementary.mean)!!

        // setting text
        binding.textMeanWordImage.text = TagsHandler.toStyledText(mean, true)
    }


    /**
     * Order matters: mIsOpenDetail is loaded before updateBeginnerGuide and updateDetail, which
     * both branch on it. The cast below throws ClassCastException when the item data is not
     * ItemDataElementary.
     */
    override fun updateContent(item: Item3?) {
        mItem = item
        mIsOpenDetail = DataManager.isOpenDetail()
        mItem?.let { mItem ->

            val itemDataElementary = mItem.getItemData() as ItemDataElementary

            updateMoreButton()

            // 초급자 가이드
            updateBeginnerGuide()

            updateVoice2(itemDataElementary)

            updateMainContent()
            updatePronunce(itemDataElementary)
            updateMean(itemDataElementary)

            // 상세 이미지 (가이드)
            updateDetail()

            // Auto-play follows the current setting on every refresh, not only the first.
            if (SettingDataManager.isAutoTts()) {
                TTSManager.getInstance().speak(arrayOf(mItem.uid))
            }

            // Posted so the scroll reset runs after the new text is laid out; the _binding check
            // skips it if the view was destroyed in between.
            binding.layoutMainWordImage.post {
                if(_binding != null) {
                    binding.scrollView.fullScroll(View.FOCUS_UP)
                }
            }
        }
    }

    /**
     * IllegalStateException and IllegalArgumentException are logged and swallowed; Glide.with, for
     * example, throws IllegalArgumentException for a destroyed activity.
     */
    fun updateDetail() {
        try {

            // The detail image from origin shows only when the detail is open and the data is
            // ItemDataElementary; every other case hides it.
            if (mIsOpenDetail) {
                if (mItem?.getItemData() is ItemDataElementary) {
                    binding.layoutDetailWordImage.visibility = View.VISIBLE
                    loadImage((mItem!!.getItemData() as ItemDataElementary).origin)
                } else {
                    binding.layoutDetailWordImage.visibility = View.GONE
                }
            } else {
                binding.layoutDetailWordImage.visibility = View.GONE
            }

            val elementOrNull = mItem?.getItemData() as? ItemDataElementary
            if (elementOrNull != null) {
                val rImg: String? = elementOrNull.imageUrl

                if (rImg != null) {
                    // Bare names get the fixed image base URL as a prefix, while values already
                    // containing that host path are used as given.
                    val path = if (!rImg.contains("cdn.example/img")) {
                        "https://cdn.example/img/$rImg"
                    } else {
                        rImg
                    }

                    // An empty imageUrl hides the view up front but is still sent to Glide with
                    // the base URL; a non-empty one shows the view until the listener confirms or
                    // hides it.
                    binding.imageBeginnerTop.visibility =
                        if (rImg.isNotEmpty()) View.VISIBLE else View.GONE
                    Glide.with(binding.root.context)
                        .load(path)
                        .addListener(
                            object : RequestListener<Drawable> {
                                override fun onResourceReady(
                                    resource: Drawable,
                                    model: Any,
                                    target: Target<Drawable>?,
                                    dataSource: DataSource,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    // Lifecycle이 STARTED 이상일 때만 UI를 갱신한다.
                                    runCatching {
                                        // runCatching absorbs the exception binding throws once
                                        // the view is gone, and the state check skips UI work
                                        // below STARTED. Returning false lets Glide still deliver
                                        // the drawable to the target.
                                        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                                            binding.imageBeginnerTop.visibility = View.VISIBLE
                                        }
                                    }
                                    return false
                                }

                                override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any?,
                                    target: Target<Drawable>,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    runCatching {
                                        // On failure the top image is hidden so no empty slot
                                        // remains, under the same guards as above.
                                        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                                            binding.imageBeginnerTop.visibility = View.GONE
                                        }
                                    }
                                    return false
                                }
                            }
                        )
                        .into(binding.imageBeginnerTop)
                } else {
                    binding.imageBeginnerTop.visibility = View.GONE
                }
            } else {
                binding.imageBeginnerTop.visibility = View.GONE
            }
        } catch (e: IllegalStateException) {
            CLog.e(e.localizedMessage)
        } catch (e: IllegalArgumentException) {
            CLog.e(e.localizedMessage)
        }

    }

    fun updateMoreButton() {
    }

    /**
     * Applies only when the phonetic or syllable feature is on: 20sp, a medium font and the guide
     * colour. It runs after applyTheme in onViewCreated, so this colour overrides the voice2 theme
     * colour.
     */
    private fun makeVoice2TextSizeBigger() {
        if (Feature.isPhoneticEnabled() ||
            Feature.isSyllableEnabled()
        ) {
            binding.textVoice2SymbolImge.textSize = 20f
            binding.textVoice2SymbolImge.applyFont("sans-serif-medium")
            val color = BaseApplication2.g().resources.getColor(R.color.guide_option)
            binding.textVoice2SymbolImge.setTextColor(color)
        }
    }

    /**
     * Returns silently when there is no current activity; uses the same base-URL prefixing as
     * updateDetail.
     */
    fun loadImage(address: String) {
        val context = AppManager.getCurrentActivity() ?: return
        val path: String = if (!address.contains("cdn.example/img")) {
            "https://cdn.example/img/$address"
        } else {
            address
        }
        Glide.with(context)
            .load(path)
            .into(binding.imageBeginnerImage)
    }

    fun applyTheme() {
        // requireContext throws if the fragment is detached, so this runs only from onViewCreated.
        binding.sentenceAiExplanationContainer.background = GradientBorderDrawable(requireContext())

        // 오늘 단어 영어 글씨.
        this.binding.textMainWordImage.setTextColor(
            ThemeManager.getMainTextColor()
        )
        // 발음기호.
        this.binding.textTtsWordImage.apply {
            applyTtsDrawable()
        }
        // 음절(한글발음)
        this.binding.textVoice2SymbolImge.setTextColor(
            ThemeManager.getVoice2TextColor()
        )
        // 오늘 단어 한글 글씨.
        this.binding.textMeanWordImage.setTextColor(
            ThemeManager.getMeanTextColor()
        )

        // 오류신고 버튼
        this.binding.buttonReportErrorWordImage.root.apply {
            setTextColor(
                ThemeManager.getReportButtonTextColor()
            )
            applyFontFromAsset("font/Quicksand-Bold.ttf")
        }

        this.binding.textBeginnerImageOpen.applyFontFromAsset("font/Quicksand-Bold.ttf")

        ThemeManager.applyBeginnerGuideTheme(
            binding.bubbleBeginnerGuide,
            binding.imageTriangleBeginnerGuide,
            binding.textBeginnerGuide1,
            binding.textBeginnerGuide2
        )
    }

    /**
     * The guide is hidden when the data has no origin. Otherwise it shows only with the detail
     * closed and the preference on: closed plus on shows it, while open, or closed plus off, hides
     * it.
     */
    fun updateBeginnerGuide() {
        val item = mItem
        val condition = item?.getItemData() is ItemDataElementary &&
                !TextUtils.isEmpty((item.getItemData() as ItemDataElementary).origin)

        if (condition.not()) {
            binding.layoutBeginnnerGuide.visibility = View.GONE
            return
        }

        if (mIsOpenDetail.not()) {
            if (!PreferenceUtils.isBeginnerGuideOn()) {
                binding.layoutBeginnnerGuide.visibility = View.GONE
            } else {
                binding.layoutBeginnnerGuide.visibility = View.VISIBLE
            }
        } else {
            binding.layoutBeginnnerGuide.visibility = View.GONE
        }
    }

    /**
     * Sizes come from settings and are applied once in onViewCreated, so a settings change shows
     * only after the view is recreated.
     */
    private fun setTextSize() {
        binding.textMainWordImage.textSize =
            SettingDataManager.getWordTextSize()
        binding.textTtsWordImage.textSize =
            SettingDataManager.getPronounceTextSize()
        binding.textMeanWordImage.textSize =
            SettingDataManager.getMeanTextSize()
    }

    fun showDetail(showOrHide: Boolean) {

        // Sets the flag off the main thread, then refreshes on Main through updateFragmentOnMain.
        lifecycleScope.launch(Dispatchers.Default) {
            mIsOpenDetail = showOrHide
            withContext(Dispatchers.Main) {
                updateFragmentOnMain()
            }
        }

        // Runs independently of the coroutine above, so the order in which updateFragmentOnMain
        // and syncDetailState run is not fixed.
        CoroutineScope(Dispatchers.Default).launch {
            DataManager.setDetailGuideUsed(true)
            withContext(Dispatchers.Main) {
                syncDetailState()
            }
        }
    }

    /**
     * Shows the dialog only when the config does not skip it, TTS settings are unchecked, notices
     * are on, it has been shown fewer than 3 times and the popup interval has passed. For example,
     * a count of 2 and a last showing older than the interval lets it show.
     */
    fun showTTSHelpDialog() {
        if (AppManager.getConfig().skipTtsHelp) {
            return
        }
        val isChecked = DataManager.isTtsSettingChecked()
        val isNoticeEnabled = SettingDataManager.isTtsNoticeEnabled()
        var canShow = false
        if (isNoticeEnabled && SharedPreferenceManager.getInt("SHOW_TTS_DIALOG_POPUP_COUNT", 0) < 3) {
            val lastShownTime = SharedPreferenceManager.getLong("SHOW_TTS_DIALOG_POPUP_TIME", 0L)
            if (System.currentTimeMillis() - lastShownTime > LearnStatisticsActivity.getPopupInterval()) {
                canShow = true
            }
        }
        if (!isChecked && canShow) {
            DialogNotiTTSSetting {
                try {
                    // Assumes the view's context is MainActivity; any exception, including a
                    // failed cast, is printed and ignored.
                    if ((binding.root.context as MainActivity).mLearnFragment.isAdded) {
                        (binding.root.context as MainActivity).mActionBar.showTtsGuide()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }.show()
        }
    }

    /**
     * Order: listeners, theme, text sizes, the voice2 override, then content, then the AI
     * explanation binding.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initListener()
        applyTheme()
        setTextSize()
        makeVoice2TextSizeBigger()
        mItem?.let {
            updateContent(it)
        }

        binding.sentenceAiExplanationContainer.apply {
            this@WordImageFragment.bindAiExplanation(this)
        }
    }
}
