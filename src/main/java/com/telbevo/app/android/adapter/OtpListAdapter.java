/*
 * Binds a list of ListGotpBean rows to a RecyclerView, grouped under section headers keyed by the
 * first character of each row's sort letters. Each row shows a logo, a masked pin, masked user and
 * email text, and a swipe layout exposing collect, edit, delete and copy buttons. One shared click
 * listener reads the row position stored as each view's tag and forwards an OtpItem action to the
 * OnOtpItemListener, so setItemListener must be called before rows are clicked. setPins,
 * showSearchResults and clearPins replace the data, redraw, and post message -6 to the handler
 * with an empty flag. The handler also receives -5 one second after the row chosen through
 * OtpSharedState is highlighted.
 */
package com.telbevo.app.android.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.telbevo.app.android.R;
import com.telbevo.app.android.activity.listener.OnOtpItemListener;
import com.telbevo.app.android.activity.listener.OtpItem;
import com.telbevo.app.android.activity.tab.OtpSharedState;
import com.telbevo.app.android.bean.ListGotpBean;
import com.telbevo.app.android.utils.DeviceUtil;
import com.telbevo.app.android.view.RoundedCornerTransform;
import com.telbevo.app.android.weight.SwipeItemLayout;
import com.telbevo.app.android.weight.sectionrecycleview.SectionedAdapter;

import java.util.ArrayList;
import java.util.List;

