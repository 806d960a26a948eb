/*
 * Builds plain text from the item's key and, for a WordContent, its voice_usa and concise, then
 * hands it to a chooser titled with the key. Any other content type shares the key alone.
 */
package alib.wordcommon.helper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import alib.wordcommon.model.CategoryItem;
import alib.wordcommon.model.content.WordContent;

/** Shares the word on the card, with its meanings, through the system's share sheet. */
public class ShareHelper {

    public static void share(Activity activity, View view, CategoryItem item) {
        // A null item, or one without an inner item, shares nothing and starts no activity.
        if (item == null || item.item == null) return;
        StringBuilder text = new StringBuilder(item.item.key);
        if (item.item.getContent() instanceof WordContent) {
            WordContent content = (WordContent) item.item.getContent();
            // Key "run", voice_usa "[rʌn]" and concise "to move fast" give "run [rʌn]" then a
            // newline and "to move fast"; a null voice_usa leaves "run " on the first line.
            text.append(" ").append(content.voice_usa == null ? "" : content.voice_usa).append("\n").append(content.concise);
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text.toString());
        activity.startActivity(Intent.createChooser(intent, item.item.key));
    }
}
