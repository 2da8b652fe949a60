/*
 * Wraps a list of results with value semantics. Two instances are equal when their lists are
 * equal, and the hash code and text both come from the list.
 */
package app.recognition;

import java.util.List;

public class RecognitionResult
{
    public final List results;

    public RecognitionResult(List results) {
        this.results = results;
    }

    public List getResults() {
        return results;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof RecognitionResult && results.equals(((RecognitionResult) obj).getResults());
    }

    @Override
    public int hashCode() {
        return results.hashCode();
    }

    @Override
    public String toString() {
        return "RecognitionResult: " + results.toString();
    }
}
