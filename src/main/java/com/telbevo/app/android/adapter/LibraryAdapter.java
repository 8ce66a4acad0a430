/*
 * Lists the user's libraries in a sectioned RecyclerView, sorted with LibraryComparator and
 * followed by one footer row whose link opens Login_WebActivity. getItemViewType turns each item's
 * is_public value into a layout type, also checking for shared ones whether the current user
 * created them, and getHeaderId groups rows into header sections in a similar way. The selected
 * library is tracked by vault id in selectedId. Every row control goes through one click listener
 * that reads the row position from the view's tag and reports a LibraryCheck action.
 * updateLibraries must run before binding, since it supplies the context and activity used there.
 */
package com.telbevo.app.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.telbevo.app.android.R;
import com.telbevo.app.android.activity.listener.LibraryCheck;
import com.telbevo.app.android.activity.listener.OnLibraryCheckListener;
import com.telbevo.app.android.activity.my.Login_WebActivity;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.bean.LibraryBeanItem;
import com.telbevo.app.android.utils.DeviceUtil;
import com.telbevo.app.android.utils.DimenUtils;
import com.telbevo.app.android.weight.LibraryComparator;
import com.telbevo.app.android.weight.SwipeItemLayout;
import com.telbevo.app.android.weight.sectionrecycleview.SectionedAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 功能:库adapter
 */
public class LibraryAdapter extends BaseRecyclerAdapter implements SectionIndexer, SectionedAdapter {

    // 库数据
    private List<LibraryBeanItem> libraries = new ArrayList<>();
    /**
     * Orders the list both when updateLibraries replaces it and after each addLibrary.
     */
    private LibraryComparator comparator = new LibraryComparator();
    /**
     * One trailing footer row: positions 0 to size-1 are libraries, and position size is the
     * footer.
     */
    private int footerCount = 1;
    // 数据展示
    private Context context;

    // 选中的引用id
    private String selectedId = "";

    // 打开了的view
    private List<SwipeItemLayout> openSwipeItems = new ArrayList<>();
    /**
     * The click listener calls this without a null check, so it must be set before any row can be
     * clicked.
     */
    private OnLibraryCheckListener checkListener;

    private Activity activity;

    /**
     * Each clickable view carries its row position as an Integer tag. bindItem sets that tag on
     * every bind, so recycled views point at their current row.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            switch (v.getId()) {
                case R.id.library_check_root:
                case R.id.library_check_radio:
                    // The selection is stored and the list refreshed before the listener hears of
                    // the click.
                    setSelectedId(libraries.get(position).getVault_id());
                    checkListener.onLibraryCheck(position, LibraryCheck.CLICK);
                    break;
                case R.id.library_person_edit:
                case R.id.library_share_edit:
                    checkListener.onLibraryCheck(position, LibraryCheck.EDIT);
                    break;
                case R.id.library_share_manager:
                    checkListener.onLibraryCheck(position, LibraryCheck.MANAGER);
                    break;
            }
        }
    };

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer is bound here too, since inflateItem builds a LibraryItemViewHolder for it.
        bindItem((LibraryItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return inflateHeader(parent);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItem(parent, viewType);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHeader((LibraryHeaderViewHolder) holder, position);
    }

    /**
     * The caller's list is sorted in place and kept as the adapter's own, so later adds and
     * removals change it too. The activity serves both as context for header sizes and as the
     * starter of the login page.
     */
    public void updateLibraries(Activity a, List<LibraryBeanItem> datas, String id) {
        // 数据排序
        Collections.sort(datas, comparator);
        this.context = a;
        this.libraries = datas;
        this.selectedId = id;
        this.activity = a;
        this.notifyDataSetChanged();
    }

    public void setCheckListener(OnLibraryCheckListener listener) {
        this.checkListener = listener;
    }

