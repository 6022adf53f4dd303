/*
 * Describes one model field and turns it into an SQLite column definition. The constructors fix
 * the label and type. The chained setters adjust the size, NOT NULL, the back-pointing column and
 * the name, and getSQLDefinition reads them all. The name therefore has to be set before the
 * definition is asked for.
 */
package com.briroto.odoo.projectpanda.core.orm.fields;

import com.briroto.odoo.projectpanda.core.orm.OModel;
import com.briroto.odoo.projectpanda.core.orm.fields.types.OFloat;
import com.briroto.odoo.projectpanda.core.orm.fields.types.OVarchar;

/**
 * One field of a model. OModel names it after the Java field that holds it. A relation column
 * holds the related model's class: a ManyToOne stores the related local _id, a OneToMany has no
 * stored value and lists the related rows whose related column points back here.
 */
public class OColumn {

    public enum RelationType {
        ManyToOne, OneToMany
    }

    /**
     * Not final: the constructors leave it null and setName fills it, and getSQLDefinition puts it
     * first in the definition.
     */
    private String name;
    private final String label;
    private final Class<?> type;
    private RelationType relationType = null;
    /**
     * Only a OVarchar column with a positive size becomes VARCHAR(size); 0 keeps it TEXT.
     */
    private int size = 0;
    private boolean required = false;
    /**
     * Name of the column on the related model that points back to this row, as used by a
     * OneToMany.
     */
    private String relatedColumn = null;

    public OColumn(String label, Class<?> type) {
        this.label = label;
        this.type = type;
    }

    public OColumn(String label, Class<? extends OModel> type, RelationType relationType) {
        this(label, type);
        this.relationType = relationType;
    }

    public OColumn setSize(int size) {
        this.size = size;
        return this;
    }

    public OColumn setRequired() {
        required = true;
        return this;
    }

    public OColumn setRelatedColumn(String relatedColumn) {
        this.relatedColumn = relatedColumn;
        return this;
    }

    public OColumn setName(String name) {
        this.name = name;
        return this;
    }

    public String getName() {
        return name;
    }

    public Class<?> getType() {
        return type;
    }

    public RelationType getRelationType() {
        return relationType;
    }

    public String getRelatedColumn() {
        return relatedColumn;
    }

    /**
     * The SQLite column definition, or null for a OneToMany, which stores nothing.
     */
    public String getSQLDefinition() {
        if (relationType == RelationType.OneToMany) {
            return null;
        }
        // ManyToOne is checked before the type, so a relation is INTEGER whatever class it holds.
        // Otherwise OFloat gives REAL, a sized OVarchar gives VARCHAR, and every other type,
        // including an OVarchar of size 0, stays TEXT. Example: name "code", OVarchar, size 16,
        // required gives "code VARCHAR(16) NOT NULL".
        String sqlType = "TEXT";
        if (relationType == RelationType.ManyToOne) {
            sqlType = "INTEGER";
        } else if (type == OFloat.class) {
            sqlType = "REAL";
        } else if (type == OVarchar.class && size > 0) {
            sqlType = "VARCHAR(" + size + ")";
        }
        return name + " " + sqlType + (required ? " NOT NULL" : "");
    }
}
