/*
 * Defines a selectable module row that belongs to a header section. It shows the module's code, a
 * short description and a state icon. Binding reads two preferences: the module's own file, named
 * by its path, where a non-zero int under the module's extra key marks it installed, and an
 * application-wide flag for unlimited users. From these values, plus the lock state, the
 * installation-allowed check and two license checks, bind picks which icon to show. Rows compare
 * and hash by key, and either setHeader overload sets the header link.
 */
package app.modules2;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import java.io.Serializable;
import java.util.List;

import app.content.ContentItem;
import app.content.LicenseManager;

import app.common.items.BaseItem2;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;

import app.common.ItemAdapter;

import app.common.holders.BaseViewHolder;

import app.prefs.AppPreferences;

import deals.StoreLicenses;

import kanji3.KanjiAdapter;

import app.model2.SessionHelper;

public class ModuleItem extends BaseItem2 implements ISectionable, Serializable {

    public ContentItem module;
    public ModuleHeaderItem header;
    /**
     * Returned by isEnabled. Nothing in this class changes it after construction, so rows stay
     * enabled unless other code sets the public field.
     */
    public boolean enabled = true;
    public String key;

    public ModuleItem(String key, ContentItem module, ModuleHeaderItem header) {
        this.key = key;
        this.module = module;
        this.header = header;
    }

    @Override
    public ModuleHolder createViewHolder(View view, ItemAdapter itemAdapter) {
        // The holder constructor takes a KanjiAdapter, so this row works only in adapters of that
        // type; any other ItemAdapter throws ClassCastException here.
        return new ModuleHolder(view, (KanjiAdapter) itemAdapter);
    }

    @Override
    public ModuleHeaderItem getHeader() {
        return header;
    }

    public ContentItem getModule() {
        return module;
    }

