/*
 * Only holds a shared GmsLogger tagged RemoteModelFileManager.
 */
package app.models;

import com.google.android.gms.common.internal.GmsLogger;

public class RemoteModelFileManager {
    public static final GmsLogger LOGGER = new GmsLogger("RemoteModelFileManager", "");
}
