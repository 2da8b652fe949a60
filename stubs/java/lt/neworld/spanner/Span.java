// Stand-in for Spanner's Span (lt.neworld:spanner), which no registry here serves.
// A Span makes a fresh android.text span for each place it is set on.
package lt.neworld.spanner;

public abstract class Span {

    protected abstract Object buildSpan();
}
