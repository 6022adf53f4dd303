/*
 * Content provider for issue records. It supplies only the authority string, taken from
 * ProjectIssue.AUTHORITY, and inherits everything else from BaseModelProvider.
 */
package com.briroto.odoo.projectpanda.addons.issues.providers;

import com.briroto.odoo.projectpanda.addons.issues.models.ProjectIssue;
import com.briroto.odoo.projectpanda.core.orm.provider.BaseModelProvider;

public class ProjectIssuesSyncProvider extends BaseModelProvider {
    public static final String TAG = ProjectIssuesSyncProvider.class
            .getSimpleName();

    @Override
    public String authority() {
        return ProjectIssue.AUTHORITY;
    }

}
