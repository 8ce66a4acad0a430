/*
 * Builds a form for creating a shared library from a name and a list of member names shown as
 * removable tags. Members are added from the text field by either add control and removed through
 * the TagAdapter's RemoveListener callback into removeMember. Save checks that the name is 4 to 50
 * characters and that there is at least one member, then joins the members into one dot-prefixed
 * string and posts it. addBaseShare sends that same member string with a group id.
 */
package com.telbevo.app.android.activity.password;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telbevo.app.android.R;
import com.telbevo.app.android.base.BaseFragmentActivity;
import com.telbevo.app.android.bean.ShareLibrary;
import com.telbevo.app.android.c.LibraryStore;
import com.telbevo.app.android.http.HttpConfig;
import com.telbevo.app.android.http.MapPostRequest;
import com.telbevo.app.android.j.RequestQueueProvider;
import com.telbevo.app.android.j.UserSession;
import com.telbevo.app.android.util.StringUtils;
import com.telbevo.app.android.weight.RemoveListener;
import com.telbevo.app.android.weight.TagAdapter;
import com.telbevo.app.android.weight.TagCloudLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddShareLibraryActivity extends BaseFragmentActivity implements
        RemoveListener {

    private TextView titleView;
    private TextView saveView;
    private EditText nameEdit, memberEdit;
    private TagCloudLayout tagCloud;
    private Button addButton;
    private TagAdapter tagAdapter;
    LibraryStore shareStore;
    /**
     * The same list instance is handed to the adapter, and after each change it is passed back
     * with setData and notifyDataSetChanged.
     */
    private List<String> members;

    @Override
    protected void initData() {
        shareStore = new LibraryStore();
    }

    @Override
    protected void initViews() {
        findViewById(R.id.ib_topbar_back).setOnClickListener(this);
        findViewById(R.id.iv_password_member_add).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_topbar_title);
        saveView = (TextView) findViewById(R.id.tv_topbar_save);
        addButton = (Button) findViewById(R.id.btn_add_lib_member_add);
        titleView.setText(getString(2131165741));
        saveView.setText(getString(2131165253));
        saveView.setOnClickListener(this);

        addButton.setOnClickListener(this);
        nameEdit = (EditText) findViewById(R.id.et_add_lib_name);
        memberEdit = (EditText) findViewById(R.id.et_add_lib_member);

        tagCloud = (TagCloudLayout) findViewById(R.id.tcl_password_members);
        members = new ArrayList<String>();

        tagAdapter = new TagAdapter(this);
        tagAdapter.setData(members);
        tagAdapter.setRemoveListener(this);
        tagCloud.setAdapter(tagAdapter);

    }

    @Override
    protected int getLayoutResId() {
        return 2130968608;
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.ib_topbar_back:
                finish();
                break;
            case R.id.iv_password_member_add:
            case R.id.btn_add_lib_member_add:
                // Blank input is ignored, and duplicate names are added again as separate tags.
                String member = memberEdit.getText().toString().trim();
                if (StringUtils.isNotEmpty(member)) {
                    members.add(member);
                    tagAdapter.setData(members);
                    tagAdapter.notifyDataSetChanged();
                    memberEdit.setText("");
                }
                break;
            case R.id.tv_topbar_save:
                String name = nameEdit.getText().toString().trim();
                if (StringUtils.isEmpty(name)) {
                    nameEdit.setError(getString(2131165530));
                    nameEdit.requestFocus();
                    return;
                }
                // The trimmed length must be between 4 and 50 inclusive. For example, "abc" is
                // rejected and "abcd" is accepted.
                if (name.length() < 4 || name.length() > 50) {
                    showShortToastRes(2131165259);
                    return;
                }
                if (members.isEmpty()) {
                    memberEdit.setError(getString(2131165256));
                    memberEdit.requestFocus();
                    return;
                }
                // Each member is preceded by a dot, so ["ann", "bo"] becomes ".ann.bo", with a
                // leading dot.
                StringBuilder sb = new StringBuilder();
                for (String member1 : members) {
                    sb.append("." + member1);
                }
                ShareLibrary library = new ShareLibrary();
                library.name = name;
                library.memberList = sb.toString();
                addShareLibrary(library);
                break;
        }
    }

    @Override
    public void removeMember(int index) {
        // Removing the only member also clears every child view of the tag cloud. An index at or
        // past the list size changes nothing.
        if (members.size() == 1 && index == 0) {
            members.clear();
            tagAdapter.setData(members);
            tagAdapter.notifyDataSetChanged();
            tagCloud.removeAllViews();
        } else if (index < members.size()) {
            members.remove(index);
            tagAdapter.setData(members);
            tagAdapter.notifyDataSetChanged();
        }
    }

    public void addShareLibrary(ShareLibrary library) {
        showLoading();
        Map<String, String> postback = new HashMap<String, String>();
        postback.put("username", UserSession.getInstance().getUsername());
        postback.put("group_name", library.name);
        postback.put("member", library.memberList);
        HttpConfig.getInstance();
        MapPostRequest request = new MapPostRequest("https://app.example/group/add_base_share",
                new AddShareLibraryListener(this, library),
                new AddShareLibraryErrorListener(this), postback);
        RequestQueueProvider.getInstance(getApplicationContext()).getRequestQueue().add(request);
    }

    /**
     * Sends the dot-joined member string as share_username for the given group. The request is
     * queued without calling showLoading.
     */
    public void addBaseShare(ShareLibrary library, String group_id) {
        Map<String, String> postback = new HashMap<String, String>();
        postback.put("username", UserSession.getInstance().getUsername());
        postback.put("group_id", group_id);
        postback.put("share_username", library.memberList);
        HttpConfig.getInstance();
        MapPostRequest request = new MapPostRequest("https://app.example/group/base_share",
                new BaseShareListener(this, group_id, library),
                new BaseShareErrorListener(this), postback);
        RequestQueueProvider.getInstance(getApplicationContext()).getRequestQueue().add(request);
    }

    /**
     * Hides the loading indicator shown by addShareLibrary in case no response has arrived before
     * the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        hideLoading();
        super.onDestroy();
    }
}
