/*
 * Feeds menu rows to an Android list view. Each element of menuItems is a Hashtable whose id,
 * icon, label and description keys fill one inflated row. Its optional updated_notification_end
 * and new_notification_end times are compared with the current clock to decide whether the updated
 * and new notices show.
 */
package app.menu2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;
import java.util.Hashtable;

public class MenuAdapter extends BaseAdapter {

    public Context context = null;
    public final LayoutInflater inflater;
    /**
     * Holds the caller's list rather than a copy, so the caller's changes to it alter getCount and
     * getView.
     */
    public ArrayList menuItems;

    public MenuAdapter(Context context, ArrayList menuItems) {
        inflater = (LayoutInflater.from(context));
        this.context = context;
        this.menuItems = menuItems;
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = inflater.inflate(R.layout.fragment_main_main_menu_submenu_row, parent, false);
        ImageView icon = vi.findViewById(R.id.option_icon);
        TextView name = vi.findViewById(R.id.option_name);
        TextView description = vi.findViewById(R.id.option_description);
        TextView updatedNotification = vi.findViewById(R.id.option_updated_info);
        TextView newNotification = vi.findViewById(R.id.option_new_info);

        // The id and icon entries are cast to int, so they must hold Integer values; a missing key
        // gives null, and the unboxing throws NullPointerException. A missing label or description
        // shows the text null.
        vi.setId((int) ((Hashtable) menuItems.get(position)).get("id"));
        icon.setImageResource((int) ((Hashtable) menuItems.get(position)).get("icon"));
        name.setText(String.valueOf(((Hashtable) menuItems.get(position)).get("label")));
        description.setText(String.valueOf(((Hashtable) menuItems.get(position)).get("description")));
        // default is to not show these
        updatedNotification.setVisibility(View.GONE);
        newNotification.setVisibility(View.GONE);
        // and only show them if the current time is before the set notification ends
        if (((Hashtable) menuItems.get(position)).containsKey("updated_notification_end") && System.currentTimeMillis() < Long.parseLong(String.valueOf(((Hashtable) menuItems.get(position)).get("updated_notification_end")))) {
            updatedNotification.setVisibility(View.VISIBLE);
        }
        // The new notice follows the same rule, and both notices can show at once.
        if (((Hashtable) menuItems.get(position)).containsKey("new_notification_end") && System.currentTimeMillis() < Long.parseLong(String.valueOf(((Hashtable) menuItems.get(position)).get("new_notification_end")))) {
            newNotification.setVisibility(View.VISIBLE);
        }

        return vi;
    }

}
