package lib.page.core.briefing

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

object ComposableSingletonsBriefingComponentsKt2 {
    @Composable
    fun content() {
        // Empty article list with hero enabled, light colors and zero padding; ignoring does
        // nothing.
        BriefingArticleList(
            articles = emptyList(),
            showHero = true,
            colors = BriefingColors.light(),
            contentPadding = PaddingValues(0.dp),
            onArticleIgnore = { },
        )
    }
}
