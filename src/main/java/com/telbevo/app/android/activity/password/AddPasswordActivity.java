/*
 * Lets the user create or edit a saved password entry and generate a new password in a dialog with
 * a live strength gauge. The "from" intent extra read in initData decides which fields
 * initLoginData prefills and which request the save click sends. The dialog's three seek bars feed
 * passwordLength, letterCount and symbolCount. Each change picks a strength level code, posts it
 * to strengthHandler, which routes it back to handleMessage to redraw the bar, and builds a fresh
 * preview password. Every network method copies form values into a POST map and adds a request to
 * the shared queue, with responses going to separate listener classes.
 */
package com.telbevo.app.android.activity.password;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telbevo.app.android.R;
import com.telbevo.app.android.activity.TextColorUtils.ColorRule;
import com.telbevo.app.android.activity.TextColorUtils.ColorTextBuilder;
import com.telbevo.app.android.base.BaseFragmentActivity;
import com.telbevo.app.android.bean.PasswrodBean;
import com.telbevo.app.android.c.CollectionStore;
import com.telbevo.app.android.c.PasswordStore;
import com.telbevo.app.android.c.SessionStore;
import com.telbevo.app.android.g.MessageCallback;
import com.telbevo.app.android.http.HttpConfig;
import com.telbevo.app.android.http.MapPostRequest;
import com.telbevo.app.android.j.RequestQueueProvider;
import com.telbevo.app.android.j.StrengthHandler;
import com.telbevo.app.android.j.UserSession;
import com.telbevo.app.android.util.ColorRuleParser;
import com.telbevo.app.android.util.PasswordGenerator;
import com.telbevo.app.android.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is itself the seek bar listener and the MessageCallback, so slider moves and the
 * strength codes coming back from strengthHandler are both handled here.
 */
