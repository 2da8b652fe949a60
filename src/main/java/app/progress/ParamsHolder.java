package app.progress;

import app.common.ParamsBase;

import java.util.Hashtable;

/**
 * Holds the given Hashtable reference itself, not a copy.
 */
public class ParamsHolder extends ParamsBase
{
    public final Hashtable table;

    public ParamsHolder( Hashtable table )
    {
        this.table = table;
    }

}
