/*
 * Renders one MREC ad entry of the briefing list, adding 6dp padding above and below only when
 * withPadding is true.
 */
package lib.page.core.briefing

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import lib.page.core.briefing.mrec.MrecAdItem

internal class BriefingMrecItem(
    private val withPadding: Boolean,
) {
    @Composable
    fun LazyItemScope.renderMrecItem() {
        MrecAdItem(
            modifier = if (withPadding) Modifier.padding(vertical = 6.dp) else Modifier
        )
    }
}
