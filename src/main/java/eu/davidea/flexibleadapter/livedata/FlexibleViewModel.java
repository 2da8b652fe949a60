package eu.davidea.flexibleadapter.livedata;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ac;
import android.arch.lifecycle.ae;
import android.arch.lifecycle.s;
import android.arch.lifecycle.v;

import java.util.List;

public abstract class FlexibleViewModel<Source, AdapterItem, Identifier> extends ae {

    protected v<Identifier> b = new v<>();
    protected LiveData<List<AdapterItem>> a;

    public FlexibleViewModel() {
        super();
        // This instance is captured at construction. If a subclass replaces b later, the new
        // object is not wired into the result.
        v<Identifier> identifierSource = this.b;
        a_2 mapper = new a_2(this);
        s<List<AdapterItem>> result = new s<>();
        result.a(identifierSource, new ac(mapper, result));
        a = result;
    }

    protected abstract LiveData<Source> a();

    protected abstract boolean b();

    protected abstract List<AdapterItem> c();
}
