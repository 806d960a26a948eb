/*
 * Shows a news briefing screen whose content and styling come entirely from launch-intent extras.
 * onCreate resolves a news collection for the package (finishing at once if none), starts the
 * repository load, registers back handling, preloads ads and then passes the parsed options and
 * callbacks to BriefingScreenContent inside a compose view. The screen runs in one of two modes
 * chosen by the from_delivery extra, which decides the back behaviour, whether the delivery time
 * is shown and what result finish reports. Companion-object callbacks are shared with outside
 * code: that code sets onTimeClick and onRelatedQuestionClick, each onCreate points onTimeChanged
 * at its own time state, and onDestroy clears them again.
 */
package lib.page.core.briefing

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.ResultReceiver
import androidx.activity.OnBackPressedCallback
import androidx.compose.runtime.mutableStateOf
import androidx.core.graphics.toColorInt
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import lib.page.core.BaseActivity2
import lib.page.core.R
import lib.page.core.databinding.ActivityBriefingBinding
import lib.page.core.util.CLog
import lib.page.core.util.EventLogger

class BriefingActivity : BaseActivity2() {

    private lateinit var binding: ActivityBriefingBinding

    private val briefingAnalytics = BriefingAnalytics()

    /**
     * Kept as a field so onDestroy can compare it by identity with the shared onTimeChanged and
     * clear that only if no newer instance has replaced it.
     */
    private var timeChangedHook: ((String) -> Unit)? = null

