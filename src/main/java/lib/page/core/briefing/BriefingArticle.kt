package lib.page.core.briefing

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONArray
import org.json.JSONObject

/**
 * One news article of a briefing: its id and source domain, title, summary and text, the day it was
 * published (yyyy-MM-dd), hashtags, the questions the AI can be asked about it, and whether it is a
 * hot story. Parcelable, for the screen's `articles` extra.
 */
data class BriefingArticle(
    val id: String,
    val domain: String,
    val title: String,
    val summary: String = "",
    val content: String = "",
    val published: String = "",
    val tags: List<String> = emptyList(),
    val relatedQuestions: List<String> = emptyList(),
    val hot: Boolean = false,
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(domain)
        dest.writeString(title)
        dest.writeString(summary)
        dest.writeString(content)
        dest.writeString(published)
        dest.writeStringList(tags)
        dest.writeStringList(relatedQuestions)
        dest.writeInt(if (hot) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BriefingArticle> {
            override fun createFromParcel(source: Parcel) = BriefingArticle(
                source.readString().orEmpty(), source.readString().orEmpty(), source.readString().orEmpty(),
                source.readString().orEmpty(), source.readString().orEmpty(), source.readString().orEmpty(),
                source.createStringArrayList().orEmpty(), source.createStringArrayList().orEmpty(),
                source.readInt() == 1,
            )

            override fun newArray(size: Int) = arrayOfNulls<BriefingArticle>(size)
        }

        /** An article as the news server sends it. */
        fun fromJson(json: JSONObject) = BriefingArticle(
            id = json.getString("id"),
            domain = json.optString("domain"),
            title = json.getString("title"),
            summary = json.optString("summary"),
            content = json.optString("content"),
            published = json.optString("published"),
            tags = json.optJSONArray("tags").strings(),
            relatedQuestions = json.optJSONArray("questions").strings(),
            hot = json.optBoolean("hot"),
        )

        private fun JSONArray?.strings() = if (this == null) emptyList() else List(length()) { getString(it) }
    }
}
