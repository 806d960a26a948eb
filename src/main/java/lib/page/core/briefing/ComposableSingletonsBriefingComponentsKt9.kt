package lib.page.core.briefing

import androidx.compose.runtime.Composable

object ComposableSingletonsBriefingComponentsKt9 {
    @Composable
    fun content() {
        // Bookmarked article with tags cleared, dark colors and feedback actions visible; back
        // does nothing.
        BriefingArticleDetail(
            article = sampleBriefingArticle().copy(tags = emptyList()),
            readerColors = BriefingColors.dark(),
            isBookmarked = true,
            showFeedbackActions = true,
            onBackClick = { },
        )
    }
}
