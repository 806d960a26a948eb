/*
 * Draws the briefing UI in Compose: a header, a lazy list of article cards with optional MREC ad
 * rows and a loading row, a single article card, a full-text reader and a feedback row. The list
 * builds a BriefingArticleItem per article and hands it the selection state, while the card and
 * the reader share one day calculation that turns the yyyy-MM-dd published day into a today,
 * yesterday or days-ago label and colour. Colour overrides left null fall back to the
 * BriefingColors passed in. The preview functions at the end render these with the sample
 * articles.
 */
package lib.page.core.briefing

import android.text.format.DateUtils
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lib.page.core.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt

/** An MREC ad row follows every this many articles. */
private const val MREC_EVERY = 4

/**
 * A new formatter is made on each call, so no SimpleDateFormat instance, which is not thread-safe,
 * is shared between callers.
 */
private fun dayFormat() = SimpleDateFormat("yyyy-MM-dd", Locale.US)

/** Whole days from a yyyy-MM-dd day to today, or null when there is no day. */
private fun daysAgo(published: String): Int? = try {
    // Formatting now and parsing it back gives today's midnight in the default time zone, so both
    // ends of the difference are midnights and time of day drops out.
    val today = dayFormat().run { parse(format(Date()))!! }
    ((today.time - dayFormat().parse(published)!!.time) / 86_400_000.0).roundToInt()
} catch (e: ParseException) {
    // An empty or malformed day throws ParseException and becomes null, which shows no label; a
    // future day gives a negative count.
    null
}

/**
 * Maps the day count to a label: null gives an empty string, 0 and 1 give today and yesterday, 2
 * to 6 give the count, and 7 or more or any negative count falls back to the raw published text.
 */
@Composable
private fun dayLabel(days: Int?, published: String) = when (days) {
    null -> ""
    0 -> stringResource(R.string.briefing_today)
    1 -> stringResource(R.string.briefing_yesterday)
    in 2..6 -> stringResource(R.string.briefing_days_ago, days)
    else -> published
}

/**
 * The header of a briefing: back (onClick), an optional icon, the title (the news briefing's by
 * default), the article count and the delivery time, which onTimeClick may change.
 */
@Composable
fun BriefingHeader(
    colors: BriefingColors,
    title: String? = null,
    time: String = "",
    onClick: () -> Unit,
    onTimeClick: ((String) -> Unit)? = null,
    iconRes: Int = 0,
    iconTint: Color? = null,
    timeBoxColor: Color? = null,
    count: Int? = null,
) {
    // The end padding is set but not the start, so the back button sits at the row's edge.
    Row(Modifier.fillMaxWidth().padding(end = 12.dp, top = 4.dp, bottom = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onClick) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.briefing_back), tint = iconTint ?: colors.textColor)
        }
        // A resource id of 0 means no icon, since Android never assigns 0 to a resource.
        if (iconRes != 0) {
            Icon(painterResource(iconRes), null, Modifier.size(24.dp), tint = iconTint ?: colors.primaryColor)
        }
        Text(
            text = title ?: stringResource(R.string.txt_today_news_briefing),
            modifier = Modifier.weight(1f).padding(horizontal = 8.dp),
            color = colors.textColor,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // The count badge uses the card colour as text on the primary colour, so it stays readable
        // in both palettes.
        if (count != null) {
            Text(
                "$count",
                Modifier.background(colors.primaryColor, RoundedCornerShape(10.dp)).padding(horizontal = 8.dp, vertical = 2.dp),
                color = colors.cardColor,
                fontSize = 12.sp,
            )
        }
        // An empty time hides the box; with no onTimeClick it is drawn but not clickable, and a
        // tap passes the shown time string back.
        if (time.isNotEmpty()) {
            Text(
                time,
                Modifier.padding(start = 8.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(timeBoxColor ?: colors.primaryColor.copy(alpha = 0.15f))
                    .clickable(enabled = onTimeClick != null) { onTimeClick?.invoke(time) }
                    .padding(horizontal = 10.dp, vertical = 4.dp),
                color = colors.primaryColor,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
            )
        }
    }
}

/**
 * The list of a briefing: a card for each article (the first as the hero when showHero), an MREC
 * ad row after every fourth with showAds, and the loading row while more are loading. Each card
 * has a hide button (onArticleIgnore); the article at selectedIndex is highlighted and scrolled to.
 */
