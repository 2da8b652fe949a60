package app.common.items;

import eu.davidea.flexibleadapter.items.IHeader;

/**
 * Base of the section headers shown by an ItemAdapter. Like FlexibleAdapter's own header items,
 * a header starts hidden and not selectable; the adapter shows headers when asked to.
 */
public abstract class HeaderItemBase extends BaseItem2 implements IHeader {

    public HeaderItemBase() {
        setHidden(true);
        setSelectable(false);
    }
}
