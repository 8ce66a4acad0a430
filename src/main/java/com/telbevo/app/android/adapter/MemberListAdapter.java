/*
 * Lists contacts in a sectioned RecyclerView, each row showing an avatar, phone number, names and
 * an action button whose look and action code depend on the contact's type (1, 2 or 3). The
 * adapter owns its contact list: setContacts copies the given items in and sorts them, addContact
 * prepends one, removeContact deletes one row, and each of these notifies the RecyclerView.
 * Section headers come from the SectionedAdapter calls: getHeaderId groups rows by type, and
 * bindHeaderViewHolder labels each group from that type. Button taps go to the ContactsListener
 * with the whole list, the row position and the type as the action code.
 */
package com.telbevo.app.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telbevo.app.android.R;
import com.telbevo.app.android.bean.ContactsBean;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.listener.ContactsListener;
import com.telbevo.app.android.view.RoundedCornerTransform;
import com.telbevo.app.android.weight.comparator.ContactsSortComparator;
import com.telbevo.app.android.weight.sectionrecycleview.SectionedAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MemberListAdapter extends BaseRecyclerAdapter implements SectionIndexer, SectionedAdapter {
    /**
     * Used for Glide loads and for resource strings and colors while binding.
     */
    private Context context;

    /**
     * Created once in the constructor and never replaced; callers' lists are copied into it.
     */
    private List<ContactsBean> contacts;

    private ContactsListener actionListener;

    /**
     * Order applied by sortContacts, which setContacts calls after every replacement.
     */
    private ContactsSortComparator sortComparator;


    //绑定数据
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder itemHolder, int i) {
        bindMemberViewHolder((MemberViewHolder) itemHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        return createHeaderViewHolder(viewGroup);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createMemberViewHolder(viewGroup, i);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        bindHeaderViewHolder((MemberHeaderViewHolder) viewholder, position);
    }

    /**
     * Starts with an empty list. The action listener stays unset until setActionListener is
     * called, and it must be set before any button is tapped, because the click handlers call it
     * directly.
     */
    public MemberListAdapter(Activity context) {
        this.context = context;
        contacts = new ArrayList<>();
        sortComparator = new ContactsSortComparator();
    }

    public void setActionListener(ContactsListener listener) {
        actionListener = listener;
    }

    /**
     * Clears and then copies the given items, so later changes to the caller's list do not reach
     * the adapter; sortContacts sends the refresh.
     */
    public void setContacts(List<ContactsBean> data) {
        contacts.clear();
        contacts.addAll(data);
        sortContacts();
    }

    /**
     * Inserts at the top without sorting, so the new contact stays first until the next
     * sortContacts or setContacts.
     */
    public void addContact(ContactsBean bean) {
        contacts.add(0, bean);
        notifyDataSetChanged();
    }

    public void removeContact(int position) {
        // position must lie between 0 and size-1, or List.remove throws IndexOutOfBoundsException.
        contacts.remove(position);
        notifyItemRemoved(position);
        // The rows below move up one, so they are bound again with their new positions.
        notifyItemRangeChanged(position, getItemCount() - position);
    }

    public void sortContacts() {
        Collections.sort(contacts, sortComparator);
        notifyDataSetChanged();
    }

    public void clearContacts() {
        contacts.clear();
        notifyDataSetChanged();
    }

    public MemberViewHolder createMemberViewHolder(ViewGroup parent, int position) {
        // Inflated against the parent with attachToRoot false, so the RecyclerView attaches the
        // row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.member_item, parent, false);
        return new MemberViewHolder(view);
    }

    /**
     * super.onBindViewHolder is the empty base implementation, so all row state is set below.
     */
    public void bindMemberViewHolder(MemberViewHolder viewHolder, final int position) {
        super.onBindViewHolder(viewHolder, position);
        ContactsBean bean = contacts.get(position);
        Glide.with(context)
                .load(bean.getLogo_url())
                .centerCrop()
                .placeholder(R.mipmap.image_loading)      //加载中的图片
                .error(R.mipmap.image_error)        //加载失败的图片
                .crossFade()
                .transform(new RoundedCornerTransform(context, 5))
                .into(viewHolder.logoView);
        int type = bean.getType();
        String tels = bean.getUsername();
        // String.replace removes every occurrence of the stored country code from the username,
        // and the code is then put back in front with a space; for example, with code "+1" and
        // username "+15550100" the row shows "+1 5550100".
        String username = tels.replace(AppPreferences.getInstance().getCountryCode(), "");
        viewHolder.telView.setText(AppPreferences.getInstance().getCountryCode() + " " + username);
        String nikename = bean.getNickname();
        String contactsName = bean.getContacts_name();
        // Each branch sets the button's background, label, text color and click handler so a
        // recycled holder does not keep another type's look; a type other than 1, 2 or 3 changes
        // none of these views and leaves whatever the holder showed before.
        switch (type) {
            case 1://待增加
                viewHolder.opButton.setBackgroundResource(R.drawable.bg_login_item_red);
                viewHolder.opButton.setText(context.getResources().getString(R.string.delect));
                viewHolder.opButton.setTextColor(context.getResources().getColor(R.color.white));
                // The click uses the position captured at bind time; removeContact binds the rows
                // below the removed one again.
                viewHolder.opButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the live list and the bind-time position, so the listener reads
                        // the contact itself; the action code 1 matches this row type.
                        actionListener.onContactAction(contacts, position, 1);
                    }
                });
                // The main line shows the user nickname, or the no_nickname text when it is empty;
                // the contact-book name goes in parentheses on the second line, so a contacts name
                // "Work" shows "(Work)".
                viewHolder.contactsNameView.setText(TextUtils.isEmpty(nikename)?context.getString(R.string.no_nickname):nikename);
                if (!TextUtils.isEmpty(contactsName)) {
                    viewHolder.nicknameView.setText("(" + contactsName + ")");
                 }else {
                    viewHolder.nicknameView.setText("");
                }

                break;
            case 2://已经注册
                viewHolder.opButton.setBackgroundResource(R.drawable.bg_login_item_zise);
                viewHolder.opButton.setText(context.getResources().getString(R.string.add));
                viewHolder.opButton.setTextColor(context.getResources().getColor(R.color.white));
                viewHolder.opButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionListener.onContactAction(contacts, position, 2);

                    }
                });
                viewHolder.contactsNameView.setText(TextUtils.isEmpty(nikename)?context.getString(R.string.no_nickname):nikename);
                if (!TextUtils.isEmpty(contactsName)) {
                    viewHolder.nicknameView.setText("(" + contactsName + ")");
                }else {
                    viewHolder.nicknameView.setText("");
                }
                break;
            case 3://邀请注册
                viewHolder.opButton.setBackgroundResource(R.drawable.bg_login_item_gray);
                viewHolder.opButton.setText(context.getResources().getString(R.string.member_invitation));
                viewHolder.opButton.setTextColor(context.getResources().getColor(R.color.black));
                viewHolder.opButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionListener.onContactAction(contacts, position, 3);

                    }
                });
                // Invite rows show only the contact-book name and clear the second line, so no
                // earlier row's name remains.
                viewHolder.contactsNameView.setText(TextUtils.isEmpty(contactsName)?"":contactsName);
                viewHolder.nicknameView.setText("");
                break;
        }

    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    /**
     * Holds the row views found once at creation; its constructor is private, so only this adapter
     * creates it.
     */
    public class MemberViewHolder extends RecyclerView.ViewHolder {
        //用户昵称
        private TextView nicknameView;
        //通讯录昵称
        private TextView contactsNameView;
        //电话号
        private TextView telView;
        //按钮
        private Button opButton;
        //头像
        private ImageView logoView;

        private MemberViewHolder(View itemView) {
            super(itemView);
            nicknameView = (TextView) itemView.findViewById(R.id.member_nickname);
            contactsNameView = (TextView) itemView.findViewById(R.id.member_contactsname);
            telView = (TextView) itemView.findViewById(R.id.member_tel);
            opButton = (Button) itemView.findViewById(R.id.member_op_but);
            logoView = (ImageView) itemView.findViewById(R.id.member_logo);
        }
    }

    /**
     * Caches the single header TextView.
     */
    public class MemberHeaderViewHolder extends RecyclerView.ViewHolder{
        private TextView headerText;

        public MemberHeaderViewHolder(View itemView) {
            super(itemView);
            headerText= (TextView) itemView.findViewById(R.id.menber_list_header);
        }
    }

    //获取头部视图ID
    @Override
    public long getHeaderId(int position) {
        // The type becomes the header id, so adjacent rows with equal type share one header. There
        // is one header per type only while the rows of each type sit together; addContact's
        // prepend can place a contact away from others of its type.
        ContactsBean contactsBean = contacts.get(position);
        return contactsBean.getType();
    }

    //创建头部视图
    public MemberHeaderViewHolder createHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.memberlisthead, parent, false);
        return new MemberHeaderViewHolder(view);
    }

    //绑定数据
    public void bindHeaderViewHolder(MemberHeaderViewHolder headerViewHolder, int position) {
        // Labels the group from the type of its row: 1 gives wait_add, 2 gives is_regist_telbevo
        // and 3 gives invitation_sekn; any other type leaves the recycled header's text unchanged.
        ContactsBean  contactsBean= contacts.get(position);
        int type = contactsBean.getType();
        switch(type){
            case 1:
                headerViewHolder.headerText.setText(R.string.wait_add);
                break;
            case 2:
                headerViewHolder.headerText.setText(R.string.is_regist_telbevo);
                break;
            case 3:
                headerViewHolder.headerText.setText(R.string.invitation_sekn);
                break;
        }
    }




    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

}
