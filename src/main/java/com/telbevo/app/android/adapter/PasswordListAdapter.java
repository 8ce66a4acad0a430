/*
 * Backs a sectioned RecyclerView of password entries in one of two modes set by listType. Mode 0
 * is the vault list, whose swipe-open rows have delete, collect, share and copy buttons; any other
 * value is the recycle-bin list, with delete and restore buttons. The mode is also returned as the
 * view type, so it picks both the row layout and which buttons the view holder looks up. setData,
 * addItem, updateItem, moveToRecycleBin and the clear methods keep the items list and the
 * RecyclerView in step, and several of them post an EventBus event saying whether the list is
 * empty. Every row view shares one click listener, which finds the row through the holder stored
 * as the view's tag, then either closes open swipe rows or forwards the action to the
 * PsdListListener.
 */
package com.telbevo.app.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telbevo.app.android.R;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.bean.ListPsdBean;
import com.telbevo.app.android.database.LibraryDao;
import com.telbevo.app.android.database.MemberDao;
import com.telbevo.app.android.database.TelbevoDao;
import com.telbevo.app.android.eventbus.StringEvent;
import com.telbevo.app.android.listener.PsdListListener;
import com.telbevo.app.android.utils.Logger;
import com.telbevo.app.android.view.RoundedCornerTransform;
import com.telbevo.app.android.weight.SwipeItemLayout;
import com.telbevo.app.android.weight.sort.PasswordSortComparator;
import com.telbevo.app.android.weight.sectionrecycleview.SectionedAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * description: Password List Data Bind<br>
 */
public class PasswordListAdapter extends BaseRecyclerAdapter implements Filterable, SectionIndexer, SectionedAdapter {
    private Context context;
    /**
     * Looks up a vault's creator id while binding, to decide whether the share button is
     * available.
     */
    private LibraryDao vaultDao;
    private List<ListPsdBean> items;
    /**
     * Beans removed with moveToRecycleBin since the last setData; setData drops them from the
     * incoming data and then empties this list.
     */
    private List<ListPsdBean> recycledItems;
    /**
     * Counts the members a password is shared with, which decides the share icon while binding.
     */
    private MemberDao passwordDao;
    private TelbevoDao recordDao;
    private PsdListListener itemListener;
    /**
     * 0 means the vault list and any other value the recycle bin; it is returned as the view type
     * of every row and checked again while binding.
     */
    private int listType;
    /**
     * Swipe rows that are currently open, added and removed by the delegate set in
     * bindPasswordViewHolder and closed by closeOpenItems.
     */
    private List<SwipeItemLayout> openSwipeLayouts;
    private PasswordSortComparator sortComparator;

