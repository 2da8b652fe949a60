/*
 * Wraps a pattern and an input so all matches can be walked with a for-each loop; every iterator()
 * call returns a new MatchIterator with its own Matcher, so iteration can repeat.
 */
package lesson.webview;

import java.util.Iterator;
import java.util.regex.MatchResult;
import java.util.regex.Pattern;

/**
 * Allows the use of a for loop over all matches
 */
@SuppressWarnings("unused")
public class MatchIterable implements Iterable<MatchResult> {

    public final Pattern pattern;
    public final CharSequence input;

    public MatchIterable(Pattern pattern, CharSequence input) {
        this.pattern = pattern;
        this.input = input;
    }

    public Iterator<MatchResult> iterator() {
        return new MatchIterator(this);
    }
}
