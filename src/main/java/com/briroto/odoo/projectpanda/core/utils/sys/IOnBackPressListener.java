package com.briroto.odoo.projectpanda.core.utils.sys;

/**
 * Told of the back button before the activity handles it.
 */
public interface IOnBackPressListener {
    /**
     * Returns true to let the activity go back as usual.
     */
    boolean onBackPressed();
}
