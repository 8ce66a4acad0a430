/*
 * Lets the user pick a password library to show, create a new one, or open the edit and member
 * screens for an existing one. initData builds the list: first three fixed entries (all, collect,
 * recycle), then the libraries from LibraryDao minus the user's own private ones that hold no
 * passwords, then a "shareto" entry when password members exist. It also starts a
 * PasswordSyncManager, whose onFinish rebuilds the same list. A pick is reported by posting a
 * LibraryCheck event on the default EventBus and closing the screen. Results from the add, edit
 * and member screens update the adapter in onActivityResult, while selectedPosition follows the
 * current library through removals.
 */
package com.telbevo.app.android.activity.pwdbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telbevo.app.android.R;
import com.telbevo.app.android.adapter.LibraryAdapter;
import com.telbevo.app.android.activity.listener.OnLibraryCheckListener;
import com.telbevo.app.android.base.BaseActivity;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.bean.LibraryBeanItem;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.database.LibraryDao;
import com.telbevo.app.android.database.MemberDao;
import com.telbevo.app.android.database.TelbevoDao;
import com.telbevo.app.android.database.TelbevoPasswordBiz;
import com.telbevo.app.android.eventbus.LibraryCheck;
import com.telbevo.app.android.utils.PasswordSyncManager;
import com.telbevo.app.android.weight.popup.AddLibraryPopup;
import com.telbevo.app.android.weight.sectionrecycleview.HeaderDecoration;
import com.telbevo.app.android.weight.sectionrecycleview.SectionTouchListener;
import com.telbevo.app.android.weight.sectionrecycleview.TouchableRecyclerView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class Library_Check_Activity extends BaseActivity implements OnLibraryCheckListener, PasswordSyncManager.SyncListener {

    private TouchableRecyclerView recyclerView;
    private FrameLayout guideLayout;
    private ImageView guideImage;
    private FrameLayout myshareGuideLayout;
    private ImageView myshareGuideImage;
    private LibraryAdapter libraryAdapter;
    private List<LibraryBeanItem> libraryItems;
    private TelbevoDao vaultDb;
    private LibraryDao libraryDb;
    private MemberDao memberDb;
    /**
     * Id of the library the caller is showing. A null or empty value means none was given, which
     * initViews and the close button treat as the all entry.
     */
    private String libraryId = "all";
    /**
     * Adapter position of libraryId, or -1 when there is none. Clicks are compared against it, so
     * picking the library already shown posts no event.
     */
    private int selectedPosition;
    private PasswordSyncManager dataLoader;
    private AddLibraryPopup addLibraryPopup;
    private TelbevoPasswordBiz passwordBiz;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_library_check;
    }

    @Override
    protected void initData() {
        // Replaces the "all" default with the extra, which is null when the caller did not pass
        // libid.
        libraryId = getIntent().getStringExtra("libid");
        libraryItems = new ArrayList<>();
        vaultDb = new TelbevoDao();
        libraryDb = new LibraryDao();
        memberDb = new MemberDao();
        passwordBiz = new TelbevoPasswordBiz();
        libraryAdapter = new LibraryAdapter();
        libraryAdapter.setCheckListener(this);
        // The list is first built from local data, then sync starts. onFinish calls loadLibraries
        // again, so the list is rebuilt once sync completes.
        loadLibraries();
        dataLoader = new PasswordSyncManager(vaultDb, libraryDb, passwordBiz);
        dataLoader.setSyncListener(this);
        dataLoader.startSync();
    }

    /**
     * Rebuilds libraryItems from scratch on every call, so it can be repeated after sync, and
     * hands the list to the adapter together with libraryId so the current library can be marked.
     */
    private void loadLibraries() {
        libraryItems.clear();
        addFixedLibraries();
        List<LibraryBeanItem> libraryBeanItems = libraryDb.getAllLibraries();
        int count = libraryBeanItems.size();
        for (int i = 0; i < count; i++) {
            LibraryBeanItem beanItem = libraryBeanItems.get(i);
            // Only libraries the current user created with is_public "0" are checked here. They
            // get their own empty-state image and are dropped when they contain no passwords.
            if (BaseApplication.getCurrentUserId().equals(beanItem.getCreator_id()) && "0".equals(beanItem.getIs_public())) {
                beanItem.setNoneImg(R.mipmap.tosharenone);
                if (!passwordBiz.hasPasswordsInLibrary(beanItem.getVault_id())) {
                    // Removing inside the loop shifts later items left, so count shrinks and i
                    // steps back so the item that moved into slot i is checked next. For example,
                    // with three items where item 1 is removed, i goes back to 0 and count becomes
                    // 2, and the next pass checks the former item 2, now at index 1.
                    libraryBeanItems.remove(i);
                    count--;
                    i--;
                }
            }
        }
        libraryItems.addAll(libraryBeanItems);
        // The virtual shareto entry is shown only when password members exist. It goes right after
        // the first library whose is_public is "1", or at the end when there is none.
        if (memberDb.hasPasswordMembers()) {
            LibraryBeanItem shareto = new LibraryBeanItem();
            shareto.setVault_id("shareto");
            shareto.setIs_public("0");
            shareto.setIs_delete("1");
            shareto.setNoneImg(R.mipmap.sharetonone);
            shareto.setCreator_id("-1");
            shareto.setLibcompare(1);
            shareto.setIconccPosition(R.mipmap.library_shareto);
            shareto.setVault_name(getResources().getString(R.string.my_sharetopwd));
            int index = findInsertIndex("1");
            if (index == -1) {
                libraryItems.add(shareto);
            } else {
                libraryItems.add(index, shareto);
            }
        }
        libraryAdapter.updateLibraries(this, libraryItems, libraryId);
    }

    // position right after the first item with the given is_public value, or -1
    private int findInsertIndex(String is_public) {
        // Example: for all, collect, recycle, A(is_public "1"), B("1"), the search for "1" stops
        // at A at index 3 and returns 4, so shareto is placed between A and B.
        int size = libraryItems.size();
        for (int i = 0; i < size; i++) {
            LibraryBeanItem beanItem = libraryItems.get(i);
            if (is_public.equals(beanItem.getIs_public())) {
                return i + 1;
            }
        }
        return -1;
    }

    /**
     * The fixed entries always take positions 0 to 2. Their is_public values are -3, -2 and -1 and
     * their creator is "-1", so findInsertIndex never stops on them, and position 0 is always the
     * all entry the close button reports.
     */
    private void addFixedLibraries() {
        LibraryBeanItem all = new LibraryBeanItem();
        all.setVault_id("all");
        all.setIs_public("-3");
        all.setCreator_id("-1");
        all.setLibcompare(0);
        all.setNoneImg(R.mipmap.bg_psd_nodata);
        all.setIconccPosition(R.mipmap.library_all);
        all.setVault_name(getResources().getString(R.string.password_all));

        LibraryBeanItem collect = new LibraryBeanItem();
        collect.setVault_id("collect");
        collect.setIs_public("-2");
        collect.setLibcompare(0);
        collect.setCreator_id("-1");
        collect.setNoneImg(R.mipmap.bg_collect);
        collect.setIconccPosition(R.mipmap.library_collect);
        collect.setVault_name(getResources().getString(R.string.password_collect));

        LibraryBeanItem recycle = new LibraryBeanItem();
        recycle.setVault_id("recycle");
        recycle.setLibcompare(0);
        recycle.setIs_public("-1");
        recycle.setCreator_id("-1");
        recycle.setNoneImg(R.mipmap.bg_recyclingbox);
        recycle.setIconccPosition(R.mipmap.library_recycle);
        recycle.setVault_name(getResources().getString(R.string.password_recycle));
        libraryItems.add(all);
        libraryItems.add(collect);
        libraryItems.add(recycle);
    }

    @Override
    protected void initViews() {
        setLeftTitle(0, R.string.member_search_close);
        setCenterTitle(R.string.password_check_title);
        setLeftTitleRes(R.mipmap.title_add, 0);
        guideLayout = (FrameLayout) findViewById(R.id.lib_guide_layout);
        guideImage = (ImageView) findViewById(R.id.lib_guide_image);
        findViewById(R.id.lib_guide_but).setOnClickListener(this);
        myshareGuideLayout = (FrameLayout) findViewById(R.id.lib_guide_myshare_layout);
        myshareGuideImage = (ImageView) findViewById(R.id.lib_guide_myshare_image);
        findViewById(R.id.lib_guide_myshare_but).setOnClickListener(this);
        recyclerView = (TouchableRecyclerView) findViewById(R.id.library_check_recycleview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(libraryAdapter);
        final HeaderDecoration headersDecor = new HeaderDecoration(libraryAdapter);
        recyclerView.addItemDecoration(headersDecor);
        recyclerView.addOnItemTouchListener(new SectionTouchListener(this));
        libraryAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headersDecor.invalidateHeaders();
            }
        });
        // The share guide needs more than five entries, unset flag and password members; the
        // library guide needs more than four entries and its own unset flag. Each stays hidden
        // once its dismiss button has stored the flag.
        if (libraryItems.size() > 5 && !AppPreferences.getInstance().isMySharePsd()){
            if (memberDb.hasPasswordMembers()) {
                showMyShareGuide();
            }
        }
        if (libraryItems.size() > 4 && !AppPreferences.getInstance().isLibGuide()){
            showLibraryGuide();
        }
        // Without a libid the adapter marks all as selected, but selectedPosition stays -1, so
        // clicking any entry, including all, still posts an event.
        if (TextUtils.isEmpty(libraryId)) {
            libraryAdapter.setSelectedId("all");
            selectedPosition = -1;
        } else {
            selectedPosition = libraryAdapter.indexOfLibrary(libraryId);
            // Scrolls so the entry above the selected one is at the top when there is one. A
            // position of 0 or below clamps to 0.
            recyclerView.scrollToPosition(selectedPosition - 1 < 0 ? 0 : selectedPosition - 1);
        }
    }

    private void showMyShareGuide() {
        myshareGuideLayout.setVisibility(View.VISIBLE);
        myshareGuideImage.setOnClickListener(null);
    }

    private void dismissMyShareGuide() {
        myshareGuideLayout.setVisibility(View.GONE);
        // Storing the flag keeps this guide from showing on later visits.
        AppPreferences.getInstance().setMySharePsd(true);
    }

    public void dismissLibraryGuide(){
        guideLayout.setVisibility(View.GONE);
        AppPreferences.getInstance().setLibGuide(true);
    }

    public void showLibraryGuide(){
        guideLayout.setVisibility(View.VISIBLE);
        guideImage.setOnClickListener(null);
    }

    @Override
    protected void onViewClick(View v) {
        Bundle bundle;
        switch (v.getId()) {
            case R.id.lib_guide_myshare_but:
                dismissMyShareGuide();
                break;
            case R.id.lib_guide_but:
                dismissLibraryGuide();
                break;
            case R.id.activity_title_left:
                // When the caller gave no libid, closing still reports the all entry at position
                // 0, so the caller always receives a selection.
                if (TextUtils.isEmpty(libraryId)) {
                    LibraryBeanItem beanItem = libraryItems.get(0);
                    if (beanItem != null) {
                        EventBus.getDefault().post(new LibraryCheck().setPosition(0).setLibrary(beanItem));
                    }
                }
                finish();
                break;
            case R.id.activity_title_right:
                // The popup is created on first use and then reused. Its item clicks are handled
                // below as addlibrarylayout_person and addlibrarylayout_share.
                if (addLibraryPopup == null) {
                    View view = LayoutInflater.from(this).inflate(R.layout.addlibrarylayout, null);
                    addLibraryPopup = new AddLibraryPopup(view);
                    addLibraryPopup.setClickListener(this);
                }
                addLibraryPopup.showBelowAnchor(v);
                break;
            case R.id.addlibrarylayout_person:
                // Personal libraries are counted as type "1" and shared ones as type "2", with at
                // most five of each per user. Request codes 0 and 1 send the new library back
                // through onActivityResult.
                if (libraryDb.countLibraries("1", BaseApplication.getCurrentUserId()) < 5) {
                    bundle = new Bundle();
                    bundle.putString("key", "person");
                    startPageWithBundleForCode(PasswordLibrary_Add_Activity.class, bundle, 0);
                } else {
                    showToastRes(R.string.passwordperson_library_length);
                }
                break;
            case R.id.addlibrarylayout_share:
                if (libraryDb.countLibraries("2", BaseApplication.getCurrentUserId()) < 5) {
                    bundle = new Bundle();
                    bundle.putString("key", "share");
                    startPageWithBundleForCode(PasswordLibrary_Add_Activity.class, bundle, 1);
                } else {
                    showToastRes(R.string.passwordshare_library_length);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 0 and 1 come from the add screen, 2 from the edit screen and 3 from the
        // member view screen.
        switch (requestCode) {
            case 0:
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // Both add codes return the created library under "lib", and it is appended
                    // through the adapter without rebuilding the list.
                    LibraryBeanItem lib = (LibraryBeanItem) data.getSerializableExtra("lib");
                    libraryAdapter.addLibrary(lib);
                }
                break;
            case 2:
                // From the edit screen, result code 3 with a position removes that entry, and
                // RESULT_OK with a position renames it. A missing position arrives as -1 and is
                // ignored.
                if (resultCode == 3) {
                    int mPosition = data.getIntExtra("position", -1);
                    if (mPosition > -1) {
                        libraryAdapter.removeLibrary(mPosition, selectedPosition);
                        // selectedPosition must follow removals. Removing the selected entry
                        // clears the selection and scrolls to the top; removing one before it
                        // shifts it up by one. For example, with selection 6, removing 4 gives 5
                        // and removing 8 leaves 6.
                        if (selectedPosition == mPosition) {
                            libraryId = null;
                            selectedPosition = -1;
                            recyclerView.scrollToPosition(0);
                        } else if (mPosition < selectedPosition) {
                            selectedPosition--;
                        }
                    }
                } else if (resultCode == Activity.RESULT_OK) {
                    int mPosition = data.getIntExtra("position", -1);
                    if (mPosition > -1) {
                        String name = data.getStringExtra("name");
                        libraryAdapter.renameLibrary(name, mPosition);
                    }
                }
                break;
            case 3:
                // From the member view screen, RESULT_OK with a position removes that entry, using
                // the same selection bookkeeping as a deletion from the edit screen.
                if (resultCode == Activity.RESULT_OK) {
                    int mPosition = data.getIntExtra("position", -1);
                    if (mPosition > -1) {
                        libraryAdapter.removeLibrary(mPosition, selectedPosition);
                        if (selectedPosition == mPosition) {
                            libraryId = null;
                            selectedPosition = -1;
                            recyclerView.scrollToPosition(0);
                        } else if (mPosition < selectedPosition) {
                            selectedPosition--;
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onLibraryCheck(int position, com.telbevo.app.android.activity.listener.LibraryCheck itemtype) {
        Bundle bundles;
        LibraryBeanItem libraryBeanItem = libraryItems.get(position);
        Intent i;
        switch (itemtype) {
            case CLICK:
                // Picking the library that is already selected only closes the screen, with no
                // event.
                if (selectedPosition != position) {
                    EventBus.getDefault().post(new LibraryCheck().setPosition(position).setLibrary(libraryBeanItem));
                }
                finish();
                break;
            case EDIT:
                bundles = new Bundle();
                bundles.putString("libraryId", libraryBeanItem.getVault_id());
                bundles.putInt("position", position);
                startPageWithBundleForCode(PasswordLibrary_Edit_Activity.class, bundles, 2);
                break;
            case MANAGER:
                i = new Intent();
                // This local libraryId hides the field, which keeps the current selection.
                String libraryId = libraryBeanItem.getVault_id();
                // The creator manages members: with no members yet it goes straight to adding
                // them, otherwise to the manager screen. Other users can only view members; that
                // screen uses request code 3 so its result can remove the entry here.
                if (BaseApplication.getCurrentUserId().equals(libraryBeanItem.getCreator_id())) {
                    if (memberDb.countLibraryMembers(libraryId) == 0) {
                        i.setClass(this, MemberAddActivity.class);
                        i.putExtra("lib_id", libraryId);
                        i.putExtra("lib_name", libraryBeanItem.getVault_name());
                        startActivity(i);
                    } else {
                        i.setClass(this, MemberMangerActivity.class);
                        i.putExtra("lib_id", libraryId);
                        startActivity(i);
                    }
                } else {
                    i.setClass(this, MemberLookActivity.class);
                    i.putExtra("lib_id", libraryId);
                    i.putExtra("from", "check");
                    i.putExtra("position", position);
                    startActivityForResult(i, 3);
                }
                break;
        }
    }

    @Override
    public void onFinish() {
        loadLibraries();
    }

    @Override
    public void onStart2() {

    }

    @Override
    public void onProgressMax(int totalNum) {

    }

    @Override
    public void onProgress(int num) {

    }

    @Override
    public void onError() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
