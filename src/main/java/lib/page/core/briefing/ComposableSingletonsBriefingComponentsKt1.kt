package lib.page.core.briefing

import androidx.compose.runtime.Composable

object ComposableSingletonsBriefingComponentsKt1 {
    @Composable
    fun content() {
        // Header in light colors with a no-op click handler.
        BriefingHeader(BriefingColors.light(), onClick = {})
    }
}
