package lesson.webview;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;

/**
 * Keeps a one-match lookahead. hasNext advances the matcher only when the buffer is empty, so
 * repeated hasNext calls never skip a match.
 */
public class MatchIterator implements Iterator<MatchResult> {

    public final Matcher matcher;
    public MatchResult nextMatch;
    public final MatchIterable owner;

    public MatchIterator(MatchIterable outer) {
        owner = outer;
        matcher = owner.pattern.matcher(owner.input);
    }

    public boolean hasNext() {

        // Check if a new match is found
        if (nextMatch == null && matcher.find()) {
            // toMatchResult takes a snapshot, so the next find does not change a result already
            // handed out.
            nextMatch = matcher.toMatchResult();
        }
        return nextMatch != null;
    }

    public MatchResult next() {
        // Check for next match
        if (hasNext()) {
            // Get the last match and reset it so it won't be returned again.
            MatchResult result = nextMatch;
            // Clearing the buffer lets the next hasNext advance to the following match.
            nextMatch = null;
            return result;
        }

        // No more elements
        throw new NoSuchElementException();
    }

    // Not supported
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
