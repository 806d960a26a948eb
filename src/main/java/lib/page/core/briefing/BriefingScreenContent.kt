package lib.page.core.briefing

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The briefing screen: its header and list of the given articles, or with none given those that
 * BriefingRepository loads (the loading row shows meanwhile); a tapped article opens its detail,
 * which back closes. The optional colours change the light or dark set: containerColor the
 * background, cardContainerColor the cards, bulletTagColor the primary colour, highlightBgColor
 * (at highlightBgAlpha) and highlightFixedColor the fill and border of the article at
 * scrollToArticleIndex, iconTintColor the header's icons and modifiedTimeTextColor the box of the
 * delivery time. isBriefing shows the first article as the hero; delivery shows the news info (hot
 * marks and the feedback row); showAdLayout adds the MREC rows.
 */
@Composable
fun BriefingScreenContent(
    briefingAnalytics: BriefingAnalytics,
    onBackClick: (() -> Unit)?,
    showAdLayout: Boolean,
    isLightMode: Boolean,
    showCountTag: Boolean,
    title: String,
    headerIconRes: Int,
    modifiedTime: String,
    highlightFixedColor: Color?,
    highlightBgColor: Color?,
    bulletTagColor: Color?,
    modifiedTimeTextColor: Color?,
    iconTintColor: Color?,
    highlightBgAlpha: Float,
    containerColor: Color?,
    articles: ArrayList<BriefingArticle>?,
    cardContainerColor: Color?,
    maxRelatedQuestions: Int,
    scrollToArticleIndex: Int,
    isBriefing: Boolean,
    delivery: Boolean,
    onRelatedQuestionClick: (BriefingArticle, String) -> Unit,
    onTimeClick: ((String) -> Unit)?,
    onDeliveryBackClick: (() -> Unit)?,
) {
    val base = if (isLightMode) BriefingColors.light() else BriefingColors.dark()
    val colors = base.copy(
        background = containerColor ?: base.background,
        cardColor = cardContainerColor ?: base.cardColor,
        primaryColor = bulletTagColor ?: base.primaryColor,
    )
    val ignored = remember { mutableStateListOf<String>() }
    val shown = (articles ?: BriefingRepository.articles.value)
        .filter { it.id !in ignored }
        .map { it.copy(relatedQuestions = it.relatedQuestions.take(maxRelatedQuestions)) }
    var opened by remember { mutableStateOf<BriefingArticle?>(null) }
    BackHandler(enabled = opened != null) { opened = null }

    val detail = opened
    if (detail != null) {
        BriefingArticleDetail(detail, colors, onBackClick = { opened = null })
    } else Column(Modifier.fillMaxSize().background(colors.background)) {
        BriefingHeader(
            colors,
            title,
            time = modifiedTime,
            onClick = { (onDeliveryBackClick ?: onBackClick)?.invoke() },
            onTimeClick = onTimeClick,
            iconRes = headerIconRes,
            iconTint = iconTintColor,
            timeBoxColor = modifiedTimeTextColor,
            count = if (showCountTag) shown.size else null,
        )
        BriefingArticleList(
            articles = shown,
            showHero = isBriefing,
            colors = colors,
            contentPadding = PaddingValues(bottom = 12.dp),
            isLoadingMore = articles == null && BriefingRepository.loading.value,
            onArticleIgnore = { ignored += it.id },
            modifier = Modifier.weight(1f),
            analytics = briefingAnalytics,
            showAds = showAdLayout,
            showNewsInfo = delivery,
            selectedIndex = scrollToArticleIndex,
            highlightColor = (highlightBgColor ?: colors.primaryColor).copy(alpha = highlightBgAlpha),
            highlightBorderColor = highlightFixedColor,
            onAskAIQuestion = onRelatedQuestionClick,
            onArticleClick = { opened = it },
        )
    }
}