@Composable
fun BriefingArticleList(
    articles: List<BriefingArticle>,
    showHero: Boolean,
    colors: BriefingColors,
    contentPadding: PaddingValues,
    isLoadingMore: Boolean = false,
    onArticleIgnore: (BriefingArticle) -> Unit,
    modifier: Modifier = Modifier,
    analytics: BriefingAnalytics? = null,
    showAds: Boolean = false,
    showNewsInfo: Boolean = false,
    selectedIndex: Int = -1,
    highlightColor: Color? = null,
    highlightBorderColor: Color? = null,
    onAskAIQuestion: ((BriefingArticle, String) -> Unit)? = null,
    onArticleClick: (BriefingArticle) -> Unit = {},
) {
    // Remembers a state holding the id at selectedIndex, recreated whenever that id changes; the
    // default -1 or any index out of range gives null, so nothing is highlighted or scrolled to.
    // The state is handed to every item.
    val selectedId = articles.getOrNull(selectedIndex)?.id.let { id -> remember(id) { mutableStateOf(id) } }
    val listState = rememberLazyListState()
    // Reruns only when the selected id changes. With ads one MREC row follows every fourth
    // article, so article i sits at list position i + i / 4; for selectedIndex 9 the ad rows after
    // articles 3 and 7 put it at position 11.
    LaunchedEffect(selectedId.value) {
        if (selectedId.value != null) listState.scrollToItem(selectedIndex + if (showAds) selectedIndex / MREC_EVERY else 0)
    }
    val heroBrush = Brush.verticalGradient(listOf(colors.primaryColor.copy(alpha = 0.22f), colors.cardColor))
    LazyColumn(modifier, state = listState, contentPadding = contentPadding) {
        // An item object is built for every article each time the list content is built, not only
        // for visible rows.
        articles.forEachIndexed { index, article ->
            val articleItem = BriefingArticleItem(
                article = article,
                analytics = analytics,
                index = index,
                state = selectedId,
                colors = colors,
                showTemperature = showNewsInfo,
                temperatureIsHot = article.hot,
                showFeedback = showNewsInfo,
                cardBackgroundBrush = when {
                    // Highlighting needs both a selected article and a highlightColor, and it wins
                    // over the hero gradient when the first article is selected.
                    article.id == selectedId.value && highlightColor != null -> SolidColor(highlightColor)
                    showHero && index == 0 -> heroBrush
                    else -> null
                },
                currentColor = null,
                todayColor = null,
                yesterdayColor = null,
                daysAgoDarkColor = null,
                daysAgoLightColor = null,
                todayGradientAlpha = 0.12f,
                selectedBorderColor = highlightBorderColor,
                selectedBorderWidth = 2,
                onAskAIQuestion = onAskAIQuestion,
                onArticleClick = onArticleClick,
            )
            // Keying by article id keeps each row's state with its article when one is hidden; ids
            // must be unique, as LazyColumn rejects a key used twice.
            item(key = article.id) {
                Box {
                    with(articleItem) { renderArticleItem() }
                    // The hide button overlays the card's top end corner rather than sitting
                    // inside the card's layout.
                    IconButton(onClick = { onArticleIgnore(article) }, Modifier.align(Alignment.TopEnd).padding(end = 12.dp)) {
                        Icon(Icons.Filled.Close, stringResource(R.string.briefing_hide), Modifier.size(16.dp), tint = colors.subTextColor)
                    }
                }
            }
            // Adds an ad row after articles 3, 7, 11 and so on; a list of three or fewer articles
            // gets none, and ad rows carry no key.
            if (showAds && index % MREC_EVERY == MREC_EVERY - 1) {
                item { with(BriefingMrecItem(withPadding = true)) { renderMrecItem() } }
            }
        }
        // The loading row always comes after every article and ad row.
        if (isLoadingMore) {
            item { with(BriefingLoadingItem(colors)) { renderLoadingItem() } }
        }
    }
}

/**
 * An article's card: its day (coloured today, yesterday or days ago; today's card fades from the
 * day colour), source and hot mark (showTemperature), title row, summary, hashtags, the questions
 * to ask the AI, and the feedback row (showFeedback). A selected card is bordered.
 */
