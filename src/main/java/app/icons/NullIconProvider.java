/*
 * Icon provider that supplies no icon, returning null for every context and deck.
 */
package app.icons;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.deck.Deck;

public final class NullIconProvider implements IconProvider {

    @Override
    public Drawable getDrawable(Context context, Deck deck) {
        return null;
    }
}
