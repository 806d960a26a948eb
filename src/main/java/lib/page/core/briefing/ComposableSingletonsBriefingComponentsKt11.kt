package lib.page.core.briefing

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

object ComposableSingletonsBriefingComponentsKt11 {
    @Composable
    fun content() {
        // Populated sample list without hero, loading-more explicitly off, light colors and zero
        // padding; ignoring is a no-op.
        BriefingArticleList(
            articles = sampleBriefingArticles(),
            showHero = false,
            colors = BriefingColors.light(),
            contentPadding = PaddingValues(0.dp),
            isLoadingMore = false,
            onArticleIgnore = { },
        )
    }
}
