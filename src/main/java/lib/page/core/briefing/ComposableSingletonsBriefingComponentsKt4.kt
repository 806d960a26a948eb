package lib.page.core.briefing

import androidx.compose.runtime.Composable

object ComposableSingletonsBriefingComponentsKt4 {
    @Composable
    fun content() {
        // Header in dark colors; the click handler is left empty.
        BriefingHeader(BriefingColors.dark(), onClick = {})
    }
}
