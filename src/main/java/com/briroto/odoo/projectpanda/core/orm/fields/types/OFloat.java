package com.briroto.odoo.projectpanda.core.orm.fields.types;

/**
 * Column type: A decimal number, stored as REAL.
 */
public class OFloat {
}
