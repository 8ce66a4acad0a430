/*
 * Shows the stored one-time-code accounts as a sectioned, searchable list. loadPins reads them
 * from AccountDb, fills in each code, sorts and filters them, and hands them to OtpListAdapter. It
 * runs again when the CountdownTimer reaches a new time step, the search changes, an EventBus
 * event arrives or a server change returns. Time-based codes come fresh from OtpManager on every
 * load, while counter-based codes are made only on a tap and held in hotpPins. Pinning and
 * deleting go through signed server requests and change AccountDb only after the server accepts
 * them.
 */
package com.telbevo.app.android.activity.tab;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telbevo.app.android.R;
import com.telbevo.app.android.activity.listener.OnOtpItemListener;
import com.telbevo.app.android.activity.listener.OtpItem;
import com.telbevo.app.android.activity.otp.ApplicationListActivity;
import com.telbevo.app.android.activity.otp.EditGotpActivity;
import com.telbevo.app.android.adapter.OtpListAdapter;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.base.BaseFragment;
import com.telbevo.app.android.bean.ListGotpBean;
import com.telbevo.app.android.bean.RegistUserBean;
import com.telbevo.app.android.common.AppConstants;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.common.JsonParser;
import com.telbevo.app.android.errors.ErrorMessages;
import com.telbevo.app.android.errors.ErrorToaster;
import com.telbevo.app.android.eventbus.AddOtpEvent;
import com.telbevo.app.android.eventbus.BaseEvent;
import com.telbevo.app.android.eventbus.StringEvent;
import com.telbevo.app.android.http.EncryptedSignedRequest;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.utils.DeviceUtil;
import com.telbevo.app.android.utils.DialogHelper;
import com.telbevo.app.android.verify.AccountDb;
import com.telbevo.app.android.verify.CountdownTimer;
import com.telbevo.app.android.verify.DependencyInjector;
import com.telbevo.app.android.verify.OtpManager;
import com.telbevo.app.android.verify.OtpSourceException;
import com.telbevo.app.android.verify.OtpUtil;
import com.telbevo.app.android.weight.TelbevoSearchView;
import com.telbevo.app.android.weight.sectionrecycleview.HeaderDecoration;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The one-time-code tab: every stored account with its current code, grouped under "@" (pinned)
 * and its first letter, and the time left before the codes change.
 */
public class OtpSharedState extends BaseFragment implements OnOtpItemListener, TelbevoSearchView.SearchChangeListener {

    /**
     * The account (its gid or otpauth link) the list last jumped to, and its row, which
     * OtpListAdapter flashes once.
     */
    public static String highlightItem;
    public static int highlightPosition;

    private RecyclerView listView;
    private TextView countdownText;
    private ProgressBar countdownBar;
    private TextView noDataView;
    private OtpListAdapter adapter;
    /**
     * The list exactly as last shown, filtered by the search; onItemAction indexes it by row
     * position, so it must stay the same list the adapter holds.
     */
    private List<ListGotpBean> pins = new ArrayList<ListGotpBean>();
    /** Codes of counter-based accounts, kept until the next one is asked for. */
    private Map<String, String> hotpPins = new HashMap<String, String>();
    private AccountDb accountDb = DependencyInjector.getAccountDb();
    private OtpManager otpManager = DependencyInjector.getOtpManager();
    private CountdownTimer countdownTimer;
    /**
     * Starts at 0, so the first tick, which has time left, counts as a new step and reloads the
     * list once more after initView's load.
     */
    private long lastRemaining;
    /** The search typed in the tab's search view; empty shows every account. */
    private String query = "";