    /**
     * 添加library
     */
    public void addLibrary(LibraryBeanItem beanItem) {
        // 添加到列表中
        if (libraries.add(beanItem)) {
            // Re-sorting places the new item where the comparator puts it.
            Collections.sort(libraries, comparator);
        }
        // 更新数据
        this.notifyDataSetChanged();
    }

    /**
     * ·删除数据
     */
    public void removeLibrary(int position, int nowposition) {
        // 删除处理
        libraries.remove(position);
        // Removing the selected row resets the selection to "all" and redraws everything;
        // otherwise the removed row animates out and the rows below are bound again.
        if (position == nowposition) {
            selectedId = "all";
            notifyDataSetChanged();
        } else {
            notifyItemRemoved(position);
            // The rows below move up one, so they are bound again with their new position tags.
            notifyItemRangeChanged(position, getItemCount() - position);
        }
    }

    /**
     * 更改数据
     */
    public void renameLibrary(String name, int position) {
        // The name changes in place without re-sorting, so the row keeps its position.
        libraries.get(position).setVault_name(name);
        notifyItemChanged(position);
    }

    @Override
    public int getItemViewType(int position) {
        int dataItemCount = this.libraries.size();
        // Any position other than the footer's is a library row; with footerCount 0, every
        // position is one.
        if (this.footerCount == 0 || position != dataItemCount) {
            LibraryBeanItem libraryBeanItem = this.libraries.get(position);
            // 获取库类型
            int code = -1;
            // is_public values -3 through 2 map to codes 0 through 5. Any other value leaves code
            // at -1, which falls to the default type below.
            switch (libraryBeanItem.getIs_public()) {
                case "-3":
                    code = 0;
                    break;
                case "-2":
                    code = 1;
                    break;
                case "-1":
                    code = 2;
                    break;
                case "0":
                    code = 3;
                    break;
                case "1":
                    code = 4;
                    break;
                case "2":
                    code = 5;
                    break;
            }

            // Codes 0 to 3 use the normal layout (1) and code 4 the person layout (2). Code 5 uses
            // the share layout (3) only for the current user's own libraries. For example,
            // is_public "2" created by another user gives code 5 and type 1.
            int type = -1;
            switch (code) {
                case 0:
                case 1:
                case 2:
                case 3:
                    type = 1;
                    break;
                case 4:
                    type = 2;
                    break;
                case 5:
                    // 判断是否是个人库
                    if (BaseApplication.getCurrentUserId().equals(libraryBeanItem.getCreator_id())) {
                        type = 3;
                    } else {
                        type = 1;
                    }
                    break;
                default:
                    type = super.getItemViewType(position);
                    break;
            }
            return type;
        } else {
            // 5 marks the footer layout.
            return 5;
        }
    }

