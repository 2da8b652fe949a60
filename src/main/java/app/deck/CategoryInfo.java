/*
 * Immutable value holder for a category's id, count, name and description. The constructor turns a
 * null name or description into an empty string, so the @NonNull fields and their getters never
 * hold null; for example, new CategoryInfo(5, 3, null, null) gives name "" and description "".
 */
package app.deck;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CategoryInfo
{

    public final long id;
    public final int count;

    @NonNull
    public final String name;

    @NonNull
    public final String description;

    public CategoryInfo(long p_id,
                        int p_count,
                        @Nullable String p_name,
                        @Nullable String p_description)
    {
        id = p_id;
        count = p_count;
        name = p_name == null ? "" : p_name;
        description = p_description == null ? "" : p_description;
    }

    public long getId()
    {
        return id;
    }

    public int getCount()
    {
        return count;
    }

    @NonNull
    public String getName()
    {
        return name;
    }

    @NonNull
    public String getDescription()
    {
        return description;
    }
}
