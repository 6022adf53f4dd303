package com.briroto.odoo.projectpanda.core.orm.fields.types;

/**
 * Column type: A date and time in the server's time zone, stored as "yyyy-MM-dd HH:mm:ss".
 */
public class ODateTime {
}
