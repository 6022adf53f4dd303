/*
 * Sync content provider for stages; returning ProjectTaskType.AUTHORITY from authority() is its
 * only addition to BaseModelProvider, so it shares that string with the stage model.
 */
package com.briroto.odoo.projectpanda.addons.stages.providers;

import com.briroto.odoo.projectpanda.addons.stages.models.ProjectTaskType;
import com.briroto.odoo.projectpanda.core.orm.provider.BaseModelProvider;

public class ProjectTaskTypesSyncProvider extends BaseModelProvider {
    public static final String TAG = ProjectTaskTypesSyncProvider.class.getSimpleName();

    @Override
    public String authority() {
        return ProjectTaskType.AUTHORITY;
    }
}
