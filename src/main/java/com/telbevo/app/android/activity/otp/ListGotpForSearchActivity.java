/*
 * Runs a search screen over the stored OTP accounts. Each change to the search box, or a tap on a
 * stored tag, reloads every account from the account database. It fills in logo URLs and current
 * codes, keeps the accounts whose email, user or tag name matches, groups them under letter
 * headers and shows them in the list. A countdown timer started in onStart and stopped in onStop
 * drives the indicators of the visible rows, partly through uiHandler, which also shows or hides
 * the empty layout. otpauth URIs can be parsed into new accounts. initData must run first, since
 * searches need letterIndex and pinyinConverter, and the countdown needs otpConfig and
 * otpProgressSource.
 */
package com.telbevo.app.android.activity.otp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.vg.list.CustomListView;
import com.custom.vg.list.OnItemClickListener;
import com.custom.vg.list.OnItemLongClickListener;
import com.telbevo.app.android.R;
import com.telbevo.app.android.activity.CaptureActivity;
import com.telbevo.app.android.adapter.AccountListAdapter;
import com.telbevo.app.android.adapter.TagListAdapter;
import com.telbevo.app.android.base.BaseFragmentActivity;
import com.telbevo.app.android.bean.ListGotpBean;
import com.telbevo.app.android.bean.LoginUserBaseForDBBean;
import com.telbevo.app.android.bean.TagBean;
import com.telbevo.app.android.common.JsonParser;
import com.telbevo.app.android.common.UserSession;
import com.telbevo.app.android.external.swipemenulistview.search.GotpSwipePinedPullToRefreshListView;
import com.telbevo.app.android.util.LogUtil;
import com.telbevo.app.android.util.ScreenUtil;
import com.telbevo.app.android.verify.AccountDb;
import com.telbevo.app.android.verify.BroadcastListener;
import com.telbevo.app.android.verify.CountdownTimer;
import com.telbevo.app.android.verify.DependencyInjector;
import com.telbevo.app.android.verify.OtpSourceException;
import com.telbevo.app.android.verify.OtpUtil;
import com.telbevo.app.android.view.CountdownIndicator;
import com.telbevo.app.android.weight.DropdownListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class ListGotpForSearchActivity extends BaseFragmentActivity implements DropdownListener {

    AccountDb accountDb;
    View contentView;
    GotpSwipePinedPullToRefreshListView listView;
    /**
     * Holds "A" to "Z" once initLetters has run; filterAccounts looks letters up here, so it must
     * be filled before the first search.
     */
    private ArrayList<String> letterIndex = new ArrayList<String>();

    private TextView titleView;
    String uriText;

    /**
     * Set the first time an intent URI reaches handleOtpUri, so later intent URIs are ignored.
     */
    private boolean uriConsumed;
    String accountName;
    String accountIssuer;
    String accountNote;
    String accountLabel;
    String accountRemark;
    int listPosition = 0;
    private TextView cancelView;
    boolean searchActive = false;
    EditText searchEdit;
    LinearLayout emptyLayout;
    LinearLayout tagLayout;
    ImageView clearIcon;
    AccountListAdapter listAdapter;
    boolean listenerRegistered;
    ArrayList<ListGotpBean> accountList;
    /**
     * Set by parseOtpUri from the URI, or to AccountDb.DEFAULT_COUNTER, and passed to addAccount
     * together with otpType.
     */
    private Integer counter;
    private AccountDb.OtpType otpType;
    private ArrayList<Map<String, String>> logoMaps;
    private RelativeLayout anchorLayout;
    private com.telbevo.app.android.weight.AddMenuPopup filterPopup;
    /**
     * tag
     */
    private TagListAdapter tagAdapter;
    private CustomListView tagListView;
    ArrayList<TagBean> tagList;
    String accountAlias;
    /**
     * Qrcode result
     */
    private String scannedQrcode;
    private int selectedPosition;
    CharSequence hintText;

    private com.telbevo.app.android.verify.OtpConfigProvider otpConfig;
    private double countdownPhase;
    private com.telbevo.app.android.verify.OtpGenerator otpProgressSource;
    private com.telbevo.app.android.verify.CountdownTimer countdownTimer;
    private com.telbevo.app.android.verify.OtpManager otpManager;
    private com.telbevo.app.android.weight.sort.LetterIndex pinyinConverter;
    private com.telbevo.app.android.weight.sort.LetterComparator letterComparator;

    /**
     * Filled only by the NullPointerException fallback in parseOtpUri, which splits uriText on
     * "secret=".
     */
    private String[] secretParts;
    /**
     * cache::account logo
     */
    private com.telbevo.app.android.store.AccountListStore logoCache;
    private com.telbevo.app.android.store.ConfigStore jsonParser;
    private com.telbevo.app.android.store.AccountStore cacheHelper;

    private String secret;
    /**
     * The current query; the text watcher sets it, reloadSearch reads it, and the clear button
     * sets it back to null so later reloads do nothing.
     */
    String searchText;
    String pendingSearch;

    /**
     * Posted messages run later on the handler's thread, so visibility and phase changes made here
     * take effect after the current call returns.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            // non-negative messages carry the countdown progress scaled by 10000
            if (message.what >= 0) {
                // Example: a message of 5000 becomes 5000 / 10000.0 - 0.1 = 0.4 as the phase.
                updatePhase(((double) message.what) / 10000.0 - .1);
            } else if (message.what == -1) {
                resetCountdown();
            } else if (message.what == -3) {
                emptyLayout.setVisibility(View.VISIBLE);
            } else if (message.what == -4) {
                emptyLayout.setVisibility(View.GONE);
            }
        }
    };


    /**
     * Swaps the digits '1' and '0' for the letters 'I' and 'O', which base32 secrets use in their
     * place; a null argument throws NullPointerException, and parseOtpUri relies on that.
     */
    private String toOtpLetters(String paramString) {
        return paramString.replace('1', 'I').replace('0', 'O');
    }

    /**
     * filter accounts in search result
     */
    private ArrayList<ListGotpBean> filterAccounts(String filterStr, ArrayList<ListGotpBean> mAccounts) {
        // Builds the result list with the section header entries placed among the matches;
        // refreshList sorts it afterwards with letterComparator.
        ArrayList<ListGotpBean> filterAccountS = new ArrayList<ListGotpBean>();
        String sortString;
        for (int i = 0; i < mAccounts.size(); i++) {
            ListGotpBean account = mAccounts.get(i);
            boolean isEmail = false;
            boolean isTag = false;
            boolean isUser = false;
            if (account.getEmail() != null) {
                isEmail = account.getEmail().toLowerCase().contains(filterStr.toLowerCase());
            }
            if (account.getUser() != null) {
                isUser = account.getUser().toLowerCase().contains(filterStr.toLowerCase());
            }
            if (account.getTags() != null && account.getTags().size() > 0) {
                for (int j = 0; j < account.getTags().size(); j++) {
                    // Tags, unlike email and user, must equal the whole filter, ignoring case, to
                    // count as a match.
                    if (filterStr.equalsIgnoreCase(((TagBean) account.getTags().get(j)).getName())) {
                        isTag = true;
                    }
                }
            }
            if (!(isEmail || isTag || isUser))
                continue;

            // Each match is copied field by field into a new bean, so setting sort letters below
            // does not touch the beans in the source list; the tag list itself is shared.
            ListGotpBean filterAccount = new ListGotpBean();
            filterAccount.setEmail(mAccounts.get(i).getEmail());
            filterAccount.setGid(mAccounts.get(i).getGid());
            filterAccount.setHotp(mAccounts.get(i).isHotp());
            filterAccount.setLogoid(mAccounts.get(i).getLogoid());
            filterAccount.setLogourl(mAccounts.get(i).getLogourl());
            filterAccount.setPin(mAccounts.get(i).getPin());
            filterAccount.setQrcode(mAccounts.get(i).getQrcode());
            filterAccount.setSorftime(mAccounts.get(i).getSorftime());
            filterAccount.setIssuer(mAccounts.get(i).getIssuer());
            filterAccount.setTags(mAccounts.get(i).getTags());
            if (mAccounts.get(i).getTop().equalsIgnoreCase("1")){
                filterAccount.setUser(mAccounts.get(i).getUser());
            }else {
                filterAccount.setUser(mAccounts.get(i).getUser());
            }
            filterAccount.setTop(mAccounts.get(i).getTop());
            // Only the user name decides the section. Example: if toSortString returns "bob", the
            // letter is "B".
            sortString = pinyinConverter.toSortString(mAccounts.get(i).getUser());
            String sortLetters = null;
            if (sortString != null) {
                if (sortString.length() > 0) {
                    sortLetters = sortString.substring(0, 1).toUpperCase();
                }
            }
            // Accounts whose top value is "1" go under one "@" section, whose header entry is
            // added only once.
            if (mAccounts.get(i).getTop().equalsIgnoreCase("1")) {
                boolean customergroup = false;
                // A linear scan of the results so far checks whether the header for this section
                // already exists.
                for (int j = 0; j < filterAccountS.size(); j++) {
                    if (filterAccountS.get(j).getSortLetters().equalsIgnoreCase("@")) {
                        customergroup = true;
                    }
                }
                if (!customergroup) {
                    filterAccountS.add(new ListGotpBean(getResources().getString(2131165311), "@", true));
                }
                filterAccount.setSortLetters("@");
            } else if (mAccounts.get(i).getTop().equalsIgnoreCase("0")) {
                if (sortLetters != null) {

                    if (sortLetters.matches("[A-Z]")) {
                        // indexOf always finds the letter, because it matched [A-Z] and
                        // letterIndex holds A to Z after initLetters.
                        int letterPosition = letterIndex.indexOf(sortLetters);
                        if (sortLetters.equalsIgnoreCase(letterIndex.get(letterPosition))) {
                            boolean letterFilter = false;
                            for (int j = 0; j < filterAccountS.size(); j++) {
                                if (filterAccountS.get(j).getSortLetters() != null && filterAccountS.get(j).getSortLetters().equalsIgnoreCase(letterIndex.get(letterPosition))) {
                                    letterFilter = true;
                                }
                            }
                            if (!letterFilter) {
                                // Adds a header entry whose title and sort letters are both the
                                // letter, e.g. ("B", "B", true), once per letter.
                                filterAccountS.add(new ListGotpBean(letterIndex.get(letterPosition), letterIndex.get(letterPosition), true));
                            }
                        }
                        filterAccount.setSortLetters(sortLetters.toUpperCase());
                    } else {
                        // A first character outside A to Z, such as a digit or an unconverted
                        // symbol, puts the account in the "#" section.
                        boolean canletter = false;
                        for (int j = 0; j < filterAccountS.size(); j++) {
                            if (filterAccountS.get(j).getSortLetters() != null && filterAccountS.get(j).getSortLetters().equalsIgnoreCase("#")) {
                                canletter = true;
                            }
                        }
                        if (!canletter) {
                            filterAccountS.add(new ListGotpBean("#", "#", true));
                        }
                        filterAccount.setSortLetters("#");
                    }
                } else {
                    // An account with no sort string also goes to the "#" section.
                    boolean canletter = false;
                    for (int j = 0; j < filterAccountS.size(); j++) {
                        if (filterAccountS.get(j).getSortLetters() != null && filterAccountS.get(j).getSortLetters().equalsIgnoreCase("#")) {
                            canletter = true;
                        }
                    }
                    if (!canletter) {
                        filterAccountS.add(new ListGotpBean("#", "#", true));
                    }
                    filterAccount.setSortLetters("#");
                }
            }

            filterAccountS.add(filterAccount);
        }
        return filterAccountS;
    }

    /**
     * Stores the phase and applies it at once to every visible row's countdown indicator.
     */
    private void updatePhase(double phase) {
        countdownPhase = phase;
        updateIndicators();
    }

    /**
     * The remaining milliseconds are divided by the interval, as converted by OtpUtil.toMillis.
     * Example: 15000 of 30000 gives 0.5, which is applied directly and also posted as 5000 for
     * uiHandler.
     */
    private void updateProgress(long progress) {
        double ratio = (double) progress / OtpUtil.toMillis(otpConfig.getInterval());
        updatePhase((double) progress / OtpUtil.toMillis(otpConfig.getInterval()));
        sendProgressMessage(ratio * 10000);
    }

    private void handleOtpUri(Uri uri, String tip, boolean fromIntent) {
        // The account notifier gets the first chance at the URI; the code below runs only when it
        // returns false.
        if (!DependencyInjector.getAccountNotifier().handleUri(this, uri)) {
            // a uri coming from the intent is handled only once
            if (fromIntent && !uriConsumed) {
                uriConsumed = true;
            } else if (fromIntent) {
                return;
            }

            // Only otpauth URIs with an authority, such as totp or hotp, get as far as
            // parseOtpUri.
            if (uri != null && "otpauth".equals(uri.getScheme())) {
                if (uri.getAuthority() != null) {
                    parseOtpUri(uri, tip, fromIntent);
                }
            }
        }

    }

    /**
     * Handles a URI given as a string; fromIntent is false, so the once-only intent rule does not
     * apply.
     */
    private void handleUriString(String uri, String tip) {
        Uri result = (uri != null) ? Uri.parse(uri) : null;
        handleOtpUri(result, tip, false);
        uiHandler.sendEmptyMessageDelayed(-51, 500);
    }

    private void refreshList(String tip, boolean refresh, ArrayList<ListGotpBean> accountList, int accountListSize, boolean isScrool) {
        listView.setVisibility(View.VISIBLE);
        this.logoMaps = logoCache.getLogoMaps();
        // Logo URLs and codes are filled in before filtering, so every account gets a fresh code
        // even if it is then filtered out.
        for (int i = 0; i < accountListSize; i++) {
            String gid = accountList.get(i).getGid();
            try {
                fillAccount(accountList, logoMaps, gid, i, false);
            } catch (OtpSourceException e) {
            }
        }
        this.accountList = filterAccounts(tip, accountList);
        // Clears the list passed in, which is the parameter and not the field just assigned, so
        // the filtered copy stays intact.
        accountList.clear();
        Collections.sort(this.accountList, letterComparator);
        // The empty-state layout is switched through uiHandler messages -3 and -4, not directly.
        if (this.accountList.size() <= 0) {
            uiHandler.sendEmptyMessage(-3);
        } else {
            uiHandler.sendEmptyMessage(-4);
        }

        // A new adapter is built on every reload instead of updating the old one.
        listAdapter = new AccountListAdapter(uiHandler, ListGotpForSearchActivity.this, ListGotpForSearchActivity.this, R.layout.listview_account_row, this.accountList);
        listView.setAdapter(listAdapter);
        // Searches typed by the user pass true and go back to the top; reloads after a countdown
        // reset pass false and keep listPosition.
        if (isScrool)
            listView.setSelection(0);
        else
            listView.setSelection(listPosition);

        // The "qrcode" extra is read only while scannedQrcode is null; once it has a value, later
        // reloads skip this block. The row whose qrcode matches it, ignoring case, is selected.
        if (scannedQrcode == null) {
            scannedQrcode = getIntent().getStringExtra("qrcode");
            for (ListGotpBean bean : this.accountList) {
                if (!bean.isTitle() && bean.getQrcode().equalsIgnoreCase(scannedQrcode)) {
                    LogUtil.debug("qrcodetimes", "qrcodetimes");
                    listView.setSelection(this.accountList.indexOf(bean));
                    selectedPosition = this.accountList.indexOf(bean);
                }
            }
        }
    }

    private boolean addAccount(Context context, String gid, String appname, String account, String password, String uri, String scheme, String authority,
                               String alias, AccountDb.OtpType type, Integer counter, String logoid, String label1, String note, String tag) {

        boolean added = true;
        // With no alias, the app name is used as the alias.
        if (alias == null) {
            alias = appname;
        }
        // A null password adds nothing; it shows a toast and returns false.
        if (password == null) {
            Toast.makeText(context, 2131165427, Toast.LENGTH_LONG).show();
            added = false;
        } else {
            // The account is written to the database first, and only then are listeners told about
            // it.
            DependencyInjector.getAccountDb().add(gid, appname, account, password, uri, scheme, authority, alias, type, counter, logoid, label1, note, tag);
            DependencyInjector.getAccountNotifier().notifyAccountAdded(context, appname);
        }
        return added;
    }


    /**
     * The cast truncates, so 4999.7 is sent as 4999. Values from 0 upward reach the progress
     * branch of uiHandler.
     */
    private void sendProgressMessage(double progress) {
        uiHandler.sendEmptyMessage((int) progress);
    }


    private void parseOtpUri(Uri uri, String tip, boolean isFromIntent) {
        String scheme = uri.getScheme().toLowerCase();
        String authority = uri.getAuthority();
        boolean isValid = false;

        // totp always uses the default counter. hotp takes its counter from the "counter" query
        // parameter, or the default when it is absent; a counter that is not a number leaves
        // isValid false and nothing is added.
        if ("otpauth".equals(scheme)) {
            if ("totp".equals(authority)) {
                otpType = AccountDb.OtpType.TOTP;
                counter = AccountDb.DEFAULT_COUNTER;
                isValid = true;
            } else if ("hotp".equals(authority)) {
                otpType = AccountDb.OtpType.HOTP;
                String paramString = uri.getQueryParameter("counter");
                if (paramString != null) {
                    try {
                        counter = Integer.parseInt(paramString);
                        isValid = true;
                    } catch (NumberFormatException e) {
                    }
                } else {
                    counter = AccountDb.DEFAULT_COUNTER;
                    isValid = true;
                }
            }
        }
        if (!isValid) {
            return;
        }


        try {
            // getQueryParameter throws UnsupportedOperationException for opaque URIs. A missing
            // secret returns null, and toOtpLetters then throws NullPointerException.
            String secretBase32 = uri.getQueryParameter("secret");
            secret = toOtpLetters(secretBase32);
        } catch (UnsupportedOperationException e) {
            Toast.makeText(this, 2131165673, Toast.LENGTH_SHORT).show();
        } catch (NullPointerException nullPointerException) {
            secretParts = uriText.split("secret=");
            secret = secretParts[1].split("&")[0];
        } catch (Exception e) {
            secret = secretParts[1];
        }
        if (secret == null || secret.length() == 0) {
            Toast.makeText(this, 2131165673, Toast.LENGTH_SHORT).show();
            return;
        }

        // A secret that AccountDb.decodeSecret cannot decode is rejected with the same toast.
        if (AccountDb.decodeSecret(secret) == null) {
            Toast.makeText(this, 2131165673, Toast.LENGTH_SHORT).show();
        } else {
            // The account is treated as a duplicate when the secret, counter and type all equal
            // those stored under accountName; nothing is added.
            if (secret.equals(accountDb.getSecret(accountName)) && counter == accountDb.getCounter(accountName) && otpType == accountDb.getType(accountName)) {
                Toast.makeText(this, 2131165673, Toast.LENGTH_SHORT).show();
            } else {
                // Only URIs that did not come from the intent are stored. After adding, the search
                // reloads without scrolling.
                if (!isFromIntent) {
                    // alias is passed as null, so addAccount falls back to accountName as the
                    // alias.
                    addAccount(this, tip, accountName, accountIssuer, secret, uriText, accountIssuer, accountAlias, null, otpType, counter, accountNote, accountLabel, accountRemark, "1970-01-01 00:00:00");
                    reloadSearch(false);
                }

            }
        }
    }

    private void initSearchViews() {
        findViewById(R.id.title_icon).setOnClickListener(this);
        anchorLayout = findViewById(R.id.usernamevalue1);
        titleView = findViewById(R.id.title_text_View);
        findViewById(R.id.title_add).setOnClickListener(this);

        tagListView = findViewById(R.id.overview_taglist);

        emptyLayout = findViewById(R.id.ll_notag);
        tagLayout = findViewById(R.id.lllayout1);


        searchEdit = findViewById(R.id.et_searchAccount);
        cancelView = findViewById(R.id.cancelView);
        cancelView.setOnClickListener(this);
        clearIcon = findViewById(R.id.clearView);
        titleView.setText(R.string.main_tag);
        clearIcon.setOnClickListener(this);
        filterPopup = new com.telbevo.app.android.weight.AddMenuPopup(this, -2, -2);
        filterPopup.setMode(3);
        filterPopup.setListener(this);
        // onTextChanged gets (text, start, before, count): arg3 is the number of characters just
        // inserted, so deleting a character hides the clear icon even if text remains.
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2,
                                      int arg3) {
                if (arg3 == 0) {
                    clearIcon.setVisibility(View.GONE);
                } else {
                    clearIcon.setVisibility(View.VISIBLE);
                }
                // An empty box only restores the title and does not reload, so the last results
                // stay on screen.
                if (s.length() == 0) {
                    titleView.setVisibility(View.VISIBLE);
                    cancelView.setVisibility(View.VISIBLE);
                } else {
                    // Each non-empty edit reruns the full search and scrolls to the top.
                    searchText = s.toString();
                    reloadSearch(true);
                    cancelView.setVisibility(View.VISIBLE);
                    titleView.setVisibility(View.GONE);

                    listView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    tagLayout.setVisibility(View.GONE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Tags come from the stored user JSON of the current session user; if none is found, the
        // tag list starts empty.
        LoginUserBaseForDBBean loginUserBaseForDBBean = JsonParser.fromJson(jsonParser.getUserJson(UserSession.getInstance().getUserId()), LoginUserBaseForDBBean.class);
        if (loginUserBaseForDBBean != null) {
            tagList = loginUserBaseForDBBean.getTags();
            // Tags with empty names are removed. The i-- keeps the element that moved into the
            // removed slot from being skipped. Example: for ["", "", "work"], both blanks are
            // removed.
            for (int i = 0; i < tagList.size(); i++) {
                if (tagList.get(i).getName().length() <= 0) {
                    tagList.remove(i);
                    i--;
                }
            }
        } else {
            tagList = new ArrayList<TagBean>();
        }
        tagAdapter = new TagListAdapter(this, tagList);
        tagListView.a(tagAdapter);
        tagListView.setDividerHeight(25);
        tagListView.setDividerWidth(25);
        tagListView.a(tagAdapter);
        tagListView.a(new OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // Putting the tag name in the box fires the text watcher, which runs the search;
                // the cursor is then moved to the end.
                searchEdit.setText(tagList.get(position).getName());
                searchEdit.setSelection(searchEdit.getText().toString().length());
            }

        });
        tagListView.a(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(View view, int position) {
                // Returning true consumes long presses on tags without doing anything.
                return true;
            }

        });
    }

    private void startCountdown() {
        // Any running timer is stopped first, so only one timer ever feeds updateProgress.
        stopCountdown();
        countdownTimer = new com.telbevo.app.android.verify.CountdownTimer(this.otpConfig, this.otpProgressSource, 0, 100);
        countdownTimer.setListener(new CountdownTimer.TickListener() {
            public void onTick(long millisRemaining) {
                ListGotpForSearchActivity.this.updateProgress(millisRemaining);
            }
        });

        countdownTimer.start();

    }

    private void stopCountdown() {
        if (countdownTimer != null) {
            countdownTimer.stop();
            countdownTimer = null;
        }
    }

    /**
     * Reloading the search gives the rows new codes through fillAccount, then the indicators are
     * set to a full phase of 1.0.
     */
    final void resetCountdown() {
        reloadSearch(false);
        updatePhase(1.0);
    }

    private void initLetters() {
        letterIndex.add("A");
        letterIndex.add("B");
        letterIndex.add("C");
        letterIndex.add("D");
        letterIndex.add("E");
        letterIndex.add("F");
        letterIndex.add("G");
        letterIndex.add("H");
        letterIndex.add("I");
        letterIndex.add("J");
        letterIndex.add("K");
        letterIndex.add("L");
        letterIndex.add("M");
        letterIndex.add("N");
        letterIndex.add("O");
        letterIndex.add("P");
        letterIndex.add("Q");
        letterIndex.add("R");
        letterIndex.add("S");
        letterIndex.add("T");
        letterIndex.add("U");
        letterIndex.add("V");
        letterIndex.add("W");
        letterIndex.add("X");
        letterIndex.add("Y");
        letterIndex.add("Z");
        // The sort-string converter is created here as well, so filterAccounts needs initLetters
        // to have run first.
        pinyinConverter = com.telbevo.app.android.weight.sort.LetterIndex.getInstance();
    }

    private void updateIndicators() {
        // Only rows currently attached to the list are updated; rows without a countdown
        // indicator, such as headers, are skipped.
        final int count = listView.getChildCount();
        for (int i = 0; i < count; i++) {
            final View view = listView.getChildAt(i);
            final CountdownIndicator indicator = (CountdownIndicator) view.findViewById(R.id.countdown_indicator);
            if (indicator != null) {
                indicator.setPhase(countdownPhase);
            }
        }
    }

    private void startListening() {
        // The flag makes registration happen once, even though both initViews and onResume call
        // this.
        if (!listenerRegistered) {
            listenerRegistered = true;
            final BroadcastListener listener = new BroadcastListener() {

                // The registered listener ignores every broadcast it receives.
                public void onBroadcastReceived(Intent intent) {
                }
            };
            DependencyInjector.getBroadcastRegistry().register(this, listener);
        }
    }

    public void loadAccounts(String tip, boolean refresh, boolean isScrool) {
        final ArrayList<ListGotpBean> accountList = accountDb.getAccounts();

        int accountListSize = 0;
        try {
            // If size() throws, accountListSize stays 0 and no account is filled.
            accountListSize = accountList.size();
        } catch (Exception e) {
        }

        if (accountListSize == 0) {
            refreshList(tip, refresh, accountList, accountListSize, isScrool);
        } else {
            refreshList(tip, refresh, accountList, accountListSize, isScrool);
        }


    }

    /**
     * Looks up the account's logo URL by logoid across the logo maps; when several maps hold the
     * id, the last one wins. It also sets a new code from otpManager.
     */
    public void fillAccount(ArrayList<ListGotpBean> accountList, ArrayList<Map<String, String>> logoMaps, String gid, int position, boolean refresh) throws OtpSourceException {
        ListGotpBean account;
        if (accountList.get(position) != null) {
            account = accountList.get(position);
        } else {
            account = new ListGotpBean();
            account.setPin(getString(R.string.account_default_pin));
        }
        String urlLogo = null;
        for (int i = 0; i < logoMaps.size(); i++) {
            Map<String, String> map = logoMaps.get(i);
            if (map.containsKey(accountList.get(position).getLogoid())) {
                urlLogo = map.get(accountList.get(position).getLogoid());
            }
        }
        LogUtil.debug("setLogoUrl", urlLogo);
        account.setLogourl(urlLogo);
        LogUtil.debug("logurl_logid", "listgotp:logoid: " + account.getLogoid() + "url: " + urlLogo);
        // Codes for non-HOTP accounts are always regenerated; HOTP codes are regenerated only when
        // refresh is true. refreshList passes false, so it leaves HOTP codes as they are.
        if (!account.isHotp() || refresh) {
            account.setPin(otpManager.getNextCode(gid));
        }


    }

    protected void reloadSearch(boolean isScrool) {
        // Does nothing without a query, so countdown resets after the box is cleared do not fill
        // the list again.
        if (searchText != null && searchText.length() > 0) {
            loadAccounts(searchText, true, isScrool);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_search_content;
    }

    @Override
    protected void initData() {
        // Order matters: letters and the converter come first, then the stores, then the OTP
        // manager, whose config provider and generator the countdown timer uses.
        initLetters();
        accountDb = DependencyInjector.getAccountDb();
        logoCache = new com.telbevo.app.android.store.AccountListStore();
        cacheHelper = new com.telbevo.app.android.store.AccountStore();
        jsonParser = new com.telbevo.app.android.store.ConfigStore();
        otpManager = DependencyInjector.getOtpManager();
        otpConfig = otpManager.getConfigProvider();
        otpProgressSource = otpManager.getGenerator();


    }

    @Override
    protected void initViews() {
        // listView is looked up after the search views; the text watcher uses it only when text
        // changes later.
        initSearchViews();
        listView = (GotpSwipePinedPullToRefreshListView) findViewById(R.id.pull_refresh_list);
        listView.setShadowVisible(false);
        DependencyInjector.getAccountNotifier().register(this);
        startListening();
    }

    @Override
    public void startServiceMonitor() {
        openActivity(CaptureActivity.class);
    }

    @Override
    public void onScreenUnlocked() {
        openActivity(ApplicationListActivity.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startListening();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The countdown runs only while the activity is started and stops again in onStop.
        startCountdown();
    }

    @Override
    protected void onStop() {
        stopCountdown();
        super.onStop();
    }

    @Override
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.title_icon:// back
                finish();
                break;
            case R.id.title_add:// add account
                filterPopup.showAsDropDown(anchorLayout, ScreenUtil.getPopupOffsetX(this), 1);
                break;
            // The cancel button closes the screen, like the back icon.
            case R.id.cancelView://取消账号搜索
                finish();
                break;
            case R.id.clearView://清楚账号搜索内容
                // Setting empty text fires the watcher's empty branch, which does not reload;
                // searchText is then cleared, and the shown list is emptied in place through the
                // adapter.
                searchEdit.setText("");
                searchText = null;
                if (accountList != null) {
                    accountList.clear();
                }
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
                clearIcon.setVisibility(View.GONE);
                break;
        }
    }
}
