package com.briroto.odoo.projectpanda.core.orm.fields.types;

/**
 * Column type: Long text.
 */
public class OText {
}
