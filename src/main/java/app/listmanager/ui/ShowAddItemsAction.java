/*
 * Opens the add-items dialog for a tab under the tab fragment's child manager, passing its module
 * label and id.
 */
package app.listmanager.ui;

import app.listing.ContentModuleTab;
import app.listing.DialogAction;

public class ShowAddItemsAction implements DialogAction {
	@Override
	public void show2(ContentModuleTab tab) {
		AddItemsDialogFragment.newInstance(
				tab.getModuleLabel(),
				tab.getId()
		).show(
				tab.getFragment().getChildFragmentManager(),
				tab.getTitle()
		);
	}
}
