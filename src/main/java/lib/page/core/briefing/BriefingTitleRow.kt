/*
 * Lays out an article title followed by a small next-arrow icon in one row, with 14dp horizontal
 * and 12dp vertical padding. The title gets weight 1, so it takes all the width left over after
 * the 8dp spacer and the 19.5dp icon, and the icon stays at the end of the row.
 */
package lib.page.core.briefing

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lib.page.core.R

/**
 * 기사 제목 + 다음 화살표 아이콘 (가로 배열)
 */
@Composable
internal fun BriefingTitleRow(
    colors: BriefingColors,
    title: String,
    hashArrowColor: Color,
) {
    Row(
        modifier = Modifier
            .padding(horizontal = 14.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only the Light palette uses a fixed title color; every other palette uses its own
        // primaryColor.
        val titleColor = when (colors) {
            BriefingColors.Light -> Color(0xFF3C0044)
            else -> colors.primaryColor
        }
        // Long titles stop at two lines and end with an ellipsis, so the row height stays bounded.
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = titleColor,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )
        Spacer(modifier = Modifier.width(8.dp))
        // The arrow is tinted with the caller's hashArrowColor rather than a palette color, and
        // screen readers announce it as ">".
        Icon(
            painter = painterResource(id = R.drawable.icon_small_2_next),
            contentDescription = ">",
            modifier = Modifier.size(19.5.dp),
            tint = hashArrowColor,
        )
    }
}
