package com.dorrevio.android.jasensei.modules.grammar.installation.activities;

import android.view.View;

import com.dorrevio.android.jasensei.JaSenseiApplication;

/**
 * The install button: a premium user (or a free module) starts the download, which locks the
 * screen until the install ends; others get the premium information dialog.
 */
public class InstallClickListener implements View.OnClickListener {
    private final Install install;

    public InstallClickListener(Install install) {
        this.install = install;
    }

    @Override
    public void onClick(View v) {
        if (JaSenseiApplication.isPremium(install) || install.moduleInfo.free) {
            install.installing = true;
            Install.startDownload(install);
        } else {
            Install.showPremiumInfo(install);
        }
    }
}