    public void setHeader(ModuleHeaderItem header) {
        this.header = header;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_modulemanager_list_row;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ModuleItem) {
            ModuleItem other = (ModuleItem) obj;
            return this.key.equals(other.key);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void bindViewHolder(ItemAdapter itemAdapter, RecyclerView.ViewHolder viewHolder, int i, List list) {
        bind(itemAdapter, (ModuleHolder) viewHolder, i, list);
    }

    @Override
    public void setHeader(IHeader category) {
        // The library's IHeader overload narrows to ModuleHeaderItem; a header of any other type
        // throws ClassCastException.
        this.setHeader((ModuleHeaderItem) category);
    }

    public void bind(ItemAdapter itemAdapter, ModuleHolder holder, int i, List list) {
        Context ctx = holder.itemView.getContext();
        // The adapter's selection state is applied again on every bind, because a recycled holder
        // keeps the activated state of its previous row.
        holder.itemView.setActivated(itemAdapter.isSelected(i));

        ModuleHolder.getTitleView(holder).setText(getModule().getCode());
        ModuleHolder.getShortDescriptionView(holder).setText(getModule().getCategory());
        // The long description view is always hidden; only the code and the short description line
        // show.
        ModuleHolder.getDescriptionView(holder).setVisibility(View.GONE);

        // For modules of type 14 the group replaces the category text set just above.
        if (getModule().getType() == 14) {
            ModuleHolder.getShortDescriptionView(holder).setText(getModule().getGroup());
        }

        //check in shared preferences if specified Samurai user is enabled for this installation
        int isSamuraiUser = AppPreferences.getPreferences(ctx, "application_prefs").getInt("samurai_unlimited_user_detected", 0);
        // getInt falls back to 0 when the extra key is missing, so a module with no stored entry
        // counts as not installed.
        SharedPreferences module_prefs = AppPreferences.getPreferences(ctx, getModule().getPath());

        // Unlocked module: installed icon when the stored value is non-zero, uninstalled icon when
        // it is 0, and no icon when installation is not allowed. For example, value 1 with
        // installation allowed shows only the installed icon.
        if (!module.isLocked()) {
            if (JaSenseiApplication.isInstallationAllowed(ctx)) {
                if (module_prefs.getInt(getModule().getExtra(), 0) == 0) { //isnt installed
                    // Every branch sets all three icons, because a recycled holder keeps the
                    // visibilities of the row it showed before.
                    ModuleHolder.getInstalledIcon(holder).setVisibility(View.GONE);
                    ModuleHolder.getUninstalledIcon(holder).setVisibility(View.VISIBLE);
                    ModuleHolder.getLockedIcon(holder).setVisibility(View.GONE);
                } else {
                    ModuleHolder.getInstalledIcon(holder).setVisibility(View.VISIBLE);
                    ModuleHolder.getUninstalledIcon(holder).setVisibility(View.GONE);
                    ModuleHolder.getLockedIcon(holder).setVisibility(View.GONE);
                }
            } else {
                ModuleHolder.getInstalledIcon(holder).setVisibility(View.GONE);
                ModuleHolder.getUninstalledIcon(holder).setVisibility(View.GONE);
                ModuleHolder.getLockedIcon(holder).setVisibility(View.GONE);
            }
        } else {
            //is installed?
            if (module_prefs.getInt(getModule().getExtra(), 0) == 0) { //isnt installed
                // not installed but can be
                if (SessionHelper.hasCurrentUser(ctx) && (isSamuraiUser == 1)) {
                    // Locked and not installed: a signed-in user whose application flag is exactly
                    // 1 gets the uninstalled icon with no license check. Any other flag value,
                    // including the default 0, goes on to the license checks.
                    ModuleHolder.getInstalledIcon(holder).setVisibility(View.GONE);
                    ModuleHolder.getUninstalledIcon(holder).setVisibility(View.VISIBLE);
                    ModuleHolder.getLockedIcon(holder).setVisibility(View.GONE);
                } else {
                    // The store license is checked first, and LicenseManager runs only when that
                    // fails; if either passes, the uninstalled icon shows.
                    if (StoreLicenses.checkLicense(ctx, getModule().getNote())
                            || LicenseManager.isLicenseValid(ctx, getModule())) {
                        // Show uninstalled icon
                        ModuleHolder.getInstalledIcon(holder).setVisibility(View.GONE);
                        ModuleHolder.getUninstalledIcon(holder).setVisibility(View.VISIBLE);
                        ModuleHolder.getLockedIcon(holder).setVisibility(View.GONE);
                    } else {
                        // Hide all state icons
                        ModuleHolder.getInstalledIcon(holder).setVisibility(View.GONE);
                        ModuleHolder.getUninstalledIcon(holder).setVisibility(View.GONE);
                        ModuleHolder.getLockedIcon(holder).setVisibility(View.GONE);
                    }
                }
            } else { //is installed
                // A locked module that is already installed shows the installed icon whatever the
                // user or license state.
                ModuleHolder.getInstalledIcon(holder).setVisibility(View.VISIBLE);
                ModuleHolder.getUninstalledIcon(holder).setVisibility(View.GONE);
                ModuleHolder.getLockedIcon(holder).setVisibility(View.GONE);
            }
        }
    }

    public static class ModuleHolder extends BaseViewHolder {

        public RelativeLayout statesLayout;
        public TextView shortDescriptionView;
        public TextView titleView;
        public TextView descriptionView;
        public ImageView uninstalledIcon;
        public ImageView installedIcon;
        /**
         * Looked up with the other state icons; bind sets it to GONE in every branch.
         */
        public ImageView lockedIcon;

        public ModuleHolder(View view, KanjiAdapter adapter) {
            super(view, adapter);
            this.titleView = view.findViewById(R.id.module_title);
            this.descriptionView = view.findViewById(R.id.module_description);
            this.shortDescriptionView = view.findViewById(R.id.module_short_description);
            this.statesLayout = view.findViewById(R.id.module_states);
            this.uninstalledIcon = view.findViewById(R.id.module_state_uninstalled);
            this.installedIcon = view.findViewById(R.id.module_state_installed);
            this.lockedIcon = view.findViewById(R.id.module_state_locked);
        }

        public static TextView getTitleView(ModuleHolder holder) {
            return holder.titleView;
        }
        public static TextView getShortDescriptionView(ModuleHolder holder) {
            return holder.shortDescriptionView;
        }
        public static TextView getDescriptionView(ModuleHolder holder) {
            return holder.descriptionView;
        }

        public static ImageView getInstalledIcon(ModuleHolder holder) {
            return holder.installedIcon;
        }

        public static ImageView getUninstalledIcon(ModuleHolder holder) {
            return holder.uninstalledIcon;
        }

        public static ImageView getLockedIcon(ModuleHolder holder) {
            return holder.lockedIcon;
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
        }

    }

}
