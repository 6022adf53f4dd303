/*
 * Declares the local user table: a name of up to 100 characters and image_small stored as a text
 * column, since the picture arrives as a string.
 */
package com.briroto.odoo.projectpanda.base.addons.res;

import android.content.Context;

import com.briroto.odoo.projectpanda.core.orm.OModel;
import com.briroto.odoo.projectpanda.core.orm.fields.OColumn;
import com.briroto.odoo.projectpanda.core.orm.fields.types.OText;
import com.briroto.odoo.projectpanda.core.orm.fields.types.OVarchar;
import com.briroto.odoo.projectpanda.core.support.OUser;

/**
 * Local copy of the server's "res.users" model. image_small is the user's picture in base64.
 */
public class ResUsers extends OModel {
    OColumn name = new OColumn("Name", OVarchar.class).setSize(100);
    OColumn image_small = new OColumn("Image", OText.class);

    /**
     * The model name given here drives server calls and the table name res_users.
     */
    public ResUsers(Context context, OUser user) {
        super(context, "res.users", user);
    }
}
