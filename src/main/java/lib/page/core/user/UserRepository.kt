package lib.page.core.user

import alib.wordcommon.data.WordDatabase
import android.content.ContentValues
import com.google.gson.Gson

/** The user's memos, kept as JSON rows of the user_contents table of the word storage. */
class UserRepository {
    private val gson = Gson()
    /** Read each time: a restore closes the storage and opens it again on the restored file. */
    private val database
        get() = WordDatabase.openStorage()

    /** The memos of one item, or of every item when itemId is null; includeImages false leaves out those with an image. */
    fun getUserContents(itemId: Int?, includeImages: Boolean): List<UserContent> {
        val cursor = if (itemId == null) database.query("user_contents", null, null, null, null, null, "_id")
        else database.query("user_contents", null, "item_id = ?", arrayOf(itemId.toString()), null, null, "_id")
        val contents = mutableListOf<UserContent>()
        cursor.use {
            while (it.moveToNext()) {
                val content = gson.fromJson(it.getString(it.getColumnIndexOrThrow("content")), UserContent::class.java)
                content.id = it.getLong(it.getColumnIndexOrThrow("_id"))
                if (includeImages || content.imageUri.isEmpty()) contents += content
            }
        }
        return contents
    }

    fun insert(content: UserContent) {
        database.insert("user_contents", null, values(content))
    }

    fun update(content: UserContent) {
        database.update("user_contents", values(content), "_id = ?", arrayOf(content.id.toString()))
    }

    fun clearUserData() {
        database.delete("user_contents", null, null)
    }

    private fun values(content: UserContent) = ContentValues().apply {
        if (content.id > 0) put("_id", content.id)
        put("item_id", content.itemId)
        put("content", gson.toJson(content))
    }
}
