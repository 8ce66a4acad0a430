/*
 * Lists members in a RecyclerView where each row can be swiped open to reveal a delete button.
 * Each bind installs a SwipeDelegate whose onOpened and onClosed add and remove that row's
 * SwipeItemLayout in openedSwipeLayouts, and closeOpenItems walks that list to close the rows. A
 * delete tap hands the member's user id and row position to the OnMemberActionListener; the
 * adapter does not drop the entry itself, which is done through removeMember. replaceMembers,
 * addMember, clearMembers and removeMember each finish with notifyDataSetChanged.
 */
package com.telbevo.app.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telbevo.app.android.R;
import com.telbevo.app.android.bean.ContactsBean;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.database.TelbevoUserDao;
import com.telbevo.app.android.utils.StringUtils;
import com.telbevo.app.android.weight.SwipeItemLayout;

import java.util.ArrayList;
import java.util.List;

public class MemberManagerAdapter extends BaseRecyclerAdapter {

    private List<ContactsBean> members;
    private OnMemberActionListener listener;
    private TelbevoUserDao contactsDao;
    private Context context;
    /**
     * Holds the swipe layouts reported open; only the delegate callbacks set in bindMemberView
     * change it.
     */
    private List<SwipeItemLayout> openedSwipeLayouts;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMemberView((MemberManagerViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createManagerViewHolder(parent, viewType);
    }

    public MemberManagerAdapter(Activity act) {
        context = act;
        members = new ArrayList<>();
        contactsDao = new TelbevoUserDao();
        openedSwipeLayouts = new ArrayList<>();
    }

    public void setOnMemberActionListener(OnMemberActionListener memberClick) {
        this.listener = memberClick;
    }

    /**
     * Copies the entries, so later changes to the caller's list do not reach the adapter.
     */
    public void replaceMembers(List<ContactsBean> psdMember) {
        members.clear();
        members.addAll(psdMember);
        notifyDataSetChanged();
    }

    public void addMember(ContactsBean members) {
        this.members.add(members);
        notifyDataSetChanged();
    }

    public List<ContactsBean> getMembers() {
        return members;
    }

    public void clearMembers() {
        members.clear();
        notifyDataSetChanged();
    }

    /**
     * index must be a valid position, or ArrayList.remove throws IndexOutOfBoundsException. The
     * full refresh rebinds every row, so the positions captured by the delete listeners match the
     * shifted list again.
     */
    public void removeMember(int index) {
        members.remove(index);
        notifyDataSetChanged();
    }

    /**
     * There is a single row layout, so viewType is not used.
     */
    public MemberManagerViewHolder createManagerViewHolder(ViewGroup parent, int viewType) {

        View view;
        view = View.inflate(parent.getContext(), R.layout.member_manager_item, null);

        return new MemberManagerViewHolder(view);
    }


    /**
     * Closes every row recorded as open. Rows enter the list through onOpened and leave it
     * through onClosed.
     */
    @Override
    public void closeOpenItems() {
        super.closeOpenItems();
        for (SwipeItemLayout swipeItemLayout : openedSwipeLayouts) {
            swipeItemLayout.close();
        }
    }

    /**
     * position is captured by the delete listener; it stays correct only because every list change
     * rebinds all rows.
     */
    public void bindMemberView(MemberManagerViewHolder holder, final int position) {

        holder.swipeLayout.setDelegate(new SwipeItemLayout.SwipeDelegate() {
            @Override
            public void onOpened(SwipeItemLayout swipeItemLayout) {
                openedSwipeLayouts.add(swipeItemLayout);
            }


            @Override
            public void onClosed(SwipeItemLayout swipeItemLayout) {
                openedSwipeLayouts.remove(swipeItemLayout);
            }

            @Override
            public void onSwiping(SwipeItemLayout swipeItemLayout) {

            }
        });

        final ContactsBean contactsbean = members.get(position);
        Glide.with(context).load(contactsbean.getLogo_url()).centerCrop().placeholder(R.mipmap.image_loading).error(R.mipmap.image_error).crossFade().into(holder.logoView);
        // Same name rules as the member look list: nickname first, contacts name in parentheses,
        // and the no_nickname text in member_tel_color when both are empty.
        if (StringUtils.isEmpty(contactsbean.getNickname()) && StringUtils.isEmpty(contactsbean.getContacts_name())) {
            holder.nicknameView.setText(context.getResources().getString(R.string.no_nickname));
            holder.contactsNameView.setText("");
            holder.nicknameView.setTextColor(context.getResources().getColor(R.color.member_tel_color));
        } else if (StringUtils.isEmpty(contactsbean.getNickname())) {
            holder.nicknameView.setText(contactsbean.getContacts_name());
            holder.contactsNameView.setText("");
        } else if (StringUtils.isEmpty(contactsbean.getContacts_name())) {
            holder.nicknameView.setText(contactsbean.getNickname());
            holder.contactsNameView.setText("");
        } else {
            holder.nicknameView.setText(contactsbean.getNickname());
            holder.contactsNameView.setText("(" + contactsbean.getContacts_name() + ")");
        }
        // The username has every occurrence of the country code removed, and the code is shown in
        // front with a space; e.g. code "44" and username "44123" display "44 123".
        String tele = contactsbean.getUsername().replace(AppPreferences.getInstance().getCountryCode(), "");
        holder.telView.setText(AppPreferences.getInstance().getCountryCode() + " " + tele);

        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time, so a listener set after binding is still used; with none set
                // the tap does nothing.
                if (listener != null) {
                    listener.onDeleteClick(contactsbean.getUser_id(), position);
                }

            }
        });
    }


    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so ids move after removeMember.
        return position;
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    /**
     * The row's root view must be a SwipeItemLayout, or the cast in this constructor fails.
     */
    public class MemberManagerViewHolder extends RecyclerView.ViewHolder {

        public TextView contactsNameView;
        public TextView deleteView;
        public ImageView logoView;
        public TextView nicknameView;
        public TextView telView;
        public SwipeItemLayout swipeLayout;

        public MemberManagerViewHolder(View view) {
            super(view);
            swipeLayout = (SwipeItemLayout) view.findViewById(R.id.member_manager_root);
            deleteView = (TextView) view.findViewById(R.id.del_item);
            logoView = (ImageView) view.findViewById(R.id.item_member_logo);
            nicknameView = (TextView) view.findViewById(R.id.item_nickname);
            telView = (TextView) view.findViewById(R.id.item_tel);
            contactsNameView = (TextView) view.findViewById(R.id.item_contactsname);
        }
    }

    public interface OnMemberActionListener {
        void onDeleteClick(String user_id, int index);
    }

}
