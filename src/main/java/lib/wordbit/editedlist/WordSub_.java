package lib.wordbit.editedlist;

import android.content.Context;

import lib.wordbit.data.Item2;

/** The word of the item popup: headword, pronunciation, parts of speech and meanings. */
public final class WordSub_ extends ItemSub {
    private WordSub_(Context context) {
        super(context);
    }

    public static WordSub_ getInstance_(Context context, Object rootFragment) {
        return new WordSub_(context);
    }

    @Override
    Item2.ContentType kind() {
        return Item2.ContentType.WORD;
    }

    @Override
    String[] texts(Item2 item) {
        return new String[]{item.getHeadword(), item.getVoiceUsa(), item.getUniqueWords(), item.getMeaning()};
    }
}
