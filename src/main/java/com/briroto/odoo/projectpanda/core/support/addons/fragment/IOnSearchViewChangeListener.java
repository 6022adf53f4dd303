/*
 * Callbacks a search view sends its screen as the filter text changes and when it closes.
 */
package com.briroto.odoo.projectpanda.core.support.addons.fragment;

/**
 * A screen that filters its list by the text of a search view.
 */
public interface IOnSearchViewChangeListener {
    boolean onSearchViewTextChange(String newFilter);

    void onSearchViewClose();
}
