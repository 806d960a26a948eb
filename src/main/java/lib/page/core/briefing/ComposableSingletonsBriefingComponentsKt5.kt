package lib.page.core.briefing

import androidx.compose.runtime.Composable

object ComposableSingletonsBriefingComponentsKt5 {
    @Composable
    fun content() {
        // Header given an explicit title and a fixed time string; click does nothing.
        BriefingHeader(
            BriefingColors.light(),
            "오늘의 배달",
            time = "08:00",
            onClick = {

            },
        )
    }
}
