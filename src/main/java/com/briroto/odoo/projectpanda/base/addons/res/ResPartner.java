/*
 * Declares the local partner table: a name of up to 100 characters and an email with no size
 * given. ProjectProject's partner_id points here. quickCreateRecord may create rows here holding
 * only id and name.
 */
package com.briroto.odoo.projectpanda.base.addons.res;

import android.content.Context;

import com.briroto.odoo.projectpanda.core.orm.OModel;
import com.briroto.odoo.projectpanda.core.orm.fields.OColumn;
import com.briroto.odoo.projectpanda.core.orm.fields.types.OVarchar;
import com.briroto.odoo.projectpanda.core.support.OUser;

/**
 * Local copy of the server's "res.partner" model: the customers.
 */
public class ResPartner extends OModel {
    OColumn name = new OColumn("Name", OVarchar.class).setSize(100);
    OColumn email = new OColumn("Email", OVarchar.class);

    public ResPartner(Context context, OUser user) {
        super(context, "res.partner", user);
    }
}
