/*
 * Empty abstract base for vocabulary list items, built on BaseItem.
 */
package app.vocabulary6;

import app.common.items.BaseItem;

public abstract class BaseVocabularyItem extends BaseItem {
}