    /**
     * 加载itemView
     */
    public LibraryItemViewHolder inflateItem(ViewGroup parent, int viewType) {
        View rootView = null;
        switch (viewType) {
            case 1:  // 普通库
                rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.library_normal, parent, false);
                break;
            case 2:  // 个人共享库
                rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.library_person, parent, false);
                break;
            case 3:  // 共给他人的共享库
                rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.library_share, parent, false);
                break;
            case 4:  // 别人共享的库
                rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.library_share_me, parent, false);
                break;
            case 5: // footer
                rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_footer, parent, false);

            default:
                break;
        }
        // The view type tells the holder which controls that layout has to look up.
        return new LibraryItemViewHolder(rootView, viewType);
    }


    /**
     * 绑定item
     */
    public void bindItem(LibraryItemViewHolder holder, int position) {

        // 执行父类方法
        super.onBindViewHolder(holder, position);
        // A position equal to the data size is the footer, which only needs its login link wired.
        if (position != this.libraries.size()) {
            // 根据数据更新UI
            LibraryBeanItem libraryBeanItem = this.libraries.get(position);
            holder.nameView.setText(libraryBeanItem.getVault_name());
            DeviceUtil.setDrawableLeft(holder.nameView, libraryBeanItem.getIconccPosition());
            // The type is recomputed to know which controls this holder has: edit buttons only in
            // types 2 and 3, manager buttons only in types 3 and 4.
            int type = this.getItemViewType(position);
            // 设置radio的选中状态
            if (selectedId.equals(libraryBeanItem.getVault_id())) {
                holder.radioButton.setChecked(true);
            } else {
                holder.radioButton.setChecked(false);
            }
            // 设置选中监听
            holder.radioButton.setTag(position);
            holder.radioButton.setOnClickListener(clickListener);
            // 设置编辑监听
            if (type == 2 || type == 3) {
                holder.editButton.setTag(position);
                holder.editButton.setOnClickListener(clickListener);
            }
            // 设置权限管理监听
            if (type == 3 || type == 4) {
                holder.managerButton.setTag(position);
                holder.managerButton.setOnClickListener(clickListener);
            }
            // Type 1 makes the whole row clickable. Swipe types get a delegate that records which
            // items are open. Their swipe layout carries the library_check_root id, so the click
            // listener treats a click on it as selecting the row.
            switch (type) {
                case 1:
                    holder.rootLayout.setTag(position);
                    holder.rootLayout.setOnClickListener(clickListener);
                    break;
                case 2:
                case 3:
                case 4:
                    holder.swipeLayout.setTag(position);
                    holder.swipeLayout.setDelegate(new SwipeItemLayout.SwipeDelegate() {
                        @Override
                        public void onSwiping(SwipeItemLayout swipeItemLayout) {

                        }

                        @Override
                        public void onOpened(SwipeItemLayout swipeItemLayout) {
                            // Open items are collected so closeOpenItems can shut them later.
                            openSwipeItems.add(swipeItemLayout);
                        }

                        @Override
                        public void onClosed(SwipeItemLayout swipeItemLayout) {
                            openSwipeItems.remove(swipeItemLayout);
                        }
                    });
                    holder.swipeLayout.setOnClickListener(clickListener);
                    break;
                default:
                break;
            }

        } else {
            // Uses the activity from updateLibraries to open the web login page.
            holder.loginWebLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    i.setClass(activity, Login_WebActivity.class);
                    activity.startActivity(i);
                }
            });
        }

    }

    public void setSelectedId(String id) {
        this.selectedId = id;
        // A full refresh is needed because the previously checked radio may be on any row.
        this.notifyDataSetChanged();
    }

    /**
     * 加载headerView
     */
    public LibraryHeaderViewHolder inflateHeader(ViewGroup parent) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.library_check_header, parent, false);
        return new LibraryHeaderViewHolder(rootView);
    }

    /**
     * 绑定HeaderView
     */
    public void bindHeader(LibraryHeaderViewHolder holder, int position) {
        // Header ids 1 and 2 give a blank 15dp spacer sized through its layout params, while 3, 4
        // and 5 give a labelled 30dp header. The context used for the dp conversion comes from
        // updateLibraries.
        long headerId = getHeaderId(position);
        ViewGroup.LayoutParams layoutParams = holder.headerText.getLayoutParams();
        switch ((int) headerId) {
            case 1:
            case 2:
                layoutParams.height = DimenUtils.dp2px(context, 15.0F);
                holder.headerText.setLayoutParams(layoutParams);
                holder.headerText.setText("");
                break;
            case 3:
                holder.headerText.setHeight(DimenUtils.dp2px(context, 30.0F));
                holder.headerText.setText(R.string.person);
                break;
            case 4:
                holder.headerText.setHeight(DimenUtils.dp2px(context, 30.0F));
                holder.headerText.setText(R.string.share);
                break;
            case 5:
                holder.headerText.setHeight(DimenUtils.dp2px(context, 30.0F));
                holder.headerText.setText(R.string.joinshare);
                break;
        }
    }

    @Override
    public void closeOpenItems() {
        super.closeOpenItems();
        // Closes each tracked open item; entries leave the list only through the delegate's
        // onClosed.
        for (SwipeItemLayout item : openSwipeItems) {
            item.close();
        }
    }

    /**
     * Sections are not indexed: this returns an empty section array, and the other SectionIndexer
     * methods return fixed zeros.
     */
    @Override
    public Object[] getSections() {
        return new Object[0];
    }


    @Override
    public int getItemCount() {
        // For 4 libraries this returns 5, with position 4 being the footer.
        return libraries.size() + this.footerCount;
    }

    public int indexOfLibrary(String id) {
        // An empty id and an id not found both give 0, the same result as a match on the first
        // row.
        if (TextUtils.isEmpty(id)) {
            return 0;
        }

        int count = this.libraries.size();
        for (int i = 0; i < count; ++i) {
            LibraryBeanItem libraryBeanItem = this.libraries.get(i);
            if (id.equals(libraryBeanItem.getVault_id())) {
                return i;
            }
        }

        return 0;
    }

    /**
     * 相关的ViewHolder
     */
    public class LibraryItemViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public RadioButton radioButton;
        public LinearLayout rootLayout;
        public SwipeItemLayout swipeLayout;
        public ImageView editButton;
        public ImageView managerButton;
        public TextView loginWebLink;

        public LibraryItemViewHolder(View itemView, int type) {
            super(itemView);
            // 记录控件
            radioButton = (RadioButton) itemView.findViewById(R.id.library_check_radio);
            nameView = (TextView) itemView.findViewById(R.id.library_check_name);
            // 判断类型
            switch (type) {
                case 1:
                    rootLayout = (LinearLayout) itemView.findViewById(R.id.library_check_root);
                    break;
                case 2:
                    swipeLayout = (SwipeItemLayout) itemView.findViewById(R.id.library_check_root);
                    editButton = (ImageView) itemView.findViewById(R.id.library_person_edit);
                    break;
                case 3:
                    swipeLayout = (SwipeItemLayout) itemView.findViewById(R.id.library_check_root);
                    editButton = (ImageView) itemView.findViewById(R.id.library_share_edit);
                    managerButton = (ImageView) itemView.findViewById(R.id.library_share_manager);
                    break;
                case 4:
                    swipeLayout = (SwipeItemLayout) itemView.findViewById(R.id.library_check_root);
                    managerButton = (ImageView) itemView.findViewById(R.id.library_share_manager);
                    break;
                case 5:
                    loginWebLink = (TextView) itemView.findViewById(R.id.login_web);
                    break;
                default:
                    break;
            }
        }
    }

    public class LibraryHeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView headerText;

        public LibraryHeaderViewHolder(View itemView) {
            super(itemView);
            headerText = (TextView) itemView.findViewById(R.id.header_text);
        }
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public long getHeaderId(int position) {
        // The footer takes the header id of the last library, so it stays in the last section.
        if (position == this.libraries.size()) {
            long l = getHeaderId(this.libraries.size() - 1);
            return l;
        }
        LibraryBeanItem libraryBeanItem = this.libraries.get(position);
        // is_public -3 to -1 give section 1, and 0 gives 2. A value of 1 gives 3 only when
        // is_default is "0", otherwise 2. A value of 2 gives 4 for the current user's own
        // libraries and 5 for others', and unknown values give 5.
        switch (libraryBeanItem.getIs_public()) {
            case "-3":
            case "-2":
            case "-1":
                return 1;
            case "0":
                return 2;
            case "1":
                // Example: is_public "1" with is_default "1" returns 2, joining the section of
                // is_public "0".
                if ("0".equals(libraryBeanItem.getIs_default())) {
                    return 3;
                } else {
                    return 2;
                }
            case "2":
                // 查看是否为自己添加的
                if (BaseApplication.getCurrentUserId().equals(libraryBeanItem.getCreator_id())) {
                    return 4;
                } else {
                    return 5;
                }
            default:
                return 5;
        }
    }
}
