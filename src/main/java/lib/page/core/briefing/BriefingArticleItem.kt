/*
 * Renders one article row of the briefing list by handing the article, its styling options and its
 * callbacks to briefingArticleCard inside a lazy list item. When analytics is present, the
 * impression, click and AI-question-shown callbacks each log an event with the article and a
 * 1-based position (index + 1). When analytics is null, those three callbacks are passed as null
 * instead. The AI question callback, when supplied, always reaches the caller's handler and is
 * logged first only if analytics exists. The card counts as selected when the article id equals
 * the value held in the shared state.
 */
package lib.page.core.briefing

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

internal class BriefingArticleItem(
    private val article: BriefingArticle,
    private val analytics: BriefingAnalytics?,
    private val index: Int,
    private val state: MutableState<*>,
    private val colors: BriefingColors,
    private val showTemperature: Boolean,
    private val temperatureIsHot: Boolean,
    private val showFeedback: Boolean,
    private val cardBackgroundBrush: Brush?,
    private val currentColor: Color?,
    private val todayColor: Color?,
    private val yesterdayColor: Color?,
    private val daysAgoDarkColor: Color?,
    private val daysAgoLightColor: Color?,
    private val todayGradientAlpha: Float,
    private val selectedBorderColor: Color?,
    private val selectedBorderWidth: Int,
    private val onAskAIQuestion: ((BriefingArticle, String) -> Unit)?,
    private val onArticleClick: (BriefingArticle) -> Unit,
) {
    /**
     * Declared as a LazyItemScope extension, so it can only be called from inside a lazy list item
     * block, for example items { with(item) { renderArticleItem() } }.
     */
    @Composable
    fun LazyItemScope.renderArticleItem() {
        briefingArticleCard(
            article = article,
            onViewImpression = analytics?.let { analytics ->
                {
                    // The 0-based list index is logged one higher, so the first article (index 0)
                    // is reported as position 1.
                    trackNewsShown(analytics, article, index)
                }
            },
            onNewsClickLogged = analytics?.let { analytics ->
                {
                    trackNewsClicked(analytics, article, index)
                }
            },
            onViewAIQuestions = analytics?.let { analytics ->
                {
                    trackAiQuestionShown(analytics, article, index)
                }
            },
            colors = colors,
            showTemperature = showTemperature,
            temperatureIsHot = temperatureIsHot,
            showFeedback = showFeedback,
            isSelected = article.id == state.value,
            cardBackgroundBrush = cardBackgroundBrush,
            currentColor = currentColor,
            todayColor = todayColor,
            yesterdayColor = yesterdayColor,
            daysAgoDarkColor = daysAgoDarkColor,
            daysAgoLightColor = daysAgoLightColor,
            todayGradientAlpha = todayGradientAlpha,
            selectedBorderColor = selectedBorderColor,
            selectedBorderWidth = selectedBorderWidth,
            onAskAIQuestion = onAskAIQuestion?.let { f ->
                { selectedArticle, question ->
                    reportAiQuestion(analytics, index, f, selectedArticle, question)
                }
            },
            onArticleClick = {
                Companion.onArticleClick(onArticleClick, article)
            },
        )
    }

    /**
     * The helpers take every value as a parameter, so they read no instance state.
     */
    companion object {
        private fun reportAiQuestion(
            analytics: BriefingAnalytics?,
            i: Int,
            onAskAIQuestion: (article: BriefingArticle, question: String) -> Unit,
            selectedArticle: BriefingArticle,
            question: String,
        ) {
            // Logging runs before the caller's handler; with analytics null the question is only
            // forwarded.
            if (analytics != null) analytics.track("newsbriefing_click_ai_question", selectedArticle, i + 1)

            onAskAIQuestion(selectedArticle, question)
        }

        private fun trackAiQuestionShown(
            analytics: BriefingAnalytics,
            article: BriefingArticle,
            i: Int,
        ) {
            analytics.track("newsbriefing_show_ai_question", article, i + 1)
        }

        /**
         * The same index + 1 rule applies to all four events, so index 4 is logged as position 5.
         */
        private fun trackNewsClicked(analytics: BriefingAnalytics, article: BriefingArticle, i: Int) {
            analytics.track("newsbriefing_click_news", article, i + 1)
        }

        private fun trackNewsShown(analytics: BriefingAnalytics, article: BriefingArticle, i: Int) {
            analytics.track("newsbriefing_show_news", article, i + 1)
        }

        /**
         * The card calls this as Companion.onArticleClick, because the constructor property of the
         * same name would otherwise be chosen; it only forwards the article to the caller's
         * handler.
         */
        private fun onArticleClick(onArticleClick: (BriefingArticle) -> Unit, article: BriefingArticle) {
            onArticleClick(article)
        }
    }
}
