package com.briroto.odoo.projectpanda.core.orm.fields.types;

/**
 * Column type: A date, stored as "yyyy-MM-dd".
 */
public class ODate {
}