    override fun finish() {
        // Only delivery launches report RESULT_OK with both done flags; any other launch leaves
        // the result untouched. The result is set before super.finish so it reaches the caller.
        if (intent.getBooleanExtra("from_delivery", false)) {
            setResult(Activity.RESULT_OK, Intent().apply {
                putExtra("delivery_done", true)
                putExtra("briefing_delivery_done", true)
            })
        }
        super.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityBriefingBinding.inflate(layoutInflater)
        binding.lifecycleOwner = this
        setContentView(binding.root)

        // 시스템 바 설정
        val isLightMode = intent.getBooleanExtra("light_mode", false)
        setSystemBarColors(
            statusBarColor = if (isLightMode) "#E6FFFFFF".toColorInt() else "#801b1b1b".toColorInt(),
            isLightStatusBar = !isLightMode
        )

        val collection = NewsCollectionResolver.resolveCollection(packageName)
        // Without a collection the screen finishes before any listener, ad or shared callback is
        // set up; the return keeps the rest of onCreate from running. finish still sends the
        // delivery result when from_delivery is set.
        if (collection == null) {
            finish()
            return
        }

        val initialArticleLimit = intent.getIntExtra("page_size", 20)
        BriefingRepository.loadCollection(this, collection, initialArticleLimit)

        // A var because the delivery path below forces it to false, so a delivery launch always
        // shows the ad layout whatever ad_shown says.
        var isAdRemoved = intent.getBooleanExtra("ad_shown", false)
        val isDelivery = intent.getBooleanExtra("from_delivery", false)

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                briefingAnalytics.logEvent("newsbriefing_click_back")
                // Disabling first and then re-dispatching passes this press to the next callback
                // or the default handling; while still enabled, the re-dispatch would reach this
                // callback again.
                isEnabled = false
                onBackPressedDispatcher.onBackPressed()
            }
        })

        // 전송으로 진입한 경우 광고 미리 로드
        if (isDelivery) {
            preloadAd("delivery_news")
            isAdRemoved = false
            EventLogger.sendEventLog("delivery_popup_show")
        } else {
            // 브리핑 진입 로그
            EventLogger.sendEventLog("briefing_enter")
        }

        // 파라미터 정보
        val title = intent.getStringExtra("title") ?: getString(R.string.txt_today_news_briefing)
        val time = intent.getStringExtra("time") ?: ""
        val headerIconRes = intent.getIntExtra("icon_res", 0)
        val hideCountTag = intent.getBooleanExtra("no_tag", false)
        val applyDeliveryColors = intent.getBooleanExtra("delivery_colors", false)
        val scrollToIndex = intent.getIntExtra("scroll_to_index", -1)
        val highlightRawColor = intent.getIntExtra("highlight_bg_color", 0)
        // Zero is read as "not supplied" and becomes null, so the screen falls back to its own
        // color; the same rule applies to every color extra below.
        val highlightBgColor =
            highlightRawColor.takeIf { it != 0 }?.let { androidx.compose.ui.graphics.Color(it) }
        val highlightFixedColor =
            intent.getIntExtra("fixed_highlight_color", 0).takeIf { it != 0 }
                ?.let { androidx.compose.ui.graphics.Color(it) }
        val bulletTagColorRaw = intent.getIntExtra("bullet_tag_color", 0)
        val bulletTagColor =
            bulletTagColorRaw.takeIf { it != 0 }?.let { androidx.compose.ui.graphics.Color(it) }
        val maxRelatedQuestions = intent.getIntExtra("max_related_questions", 3)
        val highlightAlpha = intent.getFloatExtra("highlight_bg_alpha", 0.25f)
        val containerColorRaw = intent.getIntExtra("container_color", 0)
        val containerColor =
            containerColorRaw.takeIf { it != 0 }?.let { androidx.compose.ui.graphics.Color(it) }
        val cardContainerColorRaw = intent.getIntExtra("card_container_color", 0)
        val cardContainerColor = cardContainerColorRaw.takeIf { it != 0 }
            ?.let { androidx.compose.ui.graphics.Color(it) }
        val articles =
            intent.getParcelableArrayListExtra<BriefingArticle>("articles")
        val showNewsInfo = intent.getBooleanExtra("show_news_info", false)

        // Compose state, so a new time pushed through onTimeChanged recomposes the header; it is
        // only displayed in delivery mode.
        val currentTime = mutableStateOf(time)
        timeChangedHook = { newTime: String ->
            currentTime.value = newTime
        }
        // Replaces whatever another instance had stored, so the most recently created briefing
        // receives the time updates.
        onTimeChanged = timeChangedHook

        val args = intent.extras ?: bundleOf()
        val receiver = BundleCompat.getParcelable(args, "receiver", ResultReceiver::class.java)

        // Routing has a fixed priority: a ResultReceiver from the extras gets only the question,
        // then the companion listener gets the question with the article id and domain, and
        // otherwise an implicit ACTION_AI_CHAT intent carries the question.
        val relatedQuestionCallback: (BriefingArticle, String) -> Unit = { article: BriefingArticle, question: String ->
            CLog.v("onRelatedQuestionClick : $onRelatedQuestionClick")
            if (receiver != null) {
                lifecycleScope.launch {
                    receiver.send(RESULT_OK, bundleOf(EXTRA_QUESTION to question))
                }
            } else if (onRelatedQuestionClick != null) {
                onRelatedQuestionClick?.invoke(
                    this@BriefingActivity,
                    question,
                    article.id,
                    article.domain
                )
            } else {
                lifecycleScope.launch {
                    startActivity(Intent(ACTION_AI_CHAT).putExtra(EXTRA_QUESTION, question))
                }
            }
        }

        // GPT 광고 미리 로드
        val gptAdKey = intent.getStringExtra("gpt_ad_event")
        // Only launches that name a key preload an extra ad under it.
        if (gptAdKey != null) {
            preloadAd(gptAdKey)
        }

        // 배경 색
        val bgColor = intent.getIntExtra("activity_background_color", 0).takeIf { it != 0 }
        // The root keeps its layout background unless a nonzero color is passed.
        if (bgColor != null) {
            binding.fieldRoot.setBackgroundColor(bgColor)
        }

        // 하단 배너 영역 갱신
        updateBannerBottom(
            parent = binding.fieldRoot,
            bannerId = binding.adLayout.id,
            contentId = binding.fieldContent.id,
            true,
        )

        binding.briefComposeView.setContent {
            // 뒤로 가기 버튼 동작
            val handleBack = {
                briefingAnalytics.logEvent("newsbriefing_click_back")

                EventLogger.sendEventLog("news_click_back")
                finish()
            }

            // 전송 시간 클릭 동작
            val handleTimeClick = { initialTime: String ->
                onTimeClick?.invoke(initialTime, supportFragmentManager, this)
                EventLogger.sendEventLog("delivery_click_setting")
            }

            // 전송 팝업 뒤로 가기 버튼 동작
            val handleDeliveryBackClick = {
                showNewsFullAd()
                EventLogger.sendEventLog(
                    "delivery_click_back"
                )
            }

            // In delivery mode there is no back handler, the current time is shown and tappable,
            // and the delivery back button shows a full ad; briefing mode gets the opposite of
            // each.
            BriefingScreenContent(
                briefingAnalytics = briefingAnalytics,
                onBackClick = if (isDelivery) null else handleBack,
                showAdLayout = !isAdRemoved,
                isLightMode = isLightMode,
                showCountTag = !hideCountTag,
                title = title,
                headerIconRes = headerIconRes,
                modifiedTime = if (isDelivery) currentTime.value else "",
                highlightFixedColor = highlightFixedColor,
                highlightBgColor = highlightBgColor,
                bulletTagColor = bulletTagColor,

                modifiedTimeTextColor = if (applyDeliveryColors) {
                    // Fixed color pairs apply only when delivery_colors is set; null leaves the
                    // screen's default.
                    if (isLightMode) {
                        androidx.compose.ui.graphics.Color(0xFFFBEFFF)
                    } else {
                        androidx.compose.ui.graphics.Color(0x6613003A)
                    }
                } else null,

                iconTintColor = if (applyDeliveryColors) {
                    if (isLightMode) {
                        androidx.compose.ui.graphics.Color(0xFF7B1FA2)
                    } else {
                        androidx.compose.ui.graphics.Color(0xCCC68EFF)
                    }
                } else null,

                highlightBgAlpha = highlightAlpha,
                containerColor = containerColor,
                articles = articles,
                cardContainerColor = cardContainerColor,
                maxRelatedQuestions = maxRelatedQuestions,
                scrollToArticleIndex = scrollToIndex,
                isBriefing = !isDelivery,
                delivery = showNewsInfo,
                onRelatedQuestionClick = relatedQuestionCallback,
                onTimeClick = if (isDelivery) handleTimeClick else null,
                onDeliveryBackClick = if (isDelivery) handleDeliveryBackClick else null,
            )
        }
    }

    /**
     * onTimeChanged points at this instance's time state. Clearing onTimeClick, and onTimeChanged
     * while it still points here, stops later calls reaching a destroyed screen. A caller must set
     * onTimeClick again before each launch.
     */
    override fun onDestroy() {
        super.onDestroy()

        onTimeClick = null
        if (onTimeChanged === timeChangedHook) {
            onTimeChanged = null
        }
    }

    /**
     * Uses the same key preloaded for delivery launches; the screen finishes only once the ad is
     * closed, so finish and its delivery result wait on onClosed.
     */
    fun showNewsFullAd() {
        showNativeAd(
            gptKey = "delivery_news",
            onClosed = { finish() }
        )
    }

    /**
     * Static holders outlive any single activity and are shared by all of its instances.
     */
    companion object {
        const val EXTRA_QUESTION = "question"  // intent 질문

        // 관련 질문 클릭 리스너 - result - question, id, domain
        var onRelatedQuestionClick: ((Activity, String, String, String) -> Unit)? = null

        // 전송 시간 클릭 리스너
        var onTimeClick: ((time: String, fragmentManager: FragmentManager, lifecycleOwner: LifecycleOwner) -> Unit)? = null
        /**
         * Written by each onCreate; outside code calls it to push a new delivery time into the
         * screen that is showing.
         */
        var onTimeChanged: ((time: String) -> Unit)? = null

        const val ACTION_AI_CHAT = "com.tmtmbot.action.AI_CHAT"
    }
}
