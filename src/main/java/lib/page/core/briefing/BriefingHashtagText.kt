/*
 * Shows a hashtag as "#" plus its text, in an 11sp label whose padding and color depend on which
 * application is running. For Readbit and Whybit, the color is one of two fixed grey tones, picked
 * by whether the system is in dark theme. Every other application uses the palette's hashtagColor.
 */
package lib.page.core.briefing

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lib.page.core.BaseApplication2
import lib.page.core.util.CNRSApplication

/**
 * 해시태그 렌더링 Composable
 */
@Composable
internal fun BriefingHashtagText(
    hashtag: String,
    colors: BriefingColors,
) {
    val displayHashtag = "#$hashtag"
    val currentApp = BaseApplication2.currentApplication()
    // Readbit gets 8dp on each side, 4dp above and 6dp below; the others get 8dp on each side and
    // 4dp above and below.
    val hashtagModifier = if (currentApp == CNRSApplication.Readbit) {
        Modifier
            .padding(horizontal = 8.dp)
            .padding(top = 4.dp, bottom = 6.dp)
    } else {
        Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
    }
    val hashtagColor = when (BaseApplication2.currentApplication()) {
        CNRSApplication.Readbit,
        CNRSApplication.Whybit -> {
            if (isSystemInDarkTheme()) Color(0xFFB0B3BA) else Color(0xFF6A717B)
        }
        else -> colors.hashtagColor
    }

    Text(
        text = displayHashtag,
        modifier = hashtagModifier,
        color = hashtagColor,
        fontSize = 11.sp
    )
}
