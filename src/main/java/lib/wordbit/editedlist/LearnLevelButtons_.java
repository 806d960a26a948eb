package lib.wordbit.editedlist;

import android.content.Context;
import android.widget.LinearLayout;

import alib.wordcommon.data.WordDatabase;
import alib.wordcommon.layout.WLLayoutLearnLevelButton;
import alib.wordcommon.model.CategoryItem;
import alib.wordcommon.theme.ThemeManager;
import lib.wordbit.data.CategoryItem2;

/**
 * The item popup's learn-level buttons (don't know, uncertain, learned) for the word in view: the
 * word card's buttons, recording the level where the word card records it.
 */
public final class LearnLevelButtons_ {
    private final Context context;
    private WLLayoutLearnLevelButton buttons;
    private WordDatabase book;
    private CategoryItem word;

    private LearnLevelButtons_(Context context) {
        this.context = context;
    }

    public static LearnLevelButtons_ getInstance_(Context context, Object rootFragment) {
        return new LearnLevelButtons_(context);
    }

    /** Shows the buttons in the container for the item, with its level selected. */
    void show(LinearLayout container, CategoryItem2 item) {
        if (buttons == null) {
            book = ThemeManager.getWordDatabase(context);
            buttons = new WLLayoutLearnLevelButton(context);
            buttons.bind(context, new WLLayoutLearnLevelButton.LevelSource() {
                @Override
                public WordDatabase getBook() {
                    return book;
                }

                @Override
                public CategoryItem getCategory() {
                    return word;
                }
            });
            container.addView(buttons);
        }
        word = book.getItem(item.getCategoryId(), item.getItemId());
        buttons.updateSelection(word);
    }
}
