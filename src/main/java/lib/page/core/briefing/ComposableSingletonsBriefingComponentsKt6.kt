package lib.page.core.briefing

import androidx.compose.runtime.Composable

object ComposableSingletonsBriefingComponentsKt6 {
    @Composable
    fun content() {
        // Detail view of the sample article in light colors; back does nothing.
        BriefingArticleDetail(
            article = sampleBriefingArticle(),
            readerColors = BriefingColors.light(),
            onBackClick = { },
        )
    }
}
