package lib.page.core.briefing

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

object ComposableSingletonsBriefingComponentsKt3 {
    @Composable
    fun content() {
        // Empty article list with hero turned off and dark colors, zero padding; ignoring does
        // nothing.
        BriefingArticleList(
            articles = emptyList(),
            showHero = false,
            colors = BriefingColors.dark(),
            contentPadding = PaddingValues(0.dp),
            onArticleIgnore = { },
        )
    }
}
