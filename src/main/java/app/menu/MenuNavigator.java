/*
 * Maps a selected options-menu item to an activity launch from the given Activity. It returns true
 * only for the three handled ids, so callers can fall back to default handling for any other item.
 */
package app.menu;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.community.CommunityActivity;
import com.dorrevio.android.jasensei.modules.main.activities.MainMenuActivity;

public abstract class MenuNavigator {

    public static boolean onItemSelected(MenuItem item, Activity activity) {
        boolean result = false;

        // Home clears the activities above the main menu. Settings reopens the main menu with the
        // force_open_module_menu extra set to 1. Any other id leaves result false.
        switch (item.getItemId()) {
            case android.R.id.home:
                result = true;
                Intent home = new Intent(activity, MainMenuActivity.class);
                home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(home);
                break;
            case R.id.action_community:
                result = true;
                activity.startActivity(new Intent(activity, CommunityActivity.class));
                break;
            case R.id.action_settings:
                result = true;
                Intent intent = new Intent(activity, MainMenuActivity.class);
                intent.putExtra("force_open_module_menu", 1);
                activity.startActivity(intent);
                break;
            default:
                break;
        }

        return result;
    }

}
