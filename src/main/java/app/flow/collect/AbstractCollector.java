package app.flow.collect;

import java.util.Iterator;

import control.ControlMarkers;
import execution.ExecutionContext;
import values.Undefined;

public abstract class AbstractCollector<T> {
    public final Object collect(ElementIterable iterable, ExecutionContext context) {
        Object collectIterator = collectIterator(iterable.iterator(), context);
        // Only the pending marker is passed through, compared by identity. Every other result
        // becomes Undefined.VALUE.
        return collectIterator == ControlMarkers.pending() ? collectIterator : Undefined.VALUE;
    }

    public abstract Object collectIterator(Iterator it, ExecutionContext executionContext);

    public abstract Object emit(T value, ExecutionContext executionContext);
}
