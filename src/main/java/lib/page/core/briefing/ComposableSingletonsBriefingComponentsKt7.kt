package lib.page.core.briefing

import androidx.compose.runtime.Composable

object ComposableSingletonsBriefingComponentsKt7 {
    @Composable
    fun content() {
        // Tags cleared through copy to show the detail with no tags, in dark colors.
        BriefingArticleDetail(
            article = sampleBriefingArticle().copy(tags = emptyList()),
            readerColors = BriefingColors.dark(),
            onBackClick = { },
        )
    }
}
