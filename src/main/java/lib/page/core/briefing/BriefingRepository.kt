package lib.page.core.briefing

import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lib.page.core.R
import lib.page.core.util.CLog
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * The articles of a news collection, loaded from the news server (the briefing_news_url setting)
 * into Compose state that the briefing screen shows.
 */
object BriefingRepository {
    /** The articles of the last collection loaded; empty while it loads or when it failed. */
    val articles = mutableStateOf<List<BriefingArticle>>(emptyList())
    val loading = mutableStateOf(false)

    /** Loads the first limit articles of collection, for as long as the activity lives. */
    fun loadCollection(activity: ComponentActivity, collection: String, limit: Int) {
        articles.value = emptyList()
        loading.value = true
        val url = activity.getString(R.string.briefing_news_url) +
                "collections/" + URLEncoder.encode(collection, "UTF-8") + "?limit=" + limit
        activity.lifecycleScope.launch {
            try {
                articles.value = withContext(Dispatchers.IO) { fetch(url) }
            } finally {
                loading.value = false
            }
        }
    }

    private fun fetch(url: String): List<BriefingArticle> {
        val connection = URL(url).openConnection() as HttpURLConnection
        return try {
            val articles = JSONObject(connection.inputStream.bufferedReader().readText()).getJSONArray("articles")
            List(articles.length()) { BriefingArticle.fromJson(articles.getJSONObject(it)) }
        } catch (e: IOException) {
            CLog.e("BriefingRepository", "$url: $e")
            emptyList()
        } catch (e: JSONException) {
            CLog.e("BriefingRepository", "$url: $e")
            emptyList()
        } finally {
            connection.disconnect()
        }
    }
}
