package app.callbacks;

import java.util.List;

import app.common.ItemAdapter;

/**
 * The list adapter of the vocabulary learning details: its category, conjugation and header
 * rows hand it to their view holders as the holders' adapter.
 */
public class AdapterCallback extends ItemAdapter {

    public AdapterCallback(List items, Object listeners) {
        super(items, listeners);
    }
}
