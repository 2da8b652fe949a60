package com.dorrevio.android.jasensei.modules.counters.installation.activities;

import android.view.View;

import com.dorrevio.android.jasensei.JaSenseiApplication;

/**
 * The install button: a premium user's click starts the download, which locks the screen until
 * the install ends; others are told the module is premium content.
 */
public class InstallButtonListener implements View.OnClickListener {
    private final Install install;

    public InstallButtonListener(Install install) {
        this.install = install;
    }

    @Override
    public void onClick(View v) {
        if (JaSenseiApplication.isPremium(install)) {
            install.installing = true;
            Install.startDownload(install);
        } else {
            Install.showPremiumInfo(install);
        }
    }
}
