package com.briroto.odoo.projectpanda.core.orm.fields.types;

/**
 * Column type: Short text, stored as VARCHAR of the column's size.
 */
public class OVarchar {
}
