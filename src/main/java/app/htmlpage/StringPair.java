/*
 * Holds two strings in public fields, set by the constructor and read back by the two getters.
 */
package app.htmlpage;

public class StringPair {
    public String first;
    public String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getSecond() {
        return this.second;
    }

    public String getFirst() {
        return this.first;
    }
}