public class OtpListAdapter extends BaseRecyclerAdapter<OtpListAdapter.OtpViewHolder>
		implements SectionIndexer, SectionedAdapter<OtpListAdapter.HeaderViewHolder> {

	/**
	 * Holds the letter header shown above each group of rows.
	 */
	public class HeaderViewHolder extends RecyclerView.ViewHolder {
		/** 字母索引 */
		public TextView headerText;

		public HeaderViewHolder(View view) {
			super(view);
			headerText = (TextView) view.findViewById(R.id.header_text);
		}
	}

	/**
	 * Every row uses this holder, inflated from the same layout whatever the view type.
	 */
	public class OtpViewHolder extends RecyclerView.ViewHolder {
		public ImageView icon;
		public TextView pinText;
		public TextView userText;
		public TextView emailText;
		public SwipeItemLayout swipeLayout;
		public LinearLayout skipColorLayout;
		public CheckBox deleteButton;
		public CheckBox editButton;
		public CheckBox collectButton;
		public CheckBox copyButton;

		public OtpViewHolder(View view) {
			super(view);
			this.icon = (ImageView) view.findViewById(R.id.item_img);
			this.pinText = (TextView) view.findViewById(R.id.list_pin_value);
			this.userText = (TextView) view.findViewById(R.id.list_current_user);
			this.emailText = (TextView) view.findViewById(R.id.list_current_name);
			this.skipColorLayout = (LinearLayout) view.findViewById(R.id.skip_position_color);
			this.swipeLayout = (SwipeItemLayout) view.findViewById(R.id.otp_list_item);
			this.deleteButton = (CheckBox) view.findViewById(R.id.otp_delete);
			this.editButton = (CheckBox) view.findViewById(R.id.otp_edit);
			this.collectButton = (CheckBox) view.findViewById(R.id.otp_collect);
			this.copyButton = (CheckBox) view.findViewById(R.id.otp_copy);
		}
	}

	private Context context;
	private Handler handler;
	private List<ListGotpBean> pins;
	/**
	 * Swipe layouts currently open, added and removed by the delegate set in bindItem.
	 */
	private List<SwipeItemLayout> openSwipeLayouts;
	private OnOtpItemListener itemListener;
	/**
	 * Shared by every row and button; the position comes from the tag set in bindItem.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Integer position = (Integer) v.getTag();
			if (position >= 0) {
				// 判断点击到了哪一块区域
				if (v.getId() == R.id.otp_list_item) {
					// While any row is swiped open, tapping a row only closes the open rows;
					// opening the item takes a further tap.
					if (openSwipeLayouts != null && openSwipeLayouts.size() > 0) {
						// 关闭打开的项
						closeOpenItems();
					} else {
						// 点击条目
						itemListener.onItemAction(OtpItem.ITEM, position);
					}
				} else {
					// 关闭打开的项
					closeOpenItems();

					// Any button tap closes open rows first, then reports the action for that row,
					// e.g. COLLECT for the pin-to-top button.
					switch (v.getId()) {
					case R.id.otp_collect:
						// 置顶
						itemListener.onItemAction(OtpItem.COLLECT, position);
						break;
					case R.id.otp_edit:
						// 修改
						itemListener.onItemAction(OtpItem.EDIT, position);
						break;
					case R.id.otp_delete:
						// 删除
						itemListener.onItemAction(OtpItem.DELETE, position);
						break;
					case R.id.otp_copy:
						itemListener.onItemAction(OtpItem.COPY, position);
						break;
					}
				}
			}
		}
	};

	public OtpListAdapter(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		pins = new ArrayList<ListGotpBean>();
		openSwipeLayouts = new ArrayList<SwipeItemLayout>();
	}

	public void setItemListener(OnOtpItemListener itemListener) {
		this.itemListener = itemListener;
	}

	/**
	 * 功能描述：处理数据填充事件
	 * @param listGotpBeen
	 */
	public void setPins(List<ListGotpBean> listGotpBeen) {
		// The rows are copied into the adapter's own list, so later changes to the caller's list
		// are not seen until it is passed in again.
		pins.clear();
		pins.addAll(listGotpBeen);
		notifyListEmptyState();
	}

	/**
	 * 功能描述：显示搜索结果
	 * @param search
	 */
	public void showSearchResults(List<ListGotpBean> search) {
		pins.clear();
		pins.addAll(search);
		notifyListEmptyState();
	}

	/**
	 * 功能描述：清空口令列表
	 */
	public void clearPins() {
		pins.clear();
		notifyListEmptyState();
	}

	@Override
	public OtpViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(OtpViewHolder holder, int position) {
		bindItem(holder, position);
	}

	/**
	 * Redraws the list and tells the tab through the handler whether it is empty: message -6 with
	 * arg1 1 when no row is left, else 0.
	 */
	private void notifyListEmptyState() {
		// Redrawing comes before the message, so the list already shows the new rows when the
		// empty state is reported.
		notifyDataSetChanged();
		handler.obtainMessage(-6, pins.isEmpty() ? 1 : 0, 0).sendToTarget();
	}

	public OtpViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_gotpt_appinfo_item, parent, false);
		return new OtpViewHolder(view);
	}

	@Override
	public int getItemViewType(int position) {
		// Title rows give 0, rows whose top value ends in "1" give 2, and the rest give 1; e.g.
		// top "01" gives 2.
		return pins.get(position).isTitle() ? 0
				: pins.get(position).getTop().endsWith("1") ? 2 : 1;
	}

	@Override
	public void closeOpenItems() {
		super.closeOpenItems();
		// Closes every layout recorded as open after the base class has closed its own items.
		int moveSize = openSwipeLayouts.size();
		for (int i = 0; i < moveSize; i++) {
			SwipeItemLayout itemLayout = openSwipeLayouts.get(i);
			itemLayout.close();
		}
	}

	public void bindItem(OtpViewHolder holder, int position) {
		ListGotpBean gotp = pins.get(position);

		// The empty-pin placeholder is squeezed to 87% width to fit; any other pin resets the
		// scale to 1, because holders are reused.
		if (context.getString(R.string.empty_pin).equals(gotp.getPin())) {
			// 容纳长度有限，让它右移一值
			holder.pinText.setTextScaleX((float) 0.87);
		} else {
			holder.pinText.setTextScaleX(1);
		}

		// Shows a loading image until the logo URL loads, an error image if it fails, and rounds
		// the corners with radius 5.
		Glide.with(context).load(gotp.getLogourl()).centerCrop().placeholder(R.mipmap.image_loading)//这个是加载中的默认线地图片
                .error(R.mipmap.image_error).crossFade()//这是加载失败后显示的图片
                .transform(new BitmapTransformation[]{new RoundedCornerTransform(context, 5)}).into(holder.icon);

		holder.pinText.setText(maskPin(gotp.getPin()));

		// A null or whitespace-only user shows the no_name text; otherwise the masked user is
		// shown.
		if (gotp.getUser() == null || gotp.getUser().trim().length() == 0) {
			// 存在用户为空的情况
			holder.userText.setText(context.getResources().getString(R.string.no_name));
		} else {
			holder.userText.setText(DeviceUtil.maskString(gotp.getUser()));
		}

		if (gotp.getEmail() == null || gotp.getEmail().trim().length() == 0) {
			// 存在账号为空的情况
			holder.emailText.setText(context.getResources().getString(R.string.text_null));
		} else {
			holder.emailText.setText(DeviceUtil.maskString(gotp.getEmail()));
		}

		/** 搜索跳到指定的颜色位置 */
		if (OtpSharedState.highlightItem != null && OtpSharedState.highlightPosition != 0
				&& position == OtpSharedState.highlightPosition) {
			holder.skipColorLayout.setVisibility(View.VISIBLE);
			handler.sendEmptyMessageDelayed(-5, 1000);
			OtpSharedState.highlightPosition = 0;
		} else {
			holder.skipColorLayout.setVisibility(View.GONE);
		}

		// Set on every bind, because a recycled holder keeps the checked state of its previous
		// row.
		if (pins.get(position).getTop().endsWith("1")) {
			holder.collectButton.setChecked(true);
		} else {
			holder.collectButton.setChecked(false);
		}

		// 接口赋值
		holder.swipeLayout.setDelegate(new SwipeItemLayout.SwipeDelegate() {
			@Override
			public void onOpened(SwipeItemLayout swipeItemLayout) {
				openSwipeLayouts.add(swipeItemLayout);
			}

			@Override
			public void onSwiping(SwipeItemLayout swipeItemLayout) {
				// 不做任何操作
			}

			@Override
			public void onClosed(SwipeItemLayout swipeItemLayout) {
				openSwipeLayouts.remove(swipeItemLayout);
			}
		});

		// 设置tag，为了选中后取得对应条目的位置，方便后续的操作
		holder.swipeLayout.setOnClickListener(clickListener);
		// Tags are rewritten on every bind, so a reused holder reports the position it now shows.
		holder.swipeLayout.setTag(Integer.valueOf(position));

		holder.deleteButton.setOnClickListener(clickListener);
		holder.deleteButton.setTag(Integer.valueOf(position));

		holder.editButton.setOnClickListener(clickListener);
		holder.editButton.setTag(Integer.valueOf(position));

		holder.collectButton.setOnClickListener(clickListener);
		holder.collectButton.setTag(Integer.valueOf(position));

		holder.copyButton.setOnClickListener(clickListener);
		holder.copyButton.setTag(Integer.valueOf(position));

	}

	@Override
	public long getHeaderId(int position) {
		// Rows whose sort letters start with the same character share a header; e.g. "A" gives id
		// 65.
		return pins.get(position).getSortLetters().charAt(0);
	}

	@Override
	public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.passwordbox_header, parent, false);
		return new HeaderViewHolder(view);
	}

	@Override
	public void onBindHeaderViewHolder(HeaderViewHolder holder, int position) {
		String headerName = String.valueOf(pins.get(position).getSortLetters());
		// The "@" group shows a logo icon instead of header text.
		if ("@".equals(headerName)) {
			DeviceUtil.setDrawableLeft(holder.headerText, R.mipmap.logo_xing);
		} else {
			holder.headerText.setText(headerName);
		}
	}

	@Override
	public int getItemCount() {
		return pins.size();
	}

	@Override
	public Object[] getSections() {
		return new Object[0];
	}

	@Override
	public int getPositionForSection(int section) {
		// Section is a character code, e.g. 66 for 'B'; returns the first row whose upper-cased
		// first sort letter matches, or -1 when none does.
		int size = pins.size();
		for (int i = 0; i < size; i++) {
			// 获取首字母
			String pysSort = pins.get(i).getSortLetters();
			char firstSort = pysSort.toUpperCase().charAt(0);
			// 进行判断，当对应i与传入int相同时就退出
			if (firstSort == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the first sort character's code as stored, without the upper-casing that
		// getPositionForSection applies.
		return pins.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 功能：口令认证密码掩码
	 * */
	private String maskPin(String pin) {
		String result;
		if (null == pin) {
			result = "";
		} else {
			// Keeps the first and last three characters around two spaces, e.g. "123456" gives
			// "123  456" and "12345678" gives "123  678"; a pin shorter than three characters
			// makes substring throw.
			String backl = pin.substring(pin.length() - 3);
			String fronl = pin.substring(0, 3);
			result = fronl + "  " + backl;
		}
		return result;
	}
}
