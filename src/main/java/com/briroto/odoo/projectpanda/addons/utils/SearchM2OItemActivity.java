/*
 * Picker screen that lists rows of one model (partners, users, projects or tasks), narrows them by
 * name as the user types, and hands the tapped row back to the caller. onCreate reads the intent
 * extras in initArgs, loads rows into wholeList and the displayed itemObjects in initData, and
 * only then wraps itemObjects in a list adapter. Each text change calls filter, which rebuilds
 * itemObjects from wholeList and refreshes the list. The first row is always a placeholder with
 * _id and id -1, standing for "nothing selected". A tap returns result code 111, for class
 * initials p, t and i, along with the row packed into one colon-separated string.
 */
package com.briroto.odoo.projectpanda.addons.utils;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.briroto.odoo.projectpanda.R;
import com.briroto.odoo.projectpanda.addons.projects.models.ProjectProject;
import com.briroto.odoo.projectpanda.addons.tasks.models.ProjectTask;
import com.briroto.odoo.projectpanda.base.addons.res.ResPartner;
import com.briroto.odoo.projectpanda.base.addons.res.ResUsers;
import com.briroto.odoo.projectpanda.core.orm.ODataRow;
import com.briroto.odoo.projectpanda.core.support.list.OListAdapter;
import com.briroto.odoo.projectpanda.core.utils.OControls;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchM2OItemActivity extends AppCompatActivity implements AdapterView.OnItemClickListener,
        TextWatcher {

    private ListView listItems;
    private EditText edtSearchInput;
    /**
     * Rows currently on screen; filter clears and refills this list in place and then notifies the
     * adapter.
     */
    private List<Object> itemObjects;
    /**
     * Full unfiltered result, placeholder included, kept so that clearing the search text can
     * restore every row.
     */
    private List<Object> wholeList;
    private Type itemCategory;
    /**
     * Local _id of the caller's current choice, used for highlighting when no member list applies;
     * it stays 0 if the selected_id extra is absent.
     */
    private int selectedItemId;
    private OListAdapter mAdapter;
    private String classInitial;
    /**
     * Server ids (the "id" column) of already chosen members; null when the selected_member_id
     * extra is not passed.
     */
    private ArrayList<Integer> memberIds = null;
    /**
     * -1 means no project filter; any other value limits the Task list to that project.
     */
    private int projectId = -1;
    private String hint = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_control_searchable_layout);
        edtSearchInput = (EditText) findViewById(R.id.edt_searchable_input);
        edtSearchInput.addTextChangedListener(this);
        listItems = (ListView) findViewById(R.id.searchable_items);
        listItems.setOnItemClickListener(this);
        // initArgs must run first because initData reads itemCategory, hint and projectId. The
        // adapter is built afterwards because it needs the itemObjects list that initData creates.
        initArgs();
        initData();
        mAdapter = new OListAdapter(this, android.R.layout.simple_expandable_list_item_1, itemObjects) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                // Rows are recycled, so every branch below sets the background explicitly;
                // otherwise a reused view could keep an old highlight.
                if (v == null) {
                    v = getLayoutInflater().inflate(getResource(), parent, false);
                }
                ODataRow row = (ODataRow) itemObjects.get(position);
                OControls.setText(v, android.R.id.text1, row.getString("name"));
                // Highlight rule: with no member list, the row whose _id equals selectedItemId is
                // highlighted. A non-empty member list highlights by server id instead; for
                // example, [3, 7] marks the rows with id 3 and 7. An empty member list falls back
                // to the _id rule, so if the caller passes selected_id -1, the placeholder row is
                // highlighted.
                if (memberIds == null) {
                    if (row.contains("_id") && selectedItemId == row.getInt("_id")) {
                        v.setBackgroundColor(getResources().getColor(R.color.control_pressed));
                    } else {
                        v.setBackgroundColor(Color.TRANSPARENT);
                    }
                } else if (memberIds.size() > 0) {
                    if (checkMember(row.getInt("id"))) {
                        v.setBackgroundColor(getResources().getColor(R.color.control_pressed));
                    } else {
                        v.setBackgroundColor(Color.TRANSPARENT);
                    }
                } else if (row.contains("_id") && selectedItemId == row.getInt("_id")) {
                    v.setBackgroundColor(getResources().getColor(R.color.control_pressed));
                } else {
                    v.setBackgroundColor(Color.TRANSPARENT);
                }

                return v;
            }
        };
        listItems.setAdapter(mAdapter);
    }

    private boolean checkMember(int id) {
        return memberIds.contains(id);
    }

    private void initArgs() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            selectedItemId = bundle.getInt("selected_id");
            // item_key must match a Type constant name exactly, such as "ReviewerUser";
            // Type.valueOf throws IllegalArgumentException for any other string.
            itemCategory = Type.valueOf(bundle.getString("item_key"));
            classInitial = bundle.getString("selected_class");
            hint = bundle.getString("hint");
            if (bundle.containsKey("project_id")) {
                projectId = bundle.getInt("project_id");
            }
            if (bundle.containsKey("selected_member_id")) {
                memberIds = bundle.getIntegerArrayList("selected_member_id");
            }
        }
    }

    private void initData() {
        itemObjects = new ArrayList<>();
        wholeList = new ArrayList<>();
        edtSearchInput.setHint("Search " + hint);
        // Placeholder row built from the hint; with hint "Project" it reads "No Project selected"
        // and carries -1 for both ids.
        ODataRow firstRow = new ODataRow();
        firstRow.put("_id", -1);
        firstRow.put("id", -1);
        firstRow.put("name", "No " + hint + " selected");
        itemObjects.add(firstRow);
        String[] projection = {"_id", "id", "name"};
        // Each branch queries only _id, id and name, sorted by name, and appends the rows after
        // the placeholder. User, Member and ReviewerUser share one ResUsers query.
        switch (itemCategory) {
            case Customer:
                List<ODataRow> partnerList = new ResPartner(this, null).select(projection, null, null, "name");
                itemObjects.addAll(partnerList);
                // Copying after the placeholder is added keeps that row in the unfiltered list, so
                // filtering can bring it back.
                wholeList.addAll(itemObjects);
                break;
            case User:
            case Member:
            case ReviewerUser:
                List<ODataRow> userList = new ResUsers(this, null).select(projection, null, null, "name");
                itemObjects.addAll(userList);
                wholeList.addAll(itemObjects);
                break;
            case Project:
                List<ODataRow> projectList = new ProjectProject(this, null).select(projection,
                        null, null, "name");
                itemObjects.addAll(projectList);
                wholeList.addAll(itemObjects);
                break;
            case Task:
                String where = "";
                List<String> args = new ArrayList<>();
                // With projectId 5, the query becomes "project_id = ?" with args ["5"]. Otherwise
                // both where and args are null and every task is returned.
                if (projectId != -1) {
                    where = "project_id = ?";
                    args.add("" + projectId);
                }
                where = args.size() > 0 ? where : null;
                String[] selectionArgs = args.size() > 0 ? args.toArray(new String[args.size()]) : null;
                List<ODataRow> taskList = new ProjectTask(this, null).select(projection,
                        where, selectionArgs, "name");
                itemObjects.addAll(taskList);
                wholeList.addAll(itemObjects);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the filtered itemObjects, so it matches the row the user actually sees.
        ODataRow data = (ODataRow) itemObjects.get(position);
        Intent intent = new Intent();
        intent.putExtra("item_key", itemCategory.toString());
        // Packs the row as _id:name:id; tapping the placeholder with hint "Project" sends "-1:No
        // Project selected:-1". item_key echoes the type so the caller can tell which picker
        // answered.
        intent.putExtra("selected_item", data.getInt("_id") + ":" + data.getString("name") + ":" + data.getString("id"));
        if (classInitial.equals("p")) {
            setResult(111, intent);
        } else if (classInitial.equals("t")) {
            setResult(111, intent);
        } else if (classInitial.equals("i")) {
            setResult(111, intent);
        }
        finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * RESULT_CANCELED tells the caller nothing was chosen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * While text is present, the search icon becomes a close button. Tapping it ends the picker
     * with RESULT_CANCELED and does not clear the text.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Filtering runs on every keystroke, before the icon is switched.
        filter("" + s);
        ImageView imgView = (ImageView) findViewById(R.id.search_icon);
        if (s.length() > 0) {
            imgView.setImageResource(R.drawable.ic_action_navigation_close);
            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
            imgView.setClickable(true);
        } else {
            imgView.setClickable(false);
            imgView.setImageResource(R.drawable.ic_action_search);
            imgView.setOnClickListener(null);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Case-insensitive substring match on each row's name, taken from wholeList. An empty query
     * restores every row. The placeholder is tested like any other row, so typing "no" keeps "No
     * Project selected", and "ann" keeps a row named "Joanna".
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        itemObjects.clear();
        if (charText.length() == 0) {
            itemObjects.addAll(wholeList);
        } else {
            for (Object obj : wholeList) {
                if (((ODataRow) obj).getString("name").toLowerCase().contains(charText.toLowerCase())) {
                    itemObjects.add(obj);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Picker kinds, passed by constant name in the item_key extra both into the activity and back
     * out in the result.
     */
    public enum Type {
        Customer, Project, Task, User, Member, ReviewerUser
    }
}
