/*
 * Holds a parsed TOEIC question. markedChoice splits choice into lines, appends a marker to each
 * line containing "(" + answer + ")", e.g. "(B) went" for answer B, and rejoins the lines.
 */
package alib.wordcommon.model.content;

import android.text.TextUtils;

import rx.Observable;
import rx.observables.StringObservable;

public class ToeicContent extends ItemContent {
	public String question;
	public String choice;
	public String answer;
	public String explanation;

	public String markedChoice() {
		return TextUtils.isEmpty(choice) ? "" : StringObservable.join(Observable.from(choice.split("\n")).map(it -> {
			return it.contains("(" + answer + ")") ? String.format("%s   <= 정답", it) : it;
		}), "\n").toBlocking().single();
	}
}
