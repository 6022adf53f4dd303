/*
 * Sync content provider for tasks; authority() returns ProjectTask.AUTHORITY, the same string
 * ProjectTask.uri() builds its content URI from.
 */
package com.briroto.odoo.projectpanda.addons.tasks.providers;

import com.briroto.odoo.projectpanda.addons.tasks.models.ProjectTask;
import com.briroto.odoo.projectpanda.core.orm.provider.BaseModelProvider;

public class ProjectTasksSyncProvider extends BaseModelProvider {
    public static final String TAG = ProjectTasksSyncProvider.class.getSimpleName();

    @Override
    public String authority() {
        return ProjectTask.AUTHORITY;
    }
}
