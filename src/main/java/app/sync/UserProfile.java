/*
 * Holds one user-profile row read from a cursor, whose _id, username, version and derniere_update
 * columns must exist or getColumnIndexOrThrow throws.
 */
package app.sync;

import android.database.Cursor;

public class UserProfile {

  public Long rowId;

  public String username;

  public int version;

  public String lastUpdate;

  public UserProfile(Cursor c) {
    rowId = c.getLong(c.getColumnIndexOrThrow("_id"));
    username = c.getString(c.getColumnIndexOrThrow("username"));
    version = c.getInt(c.getColumnIndexOrThrow("version"));
    lastUpdate = c.getString(c.getColumnIndexOrThrow("derniere_update"));
  }

  public Long getRowId() {
    return rowId;
  }

  public int getVersion() {
    return version;
  }
}