@Composable
internal fun briefingArticleCard(
    article: BriefingArticle,
    onViewImpression: (() -> Unit)?,
    onNewsClickLogged: (() -> Unit)?,
    onViewAIQuestions: (() -> Unit)?,
    colors: BriefingColors,
    showTemperature: Boolean,
    temperatureIsHot: Boolean,
    showFeedback: Boolean,
    isSelected: Boolean,
    cardBackgroundBrush: Brush?,
    currentColor: Color?,
    todayColor: Color?,
    yesterdayColor: Color?,
    daysAgoDarkColor: Color?,
    daysAgoLightColor: Color?,
    todayGradientAlpha: Float,
    selectedBorderColor: Color?,
    selectedBorderWidth: Int,
    onAskAIQuestion: ((BriefingArticle, String) -> Unit)?,
    onArticleClick: () -> Unit,
) {
    // Computed on each recomposition from the published text; it is null when the day is empty or
    // cannot be parsed.
    val days = daysAgo(article.published)
    // Picks the day colour: no day uses the sub-text colour, 0 and 1 use the override or the
    // palette's today and yesterday colours, and any other count, negative included, uses the dark
    // or light override chosen by colors.isDark before the palette's days-ago colour.
    val dayColor = when (days) {
        null -> colors.subTextColor
        0 -> todayColor ?: colors.todayColor
        1 -> yesterdayColor ?: colors.yesterdayColor
        else -> (if (colors.isDark) daysAgoDarkColor else daysAgoLightColor) ?: colors.daysAgoColor
    }
    val shape = RoundedCornerShape(12.dp)
    // A given brush always wins; otherwise only today's cards with a positive alpha fade from the
    // day colour to the card colour, and every other card is plain.
    val background = cardBackgroundBrush
        ?: if (days == 0 && todayGradientAlpha > 0f) Brush.verticalGradient(listOf(dayColor.copy(alpha = todayGradientAlpha), colors.cardColor))
        else SolidColor(colors.cardColor)
    // Clipping before background, border and clickable keeps the fill, the selection border and
    // the click ripple inside the rounded shape; the outer padding stays outside the clip as
    // spacing between cards.
    Column(
        Modifier.fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 6.dp)
            .briefingExposure(onViewImpression)
            .clip(shape)
            .background(background)
            .then(if (isSelected) Modifier.border(selectedBorderWidth.dp, selectedBorderColor ?: colors.primaryColor, shape) else Modifier)
            .clickable {
                // The click is logged before the caller's handler runs.
                onNewsClickLogged?.invoke()
                onArticleClick()
            }
            .padding(bottom = 10.dp)
    ) {
        // The wide end padding keeps the day and source clear of the hide button the list lays
        // over this corner.
        Row(Modifier.padding(start = 14.dp, top = 12.dp, end = 44.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(dayLabel(days, article.published), color = dayColor, fontSize = 12.sp, fontWeight = FontWeight.Medium)
            Text(" · ${article.domain}", color = colors.subTextColor, fontSize = 12.sp, maxLines = 1)
            // The hot mark needs both flags and uses fixed colours that do not change with the
            // palette.
            if (showTemperature && temperatureIsHot) {
                Text(
                    stringResource(R.string.briefing_hot),
                    Modifier.padding(start = 6.dp).background(Color(0xFFE53935), RoundedCornerShape(4.dp)).padding(horizontal = 4.dp),
                    color = Color.White,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
        // The title row takes currentColor when given, else the primary colour.
        BriefingTitleRow(colors, article.title, currentColor ?: colors.primaryColor)
        // An empty summary adds no row; a long one is cut at three lines with an ellipsis.
        if (article.summary.isNotEmpty()) {
            Text(article.summary, Modifier.padding(horizontal = 14.dp), color = colors.subTextColor, fontSize = 14.sp, maxLines = 3, overflow = TextOverflow.Ellipsis)
        }
        if (article.tags.isNotEmpty()) {
            Row(Modifier.padding(horizontal = 6.dp, vertical = 4.dp)) { article.tags.forEach { BriefingHashtagText(it, colors) } }
        }
        // Questions show only when a handler exists to receive them; the exposure callback is
        // attached to the questions block, separate from the card's own.
        if (onAskAIQuestion != null && article.relatedQuestions.isNotEmpty()) {
            Column(Modifier.briefingExposure(onViewAIQuestions).padding(horizontal = 14.dp)) {
                article.relatedQuestions.forEach { question ->
                    Text(
                        stringResource(R.string.briefing_ask_ai, question),
                        Modifier.fillMaxWidth()
                            .padding(top = 6.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .background(colors.primaryColor.copy(alpha = 0.1f))
                            .clickable { onAskAIQuestion(article, question) }
                            .padding(horizontal = 10.dp, vertical = 8.dp),
                        color = colors.primaryColor,
                        fontSize = 13.sp,
                    )
                }
            }
        }
        // The feedback row keeps its own answer state per card.
        if (showFeedback) BriefingFeedbackRow(colors)
    }
}

/** An article to read in full: its source, title, day with the read and bookmark marks, hashtags, text and feedback row. */
@Composable
fun BriefingArticleDetail(
    article: BriefingArticle,
    readerColors: BriefingColors,
    isRead: Boolean = false,
    isBookmarked: Boolean = false,
    showFeedbackActions: Boolean = false,
    onBackClick: () -> Unit,
) {
    // The reader uses the same day calculation and label rules as the card, but always in the
    // sub-text colour.
    val days = daysAgo(article.published)
    // The whole reader scrolls as one column, so the header scrolls away with the text.
    Column(Modifier.fillMaxSize().background(readerColors.background).verticalScroll(rememberScrollState())) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBackClick) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.briefing_back), tint = readerColors.textColor)
            }
            Text(article.domain, color = readerColors.subTextColor, fontSize = 13.sp)
        }
        // The title is not line-limited here, unlike the card's.
        Text(article.title, Modifier.padding(horizontal = 16.dp), color = readerColors.textColor, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Row(Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
            Text(dayLabel(days, article.published), color = readerColors.subTextColor, fontSize = 12.sp)
            // The read and bookmarked marks are appended after the day label, each with its own
            // separator.
            if (isRead) Text(" · " + stringResource(R.string.briefing_read), color = readerColors.subTextColor, fontSize = 12.sp)
            if (isBookmarked) Text(" · ★ " + stringResource(R.string.briefing_bookmarked), color = readerColors.primaryColor, fontSize = 12.sp)
        }
        if (article.tags.isNotEmpty()) {
            Row(Modifier.padding(horizontal = 8.dp)) { article.tags.forEach { BriefingHashtagText(it, readerColors) } }
        }
        // An article with no content shows its summary instead, so the reader is never blank when
        // a summary exists.
        Text(
            article.content.ifEmpty { article.summary },
            Modifier.padding(16.dp),
            color = readerColors.textColor,
            fontSize = 16.sp,
            lineHeight = 24.sp,
        )
        // The feedback row appears only when the caller asks for it.
        if (showFeedbackActions) BriefingFeedbackRow(readerColors)
    }
}

