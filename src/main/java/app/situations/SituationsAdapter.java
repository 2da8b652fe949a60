/*
 * Binds rows of a situations cursor to list rows, each showing a title, an asset image, a favorite
 * toggle and three level buttons with a validated mark apiece. Each bind builds a SituationRecord
 * from the cursor row, then sets every visual state explicitly, both on and off, because row views
 * are reused. Level taps go to the listener, or to the module install screen when the situation is
 * premium and the situations module was not installed when the adapter was built. Favorite taps
 * flip the in-memory record, retint the icon and report the new value through the listener.
 */
package app.situations;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.modulemanager.main.activities.ModuleManagerInstallActivity;
import com.dorrevio.android.jasensei.modules.situations.list.fragments.SituationsListFragment;

import app.adapter3.CursorAdapter2;
import app.prefs.AppPreferences;
import quiz.model.SituationRecord;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class SituationsAdapter extends CursorAdapter2 {

    /**
     * May be null; then level and favorite taps do nothing, though the long press on the easy
     * button still opens the installer.
     */
    public final SituationsListFragment.SituationActionListener listener;
    public final Context context2;
    public final SharedPreferences prefs;
    /**
     * Holds strings of the form id-level, for example "12-facile", that mark quiz levels already
     * passed.
     */
    public ArrayList validatedKeys;

    //value=0:module not installed, 1:module installed
    public final int moduleInstalled;

    public SituationsAdapter(Context context, Cursor cursor, SituationsListFragment.SituationActionListener listener, ArrayList validatedKeys) {
        super(context, cursor);
        this.context2 = context;
        this.listener = listener;
        this.validatedKeys = validatedKeys;

        prefs = AppPreferences.getPreferences(context, "situations_module_prefs");
        // Read from the situations_module_prefs preferences only once, with 0 when the key is
        // absent, so an install made while the list is showing takes effect only in a new adapter.
        moduleInstalled = prefs.getInt("module_installed", 0);
    }

    @Override
    public void onBindCursor(RecyclerView.ViewHolder holder, Cursor cursor) {
        // The cast holds because onCreateViewHolder only creates SituationViewHolder instances.
        SituationsAdapter.SituationViewHolder sVh = (SituationsAdapter.SituationViewHolder) holder;
        bindRow(sVh,cursor);
    }

    public void bindRow(final SituationViewHolder holder, Cursor cursor) {
        final SituationRecord record = new SituationRecord(cursor, true);

        //set situation title
        holder.titleView.setText(record.getTitleEn());
        // The English title is set first and replaced only under the French setting, so every
        // other language shows English.
        if (AppPreferences.getLanguage(context2).equals("fr")) {
            holder.titleView.setText(record.getTitleFr());
        }

        //situation images
        // The image asset is named after the situation id; for example, id 12 loads
        // img/situations/12.webp.
        try (InputStream is = context2.getAssets().open("img/situations/" + record.getId() + ".webp")) {
            Drawable d = Drawable.createFromStream(is, null);
            holder.imageView.setImageDrawable(d);
        } catch (IOException e) {
            e.printStackTrace();
            // On a missing asset the image is cleared so a reused row doesn't keep the previous
            // situation's picture.
            holder.imageView.setImageDrawable(null);
        }

        //color favorite icon
        if (record.getFavorite() == 0) {
            // mutate gives this view its own drawable state, so the tint does not spread to other
            // views sharing the drawable; the color filter applies the same grey on top.
            Drawable fave = DrawableCompat.wrap(holder.favoriteButton.getDrawable());
            DrawableCompat.setTint(fave.mutate(), ContextCompat.getColor(context2, R.color.ja_light_medium_grey));
            holder.favoriteButton.setImageDrawable(fave);
            holder.favoriteButton.setColorFilter(
                    ContextCompat.getColor(
                            context2,
                            R.color.ja_light_medium_grey),
                    PorterDuff.Mode.SRC_ATOP);
        } else {
            Drawable fave = DrawableCompat.wrap(holder.favoriteButton.getDrawable());
            DrawableCompat.setTint(fave.mutate(), ContextCompat.getColor(context2, R.color.ja_red));
            holder.favoriteButton.setImageDrawable(fave);
            holder.favoriteButton.setColorFilter(
                    ContextCompat.getColor(
                            context2,
                            R.color.ja_red),
                    PorterDuff.Mode.SRC_ATOP);
        }

        //check if a situation's level is validated
        if(validatedKeys.contains(record.getId()+"-facile")){
            // The key is the situation id joined to the level name, for example 12-facile; each
            // mark is set in both branches so a reused row never keeps a stale mark.
            holder.facileCheck.setImageResource(R.drawable.validated_on);
        }
        else {
            holder.facileCheck.setImageResource(R.drawable.validated_off);
        }
        if(validatedKeys.contains(record.getId()+"-moyen")){
            holder.moyenCheck.setImageResource(R.drawable.validated_on);
        }
        else {
            holder.moyenCheck.setImageResource(R.drawable.validated_off);
        }
        if(validatedKeys.contains(record.getId()+"-difficile")){
            holder.difficileCheck.setImageResource(R.drawable.validated_on);
        }
        else {
            holder.difficileCheck.setImageResource(R.drawable.validated_off);
        }

        //installed module checks
        if( moduleInstalled == 0){
            //show lighter greyed level buttons if quizzes are unavailable
            if (record.getPremium() == 1 && moduleInstalled == 0) {
                // Premium situations are dimmed to 40% opacity while the module is not installed;
                // the other branches restore full opacity so reused rows are not left dimmed.
                holder.imageView.setAlpha(0.4f);
                holder.titleView.setAlpha(0.4f);
                holder.facileButton.setAlpha(0.4f);
                holder.moyenButton.setAlpha(0.4f);
                holder.difficileButton.setAlpha(0.4f);
                holder.facileCheck.setAlpha(0.4f);
                holder.moyenCheck.setAlpha(0.4f);
                holder.difficileCheck.setAlpha(0.4f);
            } else {
                holder.imageView.setAlpha(1f);
                holder.titleView.setAlpha(1f);
                holder.facileButton.setAlpha(1f);
                holder.moyenButton.setAlpha(1f);
                holder.difficileButton.setAlpha(1f);
                holder.facileCheck.setAlpha(1f);
                holder.moyenCheck.setAlpha(1f);
                holder.difficileCheck.setAlpha(1f);
            }
        }
        else{
            //installed module, let's restore regular icons
            holder.imageView.setAlpha(1f);
            holder.titleView.setAlpha(1f);
            holder.facileButton.setAlpha(1f);
            holder.moyenButton.setAlpha(1f);
            holder.difficileButton.setAlpha(1f);
            holder.facileCheck.setAlpha(1f);
            holder.moyenCheck.setAlpha(1f);
            holder.difficileCheck.setAlpha(1f);
        }

        //when clicking level button, open level
        holder.facileButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Free situations always open the level; premium ones open it only when
                        // the module was installed at adapter creation, and otherwise the install
                        // screen opens with module id 11 selected.
                        if((record.getPremium() == 1 && moduleInstalled == 1) || (record.getPremium() == 0)){
                            listener.onLevelSelected("facile", record.getId());
                        }
                        else {
                            Intent i = new Intent();
                            // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that
                            // need not be an activity.
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.setClass(context2, ModuleManagerInstallActivity.class);
                            i.putExtra("ARGS_SELECTED_MODULE_ID", 11);
                            context2.startActivity(i);
                        }
                    }
                }
            }
        );
        holder.moyenButton.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      if (listener != null) {
                          if((record.getPremium() == 1 && moduleInstalled == 1) || (record.getPremium() == 0)){
                              listener.onLevelSelected("moyen", record.getId());
                              // This return only ends the handler early; the easy and hard
                              // handlers reach the same point without one.
                              return;
                          }
                          else {
                              Intent i = new Intent();
                              i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                              i.setClass(context2, ModuleManagerInstallActivity.class);
                              i.putExtra("ARGS_SELECTED_MODULE_ID", 11);
                              context2.startActivity(i);
                          }
                      }
                  }
              }
        );
        holder.difficileButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        if((record.getPremium() == 1 && moduleInstalled == 1) || (record.getPremium() == 0)){
                            listener.onLevelSelected("difficile", record.getId());
                        }
                        else {
                            Intent i = new Intent();
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.setClass(context2, ModuleManagerInstallActivity.class);
                            i.putExtra("ARGS_SELECTED_MODULE_ID", 11);
                            context2.startActivity(i);
                        }
                    }
                }
            }
        );

        //when long clicking level button, show module installer
        holder.facileButton.setOnLongClickListener(
                new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Only the easy button has a long press. It opens the installer for module
                        // 11 whatever the premium or install state, and returning true consumes
                        // the press so the normal click does not fire as well.
                        Intent i = new Intent();
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.setClass(context2, ModuleManagerInstallActivity.class);
                        i.putExtra("ARGS_SELECTED_MODULE_ID", 11);
                        context2.startActivity(i);
                        return true;
                    }
                }
        );

        //when clicking favorite button, change button color
        holder.favoriteButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // Toggles the record captured at bind time and retints at once. The
                            // cursor row is not changed here, so after a rebind the icon follows
                            // whatever the cursor then holds. The listener receives the new value
                            // and the situation id.
                            if(record.getFavorite() == 0) {
                                record.setFavorite(1);
                                Drawable fave2 = DrawableCompat.wrap(holder.favoriteButton.getDrawable());
                                DrawableCompat.setTint(fave2.mutate(), ContextCompat.getColor(context2, R.color.ja_red));
                                holder.favoriteButton.setImageDrawable(fave2);
                                holder.favoriteButton.setColorFilter(
                                        ContextCompat.getColor(
                                                context2,
                                                R.color.ja_red),
                                        PorterDuff.Mode.SRC_ATOP);
                                listener.onFavoriteClicked(1, record.getId());
                            }else{
                                record.setFavorite(0);
                                Drawable fave2 = DrawableCompat.wrap(holder.favoriteButton.getDrawable());
                                DrawableCompat.setTint(fave2.mutate(), ContextCompat.getColor(context2, R.color.ja_light_medium_grey));
                                holder.favoriteButton.setImageDrawable(fave2);
                                holder.favoriteButton.setColorFilter(
                                        ContextCompat.getColor(
                                                context2,
                                                R.color.ja_light_medium_grey),
                                        PorterDuff.Mode.SRC_ATOP);
                                listener.onFavoriteClicked(0, record.getId());
                            }
                        }
                    }
                }
        );
    }

    @Override
    public SituationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_situations_list_row, parent, false);
        return new SituationsAdapter.SituationViewHolder(view);
    }

    /**
     * Looks up the row's child views once per inflated row, so binds reuse them instead of calling
     * findViewById again.
     */
    public class SituationViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final TextView titleView;
        public final ImageView imageView;
        public final MaterialButton facileButton;
        public final MaterialButton moyenButton;
        public final MaterialButton difficileButton;
        public final ImageView facileCheck;
        public final ImageView moyenCheck;
        public final ImageView difficileCheck;
        public final ImageView favoriteButton;

        public SituationViewHolder(View view) {
            super(view);
            rootView = view;
            titleView = view.findViewById(R.id.situation_title);
            imageView = view.findViewById(R.id.situation_image);
            facileButton = view.findViewById(R.id.situation_facile);
            moyenButton = view.findViewById(R.id.situation_moyen);
            difficileButton = view.findViewById(R.id.situation_difficile);
            facileCheck = view.findViewById(R.id.quiz_validation_facile);
            moyenCheck = view.findViewById(R.id.quiz_validation_moyen);
            difficileCheck = view.findViewById(R.id.quiz_validation_difficile);
            favoriteButton = view.findViewById(R.id.favorite);

        }

        @Override
        public String toString() {
            // Adds the currently shown title to the default holder description.
            return super.toString() + " '" + titleView.getText() + "'";
        }
    }

}
