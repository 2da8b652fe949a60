/*
 * Wraps a raw HashMap of named values; get returns null both for a missing name and for one stored
 * as null.
 */
package app.quiz4;

import java.util.HashMap;

public class PropertyBag {
    public HashMap props;

    public PropertyBag() {
        this.props = new HashMap();
    }

    public Object get(String name) {
        return this.props.get(name);
    }

    public void put(String name, Object value) {
        this.props.put(name, value);
    }
}
