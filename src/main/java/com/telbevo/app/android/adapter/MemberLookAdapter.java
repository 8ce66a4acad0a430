/*
 * Shows a group's members in a RecyclerView, followed by a footer row that carries an exit button.
 * All rows come from one list, and an entry whose user id is "-1" stands for the footer.
 * getItemViewType maps that entry to type 1 and every other entry to type 0, and
 * onCreateViewHolder and onBindViewHolder choose the layout and the binding by that type.
 * updateMembers replaces the list and re-adds the footer unless it is in search mode, while
 * addMemberToTop inserts at the head. A tap on the footer reaches the OnMemberClickListener with
 * the footer's position.
 */
package com.telbevo.app.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telbevo.app.android.R;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.bean.ContactsBean;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.database.TelbevoUserDao;
import com.telbevo.app.android.utils.DeviceUtil;
import com.telbevo.app.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MemberLookAdapter extends BaseRecyclerAdapter {

    private Context context;
    private TelbevoUserDao contactsDao;
    /**
     * May stay null; footer taps are ignored until a listener is set.
     */
    private MemberLookAdapter.OnMemberClickListener memberClickListener;
    /**
     * The only data source for every row, including the footer entry. getMembers hands out this
     * same list, so edits made through it show only after the next notify.
     */
    private List<ContactsBean> members;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMemberView((MemberLookViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMemberViewHolder(parent, viewType);
    }

    /**
     * Starts with only the footer entry, so a fresh adapter reports one row.
     */
    public MemberLookAdapter(Activity act) {
        context = act;
        contactsDao = new TelbevoUserDao();
        members = new ArrayList<>();
        // footer entry, marked by user id "-1"
        ContactsBean psdMember = new ContactsBean();
        psdMember.setUser_id("-1");
        members.add(psdMember);

    }

    public void setOnMemberClickListener(MemberLookAdapter.OnMemberClickListener memberClick) {
        this.memberClickListener = memberClick;

    }


    /**
     * Copies psdMember into the adapter's own list. When isSearchMember is false the footer is
     * appended unless the last entry already has id "-1", so three members become four rows. In
     * search mode no footer is added, so search results show no exit row.
     */
    public void updateMembers(final List<ContactsBean> psdMember, boolean isSearchMember) {
        members.clear();
        members.addAll(psdMember);
        if (!isSearchMember) {
            // getItemCount() equals members.size() here, so this reads the last entry; the isEmpty
            // check runs first so that an empty list never reaches get(-1).
            if (members.isEmpty() || !("-1").equals(members.get(getItemCount() - 1).getUser_id())) {
                ContactsBean member = new ContactsBean();
                member.setUser_id("-1");
                members.add(member);
            }
        }
        Collections.sort(psdMember, new Comparator() {
            @Override
            public int compare(Object object1, Object object2) {
                ContactsBean contactsBean1 = (ContactsBean) object1;
                ContactsBean contactsBean2 = (ContactsBean) object2;
                return compareMembers(contactsBean1, contactsBean2);
            }

            public int compareMembers(ContactsBean members1, ContactsBean members2) {
                if (BaseApplication.getCurrentUserId().equals(members1.getUser_id())
                        || BaseApplication.getCurrentUserId().equals(members2.getUser_id())) {
                    return 1;
                }
                return 0;
            }
        });
        notifyDataSetChanged();

    }
    /**
     * Inserts at index 0, so the new member comes before any footer, which stays last.
     */
    public void addMemberToTop(ContactsBean members) {
        this.members.add(0,members);
        // Sorting runs only with more than two entries; inserting into a list that holds only the
        // footer gives size 2 and skips it.
        if (this.members.size() > 2) {
            Collections.sort(this.members, new Comparator() {
                @Override
                public int compare(Object object1, Object object2) {
                    ContactsBean contactsBean1 = (ContactsBean) object1;
                    ContactsBean contactsBean2 = (ContactsBean) object2;
                    return compareMembers(contactsBean1, contactsBean2);
                }

                // Returns 1 whenever either entry has the current user's id and 0 otherwise;
                // Collections.sort is stable, so pairs that compare as 0 keep their relative
                // order.
                public int compareMembers(ContactsBean members1, ContactsBean members2) {
                    if (BaseApplication.getCurrentUserId().equals(members1.getUser_id())
                            || BaseApplication.getCurrentUserId().equals(members2.getUser_id())) {
                        return 1;
                    }
                    return 0;
                }
            });
        }
        notifyDataSetChanged();
    }

    public List<ContactsBean> getMembers() {
        return members;
    }

    /**
     * Also removes the footer, so the list shows no rows until updateMembers adds entries again.
     */
    public void clearMembers() {
        members.clear();
        notifyDataSetChanged();
    }

    /**
     * viewType 0 gets the member layout and any other value gets the footer layout; the view is
     * inflated without a parent.
     */
    public MemberLookViewHolder createMemberViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 0) {
            view = View.inflate(parent.getContext(), R.layout.member_manager_look_item, null);

        } else {
            view = View.inflate(parent.getContext(), R.layout.memberlook_footitem, null);

        }

        return new MemberLookViewHolder(view, viewType);
    }


    @Override
    public void closeOpenItems() {
        super.closeOpenItems();
    }

    /**
     * Binding follows getItemViewType, so each holder is only asked for the views it looked up for
     * its own type.
     */
    public void bindMemberView(MemberLookViewHolder holder, int position) {

        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0:
                final ContactsBean contactsbean = members.get(position);
                Glide.with(context).load(contactsbean.getLogo_url()).centerCrop().placeholder(R.mipmap.image_loading).error(R.mipmap.image_error).crossFade().into(holder.logoView);
                // Nickname wins the main line and the contacts name goes in parentheses beside it;
                // e.g. nickname "Ann" and contacts name "Bob" show "Ann" and "(Bob)", while with
                // neither set the no_nickname text is shown in the member_tel_color.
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
                // Removes every occurrence of the country code from the username, then prefixes it
                // once; e.g. code "44" and username "44123" give "44123". String concatenation
                // never yields null, so the check below only catches empty text.
                String telle = AppPreferences.getInstance().getCountryCode() + contactsbean.getUsername().replace(AppPreferences.getInstance().getCountryCode(), "");
                if (!TextUtils.isEmpty(telle)) {
                    // only the current user's own number is shown in full
                    if (BaseApplication.getCurrentUserId().equals(contactsbean.getUser_id())) {
                        holder.telView.setText(telle);
                    } else {
                        // Other members' numbers go through DeviceUtil.maskString before display.
                        holder.telView.setText(DeviceUtil.maskString(telle));
                    }

                } else {
                    holder.telView.setText("");
                }
                break;
            case 1:
                // The listener field is read when the tap happens, so a listener set after binding
                // still receives it.
                holder.exitView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (memberClickListener != null) {
                            memberClickListener.onMemberClick(position);
                        }

                    }
                });
                break;
        }

    }


    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an item's id changes when entries are inserted above it.
        return position;
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    @Override
    public int getItemViewType(int position) {


        // The "-1" id must match the one used in the constructor and in updateMembers, or the
        // footer is bound as a member row.
        if (("-1").equals(members.get(position).getUser_id())) {
                return 1;
            } else {
                return 0;
            }
    }
    /**
     * Only the views of the given type are looked up; the fields for the other type stay null.
     */
    public class MemberLookViewHolder extends RecyclerView.ViewHolder {

        public TextView contactsNameView;
        public ImageView logoView;
        public TextView nicknameView;
        public TextView telView;
        public TextView exitView;

        public MemberLookViewHolder(View view, int viewType) {
            super(view);
            switch (viewType) {
                case 0:
                    logoView = (ImageView) view.findViewById(R.id.item_member_logo);
                    nicknameView = (TextView) view.findViewById(R.id.item_nickname);
                    telView = (TextView) view.findViewById(R.id.item_tel);
                    contactsNameView = (TextView) view.findViewById(R.id.item_contactsname);

                    break;
                case 1:
                    exitView = (TextView) view.findViewById(R.id.footitem_exit);
                    break;
            }

        }
    }

    public interface OnMemberClickListener {
        /**
         * index is the adapter position of the footer row that was tapped.
         */
        void onMemberClick(int index);
    }

}
