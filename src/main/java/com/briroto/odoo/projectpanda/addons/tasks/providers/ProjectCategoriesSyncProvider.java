/*
 * Sync content provider for categories; authority() returns ProjectCategory.AUTHORITY, the same
 * string ProjectCategory.uri() builds its content URI from.
 */
package com.briroto.odoo.projectpanda.addons.tasks.providers;

import com.briroto.odoo.projectpanda.addons.tasks.models.ProjectCategory;
import com.briroto.odoo.projectpanda.core.orm.provider.BaseModelProvider;

public class ProjectCategoriesSyncProvider extends BaseModelProvider {
    public static final String TAG = ProjectCategoriesSyncProvider.class.getSimpleName();

    @Override
    public String authority() {
        return ProjectCategory.AUTHORITY;
    }
}
