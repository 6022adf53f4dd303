/*
 * Sync content provider for projects; returning ProjectProject.AUTHORITY from authority() is its
 * only addition to BaseModelProvider, so it shares that string with the project model.
 */
package com.briroto.odoo.projectpanda.addons.projects.providers;

import com.briroto.odoo.projectpanda.addons.projects.models.ProjectProject;
import com.briroto.odoo.projectpanda.core.orm.provider.BaseModelProvider;

public class ProjectsSyncProvider extends BaseModelProvider {
    public static final String TAG = ProjectsSyncProvider.class.getSimpleName();

    @Override
    public String authority() {
        return ProjectProject.AUTHORITY;
    }
}
