package lib.page.core.briefing.mrec

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * A medium rectangle (300 x 250 dp) ad row of the briefing list. Stand-in until the library's ad
 * wrappers come in (an ad service): the ad is a plain labelled box.
 */
@Composable
fun MrecAdItem(modifier: Modifier) {
    Box(modifier.fillMaxWidth().wrapContentWidth(Alignment.CenterHorizontally)) {
        Box(Modifier.size(300.dp, 250.dp).background(Color(0xFFFFE082)), contentAlignment = Alignment.Center) {
            Text("Ad · MREC", color = Color.Black)
        }
    }
}
