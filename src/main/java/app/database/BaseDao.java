/*
 * Keeps the Context given at construction for code built on it.
 */
package app.database;

import android.content.Context;

public class BaseDao {

    public final Context context;

    public BaseDao( Context context ) {

        this.context = context;

    }

}
