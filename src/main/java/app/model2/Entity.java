/*
 * Base for titled model objects: each instance starts with its own TimeTracker and PropertyBag,
 * which are exposed next to an id and a title that can be read back with its first character
 * upper-cased.
 */
package app.model2;

import java.util.Locale;

public abstract class Entity {
    public Long entityId;
    public String title;
    public TimeTracker timer;
    public PropertyBag properties;

    public Entity() {
        timer = new TimeTracker();
        properties = new PropertyBag();
    }

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public String getCapitalizedTitle() {
        if (title == null || title.isEmpty()) {
            return "";
        }
        // Locale.ROOT keeps the upper-casing the same on every device locale, so "kanji" becomes
        // "Kanji"; null or empty titles return "".
        return title.substring(0, 1).toUpperCase(Locale.ROOT) + title.substring(1);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public PropertyBag getProperties() {
        return properties;
    }

    public TimeTracker getTimer() {
        return timer;
    }
}
