/*
 * Shows the signed-in user's OTP accounts as a sectioned, letter-indexed list with live PINs, a
 * six-digit key PIN in a list header and a countdown progress bar, and keeps the accounts in step
 * with the server. refreshList fills the beanList entries with PINs and logo URLs, buildSortedList
 * turns them into sortedBeans with section headers, and that sorted copy is bound to a new
 * GotpListAdapter; refreshPins later updates TOTP PINs in sortedBeans in place. A CountdownTimer
 * created by recheckLockStatus and stopped in onStop drives progress and ticks, and onRefreshTick
 * syncs on the first tick and refreshes PINs on every later one. Syncing posts the queued tag
 * operations when there are any, otherwise the full account list, through RequestManager with
 * result listeners; accounts can also be added from intent extras or otpauth URIs. initViews must
 * run before any list is built, since it fills the alphabet, stores and OTP sources those methods
 * read.
 */
package com.telbevo.app.android.activity.otp;

import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telbevo.app.android.R;
import com.telbevo.app.android.activity.CaptureActivity;
import com.telbevo.app.android.adapter.GotpListAdapter;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.base.BaseFragmentActivity;
import com.telbevo.app.android.bean.ListGotpBean;
import com.telbevo.app.android.bean.TagsBaseBean;
import com.telbevo.app.android.common.AppConfig;
import com.telbevo.app.android.common.JsonParser;
import com.telbevo.app.android.common.UserSession;
import com.telbevo.app.android.db.AccountListStore;
import com.telbevo.app.android.db.AccountStore;
import com.telbevo.app.android.db.ConfigStore;
import com.telbevo.app.android.external.swipemenulistview.GotpSwipePinedPullToRefreshListView;
import com.telbevo.app.android.http.ApiRequest;
import com.telbevo.app.android.http.GetRequest;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.util.JsonUtil;
import com.telbevo.app.android.util.LogUtil;
import com.telbevo.app.android.util.NetWorkUtil;
import com.telbevo.app.android.util.ScreenUtil;
import com.telbevo.app.android.util.StringUtil;
import com.telbevo.app.android.verify.AccountDb;
import com.telbevo.app.android.verify.AccountDb.OtpType;
import com.telbevo.app.android.verify.CountdownTimer;
import com.telbevo.app.android.verify.DependencyInjector;
import com.telbevo.app.android.verify.OtpConfigProvider;
import com.telbevo.app.android.verify.OtpGenerator;
import com.telbevo.app.android.verify.OtpManager;
import com.telbevo.app.android.verify.OtpSourceException;
import com.telbevo.app.android.verify.OtpUtil;
import com.telbevo.app.android.view.CountdownIndicator;
import com.telbevo.app.android.view.GotpSideBar;
import com.telbevo.app.android.weight.AddMenuPopup;
import com.telbevo.app.android.weight.DropdownListener;
import com.telbevo.app.android.weight.sort.LetterComparator;
import com.telbevo.app.android.weight.sort.LetterIndex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListGotpActivity extends BaseFragmentActivity implements DropdownListener {
    GotpSwipePinedPullToRefreshListView accountListView;
    GotpListAdapter listAdapter;
    /**
     * Timer driving the countdown; only recheckLockStatus creates it and stopProgressTimer stops
     * and clears it, so at most one instance is held through this field at a time.
     */
    private CountdownTimer progressTimer;
    private OtpConfigProvider otpSourceTimer;
    /**
     * Guards bindInjector so the OTP source listener is registered once per activity instance,
     * even though both initViews and onResume call it.
     */
    boolean injectorStarted;
    // 剪切板Manager
    private ClipboardManager clipboard;
    // 更多菜单
    private AddMenuPopup moreMenu;
    private RelativeLayout topLayout;
    private RelativeLayout bottomLayout;
    ProgressBar progressBar = null;
    ProgressBar footerProgressBar = null;
    private LetterIndex letterIndex;
    /**
     * Holds A to Z after initLetters; buildSortedList looks section letters up here, so it must be
     * filled before any list is built.
     */
    private ArrayList<String> letters = new ArrayList<>();
    private LetterComparator sortComparator;
    String aname;
    boolean syncing = false;
    boolean refreshing;
    /**
     * Value of the "from" intent extra; when it equals "from", initViews stores the account passed
     * in the extras, the first tick skips syncing, and refreshList treats a single entry like an
     * empty list.
     */
    String fromSource;
    AccountListStore accountListStore;
    private OtpGenerator otpGenerator;
    /**
     * Current countdown phase, written by setProgress and pushed to every visible
     * CountdownIndicator; updateProgress computes it as a fraction of the OTP interval, and
     * onRefreshTick resets it to 1.0.
     */
    private double progressValue;
    String gidValue;
    String pname;
    /**
     * gid whose key PIN is shown in the six header images; taken from the first ConfigStore record
     * of the current user in initViews and left null when there is none.
     */
    private String keyValue;
    String emptyString = null;
    String emptyString2 = "";
    private ConfigStore pinStore;
    /**
     * Unsorted accounts read by refreshList, which fills their PINs and logos and then clears this
     * list once the sorted copy exists.
     */
    ArrayList<ListGotpBean> beanList;
    private List<Map<String, String>> tagList;
    private String requestJson;
    private int tagCount;
    private int retryCount = 0;

    AccountDb accountDb;
    UiHandler handler = new UiHandler(this);

    private OtpManager otpSource;

    private boolean firstLoad = true;
    private boolean resumeSync = false;
    private boolean uriHandled;
    AccountStore serverAccountStore;
    String logoidValue;

    /**
     * Results of parseOtpUri, kept in fields so the validation and save steps after its parsing
     * branches can read them.
     */
    private String secret;
    private String[] secretParts;
    private Integer counter;
    private OtpType otpType;
    String qrcodeValue;
    String rawUri;
    private int digitValue;
    /**
     * logo集合
     */
    ArrayList<Map<String, String>> logoMaps;
    private int digitResId;
    private ImageView pinImage1;
    private ImageView pinImage2;
    private ImageView pinImage3;
    private ImageView pinImage4;
    private ImageView pinImage5;
    private ImageView pinImage6;
    View footerView;
    View headerPinView;
    View headerView;
    /**
     * List position restored by refreshList and refreshPins whenever they are not asked to go back
     * to the top.
     */
    int scrollPosition = 0;
    GotpSideBar sideBar;
    private TextView letterHint;

    String ctimeValue;

    /**
     * Sectioned, sorted copies of the accounts that back the current adapter; refreshPins writes
     * new PINs into these beans in place.
     */
    private ArrayList<ListGotpBean> sortedBeans;

    /**
     * Copies every input bean and gives it a section key, inserting one header bean per section
     * the first time that section is met; the result is not yet in display order, since
     * refreshList sorts it with sortComparator afterwards. Rows with top "1" go under "@" with the
     * acct_top_title header. Rows with top "0" go under the upper-cased first character of
     * letterIndex.toSortKey(user) when that is A to Z, otherwise under "#". Example: if the sort
     * keys of alice (top 0), Bob (top 1) and 9x (top 0) are those names, the output is header A,
     * alice, header @, Bob, header #, 9x.
     */
    private ArrayList<ListGotpBean> buildSortedList(ArrayList<ListGotpBean> inputList) {
        ArrayList<ListGotpBean> filterResult = new ArrayList<>();
        for (int i = 0; i < inputList.size(); i++) {
            ListGotpBean gotpBean = new ListGotpBean();
            gotpBean.setEmail(inputList.get(i).getEmail());
            gotpBean.setGid(inputList.get(i).getGid());
            gotpBean.setHotp(inputList.get(i).isHotp());
            gotpBean.setLogoid(inputList.get(i).getLogoid());
            gotpBean.setLogourl(inputList.get(i).getLogourl());
            gotpBean.setPin(inputList.get(i).getPin());
            gotpBean.setQrcode(inputList.get(i).getQrcode());
            gotpBean.setSorftime(inputList.get(i).getSorftime());
            gotpBean.setIssuer(inputList.get(i).getIssuer());
            gotpBean.setTags(inputList.get(i).getTags());
            String topMark = inputList.get(i).getTop();
            if (topMark.equalsIgnoreCase("1")) {
                gotpBean.setUser(inputList.get(i).getUser());
            } else {
                gotpBean.setUser(inputList.get(i).getUser());
            }
            gotpBean.setTop(inputList.get(i).getTop());
            // A null or empty sort key leaves sortString null, which later files the row under
            // "#".
            String sortString = letterIndex.toSortKey(inputList.get(i).getUser());
            if (sortString != null) {
                if (sortString.length() > 0) {
                    sortString = sortString.substring(0, 1).toUpperCase();
                } else {
                    sortString = null;
                }
            }
            if (topMark.equalsIgnoreCase("1")) {
                boolean exist = false;
                for (int j = 0; j < filterResult.size(); j++) {
                    if (filterResult.get(j).getSortLetters().equalsIgnoreCase("@")) {
                        exist = true;
                    }
                }
                // Only one "@" header is added, however many rows are pinned.
                if (!exist) {
                    filterResult.add(new ListGotpBean(getResources().getString(R.string.acct_top_title), "@", true));
                }
                gotpBean.setSortLetters("@");
            } else if (topMark.equalsIgnoreCase("0")) {
                if (sortString != null) {
                    if (sortString.matches("[A-Z]")) {
                        // 是字母
                        int index = letters.indexOf(sortString);
                        if (sortString.equalsIgnoreCase(letters.get(index))) {
                            boolean exist = false;
                            for (int j = 0; j < filterResult.size(); j++) {
                                if (filterResult.get(j).getSortLetters() != null) {
                                    if (filterResult.get(j).getSortLetters().equalsIgnoreCase(letters.get(index))) {
                                        exist = true;
                                    }
                                }
                            }
                            if (!exist) {
                                ListGotpBean title = new ListGotpBean(letters.get(index), letters.get(index), true);
                                filterResult.add(title);
                            }
                        }

                        gotpBean.setSortLetters(sortString.toUpperCase());
                    } else {
                        // 非字母
                        boolean exist = false;
                        for (int j = 0; j < filterResult.size(); j++) {
                            if (filterResult.get(j).getSortLetters() != null) {
                                if (filterResult.get(j).getSortLetters().equalsIgnoreCase("#")) {
                                    exist = true;
                                }
                            }
                        }
                        if (!exist) {
                            ListGotpBean title = new ListGotpBean("#", "#", true);
                            filterResult.add(title);
                        }

                        gotpBean.setSortLetters("#");
                    }
                } else {
                    boolean exist = false;
                    for (int j = 0; j < filterResult.size(); j++) {
                        if (filterResult.get(j).getSortLetters() != null) {
                            if (filterResult.get(j).getSortLetters().equalsIgnoreCase("#")) {
                                exist = true;
                            }
                        }
                    }
                    if (!exist) {
                        ListGotpBean title = new ListGotpBean("#", "#", true);
                        filterResult.add(title);
                    }

                    gotpBean.setSortLetters("#");
                }
            }
            // The bean is added after its header, so in the unsorted output each header directly
            // precedes the first row of its section.
            filterResult.add(gotpBean);
        }
        return filterResult;
    }

    private void setProgress(double value) {
        this.progressValue = value;
        updateIndicators();
    }

    /**
     * Turns elapsed time into a phase and posts it scaled to 0 to 10000, the max that both
     * progress bars are given. Example: if toMillis returns 30000 and progressTime is 7500, the
     * phase is 0.25 and the message carries 2500.
     */
    private void updateProgress(long progressTime) {
        double phase = (double) progressTime / OtpUtil.toMillis(otpSourceTimer.getInterval());
        setProgress(phase);
        // 发送消息
        setProgressMessage(phase * 10000);
    }

    /**
     * Sets the logo URL and, when due, the current PIN of the bean at position. The logo URL is
     * the value keyed by the bean's logoid in logoMaps; if several maps hold that key the last one
     * wins, and with no match the URL is set to null. TOTP beans always get a fresh PIN from
     * otpSource for gid, HOTP beans only when resync is true. An OtpSourceException from the PIN
     * lookup reaches the caller after the logo has already been set.
     */
    public void fillPin(ArrayList<ListGotpBean> beanList, ArrayList<Map<String, String>> logoMaps, String gid,
            int position, boolean resync) throws OtpSourceException {
        ListGotpBean listBean = beanList.get(position);
        if (listBean != null) {
            listBean = beanList.get(position);
        } else {
            listBean = new ListGotpBean();
            listBean.setPin(getString(R.string.default_string));
        }

        String logourl = null;
        for (int k = 0; k < logoMaps.size(); k++) {
            Map<String, String> map = logoMaps.get(k);
            if (map.containsKey(beanList.get(position).getLogoid())) {
                logourl = map.get(beanList.get(position).getLogoid());
            }
        }
        listBean.setLogourl(logourl);
        // HOTP 账户只在 resync 时刷新 PIN
        if (!listBean.isHotp() || resync) {
            String pin = otpSource.getPin(gid);
            listBean.setPin(pin);
        }
    }

    /**
     * The message's what field carries the progress value; the cast truncates, so 2500.9 is sent
     * as 2500.
     */
    private void setProgressMessage(double progressTime) {
        int progress = (int) progressTime;
        handler.sendEmptyMessage(progress);
    }

    /**
     * Shows the key PIN of keyValue as six digit images, one character per image. Each character
     * is parsed on its own, so it yields 0 to 9 or a NumberFormatException; a PIN shorter than six
     * characters throws from substring and lands in the generic catch. Any failure shows the
     * verify_Fail toast: images set before the failure keep their new digits and the rest keep
     * their old ones.
     */
    private void updatePinImages(int mm) {
        try {
            String gid = keyValue;
            String pinValue = otpSource.getKeyPin(gid);
            digitValue = Integer.parseInt(pinValue.substring(0, 1));
            int digit = digitImageRes(digitValue);
            pinImage1.setImageResource(digit);
            digitValue = Integer.parseInt(pinValue.substring(1, 2));
            digit = digitImageRes(digitValue);
            pinImage2.setImageResource(digit);
            digitValue = Integer.parseInt(pinValue.substring(2, 3));
            digit = digitImageRes(digitValue);
            pinImage3.setImageResource(digit);
            digitValue = Integer.parseInt(pinValue.substring(3, 4));
            digit = digitImageRes(digitValue);
            pinImage4.setImageResource(digit);
            digitValue = Integer.parseInt(pinValue.substring(4, 5));
            digit = digitImageRes(digitValue);
            pinImage5.setImageResource(digit);
            digitValue = Integer.parseInt(pinValue.substring(5, 6));
            digit = digitImageRes(digitValue);
            pinImage6.setImageResource(digit);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.verify_Fail, Toast.LENGTH_SHORT).show();
        } catch (OtpSourceException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.verify_Fail, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, R.string.verify_Fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads an otpauth URI into otpType, counter and secret, validates the secret, and saves the
     * account unless groupKey is true. It returns early, with no toast, for a non-otpauth scheme,
     * an authority other than totp or hotp, or an HOTP counter that is not an integer; an HOTP URI
     * with no counter falls back to AccountDb.DEFAULT_COUNTER.
     */
    private void parseOtpUri(Uri uri, String tags, boolean groupKey) {
        String scheme = uri.getScheme().toLowerCase();
        String authority = uri.getAuthority();
        // Check for otpauth
        if (!"otpauth".equals(scheme)) {
            return;
        }

        if ("totp".equals(authority)) {
            otpType = OtpType.TOTP;
            // TOTP doesn't use a counter, use the default one
            counter = AccountDb.DEFAULT_COUNTER;
        } else if ("hotp".equals(authority)) {
            otpType = OtpType.HOTP;
            String counterString = uri.getQueryParameter("counter");
            if (counterString != null) {
                try {
                    counter = Integer.parseInt(counterString);
                } catch (NumberFormatException e) {
                    // Ignore malformed URIs.
                    return;
                }
            } else {
                counter = AccountDb.DEFAULT_COUNTER;
            }
        } else {
            // Unknown account type.
            return;
        }
        try {
            // normalizeSecret throws NullPointerException when the query has no secret, which
            // sends control to the fallback below; that fallback reads the rawUri field, not the
            // uri parameter.
            String secret = uri.getQueryParameter("secret");
            secret = normalizeSecret(secret);
            this.secret = secret;
        } catch (UnsupportedOperationException e) {
            Toast.makeText(this, R.string.verify_Fail_FotmatError, Toast.LENGTH_SHORT).show();
        } catch (NullPointerException e) {
            // Fall back to reading the secret from the raw URI
            secretParts = StringUtil.decode(rawUri).split("secret=");
            // Example: if the decoded raw URI ends in secret=ABC&issuer=y, splitting on secret=
            // gives a second part ABC&issuer=y, and cutting at the first & leaves ABC.
            this.secret = secretParts[1].split("&")[0];
        } catch (Exception e) {
            this.secret = secretParts[1];
        }

        // The secret must be non-empty, decodable by AccountDb.decodeSecret, and must not repeat
        // the secret, counter and type already stored for pname; each failure shows the same
        // format-error toast and nothing is saved.
        if (this.secret == null || this.secret.length() == 0) {
            Toast.makeText(this, R.string.verify_Fail_FotmatError, Toast.LENGTH_SHORT).show();
        } else if ((AccountDb.decodeSecret(this.secret)) == null) {
            Toast.makeText(this, R.string.verify_Fail_FotmatError, Toast.LENGTH_SHORT).show();
        } else if (this.secret.equals(accountDb.getSecret(pname)) && counter == accountDb.getCounter(pname)
                && otpType == accountDb.getType(pname)) {
            Toast.makeText(this, R.string.verify_Fail_FotmatError, Toast.LENGTH_SHORT).show();
        } else if (!groupKey) {
            // saveAccount itself skips the insert when an account with gidValue is already stored.
            saveAccount(this, tags, pname, aname, this.secret, rawUri, aname, gidValue, null,
                    otpType, counter, qrcodeValue, ctimeValue, logoidValue, "1970-01-01 00:00:00");
        }
    }

    /**
     * Uploads the pending tag operations.
     */
    private void uploadOperations(String operations) {
        // Posts the JSON array of queued operations with the session token and username to the
        // offline-data URL; the reply goes to OperationsSuccessListener or
        // OperationsErrorListener.
        Map<String, String> params = new HashMap<>();
        params.put("token", UserSession.getInstance().getToken());
        params.put("username", UserSession.getInstance().getUsername());
        params.put("operations", operations);
        params.put("sceret", AppConfig.SECRET);
        ApiRequest stringRequest = new ApiRequest(((BaseApplication) getApplicationContext()).getUrlConfig()
                .getOffline_data(), new OperationsSuccessListener(this), new OperationsErrorListener(
                        this), params);
        stringRequest.setFlags(true, true);
        RequestManager.getInstance(ListGotpActivity.this).getRequestQueue().add(stringRequest);
    }

    /**
     * Wraps a scanned string as a Uri, or null, and handles it as a non-group URI so the account
     * is saved.
     */
    private void handleScanResult(String rawUri, String tags) {
        Uri uri = rawUri != null ? Uri.parse(rawUri) : null;
        handleOtpUri(uri, tags, false);
    }

    /**
     * Handles an incoming URI.
     *
     * @param uri
     *            the URI to parse and add to the list of OTP accounts
     * @param tags
     *            tags of the account
     * @param group
     *            {@code true} to handle such a URI only once and not save the account
     */
    private void handleOtpUri(Uri uri, String tags, boolean group) {
        // Account hooks get the first chance; when they report the URI as handled, nothing else
        // happens.
        if (DependencyInjector.getAccountHooks().handleUri(this, uri)) {
            return;
        }

        // uriHandled is set only here and never reset in this class, so a group URI is processed
        // at most once per activity instance.
        if (group) {
            if (uriHandled) {
                return;
            }
            uriHandled = true;
        }

        // This scheme test is case-sensitive, while parseOtpUri lower-cases the scheme again
        // before its own check.
        if (uri != null && "otpauth".equals(uri.getScheme()) && uri.getAuthority() != null) {
            parseOtpUri(uri, tags, group);
        }
    }

    /**
     * Fetches the logo information of the given logo ids.
     */
    private void fetchLogo(String logos, boolean save) {

        // An empty id list posts message -102 instead of sending a request.
        if (logos.equals("") || logos == null) {
            handler.sendEmptyMessage(-102);
            return;
        }

        // Callers pass ids with a trailing comma, as addAccount does with logoid + ","; the last
        // character is dropped, so "12," is sent as "12".
        logos = logos.substring(0, logos.length() - 1);
        Map<String, String> params = new HashMap<>();
        params.put("token", UserSession.getInstance().getToken());
        params.put("username", UserSession.getInstance().getUsername());
        params.put("number", logos);
        params.put("sceret", AppConfig.SECRET);

        // The reply goes to LogoSuccessListener or LogoErrorListener.
        ApiRequest stringRequest = new ApiRequest(((BaseApplication) getApplicationContext()).getUrlConfig()
                .getLogo_URL(), new LogoSuccessListener(this), new LogoErrorListener(this), params);
        stringRequest.setFlags(true, true);
        RequestManager.getInstance(ListGotpActivity.this).getRequestQueue().add(stringRequest);
    }

    /**
     * 保存账户信息，并获取其logo
     */
    private boolean addAccount(Context context, String tags, String pname, String aname, String secret,
            String qrcode, String remark, String top, String note, OtpType type, Integer counter, String gid,
            String logoid, String ctime, String mtime) {
        // Inserts without checking the gid, after decoding pname and aname with StringUtil.decode,
        // then requests the logo for logoid and fires onAccountSaved; callers check the gid
        // themselves. A null note becomes pname, and a null secret shows the bad_key toast and
        // returns false without touching the database.
        if (note == null) {
            note = pname;
        }
        if (secret != null) {

            DependencyInjector.getAccountDb().insert(tags, StringUtil.decode(pname), StringUtil.decode(aname),
                    secret, qrcode, remark, top, note, type, counter, gid, logoid, ctime, mtime);
            fetchLogo(logoid + ",", true);

            DependencyInjector.getAccountHooks().onAccountSaved(context, pname);
            return true;
        }

        Toast.makeText(context, R.string.bad_key, Toast.LENGTH_LONG).show();
        return false;
    }

    /**
     * Saves the account unless an account with the same gid is already stored.
     */
    private boolean saveAccount(Context context, String tags, String pname, String aname, String secret,
            String otpauthUrl, String remark, String top, String note, OtpType type, Integer counter,
            String gid, String logoid, String ctime, String mtime) {
        // Unlike addAccount, stores pname and aname as given, inserts only when getByGid finds
        // nothing, and fetches no logo. It returns true for an already stored gid as well, so true
        // means the secret was usable, not that a row was added.
        if (note == null) {
            note = pname;
        }
        if (secret != null) {

            AccountDb accountDb = DependencyInjector.getAccountDb();

            if (accountDb.getByGid(gid) == null || accountDb.getByGid(gid).length() <= 0) {
                accountDb.insert(tags, pname, aname, secret, otpauthUrl, remark, top, note, type, counter,
                        gid, logoid, ctime, mtime);
                DependencyInjector.getAccountHooks().onAccountSaved(context, pname);
            }
            return true;
        }

        Toast.makeText(context, R.string.bad_key, Toast.LENGTH_LONG).show();
        return false;
    }

    private String normalizeSecret(String secret) {
        return secret.replace('1', 'I').replace('0', 'O');
    }

    /**
     * Maps a digit from 0 to 9 to its no_0 to no_9 drawable for the header PIN images.
     */
    private int digitImageRes(int num) {
        switch (num) {
            case 0:
                digitResId = R.drawable.no_0;
                break;
            case 1:
                digitResId = R.drawable.no_1;
                break;
            case 2:
                digitResId = R.drawable.no_2;
                break;
            case 3:
                digitResId = R.drawable.no_3;
                break;
            case 4:
                digitResId = R.drawable.no_4;
                break;
            case 5:
                digitResId = R.drawable.no_5;
                break;
            case 6:
                digitResId = R.drawable.no_6;
                break;
            case 7:
                digitResId = R.drawable.no_7;
                break;
            case 8:
                digitResId = R.drawable.no_8;
                break;
            case 9:
                digitResId = R.drawable.no_9;
                break;
        }
        return digitResId;
    }

    /**
     * Wires the back button and the bottom bar to onViewClick and sets the red progress bar's max
     * to 10000, the same scale that progress messages use.
     */
    private void initTitleViews() {
        topLayout = (RelativeLayout) findViewById(R.id.id_top_layout);
        findViewById(R.id.action_back).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.list_title);
        title.setText(R.string.acct_list_title);

        bottomLayout = (RelativeLayout) findViewById(R.id.id_acct_list_bottom_layout);
        bottomLayout.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.acct_list_progress_bar_red);
        progressBar.setMax(10000);

        // 设置更多菜单
        moreMenu = new AddMenuPopup(this, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        moreMenu.setType(3);
        moreMenu.setListener(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.app_activity_account_list_layout;
    }

    /**
     * Monitor the Clock
     */
    final void recheckLockStatus() {
        // Replaces any running timer with a new one built from the OTP config provider and
        // generator, so repeated calls never leave two timers held in this field; its events reach
        // this activity through TimerListener. Any exception is only logged.
        try {
            stopProgressTimer();
            progressTimer = new CountdownTimer(otpSourceTimer, otpGenerator, 0L, 100L);
            progressTimer.setListener(new TimerListener(this));
            progressTimer.start();
        } catch (Exception e) {
            LogUtil.d("这里会出现空指针异常", "这里会出现空指针异常--NUllException");
        }

    }

    /**
     * Clearing the field lets recheckLockStatus and onStop call this repeatedly without effect.
     */
    private void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.stop();
            progressTimer = null;
        }
    }

    /**
     * The first tick posts -54 and, unless the activity was opened in "from" mode, starts
     * syncAccounts; every later tick refreshes TOTP PINs in place. Either way the phase is then
     * reset to 1.0 and the indicators are redrawn.
     */
    final void onRefreshTick() {
        if (firstLoad) {
            // 发送syn
            handler.sendEmptyMessage(-54);
            // first load list
            firstLoad = false;
            if (!"from".equals(fromSource)) {
                syncAccounts();
            }
        } else {
            // 刷新PIN列表
            refreshPins(false);
        }
        setProgress(1.0);
    }

    /**
     * Does nothing offline. Queued operations from AccountStore come first and are uploaded as one
     * JSON array; only when the queue is empty, or getOperations returns null, is the full account
     * list sent by uploadTags.
     */
    final void syncAccounts() {
        // 如果没有网络
        if (!NetWorkUtil.isConnected(getApplicationContext())) {
            return;
        }

        // 获取本地tag数据
        tagList = serverAccountStore.getOperations();
        try {
            tagCount = tagList.size();
        } catch (Exception e) {
            tagCount = 0;
        }
        if (tagCount != 0) {
            // Example: two queued maps give "[{...},{...}," before the trailing comma is cut and
            // "]" appended, yielding "[{...},{...}]".
            requestJson = "[";
            for (int i = 0; i < tagCount; i++) {
                String eachRequestJson = JsonUtil.toJson(tagList.get(i)) + ",";
                requestJson += eachRequestJson;
            }
            requestJson = requestJson.substring(0, requestJson.length() - 1);
            requestJson += "]";
            requestJson = requestJson.replace("null", "");

            uploadOperations(requestJson);
        } else {
            uploadTags();
        }
    }

    /**
     * Sends every local account to the sync URL as parallel comma-separated lists of gid, user,
     * email and top values in the same account order. Tags use two levels: each account's tag ids
     * are joined by commas and accounts are separated by semicolons, with an empty slot for an
     * account without tags. Example: an account with tag ids 3 and 5 followed by one without tags
     * gives "3,5;;", and dropping the final character sends "3,5;". With no accounts every list is
     * sent empty.
     */
    final void uploadTags() {
        String gids = "";
        String anames = "";
        String tags = "";
        String pnames = "";
        String tops = "";
        List<Map<String, String>> list = accountDb.getAccounts();
        int len = 0;
        try {
            len = list.size();
        } catch (Exception e) {
            len = 0;
        }
        if (len == 0) {
            tags = "";
            gids = "";
            pnames = "";
            anames = "";
            tops = "";
        } else {

            for (int j = 0; j < list.size(); j++) {

                String jsonString = (String) list.get(j).get("tagsjson");
                TagsBaseBean tagsBaseBeans = null;
                if (jsonString != null && jsonString.trim().length() > 0) {
                    tagsBaseBeans = JsonParser.fromJson(jsonString, TagsBaseBean.class);
                }

                // A missing or blank tagsjson, or one whose data list is empty, contributes only
                // the separator.
                if ((tagsBaseBeans == null || tagsBaseBeans.getData().size() == 0)) {
                    tags += ";";
                } else if ((tagsBaseBeans != null && tagsBaseBeans.getData().size() > 0)) {

                    for (int i = 0; i < tagsBaseBeans.getData().size(); i++) {
                        tags += tagsBaseBeans.getData().get(i).getId() + ",";
                    }
                    // Drops the comma after this account's last id before closing its slot with a
                    // semicolon.
                    tags = tags.substring(0, tags.length() - 1);
                    tags += ";";
                }

                gids += (String) list.get(j).get("gid") + ",";
                pnames += (String) list.get(j).get("user") + ",";
                anames += (String) list.get(j).get("email") + ",";
                tops += (String) list.get(j).get("top") + ",";
            }
            if (tags.trim().length() > 0) {
                tags = tags.trim().substring(0, tags.trim().length() - 1);
            }
            // Each list ends with one comma from the loop, removed here; this branch has at least
            // one account, so the strings are never empty at this point.
            gids = gids.substring(0, gids.length() - 1);
            pnames = pnames.substring(0, pnames.length() - 1);
            anames = anames.substring(0, anames.length() - 1);
            tops = tops.substring(0, tops.length() - 1);
        }

        Map<String, String> params = new HashMap<>();
        params.put("token", UserSession.getInstance().getToken());
        params.put("username", UserSession.getInstance().getUsername());
        params.put("gids", gids);
        params.put("tags", tags);
        if (anames == null) {
            params.put("anames", "");
        } else {
            params.put("anames", anames);
        }
        if (pnames == null) {
            params.put("pnames", "");
        } else {
            params.put("pnames", pnames);
        }
        params.put("tops", tops);
        params.put("sceret", AppConfig.SECRET);

        // The reply goes to SyncSuccessListener or SyncErrorListener.
        ApiRequest stringRequest = new ApiRequest(((BaseApplication) getApplicationContext()).getUrlConfig()
                .getSyncpart_Key(), new SyncSuccessListener(this), new SyncErrorListener(this),
                params);
        stringRequest.setFlags(true, true);
        RequestManager.getInstance(ListGotpActivity.this).getRequestQueue().add(stringRequest);
    }

    /**
     * Requests the application list with a GET carrying the token and username; refreshList calls
     * this when there is nothing, or only the single "from" entry, to show.
     */
    private void fetchAppList() {
        Map<String, String> params = new HashMap<>();
        params.put("token", UserSession.getInstance().getToken());
        params.put("username", UserSession.getInstance().getUsername());
        params.put("sceret", AppConfig.SECRET);

        GetRequest stringRequest = new GetRequest(((BaseApplication) getApplicationContext()).getUrlConfig()
                .getGet_App(), new FetchAppSuccessListener(this), new FetchAppErrorListener(
                        this), params);
        stringRequest.setRequestFlags(true, true);
        RequestManager.getInstance(ListGotpActivity.this).getRequestQueue().add(stringRequest);
    }

    /**
     * Fills letters in alphabetical order and fetches the shared LetterIndex; initViews calls it
     * before anything can build the list.
     */
    private void initLetters() {
        letters.add("A");
        letters.add("B");
        letters.add("C");
        letters.add("D");
        letters.add("E");
        letters.add("F");
        letters.add("G");
        letters.add("H");
        letters.add("I");
        letters.add("J");
        letters.add("K");
        letters.add("L");
        letters.add("M");
        letters.add("N");
        letters.add("O");
        letters.add("P");
        letters.add("Q");
        letters.add("R");
        letters.add("S");
        letters.add("T");
        letters.add("U");
        letters.add("V");
        letters.add("W");
        letters.add("X");
        letters.add("Y");
        letters.add("Z");
        letterIndex = LetterIndex.getInstance();
    }

    /**
     * Only rows currently attached to the ListView are touched, found through their
     * countdown_icon2 view; rows without that view are skipped.
     */
    private void updateIndicators() {
        int childCount = accountListView.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = accountListView.getChildAt(i);
            CountdownIndicator indicator = (CountdownIndicator) child.findViewById(R.id.countdown_icon2);
            if (indicator != null) {
                indicator.setPhase(progressValue);
            }
        }
    }

    /**
     * Registers OtpSourceListener with the DependencyInjector listener registry; injectorStarted
     * is never cleared in this class, so the onResume call after initViews does nothing.
     */
    private void bindInjector() {
        if (!injectorStarted) {
            injectorStarted = true;
            DependencyInjector.getListenerRegistry().register(this, new OtpSourceListener(this));
        }
    }

    /**
     * Rebuilds the adapter from beanList: fills PINs and logos, builds the sectioned copy, sorts
     * it, posts -3 when the sorted list is empty and -4 otherwise, then restores the scroll
     * position. The first branch runs when beanList has entries and the activity is not in "from"
     * mode with exactly one entry; the other branch also shows loading and calls fetchAppList.
     * Either way the header PIN images are refreshed at the end.
     */
    protected void refreshList(boolean backToTop) {
        int size = 0;
        try {
            size = beanList.size();
        } catch (Exception e) {
            // size stays 0
        }
        if (size != 0 && (!"from".equals(fromSource) || size != 1)) {
            accountListView.setVisibility(View.VISIBLE);
            sideBar.setVisibility(View.VISIBLE);
            logoMaps = accountListStore.getLogos();

            for (int i = 0; i < beanList.size(); i++) {
                String gid = beanList.get(i).getGid();
                try {
                    fillPin(beanList, logoMaps, gid, i, false);
                } catch (OtpSourceException e) {
                    // The first PIN failure ends the loop, so later beans keep whatever PIN and
                    // logo they already had; the other branch skips only the failing bean and goes
                    // on.
                    break;
                }
            }
            sortedBeans = buildSortedList(beanList);
            // buildSortedList made new beans, so clearing the input leaves sortedBeans intact;
            // beanList has to be refilled before the next call.
            beanList.clear();
            try {
                Collections.sort(sortedBeans, sortComparator);
            } catch (Exception e) {

            }
            if (sortedBeans.size() <= 0) {
                handler.sendEmptyMessage(-3);
            } else {
                handler.sendEmptyMessage(-4);
            }
            listAdapter = new GotpListAdapter(handler, this, this, R.layout.gotp_list_item, sortedBeans);

            accountListView.setAdapter(listAdapter);
            sideBar.setOnLetterListener(new SideBarListener(this));

            if (backToTop) {
                accountListView.setSelection(0);
            } else {
                accountListView.setSelection(scrollPosition);
            }

            // lastQrcode is static and cleared in onDestroy; once it holds a non-null qrcode
            // extra, later refreshes skip this search. When the row holding that qrcode is found
            // it is selected, and if several rows match the last one wins; this branch also stores
            // the position in scrollPosition so later refreshes stay there.
            if (null == lastQrcode) {
                lastQrcode = getIntent().getStringExtra("qrcode");
                for (ListGotpBean bean : sortedBeans) {
                    if (!bean.isTitle()) {

                        if (bean.getQrcode().equalsIgnoreCase(lastQrcode)) {
                            accountListView.setSelection(sortedBeans.indexOf(bean));
                            selectedIndex = sortedBeans.indexOf(bean);
                            scrollPosition = sortedBeans.indexOf(bean);
                        }
                    }
                }
            }
            handler.sendEmptyMessageDelayed(-51, 1000L);
        } else {
            showLoading();
            fetchAppList();
            accountListView.setVisibility(View.VISIBLE);
            sideBar.setVisibility(View.VISIBLE);
            logoMaps = accountListStore.getLogos();

            for (int i = 0; i < beanList.size(); i++) {
                String gid = beanList.get(i).getGid();
                try {
                    fillPin(beanList, logoMaps, gid, i, false);
                } catch (OtpSourceException e) {
                    // skip this account
                }
            }
            sortedBeans = buildSortedList(beanList);
            beanList.clear();
            try {
                System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                Collections.sort(sortedBeans, sortComparator);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (sortedBeans.size() <= 0) {
                handler.sendEmptyMessage(-3);
            } else {
                handler.sendEmptyMessage(-4);
            }
            listAdapter = new GotpListAdapter(handler, this, this, R.layout.gotp_list_item, sortedBeans);

            accountListView.setAdapter(listAdapter);
            // This branch installs SideBarTouchListener where the other installs SideBarListener,
            // and its qrcode match does not update scrollPosition.
            sideBar.setOnLetterListener(new SideBarTouchListener(this));
            if (backToTop) {
                accountListView.setSelection(0);
            } else {
                accountListView.setSelection(scrollPosition);
            }

            if (null == lastQrcode) {
                lastQrcode = getIntent().getStringExtra("qrcode");
                for (ListGotpBean bean : sortedBeans) {
                    if (!bean.isTitle()) {
                        if (bean.getQrcode().equalsIgnoreCase(lastQrcode)) {
                            accountListView.setSelection(sortedBeans.indexOf(bean));
                            selectedIndex = sortedBeans.indexOf(bean);
                        }
                    }
                }
            }
        }
        updatePinImages(0);
    }

    /**
     * Static, so shared by every instance of this activity; onDestroy resets both.
     */
    public static String lastQrcode;  //上一次扫描出的现在二维码
    public static int selectedIndex = 0;

    /**
     * Writes a fresh PIN into every non-HOTP row that has a gid, leaving header rows and HOTP rows
     * alone, then restores the scroll position and redraws the header digits. A failing lookup
     * only skips that row. Before refreshList has run, sortedBeans is null and nothing happens,
     * not even the header update.
     */
    protected void refreshPins(boolean backToTop) {
        if (sortedBeans != null) {
            for (int i = 0; i < sortedBeans.size(); i++) {
                ListGotpBean listBean = sortedBeans.get(i);
                boolean hotp = listBean.isHotp();
                if (!hotp) {
                    try {
                        if (sortedBeans.get(i).getGid() != null) {
                            String pin = otpSource.getPin(sortedBeans.get(i).getGid());
                            sortedBeans.get(i).setPin(pin);
                        }

                    } catch (OtpSourceException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (backToTop) {
                accountListView.setSelection(0);
            } else {
                accountListView.setSelection(scrollPosition);
            }
            updatePinImages(0);
        }
    }

    @Override
    protected void initData() {
        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        fromSource = getIntent().getStringExtra("from"); // 如果from为from，则在onresume后去掉同步
    }

    @Override
    protected void initViews() {
        // Order matters here: the title views and alphabet come first, then the stores and OTP
        // sources that list building, the timer and PIN lookups read.
        initTitleViews(); // 显示界面
        initLetters(); // 初始化字母表
        accountDb = DependencyInjector.getAccountDb();
        accountListStore = new AccountListStore();
        serverAccountStore = new AccountStore();
        pinStore = new ConfigStore();
        otpSource = DependencyInjector.getOtpManager();
        otpSourceTimer = otpSource.getConfigProvider();
        otpGenerator = otpSource.getGenerator();

        String username = UserSession.getInstance().getUsername();
        List<Map<String, String>> pinList = pinStore.getByUsername(username);

        // With no stored record the exception is printed and keyValue stays null.
        try {
            keyValue = pinList.get(0).get("key");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 搜索按钮
        findViewById(R.id.main_layout_search_button).setOnClickListener(this);
        // listview
        accountListView = (GotpSwipePinedPullToRefreshListView) findViewById(R.id.main_account_list_view);
        accountListView.setShadowVisible(false);
        // Head pinview
        LayoutInflater inflater = getLayoutInflater();
        headerPinView = inflater.inflate(R.layout.head_pin_layout, null);
        // Progress view, also added as a header
        footerView = inflater.inflate(R.layout.gotp_footer_layout, null);
        // PIN
        pinImage1 = (ImageView) headerPinView.findViewById(R.id.acct_list_pin_image1);
        pinImage2 = (ImageView) headerPinView.findViewById(R.id.acct_list_pin_image2);
        pinImage3 = (ImageView) headerPinView.findViewById(R.id.acct_list_pin_image3);
        pinImage4 = (ImageView) headerPinView.findViewById(R.id.acct_list_pin_image4);
        pinImage5 = (ImageView) headerPinView.findViewById(R.id.acct_list_pin_image5);
        pinImage6 = (ImageView) headerPinView.findViewById(R.id.acct_list_pin_image6);

        footerProgressBar = (ProgressBar) footerView.findViewById(R.id.acct_list_progress_bar);
        footerProgressBar.setMax(10000);
        // Both the PIN header and the progress view are added as list headers, so they scroll with
        // the rows.
        accountListView.addHeaderView(headerPinView);
        accountListView.addHeaderView(footerView);

        sideBar = (GotpSideBar) findViewById(R.id.gotp_sidebar);
        letterHint = (TextView) findViewById(R.id.gotp_letters_hint);
        sideBar.setHintView(letterHint);
        DependencyInjector.getAccountHooks().onActivityCreated(this);
        bindInjector();
        // Pending operations are uploaded here too; unlike syncAccounts, the text null is not
        // stripped and nothing is sent when the queue is empty.
        if (NetWorkUtil.isConnected(getApplicationContext())) {
            tagList = serverAccountStore.getOperations();
            try {
                tagCount = tagList.size();
            } catch (Exception e) {
                tagCount = 0;
            }
            if (tagCount != 0) {
                requestJson = "[";
                for (int i = 0; i < tagCount; i++) {
                    String eachRequestJson = JsonUtil.toJson(tagList.get(i)) + ",";
                    requestJson += eachRequestJson;
                }
                requestJson = requestJson.substring(0, requestJson.length() - 1);
                requestJson += "]";

                uploadOperations(requestJson);

            }
        }

        // In "from" mode the account passed in the extras is stored as a non-pinned TOTP account
        // with the default counter, unless its gid is already stored; the empty note is kept
        // because only a null note is replaced with pname.
        if ("from".equalsIgnoreCase(fromSource)) {
            String pname = getIntent().getStringExtra("pname");
            String aname = getIntent().getStringExtra("aname");
            String secret = getIntent().getStringExtra("secret");
            String qrcode = getIntent().getStringExtra("qrcode");
            String note = "";
            String tops = "0";
            String gid = getIntent().getStringExtra("gid");
            String ctime = getIntent().getStringExtra("ctime");
            OtpType type = OtpType.TOTP;
            Integer otpCounter = AccountDb.DEFAULT_COUNTER;
            if (accountDb.getByGid(gid) == null || accountDb.getByGid(gid).length() <= 0) {
                addAccount(this, "", pname, aname, secret, qrcode, "",
                        tops, note, type, otpCounter, gid, getIntent().getStringExtra("logoid"),
                        ctime, "1970-01-01 00:00:00");
            }
        }

        accountListView.setOnScrollListener(new ScrollListener(this));
    }

    @Override
    public void startServiceMonitor() {
        // 启动拍照
        openActivity(CaptureActivity.class);
    }

    @Override
    public void onScreenUnlocked() {
        openActivity(ApplicationListActivity.class);
    }

    @Override
    protected void onDestroy() {
        // Clears the static qrcode state so the next instance reads its own extra, and removes
        // every pending UiHandler message so none is handled after the activity is destroyed.
        hideLoading();
        lastQrcode = null;
        selectedIndex = 0;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        listAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // bindInjector does nothing after its first call here; the PINs are recomputed so the list
        // shows current values on return.
        bindInjector();
        refreshPins(false);
        if (resumeSync) {
            handler.sendEmptyMessage(-54);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        handler.sendEmptyMessage(-53);
    }

    @Override
    protected void onStop() {
        // Stopping the timer here keeps it from ticking while the activity is not visible; only
        // recheckLockStatus creates a new one.
        stopProgressTimer();
        super.onStop();
    }

    @Override
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.action_back: // 后退
                finish();
                break;
            case R.id.id_acct_list_bottom_layout: // 底部菜单
                // Opens the more menu under the title bar, shifted horizontally by
                // ScreenUtil.getMenuOffsetX and down by 1 pixel.
                moreMenu.showAsDropDown(topLayout, ScreenUtil.getMenuOffsetX(this), 1);
                break;
            case R.id.main_layout_search_button: // 搜索按钮
                openActivity(ListGotpForSearchActivity.class);
                break;
            default:
                break;
        }
    }
}
