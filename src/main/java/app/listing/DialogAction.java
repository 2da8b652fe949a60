package app.listing;

/**
 * What a list module does when its tab asks to add items: ShowAddItemsAction opens the add-items
 * dialog for the tab.
 */
public interface DialogAction {

    void show2(ContentModuleTab tab);
}
