package lib.wordbit.editedlist;

import android.content.Context;

import lib.wordbit.data.Item2;

/** The pattern item of the item popup: the pattern with its meaning, the phrase with its meaning, the explanation. */
public final class PatternSub_ extends ItemSub {
    private PatternSub_(Context context) {
        super(context);
    }

    public static PatternSub_ getInstance_(Context context, Object rootFragment) {
        return new PatternSub_(context);
    }

    @Override
    Item2.ContentType kind() {
        return Item2.ContentType.PATTERN;
    }

    @Override
    String[] texts(Item2 item) {
        return new String[]{item.getPatternText(), item.getPatternMean(), item.getWord(), item.getMeaning(),
                item.getPatternExplanation()};
    }
}
