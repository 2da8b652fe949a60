/*
 * Keeps a set of expanded lesson ids beside the adapter's item list, so expansion can be looked up
 * by id, trimmed or cleared separately from the rows. Toggling updates both that set and the
 * item's own flag, then refreshes the row.
 */
package app.expandable;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.common.ItemAdapter;

import eu.davidea.flexibleadapter.items.IFlexible;

import lessons.LessonItem;

public class ExpandableItemAdapter extends ItemAdapter
{
    public interface OnExpandListener
    {
        void onExpandChanged(long lessonId);
    }

    /**
     * Ids are held boxed as Long, so lookups and removals with a long argument autobox and match
     * by value.
     */
    public final Set expandedIds = new HashSet();
    public final OnExpandListener expandListener;

    public ExpandableItemAdapter(List items, OnExpandListener listener)
    {
        super(items);
        this.expandListener = listener;
    }

    public void clearExpanded()
    {
        expandedIds.clear();
    }

    public void retainExpanded(Set validIds)
    {
        // Drops ids that are not in validIds, for example after the list is reloaded; ids in
        // validIds that were never expanded are not added.
        expandedIds.retainAll(validIds);
    }

    public boolean isExpanded(long lessonId)
    {
        return expandedIds.contains(lessonId);
    }

    public int findPositionById(long lessonId)
    {
        // Linear scan of every row; rows that are not LessonItem are skipped, and -1 means no
        // lesson has that id.
        for (int i = 0; i < getItemCount(); i++)
        {
            IFlexible item = getItem(i);
            if ((item instanceof LessonItem) && ((LessonItem) item).getLessonId() == lessonId)
            {
                return i;
            }
        }

        return -1;
    }

    public void toggleExpanded(LessonItem lessonItem, int position)
    {
        // Items without details never expand, and an out-of-range position leaves all state
        // untouched instead of notifying a row that does not exist.
        if (lessonItem == null || lessonItem.hasDetails() == false || position < 0 || position >= getItemCount())
        {
            return;
        }

        boolean wasExpanded = expandedIds.contains(lessonItem.getLessonId());
        boolean willExpand = wasExpanded == false;

        if (willExpand == true)
        {
            expandedIds.add(lessonItem.getLessonId());
        }
        else
        {
            expandedIds.remove(lessonItem.getLessonId());
        }

        // The item's flag and the id set change together so they agree; notifyItemChanged then
        // rebinds the row at position.
        lessonItem.setExpanded(willExpand);
        notifyItemChanged(position);
    }

    public void notifyItemSelected(long lessonId)
    {
        // Only forwards the id to the listener; the expanded set is not changed here.
        if (expandListener != null)
        {
            expandListener.onExpandChanged(lessonId);
        }
    }
}
