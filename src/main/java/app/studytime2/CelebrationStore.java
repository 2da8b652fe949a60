/*
 * Contract for recording and querying the day key a celebration last played on.
 */
package app.studytime2;

import androidx.annotation.Nullable;

public interface CelebrationStore
{
    boolean isPlayedOn(@Nullable String p_day_key);
    void markPlayedOn(@Nullable String p_day_key);
}
