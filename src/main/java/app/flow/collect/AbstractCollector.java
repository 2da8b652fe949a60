package app.flow.collect;

import java.util.Iterator;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public abstract class AbstractCollector<T> {
    public final Object collect(ElementIterable iterable, Continuation context) {
        Object collectIterator = collectIterator(iterable.iterator(), context);
        // Only the suspension marker is passed through, compared by identity. Every other result
        // becomes Unit.INSTANCE.
        return collectIterator == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? collectIterator : Unit.INSTANCE;
    }

    public abstract Object collectIterator(Iterator it, Continuation executionContext);

    public abstract Object emit(T value, Continuation executionContext);
}
