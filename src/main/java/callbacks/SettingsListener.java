/*
 * Callback contract for an on/off switch and a change of numeric level.
 */
package callbacks;

public interface SettingsListener {
    void onToggled(boolean enabled);

    void onLevelChanged(int level);
}