/** Asks whether the article was useful; the answer chosen stays marked. */
@Composable
private fun BriefingFeedbackRow(colors: BriefingColors) {
    // The answer starts as null with neither button marked and lives only while the row is
    // composed; it drives the highlight and nothing else reads it.
    var answer by remember { mutableStateOf<Boolean?>(null) }
    Row(Modifier.padding(horizontal = 14.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(stringResource(R.string.briefing_feedback), Modifier.weight(1f), color = colors.subTextColor, fontSize = 13.sp)
        // Tapping a button marks it and unmarks the other; tapping the marked one again leaves it
        // marked, so an answer cannot be cleared.
        listOf(true to R.string.briefing_feedback_yes, false to R.string.briefing_feedback_no).forEach { (value, label) ->
            val shape = RoundedCornerShape(12.dp)
            Text(
                stringResource(label),
                Modifier.padding(start = 8.dp)
                    .clip(shape)
                    .border(1.dp, colors.primaryColor, shape)
                    .background(if (answer == value) colors.primaryColor.copy(alpha = 0.2f) else Color.Transparent)
                    .clickable { answer = value }
                    .padding(horizontal = 12.dp, vertical = 4.dp),
                color = colors.primaryColor,
                fontSize = 13.sp,
            )
        }
    }
}

/** The article of the previews. */
internal fun sampleBriefingArticle() = BriefingArticle(
    id = "sample-1",
    domain = "news.example",
    title = "Students learn new words faster with short daily reviews",
    summary = "A small study found that five minutes of review a day beat one long weekly session.",
    content = "A small study found that five minutes of review a day beat one long weekly session. " +
            "Learners who reviewed daily remembered more words a month later.",
    published = dayFormat().format(Date()),
    tags = listOf("study", "words"),
    relatedQuestions = listOf("What does 'review' mean here?", "How do I say 'beat' in another way?"),
    hot = true,
)

/** The list of the previews. */
internal fun sampleBriefingArticles() = listOf(
    sampleBriefingArticle(),
    sampleBriefingArticle().copy(
        id = "sample-2",
        title = "Why some idioms travel between languages",
        summary = "Linguists traced a few idioms that appear in many languages.",
        published = dayFormat().format(Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS)),
        tags = listOf("language"),
        hot = false,
    ),
    sampleBriefingArticle().copy(id = "sample-3", title = "Reading the news in English, one headline at a time", tags = emptyList(), published = ""),
)

