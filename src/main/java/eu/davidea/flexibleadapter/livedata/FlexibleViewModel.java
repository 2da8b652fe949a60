/*
 * An abstract ViewModel whose list output is rebuilt whenever the identifier in b changes. Each
 * identifier switches the output to a mapping over the source returned by a().
 */
package eu.davidea.flexibleadapter.livedata;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import kotlin.jvm.functions.Function1;

import java.util.List;

public abstract class FlexibleViewModel<Source, AdapterItem, Identifier> extends ViewModel {

    protected MutableLiveData<Identifier> b = new MutableLiveData<>();
    protected LiveData<List<AdapterItem>> a;

    public FlexibleViewModel() {
        super();
        MutableLiveData<Identifier> identifierSource = this.b;
        // Each source emission yields c() when b() is true; otherwise it re-emits the list
        // currently held by the field a.
        Function1<Identifier, LiveData<List<AdapterItem>>> mapper = id -> Transformations.map(a(), source -> b() ? c() : a.getValue());
        LiveData<List<AdapterItem>> result = Transformations.switchMap(identifierSource, mapper);
        a = result;
    }

    protected abstract LiveData<Source> a();

    protected abstract boolean b();

    protected abstract List<AdapterItem> c();
}
