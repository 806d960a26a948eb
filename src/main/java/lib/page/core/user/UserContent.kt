package lib.page.core.user

/** A user's memo on a word, with the image it may hold (a content URI) and that image's Drive id once backed up. */
class UserContent(var id: Long = 0L, val itemId: Int = 0, val memo: String = "") {
    var imageUri: String = ""
    var driveImageId: String = ""
}
