/*
 * Draws the loading row of the briefing list. A 28dp circular progress indicator with a 3dp
 * stroke, in the palette's primaryColor, sits centered in a full-width box with 16dp padding above
 * and below.
 */
package lib.page.core.briefing

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class BriefingLoadingItem(
    private val colors: BriefingColors,
) {
    /**
     * Holds no state, so it shows the same spinner each time it is composed.
     */
    @Composable
    fun LazyItemScope.renderLoadingItem() {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 16.dp),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(28.dp),
                color = colors.primaryColor,
                strokeWidth = 3.dp
            )
        }
    }
}
