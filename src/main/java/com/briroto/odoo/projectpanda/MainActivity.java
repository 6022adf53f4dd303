/*
 * Chains two screens with startActivityForResult. The picker returns a string whose first
 * colon-separated field is the local project id, and that id goes to the detail screen as "_id".
 * The detail screen's return, however it ends, reopens the picker.
 */
package com.briroto.odoo.projectpanda;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.briroto.odoo.projectpanda.addons.projects.ProjectDetailActivity;
import com.briroto.odoo.projectpanda.addons.utils.SearchM2OItemActivity;

/**
 * The launcher: picks a project and shows its details. Back from the details shows the picker
 * again; leaving the picker ends the app.
 */
public class MainActivity extends AppCompatActivity {
    private static final int PICK_PROJECT = 111;
    private static final int SHOW_PROJECT = 112;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when re-created from saved state, so the picker is not launched a second time.
        if (savedInstanceState == null) {
            pickProject();
        }
    }

    private void pickProject() {
        Intent intent = new Intent(this, SearchM2OItemActivity.class);
        intent.putExtra("selected_id", -1);
        intent.putExtra("item_key", SearchM2OItemActivity.Type.Project.toString());
        intent.putExtra("selected_class", "p");
        intent.putExtra("hint", "Project");
        startActivityForResult(intent, PICK_PROJECT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_PROJECT) {
            // Any result code other than 111 ends the app, including back, which gives
            // RESULT_CANCELED.
            if (resultCode != 111) {
                finish();
                return;
            }
            // "_id:name:id"; the "No Project selected" row has _id -1.
            int projectId = Integer.parseInt(data.getStringExtra("selected_item").split(":")[0]);
            // Choosing the empty row reopens the picker instead of opening details.
            if (projectId == -1) {
                pickProject();
                return;
            }
            Intent intent = new Intent(this, ProjectDetailActivity.class);
            intent.putExtra("_id", projectId);
            startActivityForResult(intent, SHOW_PROJECT);
        } else if (requestCode == SHOW_PROJECT) {
            pickProject();
        }
    }
}
