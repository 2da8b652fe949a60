package app.progress;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.Hashtable;

/**
 * Holds the given Hashtable reference itself, not a copy.
 */
public class ParamsHolder extends ValueFormatter
{
    public final Hashtable table;

    public ParamsHolder( Hashtable table )
    {
        this.table = table;
    }

    /**
     * The label stored under the value's key, or the plain number when the table has none.
     */
    @Override
    public String getFormattedValue( float value )
    {
        Object label = table.get(value);
        return label != null ? label.toString() : String.valueOf(value);
    }
}
