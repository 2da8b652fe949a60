/*
 * Expands a SearchView, puts the cursor in its text field and asks for the soft keyboard. The
 * steps after expanding are posted to the view's queue so they run once the expanded layout is in
 * place. A null context or view makes it return at once.
 */
package app.display;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.SearchView;

import com.yalantis.ucrop.R;

public abstract class SearchFocusHelper {

    public static void focusSearchView(final Context context, final SearchView searchView) {
        if (context == null || searchView == null) {
            return;
        }

        searchView.setIconified(false);
        searchView.post(new Runnable() {
            @Override
            public void run() {
                // Looks up the inner text field by id; if it isn't found, the SearchView itself
                // takes focus and the keyboard is requested for it.
                SearchView.SearchAutoComplete field = searchView.findViewById(R.id.search_src_text);
                if (field != null) {
                    field.setFocusable(true);
                    field.setFocusableInTouchMode(true);
                    field.requestFocus();
                    // Moves the cursor after any query text already present.
                    field.setSelection(field.getText().length());

                    InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (im != null) {
                        im.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
                    }
                } else {
                    searchView.requestFocus();

                    InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (im != null) {
                        im.showSoftInput(searchView, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }
        });
    }

}