public class AddPasswordActivity extends BaseFragmentActivity implements
        SeekBar.OnSeekBarChangeListener, MessageCallback {

    private TextView titleView;
    private TextView saveView;
    /**
     * Starts true, so the first click on the eye icon switches the field to visible text.
     */
    private boolean passwordHidden = true;

    private ImageView passwordToggle;


    private EditText nameEdit, accountEdit, urlEdit;
    EditText passwordEdit;

    /**
     * Holds the "from" extra, or null when it is absent. Every check is written as
     * "literal".equals(source), so null is allowed and makes the save fall through to a plain add.
     */
    String source;
    private String groupId;
    /**
     * Set only when source is not "add_share". The edit branches in initLoginData and on save
     * dereference it, so an edit intent must carry a "passwordbean" extra.
     */
    private PasswrodBean passwordBean;

    private TextView generatorLink;
    Dialog generatorDialog;
    /**
     * These hold the last values from the generator sliders and stay 0 until the dialog first sets
     * its seek bars.
     */
    int passwordLength, letterCount, symbolCount;
    String generatedPassword;
    TextView strengthLabel;
    private ProgressBar strengthBar;
    CheckBox includeDigitsBox;
    private TextView lengthLabel, letterCountLabel, symbolCountLabel;
    private Button confirmButton;

    private SessionStore sessionStore;

    private String eventId;
    private String loginId;
    private String loginName;
    private String loginUrl;

    private StrengthHandler strengthHandler;

    PasswordStore passwordStore;
    CollectionStore groupStore;

    /**
     * initLoginData, called from initViews, reads source and passwordBean, so those two fields
     * must already be set when the views are built.
     */
    @Override
    protected void initData() {
        passwordStore = new PasswordStore();
        groupStore = new CollectionStore();
        sessionStore = new SessionStore();
        source = getIntent().getStringExtra("from");
        // A shared add only needs the target group. Every other source also tries to read the
        // bean, which getSerializableExtra returns as null when the extra is missing.
        if ("add_share".equals(source)) {
            groupId = getIntent().getStringExtra("group_id");
        } else {
            passwordBean = (PasswrodBean) getIntent().getSerializableExtra(
                    "passwordbean");
            groupId = getIntent().getStringExtra("group_id");
        }
        // The handler is given this activity as its callback, so strength codes sent from
        // onProgressChanged arrive in handleMessage.
        strengthHandler = new StrengthHandler(this);
        strengthHandler.setCallback(this);
    }

    /**
     * Edit sources copy the bean into the form, retitle the screen and hide the generator link.
     * "pwdlogin" keeps the login ids for the later save and prefills only the name and url. Any
     * other source leaves the form empty.
     */
    private void initLoginData() {

        if ("edit".equals(source) || "edit_collect".equals(source)
                || "edit_share".equals(source)) {
            titleView.setText(getString(2131165744));
            nameEdit.setText(passwordBean.name);
            accountEdit.setText(passwordBean.email);
            passwordEdit.setText(passwordBean.password);
            urlEdit.setText(passwordBean.url);
            generatorLink.setVisibility(View.GONE);
        } else if ("pwdlogin".equals(source)) {
            // These extras are kept in fields because the save branch later sends loginId as
            // url_id and eventId to the auth request.
            eventId = getIntent().getStringExtra("event_id");
            loginId = getIntent().getStringExtra("lid");
            loginName = getIntent().getStringExtra("name");
            loginUrl = getIntent().getStringExtra("url");
            nameEdit.setText(loginName);
            urlEdit.setText(loginUrl);
            generatorLink.setVisibility(View.GONE);
        }

    }

    @Override
    protected void initViews() {
        findViewById(R.id.ib_topbar_back).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_topbar_title);
        saveView = (TextView) findViewById(R.id.tv_topbar_save);
        titleView.setText(getString(2131165740));
        saveView.setText(getString(2131165253));
        saveView.setOnClickListener(this);
        nameEdit = (EditText) findViewById(R.id.et_password_name);
        accountEdit = (EditText) findViewById(R.id.et_password_account);
        passwordEdit = (EditText) findViewById(R.id.et_password_password);
        urlEdit = (EditText) findViewById(R.id.et_password_site);

        passwordToggle = (ImageView) findViewById(R.id.iv_password_toggle);
        passwordToggle.setOnClickListener(this);

        generatorLink = (TextView) findViewById(R.id.tv_password_generator);
        generatorLink.setOnClickListener(this);

        // Must stay after the findViewById calls above, because initLoginData writes into those
        // views.
        initLoginData();
    }

    @Override
    protected int getLayoutResId() {
        return 2130968607;
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.ib_topbar_back:
                finish();
                break;
            // All four fields are trimmed, but only the name is required. The branch below picks
            // the request from source.
            case R.id.tv_topbar_save:
                String name = nameEdit.getText().toString().trim();
                String email = accountEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString().trim();
                String url = urlEdit.getText().toString().trim();

                // An empty name shows an inline error, moves focus there and sends nothing.
                if (!StringUtils.isNotEmpty(name)) {
                    nameEdit.setError(getString(2131165530));
                    nameEdit.requestFocus();
                } else {
                    // The auth request is queued right after the add request, without waiting for
                    // the add to respond. The account text is passed as its loginId argument.
                    if ("pwdlogin".equals(source)) {
                        PasswrodBean bean = new PasswrodBean();
                        bean.name = name;
                        bean.email = email;
                        bean.password = password;
                        bean.url = url;
                        bean.iscollect = "0";
                        bean.url_id = loginId;
                        addPassword(bean);
                        authForPasswordLogin(bean.name, bean.email,
                                bean.password, bean.url, eventId);
                    } else if ("add_share".equals(source)) {
                        PasswrodBean bean = new PasswrodBean();
                        bean.name = name;
                        bean.email = email;
                        bean.password = password;
                        bean.url = url;
                        bean.iscollect = "0";
                        addSharedPassword(bean, groupId);
                    } else if ("edit_share".equals(source)) {
                        passwordBean.name = name;
                        passwordBean.email = email;
                        passwordBean.password = password;
                        passwordBean.url = url;
                        modifySharedPassword(passwordBean, groupId);
                    } else if ("edit".equals(source)
                            || "edit_collect".equals(source)) {
                        passwordBean.name = name;
                        passwordBean.email = email;
                        passwordBean.password = password;
                        passwordBean.url = url;
                        modifyPassword(passwordBean, source);
                    } else {
                        PasswrodBean bean = new PasswrodBean();
                        bean.name = name;
                        bean.email = email;
                        bean.password = password;
                        bean.url = url;
                        bean.iscollect = "0";
                        addPassword(bean);
                    }
                }
                break;
            case R.id.iv_password_toggle:
                if (passwordHidden) {
                    // Going back to hidden sets the class and the password flag together; this
                    // line likewise sets the class with the visible variation.
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordHidden = false;
                    passwordToggle.setImageResource(2130837946);
                } else {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordHidden = true;
                    passwordToggle.setImageResource(2130837666);
                }
                break;
            case R.id.tv_password_generator:
                showGeneratorDialog();
                break;
            default:
                break;
        }
    }

    /**
     * A new dialog view is inflated on every click, and the label and bar fields are rebound to
     * it, so onProgressChanged always writes into the dialog currently shown.
     */
    private void showGeneratorDialog() {
        View dialogView = LayoutInflater.from(this).inflate(
                2130968688, null);

        SeekBar lengthBar = (SeekBar) dialogView
                .findViewById(R.id.sb_password_num);
        SeekBar letterBar = (SeekBar) dialogView
                .findViewById(R.id.sb_password_letter);
        SeekBar symbolBar = (SeekBar) dialogView
                .findViewById(R.id.sb_password_symbol);

        strengthLabel = (TextView) dialogView.findViewById(R.id.tv_strength);
        strengthBar = (ProgressBar) dialogView
                .findViewById(R.id.pb_password_strength);

        lengthLabel = (TextView) dialogView.findViewById(R.id.tv_password_num);
        letterCountLabel = (TextView) dialogView
                .findViewById(R.id.tv_password_letter);
        symbolCountLabel = (TextView) dialogView
                .findViewById(R.id.tv_password_symbol);
        confirmButton = (Button) dialogView.findViewById(R.id.btn_confirm);
        includeDigitsBox = (CheckBox) dialogView
                .findViewById(R.id.cb_password_digit);

        // includeDigitsBox has to be bound before the setProgress calls below, because
        // onProgressChanged reads isChecked() on it.
        includeDigitsBox.setOnClickListener(new IncludeDigitsListener(this));
        confirmButton.setOnClickListener(new ConfirmListener(this));
        dialogView.findViewById(R.id.tv_password_copy)
                .setOnClickListener(new DialogButtonListener(this));
        dialogView.findViewById(R.id.tv_password_use)
                .setOnClickListener(new DialogCloseListener(this));

        // The listeners are attached before the initial setProgress calls, so any call that
        // changes a bar's value already fires onProgressChanged and fills in the labels, strength
        // and first password.
        lengthBar.setOnSeekBarChangeListener(this);
        letterBar.setOnSeekBarChangeListener(this);
        symbolBar.setOnSeekBarChangeListener(this);

        lengthBar.setProgress(15);
        letterBar.setProgress(2);
        symbolBar.setProgress(0);

        generatorDialog = new Dialog(this, 2131427528);
        generatorDialog.setCancelable(false);
        generatorDialog.setCanceledOnTouchOutside(true);
        generatorDialog.setContentView(dialogView);
        generatorDialog.show();
    }

    /**
     * One handler serves all three bars. After storing the moved bar's value, it always recomputes
     * strength from all three fields and regenerates the password.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.sb_password_num:
                // Slider values 0 to 3 are stored and shown as 4, so the generated length is never
                // below 4.
                if (progress < 4) {
                    progress = 4;
                }
                passwordLength = progress;
                lengthLabel.setText(progress + "");
                break;
            case R.id.sb_password_letter:
                letterCount = progress;
                letterCountLabel.setText(progress + "");
                break;
            case R.id.sb_password_symbol:
                symbolCount = progress;
                symbolCountLabel.setText(progress + "");
                break;
            default:
                break;
        }

        // Strength is graded mainly by length and then by letterCount. For example, length 6 with
        // 6 letters gives code 1, length 8 with 3 letters gives code 4, and length 15 or more
        // always gives code 7.
        if (passwordLength < 5) {
            strengthHandler.sendEmptyMessage(1);
        } else if (passwordLength < 8) {
            if (letterCount > 5) {
                strengthHandler
                        .sendEmptyMessage(1);
            } else {
                strengthHandler
                        .sendEmptyMessage(2);
            }
        } else if (passwordLength < 10) {
            if (letterCount >= passwordLength) {
                strengthHandler
                        .sendEmptyMessage(1);
            } else if (letterCount > 7) {
                strengthHandler
                        .sendEmptyMessage(3);
            } else {
                strengthHandler
                        .sendEmptyMessage(4);
            }
        } else if (passwordLength < 15) {
            if (letterCount == 10) {
                strengthHandler
                        .sendEmptyMessage(4);
            } else {
                strengthHandler
                        .sendEmptyMessage(5);
            }
        } else {
            strengthHandler
                    .sendEmptyMessage(7);
        }

        // A new password is built on every slider event, with the digits checkbox state read at
        // that moment.
        generatedPassword = PasswordGenerator.generate(passwordLength, letterCount,
                symbolCount, includeDigitsBox.isChecked());
        strengthLabel.setText(generatedPassword);
        // Character color rules are derived from the generated text and applied over the label's
        // plain text.
        List<ColorRule> colorRules = ColorRuleParser
                .parse(generatedPassword);
        if (colorRules != null || !colorRules.isEmpty()) {
            ColorTextBuilder.of(strengthLabel).setRules(colorRules).apply();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    // Fills the strength bar up to the given percentage in the given color.
    private void updateStrengthBar(int progress, int color) {
        Resources res = getResources();
        // The ClipDrawable draws only the fraction of its color set by its level, which the
        // ProgressBar derives from progress. Left gravity with horizontal clipping makes it fill
        // from the left.
        ClipDrawable colorDrawable = new ClipDrawable(new ColorDrawable(color),
                Gravity.LEFT, ClipDrawable.HORIZONTAL);
        Drawable bgDrawable = res.getDrawable(2131558425);
        Drawable[] drawables = {bgDrawable, colorDrawable};
        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        layerDrawable.setDrawableByLayerId(0, bgDrawable);
        layerDrawable.setDrawableByLayerId(1,
                colorDrawable);
        strengthBar.setBackgroundResource(2131558514);
        strengthBar.setProgressDrawable(colorDrawable);
        // ProgressBar ignores a setProgress call that repeats the current value. Setting 0 first
        // makes the next call a real change, so the new drawable gets its clip level even when the
        // percentage is the same as before.
        strengthBar.setProgress(0);
        strengthBar.setProgress(progress);
    }

    /**
     * Maps codes 1 to 7 onto fill percentage and color. For example, code 3 draws 40 percent, and
     * codes 6 and 7 both draw a full bar. Other codes are ignored.
     */
    @Override
    public void handleMessage(Activity activity, Message msg) {
        switch (msg.what) {
            case 1:
                updateStrengthBar(15, getResources().getColor(2131558632));
                break;
            case 2:
                updateStrengthBar(25, getResources().getColor(2131558633));
                break;
            case 3:
                updateStrengthBar(40, getResources().getColor(2131558634));
                break;
            case 4:
                updateStrengthBar(60, getResources().getColor(2131558635));
                break;
            case 5:
                updateStrengthBar(75, getResources().getColor(2131558636));
                break;
            case 6:
                updateStrengthBar(100, getResources().getColor(2131558637));
                break;
            case 7:
                updateStrengthBar(100, getResources().getColor(2131558637));
                break;
            default:
                break;
        }
    }

    /**
     * Sends the edited fields together with url_id and the entry's uuid as password_id. The
     * response listener receives the bean and source.
     */
    public void modifyPassword(PasswrodBean param, String source) {
        showLoading();
        Map<String, String> postBack = new HashMap<String, String>();
        postBack.put("name", param.name);
        postBack.put("account", param.email);
        postBack.put("password", param.password);
        postBack.put("url", param.url);
        postBack.put("url_id", param.url_id);
        postBack.put("username", UserSession.getInstance().getUsername());
        postBack.put("password_id", param.uuid);
        HttpConfig.getInstance();
        MapPostRequest request = new MapPostRequest("https://app.example/pass/mod_pass",
                new ModifyPasswordListener(this, param, source),
                new ModifyPasswordErrorListener(this), postBack);
        RequestQueueProvider.getInstance(getApplicationContext()).getRequestQueue().add(request);
    }

    /**
     * Unlike a private edit, this sends group_id and no url_id.
     */
    public void modifySharedPassword(PasswrodBean param, String groupId) {
        showLoading();
        Map<String, String> postBack = new HashMap<String, String>();
        postBack.put("name", param.name);
        postBack.put("account", param.email);
        postBack.put("password", param.password);
        postBack.put("url", param.url);
        postBack.put("username", UserSession.getInstance().getUsername());
        postBack.put("password_id", param.uuid);
        postBack.put("group_id", groupId);
        HttpConfig.getInstance();
        MapPostRequest request = new MapPostRequest("https://app.example/group/mod_share_pass",
                new ModifySharedPasswordListener(this),
                new ModifySharedPasswordErrorListener(this), postBack);
        RequestQueueProvider.getInstance(getApplicationContext()).getRequestQueue().add(request);
    }

    /**
     * url_id comes from the bean. In this class it is assigned only on the "pwdlogin" path, from
     * the "lid" extra.
     */
    public void addPassword(PasswrodBean param) {
        showLoading();
        Map<String, String> postBack = new HashMap<String, String>();
        postBack.put("name", param.name);
        postBack.put("account", param.email);
        postBack.put("password", param.password);
        postBack.put("url", param.url);
        postBack.put("url_id", param.url_id);
        postBack.put("username", UserSession.getInstance().getUsername());
        HttpConfig.getInstance();
        MapPostRequest request = new MapPostRequest("https://app.example/pass/add_pass",
                new AddPasswordListener(this, param),
                new AddPasswordErrorListener(this), postBack);
        RequestQueueProvider.getInstance(getApplicationContext()).getRequestQueue().add(request);
    }

    /**
     * A shared add sends group_id and no url_id or password_id.
     */
    public void addSharedPassword(PasswrodBean param, String groupId) {
        showLoading();
        Map<String, String> postBack = new HashMap<String, String>();
        postBack.put("name", param.name);
        postBack.put("account", param.email);
        postBack.put("password", param.password);
        postBack.put("url", param.url);
        postBack.put("username", UserSession.getInstance().getUsername());
        postBack.put("group_id", groupId);
        HttpConfig.getInstance();
        MapPostRequest request = new MapPostRequest("https://app.example/group/add_share_pass",
                new AddSharedPasswordListener(this),
                new AddSharedPasswordErrorListener(this), postBack);
        RequestQueueProvider.getInstance(getApplicationContext()).getRequestQueue().add(request);
    }

    /**
     * This method calls no showLoading, unlike the others. Its loginId goes out as "lname" and its
     * eventId as "lid".
     */
    public void authForPasswordLogin(String name, String loginId,
                                     String loginPwd, String siteUrl, String eventId) {
        Map<String, String> postBack = new HashMap<String, String>();
        postBack.put("name", name);
        postBack.put("lname", loginId);
        postBack.put("lpass", loginPwd);
        postBack.put("url", siteUrl);
        postBack.put("lid", eventId);
        postBack.put("username", UserSession.getInstance().getUsername());
        HttpConfig.getInstance();
        MapPostRequest request = new MapPostRequest("https://app.example/others/auth_for_pwdlogin",
                new PasswordLoginAuthListener(this),
                new PasswordLoginAuthErrorListener(this), postBack);
        RequestQueueProvider.getInstance(getApplicationContext()).getRequestQueue().add(request);
    }
}
