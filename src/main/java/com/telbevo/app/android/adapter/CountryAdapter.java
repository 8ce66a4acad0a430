/*
 * Backs a pinned-header list of countries, each row showing name, dialing code and flag, with a
 * letter header above the first row of each tag group. Rows must arrive already grouped by tag,
 * since headers are decided by comparing neighbouring rows. As the scroll listener it forwards the
 * first visible position to a PinnedHeaderListView. measureItem and positionItem answer the
 * PinnedHeaderAdapter side, describing and labelling the pinned header for a position.
 */
package com.telbevo.app.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.telbevo.app.android.R;
import com.telbevo.app.android.bean.CountryBean;
import com.telbevo.app.android.weight.PinnedHeaderAdapter;
import com.telbevo.app.android.weight.PinnedHeaderListView;

import java.util.List;

/**
 * 区号Adapter
 */

@SuppressLint("DefaultLocale")
public class CountryAdapter extends BaseAdapter implements AbsListView.OnScrollListener, SectionIndexer,
        PinnedHeaderAdapter {
    // 区域数据
    private List<CountryBean> countries;
    /**
     * Reassigned on every getView call, so it refers only to the row being bound.
     */
    private CountryViewHolder holder;
    private Context context;

    public CountryAdapter(Context context) {
        this.context = context;
    }

    public void setCountries(List<CountryBean> countries) {
        this.countries = countries;
    }


    @Override
    public int getCount() {
        return countries != null ? countries.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return countries != null ? countries.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        if (convertView == null) {
            holder = new CountryViewHolder();
            convertView = View.inflate(this.context, R.layout.list_country, null);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.tv_country_name);
            holder.codeView = (TextView) convertView
                    .findViewById(R.id.tv_country_code);
            holder.flagView = (ImageView) convertView.findViewById(R.id.img_jack);
            holder.catalogView = (TextView) convertView
                    .findViewById(R.id.contactitem_catalog);
            convertView.setTag(holder);

        } else {
            holder = (CountryViewHolder) convertView.getTag();
        }
        // Unlike getCount, binding assumes countries has been set.
        String name = countries.get(position).countryName;
        String code = countries.get(position).countryCode;
        String catalog = countries.get(position).tag;
        holder.nameView.setText(name);
        holder.codeView.setText(code);
        holder.flagView.setImageDrawable(countries.get(position).jack);
        catalog = catalog.toUpperCase();
        // A header shows on the first row, or when the tag differs from the previous row's tag
        // ignoring case. With tags a, A, b, headers appear at positions 0 and 2 only, and the GONE
        // branch resets recycled rows.
        if (position == 0) {
            holder.catalogView.setVisibility(View.VISIBLE);
            holder.catalogView.setText(catalog);

        } else {
            String lastCatalog = countries.get(position - 1).tag;
            if (lastCatalog.equalsIgnoreCase(catalog)) {
                holder.catalogView.setVisibility(View.GONE);
            } else {
                holder.catalogView.setVisibility(View.VISIBLE);
                holder.catalogView.setText(catalog);
            }
        }
        return convertView;
    }


    @Override
    public int getPositionForSection(int section) {
        // Compares the upper-cased first character of each tag with the section as a char code.
        // Section 'C' (67) returns the first row whose tag starts with c or C, and -1 when none
        // does.
        for (int i = 0; i < countries.size(); i++) {
            String str = countries.get(i).tag;
            char firstChar = str.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Fixed values: no section list is offered, and every position maps to section 0.
        return 0;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        // Only a PinnedHeaderListView is told the first visible position; other list types are
        // ignored.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).updatePinnedHeader(firstVisibleItem);
        }

    }

    public class CountryViewHolder {
        public TextView nameView;
        public TextView codeView;
        public TextView catalogView;
        public ImageView flagView;
    }

    @Override
    public int measureItem(int position) {
        // 无数据返回0, 分组的最后一项返回2, 其余返回1
        if (getCount() == 0 || position < 0) {
            return 0;
        }
        // For tags A, A, B, position 1 gives 2, and positions 0 and 2 give 1.
        return isNewSection(position) ? 2
                : 1;
    }

    /**
     * 是否新开区域
     */
    private boolean isNewSection(int position) {
        // The last row has no next row, so it never ends a group here; this comparison is
        // case-sensitive, unlike the header check in getView.
        if (position + 1 < countries.size()) {
            CountryBean current = (CountryBean) getItem(position);
            CountryBean next = (CountryBean) getItem(position + 1);
            // Null rows or null tags are treated as not ending a group.
            if (current == null || next == null) {
                return false;
            }

            String currentTag = current.tag;
            String nextTag = next.tag;

            if (currentTag == null || nextTag == null) {
                return false;
            }

            if (currentTag.equals(nextTag)) {
                return false;
            }
            return true;
        }

        return false;
    }

    @Override
    public void positionItem(View header, int position, int alpaha) {
        // 绑定数据
        CountryBean itemEntity = (CountryBean) getItem(position);
        // The header shows the raw tag of the row at that position, not upper-cased as in getView.
        String headerValue = itemEntity.tag;
        TextView txtView = (TextView) header.findViewById(R.id.header);
        txtView.setText(headerValue);
    }

}
