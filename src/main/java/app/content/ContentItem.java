/*
 * A plain data holder for one content module: public fields with matching getters and setters, and
 * no checks on set. It is filled in elsewhere and read by the licence and temp-file helpers. code,
 * group, category and note start as empty strings. rank starts at -1, locked at false, and every
 * other reference field at null.
 */
package app.content;

import java.util.ArrayList;

public class ContentItem
{
    /**
     * Compared against module types by the licence helpers: 100 marks a licence module, which is
     * always kept, while 30 to 35, 50 to 52 and 60 each map to a stored licence key.
     */
    public int type;
    public int level;
    public String code = "";
    public String name;
    public String label;
    public String group = "";
    public String summary;
    /**
     * getAvailableItems reads this value as the preference key holding the enabled flag, inside
     * the preferences file named by path.
     */
    public String extra;
    public String url;
    public String category = "";
    public int sortOrder;
    public long size;
    /**
     * Used as the name of this module's own preferences file when checking whether the module is
     * enabled.
     */
    public String path;
    public String detail;
    /**
     * Starts at -1 rather than 0, so a rank that was never set can be told apart from a real rank
     * of 0.
     */
    public int rank = -1;
    public Class activityClass;
    /**
     * A raw ArrayList with no element type, so readers must cast each element themselves.
     */
    public ArrayList items;
    /**
     * For paying users, getUnlockedItems drops locked items unless the samurai flag is set.
     */
    public boolean locked = false;
    public long timestamp;
    public String note = "";

    public void setLabel(String label)
    {
        this.label = label;
    }

    public void setGroup(String group)
    {
        this.group = group;
    }

    public void setRank(int rank)
    {
        this.rank = rank;
    }

    public void setType(int type) { this.type = type; }

    public void setDetail(String detail)
    {
        this.detail = detail;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public void setCategory(String category) { this.category = category; }

    public void setLocked(boolean locked)
    {
        this.locked = locked;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public void setSize(long size)
    {
        this.size = size;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public String getNote()
    {
        return note;
    }

    public Class getActivityClass()
    {
        return activityClass;
    }

    public int getLevel()
    {
        return level;
    }

    public String getSummary()
    {
        return summary;
    }

    public String getExtra()
    {
        return extra;
    }

    public String getName()
    {
        return name;
    }

    public String getLabel()
    {
        return label;
    }

    public String getGroup()
    {
        return group;
    }

    public int getRank()
    {
        return rank;
    }

    public int getType()
    {
        return type;
    }

    public String getDetail()
    {
        return detail;
    }

    public String getCode()
    {
        return code;
    }

    public String getCategory()
    {
        return category;
    }

    public boolean isLocked()
    {
        return locked;
    }

    public String getPath()
    {
        return path;
    }

    public long getSize()
    {
        return size;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public void setNote(String note)
    {
        this.note = note;
    }

    public void setActivityClass(Class activityClass)
    {
this.activityClass = activityClass;
    }

    public void setItems(ArrayList items)
    {
        this.items = items;
    }

    public void setSortOrder(int sortOrder)
    {
        this.sortOrder = sortOrder;
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

    public void setSummary(String summary)
    {
        this.summary = summary;
    }

    public void setExtra(String extra)
    {
        this.extra = extra;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public void setName(String name)
    {
        this.name = name;
    }

}
