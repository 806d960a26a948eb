package lib.wordbit.editedlist;

import android.content.Context;

import lib.wordbit.data.Item2;

/** The talk item of the item popup: its sentence, explanation and words. */
public final class TalkSub_ extends ItemSub {
    private TalkSub_(Context context) {
        super(context);
    }

    public static TalkSub_ getInstance_(Context context, Object rootFragment) {
        return new TalkSub_(context);
    }

    @Override
    Item2.ContentType kind() {
        return Item2.ContentType.TALK;
    }

    @Override
    String[] texts(Item2 item) {
        return new String[]{item.getWord(), item.getMeaning(), item.getWords()};
    }
}
