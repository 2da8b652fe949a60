/*
 * Contract for supplying a drawable for a deck; implementations may return null.
 */
package app.icons;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.deck.Deck;

public interface IconProvider {

    Drawable getDrawable(Context context, Deck deck);
}
