/*
 * Holds the briefing screens' palettes as two fixed instances, Light and Dark, whose isDark flag
 * lets the cards pick their dark or light days-ago colour. Being an immutable data class, a screen
 * can derive a changed palette with copy() without touching the shared sets.
 */
package lib.page.core.briefing

import androidx.compose.ui.graphics.Color

/**
 * The colours of the briefing screens, a light and a dark set; a screen's extras change single
 * colours with copy().
 */
data class BriefingColors(
    val isDark: Boolean,
    val background: Color,
    val cardColor: Color,
    val textColor: Color,
    val subTextColor: Color,
    val primaryColor: Color,
    val hashtagColor: Color,
    val todayColor: Color,
    val yesterdayColor: Color,
    val daysAgoColor: Color,
) {
    companion object {
        val Light = BriefingColors(
            isDark = false,
            background = Color(0xFFF4F1F7),
            cardColor = Color.White,
            textColor = Color(0xFF1B1B1F),
            subTextColor = Color(0xFF5E5E66),
            primaryColor = Color(0xFF7B1FA2),
            hashtagColor = Color(0xFF8E24AA),
            todayColor = Color(0xFFD81B60),
            yesterdayColor = Color(0xFFF57C00),
            daysAgoColor = Color(0xFF757575),
        )
        val Dark = BriefingColors(
            isDark = true,
            background = Color(0xFF1B1B1B),
            cardColor = Color(0xFF2A2830),
            textColor = Color(0xFFECE6F0),
            subTextColor = Color(0xFFB0ABB8),
            primaryColor = Color(0xFFC68EFF),
            hashtagColor = Color(0xFFCE93D8),
            todayColor = Color(0xFFFF80AB),
            yesterdayColor = Color(0xFFFFB74D),
            daysAgoColor = Color(0xFF9E9E9E),
        )

        /**
         * Returns the same shared Light instance on every call, as dark() does with Dark, so no
         * new palette is built per call.
         */
        fun light() = Light

        fun dark() = Dark
    }
}