    /**
     * The adapter receives this handler in initView. Message -5 ends a highlight and redraws the
     * list; message -6 shows the empty-list text when arg1 is 1 and hides it otherwise.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -5:
                    highlightItem = null;
                    adapter.notifyDataSetChanged();
                    break;
                case -6:
                    noDataView.setVisibility(msg.arg1 == 1 ? View.VISIBLE : View.GONE);
                    break;
            }
        }
    };

    /**
     * Events that arrive before initView find adapter null, so onEvent only writes to the database
     * and leaves the reload to initView.
     */
    public OtpSharedState() {
        // Registered from the start: MainActivity posts a scanned account before it first shows
        // this tab.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_otp, container, false);
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        setTitleCenter(R.string.otp_title);
        setTitleRight(R.mipmap.title_add, 0);

        countdownText = (TextView) view.findViewById(R.id.otp_countdown);
        countdownBar = (ProgressBar) view.findViewById(R.id.otp_progress);
        // The bar's maximum is one time step in milliseconds, for example 30000 for a 30-second
        // step; progress is the time remaining, so the bar empties over each step.
        countdownBar.setMax((int) OtpUtil.toMillis(otpManager.getConfigProvider().getInterval()));
        noDataView = (TextView) view.findViewById(R.id.otp_nodata);
        ((TelbevoSearchView) view.findViewById(R.id.otp_searchview)).setSearchChange(this);
        listView = (RecyclerView) view.findViewById(R.id.otp_listview);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new OtpListAdapter(getActivity(), handler);
        adapter.setItemListener(this);
        listView.setAdapter(adapter);
        final HeaderDecoration headersDecor = new HeaderDecoration(adapter);
        listView.addItemDecoration(headersDecor);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headersDecor.invalidateHeaders();
            }
        });

        countdownTimer = new CountdownTimer(otpManager.getConfigProvider(), otpManager.getGenerator(), 0L, 100L);
        countdownTimer.setListener(new CountdownTimer.TickListener() {
            @Override
            public void onTick(long millisRemaining) {
                // More time left than a tick ago: a new time step began, so the codes changed.
                if (millisRemaining > lastRemaining) {
                    loadPins();
                }
                lastRemaining = millisRemaining;
                countdownBar.setProgress((int) millisRemaining);
                // Rounds up so the label never shows 0 while time is left: 29001 ms becomes
                // (29001+999)/1000 = 30, and 1 ms shows as 1.
                countdownText.setText(getString(R.string.otp_countdown, (millisRemaining + 999) / 1000));
            }
        });
        loadPins();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The timer runs only while the tab is resumed, and it is stopped again in onPause.
        countdownTimer.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        countdownTimer.stop();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Reads the accounts again, with their current codes, pinned ones first, then by letter.
     */
    private void loadPins() {
        // AccountDb returns fresh objects on each call, so the sort letter and the code have to be
        // set again every time.
        pins = accountDb.getGotpList();
        for (ListGotpBean gotp : pins) {
            gotp.setSortLetters(gotp.getTop().endsWith("1") ? "@" : DeviceUtil.getSortLetter(gotp.getUser()));
            if (gotp.isHotp()) {
                // Shows the code from the last tap, or the placeholder when there was none;
                // loading never asks OtpManager for a counter-based code.
                String pin = hotpPins.get(gotp.getGid());
                gotp.setPin(pin != null ? pin : getString(R.string.empty_pin));
            } else {
                try {
                    gotp.setPin(otpManager.getPin(gotp.getGid()));
                } catch (OtpSourceException e) {
                    // An account whose code cannot be made shows the placeholder instead of
                    // breaking the rest of the list.
                    gotp.setPin(getString(R.string.empty_pin));
                }
            }
        }
        Collections.sort(pins, new Comparator<ListGotpBean>() {
            @Override
            public int compare(ListGotpBean left, ListGotpBean right) {
                // Sections sort by sectionOrder and ties by user name, ignoring case;
                // String.valueOf turns a null name into "null" instead of throwing.
                int order = sectionOrder(left.getSortLetters()) - sectionOrder(right.getSortLetters());
                return order != 0 ? order : String.valueOf(left.getUser()).compareToIgnoreCase(String.valueOf(right.getUser()));
            }
        });
        // query is already trimmed and lowercased, so here only the user and email values are
        // lowercased before matching.
        if (query.length() > 0) {
            List<ListGotpBean> matches = new ArrayList<ListGotpBean>();
            for (ListGotpBean gotp : pins) {
                if (String.valueOf(gotp.getUser()).toLowerCase().contains(query)
                        || String.valueOf(gotp.getEmail()).toLowerCase().contains(query)) {
                    matches.add(gotp);
                }
            }
            pins = matches;
            adapter.showSearchResults(pins);
        } else {
            adapter.setPins(pins);
        }
        // Every row is checked, so when several rows match, the last one sets highlightPosition
        // and the scroll.
        for (int i = 0; highlightItem != null && i < pins.size(); i++) {
            if (highlightItem.equals(pins.get(i).getGid()) || highlightItem.equals(pins.get(i).getQrcode())) {
                highlightPosition = i;
                listView.scrollToPosition(i);
            }
        }
    }

    /** "@" first, the letters in order, "#" last. */
    private int sectionOrder(String letter) {
        // For example, "@" gives 0, "C" gives 'C' - 'A' + 1 = 3, and "#" gives 27.
        return "@".equals(letter) ? 0 : "#".equals(letter) ? 27 : letter.charAt(0) - 'A' + 1;
    }

    public void onEvent(BaseEvent event) {
        switch (event.type) {
            case ADD_OTP:
                AddOtpEvent addOtpEvent = (AddOtpEvent) event;
                // A link that is already stored is not inserted again, but the list still reloads.
                if (!accountDb.containsUri(addOtpEvent.getKeyUri())) {
                    Uri uri = Uri.parse(addOtpEvent.getKeyUri());
                    AccountDb.OtpType type = AccountDb.OtpType.TOTP;
                    Integer counter = AccountDb.DEFAULT_COUNTER;
                    // The authority "hotp" makes a counter-based account. Its counter comes from
                    // the link when given, otherwise AccountDb.DEFAULT_COUNTER; Integer.valueOf
                    // throws NumberFormatException on a counter that is not a number.
                    if ("hotp".equals(uri.getAuthority())) {
                        type = AccountDb.OtpType.HOTP;
                        if (uri.getQueryParameter("counter") != null) {
                            counter = Integer.valueOf(uri.getQueryParameter("counter"));
                        }
                    }
                    accountDb.insert("", addOtpEvent.getSiteName(), addOtpEvent.getAccountName(), addOtpEvent.getSecret(),
                            addOtpEvent.getKeyUri(), "", "0", addOtpEvent.getSiteName(), type, counter,
                            addOtpEvent.getGid(), addOtpEvent.getLogoId(), addOtpEvent.getCreateTime(), addOtpEvent.getCreateTime());
                }
                if (adapter != null) {
                    loadPins();
                }
                break;
            case STRING_EVENT:
                String value = ((StringEvent) event).value;
                // An account that is already stored (its gid or otpauth link): the list jumps to
                // its row and flashes it.
                if (value != null && (accountDb.containsUri(value) || accountDb.getAppName(value) != null)) {
                    highlightItem = value;
                    if (adapter != null) {
                        loadPins();
                    }
                } else if ("refresh".equals(value) && adapter != null) {
                    loadPins();
                }
                break;
        }
    }

    @Override
    public void onItemAction(OtpItem type, int position) {
        // Positions count rows of the shown list, which may be search results, so pins and not the
        // full account list is indexed.
        final ListGotpBean gotp = pins.get(position);
        switch (type) {
            case ITEM:
                if (gotp.isHotp()) {
                    // A counter-based code is made only when asked for.
                    try {
                        // Each tap asks OtpManager for the next counter-based code and keeps it
                        // until the following tap.
                        hotpPins.put(gotp.getGid(), otpManager.getPin(gotp.getGid()));
                    } catch (OtpSourceException e) {
                        activity.showToastRes(R.string.otp_code_error);
                    }
                    loadPins();
                } else {
                    openEdit(gotp.getGid(), 1);
                }
                break;
            case EDIT:
                openEdit(gotp.getGid(), 0);
                break;
            case COPY:
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the text as shown, which is the placeholder for a counter-based account
                // that has not been tapped yet.
                clipboard.setText(gotp.getPin());
                activity.showToastRes(R.string.copy_success);
                break;
            case COLLECT:
                // Toggles the pin: a top value ending in "1" becomes "0", and anything else
                // becomes "1".
                final String top = gotp.getTop().endsWith("1") ? "0" : "1";
                Map<String, String> params = keyParams(gotp.getGid());
                params.put("aname", gotp.getEmail());
                params.put("achange", "1");
                params.put("pname", gotp.getUser());
                params.put("pchange", "1");
                params.put("top", top);
                params.put("tchange", "0");
                params.put("tags", "");
                sendKeyRequest(BaseApplication.getUrls().getUpdate_Key(), params, gotp.getGid(), new Runnable() {
                    @Override
                    public void run() {
                        // Runs only after the server answers flag "0", and keeps the account's
                        // stored extra as it is.
                        accountDb.update(gotp.getUser(), gotp.getEmail(), gotp.getGid(), top, accountDb.getExtra(gotp.getGid()));
                    }
                });
                break;
            case DELETE:
                DialogHelper.showTwoButtonDialog(getActivity(), getString(R.string.dialog_cancle), getString(R.string.delete),
                        getString(R.string.deldialog_title), getString(R.string.deldialog_context), true, new DialogHelper.DialogCallback() {
                            @Override
                            public void onConfirm() {
                                // The delete request is sent only after the dialog is confirmed;
                                // cancelling does nothing.
                                sendKeyRequest(BaseApplication.getUrls().getDelete_Key(), keyParams(gotp.getGid()), gotp.getGid(), new Runnable() {
                                    @Override
                                    public void run() {
                                        accountDb.delete(gotp.getGid());
                                        activity.showToastRes(R.string.delete_success);
                                    }
                                });
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                break;
        }
    }

    private void openEdit(String gid, int type) {
        Intent intent = new Intent(getActivity(), EditGotpActivity.class);
        intent.putExtra("getGid", gid);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    private Map<String, String> keyParams(String gid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", AppPreferences.getInstance().getData4());
        params.put("username", AppPreferences.getInstance().getData5());
        params.put("gid", gid);
        params.put("sceret", AppConstants.secretKey);
        return params;
    }

    /**
     * Sends a change of one account to the server; flag "0" applies it here too, error 24 (the
     * server no longer has the account) drops the local copy, as EditGotpActivity does.
     */
    private void sendKeyRequest(String url, Map<String, String> params, final String gid, final Runnable onSuccess) {
        activity.showLoading();
        EncryptedSignedRequest request = new EncryptedSignedRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response, String key) {
                activity.hideLoading();
                RegistUserBean result = JsonParser.fromJson(response.toString(), RegistUserBean.class);
                // Flag "0" runs the change passed in; error 24 deletes the account locally even
                // though the requested change was not made.
                if ("0".equals(result.flag)) {
                    onSuccess.run();
                } else if ("24".equals(result.error_code)) {
                    accountDb.delete(gid);
                    activity.showToastRes(R.string.data_del);
                } else {
                    activity.showToast(ErrorMessages.errorMessages.get(result.error_code));
                }
                // Reloads after any server answer so a pin, deletion or dropped account shows at
                // once; a network error leaves the list as it was.
                loadPins();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                activity.hideLoading();
                ErrorToaster.showError(error);
            }
        }, params);
        request.encryptParams(true, true);
        RequestManager.getInstance(getActivity()).getRequestQueue().add(request);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.activity_title_right) {
            startActivity(new Intent(getActivity(), ApplicationListActivity.class));
        }
    }

    @Override
    public void onSearchStart() {
    }

    @Override
    public void onSearchCancel() {
        // Cancelling clears the filter and shows every account again.
        onQueryChanged("");
    }

    /** Matches the app name or the account name. */
    @Override
    public void onQueryChanged(String text) {
        // Normalized once here so that loadPins compares only lowercase text; for example, " Mail
        // " becomes "mail".
        query = text.trim().toLowerCase();
        loadPins();
    }

    @Override
    protected void onFirstVisible() {
    }

    @Override
    protected void onVisible() {
    }

    @Override
    protected void onInvisible() {
    }
}
