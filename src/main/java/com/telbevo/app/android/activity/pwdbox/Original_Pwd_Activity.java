/*
 * Shows the earlier passwords of one password record as a column of read-only, masked rows, read
 * from PasswordHistoryDao using the "pwd_id" extra. Tapping a row selects it and shows a popup
 * above it; each row's popup is created once and kept in popups. The popup's copy, show and
 * enlarge buttons act on the selected history entry.
 */
package com.telbevo.app.android.activity.pwdbox;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.telbevo.app.android.R;
import com.telbevo.app.android.base.BaseActivity;
import com.telbevo.app.android.bean.PasswordHistory;
import com.telbevo.app.android.database.PasswordHistoryDao;
import com.telbevo.app.android.utils.DialogHelper;
import com.telbevo.app.android.weight.LineLinearLayout;
import com.telbevo.app.android.weight.PasswordItem;
import com.telbevo.app.android.weight.popup.AddLibraryPopup;

import java.util.List;

public class Original_Pwd_Activity extends BaseActivity {
    private List<PasswordHistory> histories;
    /**
     * Popups keyed by row id, which is also the row's index into histories.
     */
    private SparseArray<AddLibraryPopup> popups;
    /**
     * Ids start at 0 and increase with each row created, so a view id works as a histories index.
     * Each row is given the index of its history. Null entries are skipped but still take up
     * an index.
     */
    private int nextItemId = 0;
    private LineLinearLayout historyLayout;
    private ClipboardManager clipboardManager;
    private PasswordHistoryDao historyDao;
    private View selectedView;
    /**
     * Stays -1 until a row is tapped; the copy and enlarge actions do nothing while it is -1.
     */
    private int selectedPosition = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_original_pwd;
    }

    @Override
    protected void initData() {
        String pwd_id = getIntent().getStringExtra("pwd_id");
        if (TextUtils.isEmpty(pwd_id)) {
            finish();
        }
        historyDao = new PasswordHistoryDao();
        histories = historyDao.queryHistory(pwd_id);
        popups = new SparseArray<>();
    }

    @Override
    protected void initViews() {
        setLeftTitle(R.mipmap.back, 0);
        setLeftTitleRes(0, 0);
        setCenterTitle(R.string.password_before);
        historyLayout = (LineLinearLayout) findViewById(R.id.activity_original_pwd_layout);
        for (int i = 0; i < histories.size(); i++) {
            PasswordHistory history = histories.get(i);
            if (history != null) {
                // Assigning i here, instead of relying only on the increment, keeps each row's id
                // equal to its index after skipped entries.
                nextItemId = i;
                historyLayout.addItem(createPasswordItem(history.getCreate_time(), history.getPwd_password()));
            }
        }
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.activity_title_left:
                finish();
                break;
            case R.id.pop_copy:
                if (selectedPosition != -1) {
                    PasswordHistory history = histories.get(selectedPosition);
                    copyToClipboard(history.getPwd_password());
                } else return;
                break;
            case R.id.pop_show:
                togglePasswordVisibility(v);
                break;
            case R.id.pop_bigshow:
                if (selectedPosition != -1) {
                    PasswordHistory bigshow = histories.get(selectedPosition);
                    DialogHelper.showToastDialog(this, bigshow.getPwd_password());
                } else return;
                break;
            default:
                break;
        }
        // Popup buttons are not PasswordItems, so only row taps reach this part. It selects the
        // row and shows its popup, creating and caching the popup on the first tap.
        if (v instanceof PasswordItem) {
            selectedPosition = v.getId();
            selectedView = v;

            if (popups.get(selectedPosition) == null) {
                View popView = LayoutInflater.from(this).inflate(R.layout.itempop, null);
                AddLibraryPopup pop = new AddLibraryPopup(popView);
                popups.put(selectedPosition, pop);
                pop.setClickListener(this);
            }
            popups.get(selectedPosition).showAboveAnchor(v, Gravity.TOP);
        }
    }

    private void togglePasswordVisibility(View view) {
        if (selectedPosition != -1 && selectedView != null) {
            PasswordHistory history = histories.get(selectedPosition);
            if (view instanceof TextView) {
                // The popup's expanded state decides the action: when expanded, the row's text is
                // cleared with mode false; otherwise the history password is written into the row
                // with mode true.
                if (popups.get(selectedPosition).isExpanded()) {
                    ((PasswordItem) selectedView).setTextAndMode("", false);
                } else {
                    ((PasswordItem) selectedView).setTextAndMode(history.getPwd_password(), true);
                }
            }
        }
    }

    private void copyToClipboard(String data) {
        // The clipboard service is fetched on the first copy and reused afterwards.
        if (clipboardManager == null) {
            clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        }
        clipboardManager.setText(data);
    }

    private PasswordItem createPasswordItem(String item, String pwd) {
        PasswordItem passwordItem = new PasswordItem(this, false, 0);
        passwordItem.setCan_write(false);
        passwordItem.setId(nextItemId);
        passwordItem.setOnClickListener(this);
        nextItemId++;
        passwordItem.setTextAndMode(pwd, false);
        passwordItem.setItem_name(item);
        passwordItem.rebuildViews();
        return passwordItem;
    }
}