/**
 * The default title and an empty time mean only the back button and title are drawn.
 */
@Composable
fun BriefingHeaderLightPreview() {
    // Header in light colors with a no-op click handler.
    BriefingHeader(BriefingColors.light(), onClick = {})
}

/**
 * With no articles the hero flag has nothing to apply to, as only index 0 gets the hero brush, so
 * only the content padding remains.
 */
@Composable
fun BriefingArticleListEmptyWithHeroPreview() {
    // Empty article list with hero enabled, light colors and zero padding; ignoring does
    // nothing.
    BriefingArticleList(
        articles = emptyList(),
        showHero = true,
        colors = BriefingColors.light(),
        contentPadding = PaddingValues(0.dp),
        onArticleIgnore = { },
    )
}

/**
 * Hero is off and the list is empty, so this only shows the dark background handling of an empty
 * list.
 */
@Composable
fun BriefingArticleListEmptyDarkPreview() {
    // Empty article list with hero turned off and dark colors, zero padding; ignoring does
    // nothing.
    BriefingArticleList(
        articles = emptyList(),
        showHero = false,
        colors = BriefingColors.dark(),
        contentPadding = PaddingValues(0.dp),
        onArticleIgnore = { },
    )
}

/**
 * Uses the dark palette, so the back icon takes the dark text colour.
 */
@Composable
fun BriefingHeaderDarkPreview() {
    // Header in dark colors; the click handler is left empty.
    BriefingHeader(BriefingColors.dark(), onClick = {})
}

/**
 * A non-empty time shows the time box, but with no onTimeClick it does not respond to taps.
 */
@Composable
fun BriefingHeaderWithTimePreview() {
    // Header given an explicit title and a fixed time string; click does nothing.
    BriefingHeader(
        BriefingColors.light(),
        "오늘의 배달",
        time = "08:00",
        onClick = {

        },
    )
}

/**
 * The sample is published today, so the label reads today; the reader does not show the hot mark.
 */
@Composable
fun BriefingArticleDetailLightPreview() {
    // Detail view of the sample article in light colors; back does nothing.
    BriefingArticleDetail(
        article = sampleBriefingArticle(),
        readerColors = BriefingColors.light(),
        onBackClick = { },
    )
}

/**
 * With no tags the hashtag row is skipped entirely.
 */
@Composable
fun BriefingArticleDetailWithoutTagsPreview() {
    // Tags cleared through copy to show the detail with no tags, in dark colors.
    BriefingArticleDetail(
        article = sampleBriefingArticle().copy(tags = emptyList()),
        readerColors = BriefingColors.dark(),
        onBackClick = { },
    )
}

/**
 * The read mark follows the day label, and the feedback row appears at the end.
 */
@Composable
fun BriefingArticleDetailReadPreview() {
    // Read state with feedback actions shown, on the unchanged sample article in light colors.
    BriefingArticleDetail(
        article = sampleBriefingArticle(),
        readerColors = BriefingColors.light(),
        isRead = true,
        showFeedbackActions = true,
        onBackClick = { },
    )
}

/**
 * The bookmark mark is drawn in the primary colour, unlike the read mark.
 */
@Composable
fun BriefingArticleDetailBookmarkedPreview() {
    // Bookmarked article with tags cleared, dark colors and feedback actions visible; back
    // does nothing.
    BriefingArticleDetail(
        article = sampleBriefingArticle().copy(tags = emptyList()),
        readerColors = BriefingColors.dark(),
        isBookmarked = true,
        showFeedbackActions = true,
        onBackClick = { },
    )
}

/**
 * Neither mark is passed, so the day label stands alone above the text.
 */
@Composable
fun BriefingArticleDetailFeedbackPreview() {
    // Feedback actions shown without passing read or bookmarked, in light colors.
    BriefingArticleDetail(
        article = sampleBriefingArticle(),
        readerColors = BriefingColors.light(),
        showFeedbackActions = true,
        onBackClick = { },
    )
}

/**
 * The three samples show today's, yesterday's and a dayless article with no label; with ads off
 * and only three articles, no MREC row would appear even with ads on.
 */
@Composable
fun BriefingArticleListPreview() {
    // Populated sample list without hero, loading-more explicitly off, light colors and zero
    // padding; ignoring is a no-op.
    BriefingArticleList(
        articles = sampleBriefingArticles(),
        showHero = false,
        colors = BriefingColors.light(),
        contentPadding = PaddingValues(0.dp),
        isLoadingMore = false,
        onArticleIgnore = { },
    )
}
