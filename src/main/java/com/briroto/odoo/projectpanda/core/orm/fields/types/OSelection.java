package com.briroto.odoo.projectpanda.core.orm.fields.types;

/**
 * Column type: A selection value, stored as its key.
 */
public class OSelection {
}
