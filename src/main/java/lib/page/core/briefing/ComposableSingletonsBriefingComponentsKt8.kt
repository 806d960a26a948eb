package lib.page.core.briefing

import androidx.compose.runtime.Composable

object ComposableSingletonsBriefingComponentsKt8 {
    @Composable
    fun content() {
        // Read state with feedback actions shown, on the unchanged sample article in light colors.
        BriefingArticleDetail(
            article = sampleBriefingArticle(),
            readerColors = BriefingColors.light(),
            isRead = true,
            showFeedbackActions = true,
            onBackClick = { },
        )
    }
}
