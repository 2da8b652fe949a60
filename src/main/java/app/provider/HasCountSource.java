/*
 * Lets an object expose the CategoryInfo its counts come from.
 */
package app.provider;

import app.deck.CategoryInfo;

public interface HasCountSource {
	CategoryInfo getCountSource();
}
