/*
 * Robolectric tests of WordDatabase and its record helpers on the bundled words. The planned order
 * runs from the first word to the last and throws IllegalStateException past either end. The ABC
 * order and the chosen categories survive saveState into a new instance. The random source spreads
 * over the selection, learn-level records toggle and fill their lists, and category types map to
 * record types. Every database here is built on the application context.
 */
package alib.wordcommon.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import alib.wordcommon.model.Category;
import alib.wordcommon.model.content.WordContent;
import alib.wordcommon.util.PreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class WordDatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void plannedOrderWalksTheCategoriesAndStopsAtBothEnds() {
        WordDatabase database = new WordDatabase(context);
        // The planned order starts at "borrow", and the item's key and its WordContent word agree.
        assertEquals("borrow", database.getCurrentItem().item.key);
        assertEquals("borrow", ((WordContent) database.getCurrentItem().item.getContent()).word);
        // Stepping back from the first word throws and leaves the current word where it was.
        try {
            database.getPreviousItem();
            fail("no word before the first");
        } catch (IllegalStateException expected) {
            assertEquals("borrow", database.getCurrentItem().item.key);
        }
        assertEquals("kitchen", database.getNextItem().item.key);
        // The first getNextItem put the current index at 1, and this loop takes getItemCount − 2
        // more steps, which ends on the last word: with 10 words, 8 more steps reach index 9.
        // There no repeat items are left, and one more step throws.
        for (int i = 2; i < database.getItemCount(); i++) database.getNextItem();
        assertFalse(database.hasRepeatItems());
        try {
            database.getNextItem();
            fail("no word after the last");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void alphabeticalOrderAndCategoryChoiceAreKeptAcrossInstances() {
        // With setting_is_word_position_abc true, a new instance uses the ABC order, where
        // "abroad" comes first.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("setting_is_word_position_abc", true).apply();
        WordDatabase database = new WordDatabase(context);
        assertEquals(WordDatabase.SortOrder.ABC, database.getSortOrder());
        assertEquals("abroad", database.getCurrentItem().item.key);

        Category travel = null;
        for (Category category : database.getDefaultCategories()) if (category.title.equals("Travel")) travel = category;
        // Choosing Travel alone narrows the words to that category, and saveState stores both that
        // choice and the current word for the next instance.
        database.setSelectedCategories(Collections.singleton(travel));
        database.getNextItem();
        String second = database.getCurrentItem().item.key;
        database.saveState();

        WordDatabase reopened = new WordDatabase(context);
        // The reopened instance sees only the Travel words, 12 of them, and is still on the word
        // reached before saving.
        assertEquals(12, reopened.getItemCount());
        assertEquals(second, reopened.getCurrentItem().item.key);
        Set<Integer> ids = new HashSet<>();
        for (Category category : reopened.getSelectedCategories()) ids.add(category.id);
        assertEquals(Collections.singleton(travel.id), ids);
    }

    @Test
    public void randomSourcePicksWordsOfTheSelection() {
        WordDatabase database = new WordDatabase(context);
        Set<String> seen = new HashSet<>();
        // Each of the 40 draws reads the current item of a fresh random source. More than 5
        // distinct words shows the draws are not fixed on one word.
        for (int i = 0; i < 40; i++) seen.add(((WordDatabase) database.getRandomSource()).getCurrentItem().item.key);
        assertTrue(seen.size() > 5);
    }

    @Test
    public void learnLevelRecordsToggleAndFeedTheirLists() {
        WordDatabase database = new WordDatabase(context);
        int id = database.getCurrentItem().item.id;
        // record returns the level it stored for the word, 2 here, and getLevel reads that level
        // back.
        assertEquals(2, RecordLoader.record(context, id, 2, "borrow", ""));
        assertEquals(2, RecordLoader.getLevel(context, id));
        int[] sizes = new int[5];
        // Loading types 1 to 4 after a level-2 record finds the word in lists 2 and 4 only.
        // sizes[0] is unused because the types start at 1.
        for (int type = 1; type <= 4; type++) {
            final int t = type;
            RecordLoader.load(context, type, list -> sizes[t] = list.length());
        }
        assertEquals(0, sizes[1]);
        assertEquals(1, sizes[2]);
        assertEquals(0, sizes[3]);
        assertEquals(1, sizes[4]);
        // Recording level 3 returns 3. Recording the same level again returns 0 and clears the
        // level, which is the toggle.
        assertEquals(3, RecordLoader.record(context, id, 3, "borrow", ""));
        assertEquals(0, RecordLoader.record(context, id, 3, "borrow", ""));
        assertEquals(0, RecordLoader.getLevel(context, id));
    }

    @Test
    public void categoryTypesMapToRecordTypes() {
        // Category types 1, 2, 3 and 4 map to record types 4, 1, 2 and 3, and getCategoryType
        // gives 5 for this context.
        assertEquals(4, PreferenceUtils.toRecordType(1));
        assertEquals(1, PreferenceUtils.toRecordType(2));
        assertEquals(2, PreferenceUtils.toRecordType(3));
        assertEquals(3, PreferenceUtils.toRecordType(4));
        assertEquals(5, PreferenceUtils.getCategoryType(context));
    }
}