    //绑定处理
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder itemHolder, int i) {
        bindPasswordViewHolder((PasswordViewHolder) itemHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        return createHeaderViewHolder(viewGroup);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createPasswordViewHolder(viewGroup, i);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        bindHeaderViewHolder((PasswordHeaderViewHolder) viewholder, position);
    }

    /**
     * All lists and helpers are created here, so none of them is null later; listType starts at 0,
     * the vault mode, until it is set.
     */
    public PasswordListAdapter(Context activity) {
        super();
        this.context = activity;
        items = new ArrayList<>();
        openSwipeLayouts = new ArrayList<>();
        passwordDao = new MemberDao();
        recordDao = new TelbevoDao();
        vaultDao = new LibraryDao();
        recycledItems = new ArrayList<>();
        sortComparator = new PasswordSortComparator();
    }

    //设置列表类型
    public void setListType(int listType) {
        // Sends no notification; setData sets the type and refreshes in one call.
        this.listType = listType;
    }

    //设置数据源并刷新列表
    public void setData(List<ListPsdBean> mlistData, int type) {
        // A null list is ignored entirely: the type, the items and the recycled record all stay as
        // they were.
        if (mlistData != null) {
            listType = type;
            items.clear();
            items.addAll(mlistData);
            //移除已移入回收站的数据，并清空回收记录
            for (ListPsdBean passwordBean : recycledItems) {
                // Matching uses ListPsdBean.equals, and each recycled bean removes at most one
                // equal element.
                items.remove(passwordBean);
            }
            recycledItems.clear();
            //刷新列表
            notifyDataSetChanged();
            notifyListEmptyState();
        }
    }

    public void addItem(ListPsdBean passwordBean) {
        // Appends and then re-sorts the whole list, so the new item lands at its sorted position
        // and a full refresh is needed.
        items.add(passwordBean);
        Collections.sort(items, sortComparator);
        notifyDataSetChanged();
        notifyListEmptyState();
    }

    public void replaceItem(int position, ListPsdBean bean) {
        // Sets the row without any notification; refreshItem(position) or another notify call
        // redraws it.
        items.set(position, bean);
    }

    //清除数据源
    public void clear() {
        // Unlike clearData, this posts no empty-state event.
        items.clear();
        //刷新列表
        notifyDataSetChanged();
    }

    //清除数据源并刷新列表
    public void clearData() {
        items.clear();
        notifyDataSetChanged();
        notifyListEmptyState();
    }

    /**
     * Subscribers on the default EventBus receive value "0" when the list has no rows and "1"
     * otherwise; for example, after the last item moves to the recycle bin they get "0".
     */
    private void notifyListEmptyState() {
        StringEvent event = new StringEvent();
        if (items.size() <= 0) {
            event.value = "0"; //无数据
        } else {
            event.value = "1"; //有数据
        }
        EventBus.getDefault().post(event);
    }

    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    /**
     * The removed bean is remembered so the next setData call filters it out even if the server
     * still returns it, and it is returned to the caller.
     */
    public ListPsdBean moveToRecycleBin(int position) {
        ListPsdBean removed = items.remove(position);
        recycledItems.add(removed);
        // Only the removed row is notified, and the rows below shift without rebinding; the click
        // listener reads getAdapterPosition at tap time rather than a bound position, so taps
        // still reach the right item.
        notifyItemRemoved(position);
        notifyListEmptyState();
        return removed;
    }

    //刷新列表中的某一条数据
    public void updateItem(int position, ListPsdBean paswBean) {
        // A null bean keeps the stored item and only redraws its row.
        if (paswBean == null) {
            notifyItemChanged(position);
        } else {
            boolean isReSort = false;
            ListPsdBean passwordBean = items.get(position);
            // A changed name can change the sort order, so it triggers a re-sort and a full
            // refresh, while any other change redraws just this row; the stored bean's name must
            // be non-null for this equals call.
            if (!(passwordBean.getPwd_name().equals(paswBean.getPwd_name()))) {
                isReSort = true;
            }
            items.set(position, paswBean);
            if (isReSort) {
                Collections.sort(items, sortComparator);
                notifyDataSetChanged();
            } else {
                notifyItemChanged(position);
            }
        }
    }

    //设置密码库列表子项监听事件
    public void setItemListener(PsdListListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
            }
        };
        return filter;
    }


    /**
     * Every row gets the same type, so holders are recycled only within one mode, and rows
     * inflated in one mode lack the other mode's buttons.
     */
    @Override
    public int getItemViewType(int position) {
        //0表示密码库列表，其他表示回收站列表
        return listType;
    }

    //密码库列表或回收站列表都会调用此方法
    public PasswordViewHolder createPasswordViewHolder(ViewGroup viewGroup, int i) {
        View itemView = null;
        // i is the view type from getItemViewType, that is listType; 0 inflates the vault row and
        // anything else the recycle-bin row, and the holder is told which so it looks up only the
        // views that layout has.
        if (i == 0) {
            itemView = View.inflate(viewGroup.getContext(), R.layout.passwordbox_item, null);
        } else {
            itemView = View.inflate(viewGroup.getContext(), R.layout.passwordbox_recycle, null);
        }
        PasswordViewHolder viewHolder = new PasswordViewHolder(itemView, i);
        return viewHolder;
    }

    //密码库列表或回收站列表都会调用此方法绑定数据
    public void bindPasswordViewHolder(PasswordViewHolder viewHolder, int position) {
        ListPsdBean passwordBean = items.get(position);
        Glide.with(context)
                .load(passwordBean.getLogo_url())
                .centerCrop()
                .placeholder(R.mipmap.image_loading)      //加载中的图片
                .error(R.mipmap.image_error)        //加载失败的图片
                .crossFade()
                .transform(new RoundedCornerTransform(context, 5))
                .into(viewHolder.iconView);
        // An empty name or account hides its view; the VISIBLE branches are needed because a
        // recycled holder may have been hidden by an earlier row.
        if (TextUtils.isEmpty(passwordBean.getPwd_name())) {
            viewHolder.nameView.setVisibility(View.GONE);
        } else {
            viewHolder.nameView.setVisibility(View.VISIBLE);
            viewHolder.nameView.setText(passwordBean.getPwd_name());
        }
        if (TextUtils.isEmpty(passwordBean.getPwd_account())) {
            viewHolder.urlView.setVisibility(View.GONE);
        } else {
            viewHolder.urlView.setVisibility(View.VISIBLE);
            viewHolder.urlView.setText(passwordBean.getPwd_account());
        }
        // A fresh delegate on each bind keeps openSwipeLayouts in step as swipe rows open and
        // close.
        viewHolder.swipeLayout.setDelegate(new SwipeItemLayout.SwipeDelegate() {
            @Override
            public void onSwiping(SwipeItemLayout swipeLayout) {
            }

            @Override
            public void onOpened(SwipeItemLayout swipeLayout) {
                openSwipeLayouts.add(swipeLayout);
            }

            @Override
            public void onClosed(SwipeItemLayout swipeLayout) {
                openSwipeLayouts.remove(swipeLayout);
            }
        });
        viewHolder.swipeLayout.setOnClickListener(clickListener);
        // The holder is stored as the tag of the root and of each button, so the shared
        // clickListener can find the row's current position.
        viewHolder.swipeLayout.setTag(viewHolder);
        if (listType == 0) {
            // Only "1" counts as collected; any other value, including null, unchecks the box.
            if ("1".equals(passwordBean.getIs_collect())) {
                viewHolder.collectBox.setChecked(true);
            } else {
                viewHolder.collectBox.setChecked(false);
            }
            // The share button is enabled only when the current user created the item's vault and
            // the item is not a reference. In that case the icon shows share when no members have
            // the password and the people icon when one or more do, so a count of 2 shows
            // leftscroll_people.
            String ownerId = vaultDao.getCreatorId(passwordBean.getVault_id());
            if (BaseApplication.getCurrentUserId().equals(ownerId)) {
                if ("1".equals(passwordBean.getIs_reference()))//是否从密码库引用
                {
                    viewHolder.shareIcon.setEnabled(false);
                    viewHolder.shareIcon.setBackgroundResource(R.mipmap.leftscroll_share_n);
                } else {
                    long count = passwordDao.countPasswordMembers(passwordBean.getPwd_id());
                    if ((count <= 0)) {
                        viewHolder.shareIcon.setBackgroundResource(R.mipmap.leftscroll_share_y);
                        viewHolder.shareIcon.setEnabled(true);
                    } else {
                        viewHolder.shareIcon.setBackgroundResource(R.mipmap.leftscroll_people);
                        viewHolder.shareIcon.setEnabled(true);
                    }
                }
            } else {
                viewHolder.shareIcon.setEnabled(false);
                viewHolder.shareIcon.setBackgroundResource(R.mipmap.leftscroll_share_n);
            }
            viewHolder.deleteBox.setOnClickListener(clickListener);
            viewHolder.collectBox.setOnClickListener(clickListener);
            viewHolder.shareIcon.setOnClickListener(clickListener);
            viewHolder.copyBox.setOnClickListener(clickListener);
            viewHolder.deleteBox.setTag(viewHolder);
            viewHolder.collectBox.setTag(viewHolder);
            viewHolder.shareIcon.setTag(viewHolder);
            viewHolder.copyBox.setTag(viewHolder);
        } else {
            // Recycle-bin rows wire only the delete and restore buttons.
            viewHolder.recycleDelIcon.setOnClickListener(clickListener);
            viewHolder.recycleBackIcon.setOnClickListener(clickListener);
            viewHolder.recycleDelIcon.setTag(viewHolder);
            viewHolder.recycleBackIcon.setTag(viewHolder);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public long getItemId(int i) {
        // Ids equal positions, so an id follows the row slot, not the bean.
        return i;
    }

    //获取头部视图ID
    @Override
    public long getHeaderId(int position) {
        // Rows are grouped by the char code of the first sort letter, so sort letters starting
        // with "B" give 66; a null bean gets 0, and a non-null bean needs non-empty sort letters.
        ListPsdBean passwordBean = items.get(position);
        if (passwordBean == null) {
            return 0;
        }
        return passwordBean.getSortLetters().charAt(0);
    }
    //创建头部视图
    public PasswordHeaderViewHolder createHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.passwordbox_header, parent, false);
        return new PasswordHeaderViewHolder(view);
    }
    //数据与头部视图绑定
    public void bindHeaderViewHolder(PasswordHeaderViewHolder headerViewHolder, int position) {
        // Shows that same first character as the header, for example "B", with its case kept as
        // stored, whereas getPositionForSection upper-cases it.
        String headerText = String.valueOf(items.get(position).getSortLetters().charAt(0));
        headerViewHolder.headerText.setText(headerText);
    }

    public class PasswordHeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView headerText;

        public PasswordHeaderViewHolder(View itemView) {
            super(itemView);
            headerText = (TextView) itemView.findViewById(R.id.header_text);
        }
    }

    //密码查看视图Holder
    public class PasswordViewHolder extends RecyclerView.ViewHolder {
        public SwipeItemLayout swipeLayout;
        //密码logo
        public ImageView iconView;
        //密码名称
        public TextView nameView;
        //密码描述
        public TextView urlView;
        //删除
        public CheckBox deleteBox;
        //收藏
        public CheckBox collectBox;
        //分享
        public ImageView shareIcon;
        //复制
        public CheckBox copyBox;
        //删除回收站内的数据
        public ImageView recycleDelIcon;
        //还原回收站内的数据
        public ImageView recycleBackIcon;

        /**
         * st_state mirrors the view type: 0 looks up the vault buttons and anything else the
         * recycle-bin buttons, so the other group's fields stay null.
         */
        public PasswordViewHolder(View view, int st_state) {
            super(view);
            swipeLayout = (SwipeItemLayout) view.findViewById(R.id.passwordbox_root);
            iconView = (ImageView) view.findViewById(R.id.passwordbox_icon);
            nameView = (TextView) view.findViewById(R.id.passwordbox_name);
            urlView = (TextView) view.findViewById(R.id.passwordbox_url);
            if (st_state == 0) {
                deleteBox = (CheckBox) view.findViewById(R.id.passwordbox_delete);
                collectBox = (CheckBox) view.findViewById(R.id.passwordbox_collect);
                shareIcon = (ImageView) view.findViewById(R.id.passwordbox_share);
                copyBox = (CheckBox) view.findViewById(R.id.passwordbox_copy);
            } else {
                recycleDelIcon = (ImageView) view.findViewById(R.id.passwordbox_item_recycle_del);
                recycleBackIcon = (ImageView) view.findViewById(R.id.passwordbox_item_recycle_back);
            }
        }
    }

    /**
     * Shared by every row and button; it works through the holder tag, so binding must set both
     * this listener and the tag on each view it uses.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (items != null) {
                PasswordViewHolder viewHolder = (PasswordViewHolder) v.getTag();
                Logger.error(viewHolder.getAdapterPosition() + "," + v.getId() + ",2131624648");
                // Tapping the row body while any swipe row is open only closes those rows and
                // clears the record, so a tap made while a row is open never opens the item.
                if (v.getId() == R.id.passwordbox_root) {
                    Logger.error(openSwipeLayouts.size() + "");
                    if (openSwipeLayouts != null && openSwipeLayouts.size() > 0) {
                        closeOpenItems();
                        openSwipeLayouts.clear();
                    } else {
                        itemListener.onItemClick(items, viewHolder.getAdapterPosition());
                    }
                } else {
                    // Any button tap first closes open swipe rows, then forwards the live list and
                    // the current adapter position through the callback for that button's id.
                    closeOpenItems();
                    switch (v.getId()) {
                        case R.id.passwordbox_delete:
                            itemListener.onDelete(items, viewHolder.getAdapterPosition());
                            break;
                        case R.id.passwordbox_share:
                            itemListener.onShare(items, viewHolder.getAdapterPosition());
                            break;
                        case R.id.passwordbox_collect:
                            itemListener.onCollect(items, viewHolder.getAdapterPosition());
                            break;
                        case R.id.passwordbox_copy:
                            itemListener.onCopy(items, viewHolder.getAdapterPosition());
                            break;
                        case R.id.passwordbox_item_recycle_del:
                            itemListener.onRecycleDelete(items, viewHolder.getAdapterPosition());
                            break;
                        case R.id.passwordbox_item_recycle_back:
                            itemListener.onRecycleBack(items, viewHolder.getAdapterPosition());
                            break;
                    }
                }
            }
        }
    };

    @Override
    public void closeOpenItems() {
        super.closeOpenItems();
        // The base hook is empty. This method closes the tracked layouts but does not remove
        // entries; the row-tap path clears openSwipeLayouts right after calling it.
        int size = openSwipeLayouts.size();
        for (int i = 0; i < size; i++) {
            SwipeItemLayout swipeLayout = openSwipeLayouts.get(i);
            swipeLayout.close();
        }
    }

    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Scans for the first row whose upper-cased first sort letter equals sectionIndex as a
        // char code; for example 66 finds the first row starting with "b" or "B", and -1 is
        // returned when none match.
        for (int i = 0; i < getItemCount(); i++) {
            String sortStr = items.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }
}
