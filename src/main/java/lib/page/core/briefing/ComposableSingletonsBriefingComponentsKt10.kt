package lib.page.core.briefing

import androidx.compose.runtime.Composable

object ComposableSingletonsBriefingComponentsKt10 {
    @Composable
    fun content() {
        // Feedback actions shown without passing read or bookmarked, in light colors.
        BriefingArticleDetail(
            article = sampleBriefingArticle(),
            readerColors = BriefingColors.light(),
            showFeedbackActions = true,
            onBackClick = { },
        )
    }
}
