/*
 * Builds the personal tab: a five-entry menu list, rows for personal details, verification mode
 * and logout, and labels for the account number, nickname, avatar and current verification method.
 * onCreateView calls initViews to fill the menu and wire the listeners. Each onResume re-reads the
 * local stores and calls loadNoticeCount, whose response updates the message-centre icon and then
 * refreshFingerprintIcon. AppPreferences holds the state these steps share, such as the notice
 * total and the count already seen. Logout sends a signed request, and every outcome ends in
 * clearSessionAndGoLogin.
 */
package com.telbevo.app.android.activity.tab;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.igexin.sdk.PushManager;
import com.telbevo.app.android.R;
import com.telbevo.app.android.adapter.MyListAdapter;
import com.telbevo.app.android.activity.MainActivity;
import com.telbevo.app.android.activity.login.LoginActivity;
import com.telbevo.app.android.activity.my.LoginDeviceActivity;
import com.telbevo.app.android.activity.my.MessageActivity;
import com.telbevo.app.android.activity.my.PersonalInformationActivity;
import com.telbevo.app.android.activity.my.TrustWifiActivity;
import com.telbevo.app.android.activity.my.about.AboutActivity;
import com.telbevo.app.android.activity.my.verification.VerificationModeActivity;
import com.telbevo.app.android.activity.my.verification.Verification_Information_ManagerActivity;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.base.BaseFragment;
import com.telbevo.app.android.bean.MessageBean;
import com.telbevo.app.android.bean.MyListviewModel;
import com.telbevo.app.android.bean.RegistUserBean;
import com.telbevo.app.android.common.AppConstants;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.common.JsonParser;
import com.telbevo.app.android.database.FaceDao;
import com.telbevo.app.android.database.TelbevoDao;
import com.telbevo.app.android.database.VoiceBiz;
import com.telbevo.app.android.http.EncryptedSignedRequest;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.service.HeartBeatService;
import com.telbevo.app.android.utils.DeviceUtil;
import com.telbevo.app.android.utils.DialogHelper;
import com.telbevo.app.android.utils.StringUtils;
import com.telbevo.app.android.view.CircleTransformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Listens for clicks on the three fixed rows and for taps on the menu list.
 */
public class MineFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private View rootView;
    private MyListAdapter listAdapter;
    private ListView listView;
    /**
     * The order of entries here is the contract for onItemClick positions and for the row indexes
     * 0 and 2 that refreshFingerprintIcon and loadNoticeCount look up.
     */
    private ArrayList<MyListviewModel> menuItems = new ArrayList<>();
    /**
     * Paired by index with titleIds. The loop reads titleIds with iconIds' length, so both arrays
     * must stay the same size.
     */
    private int[] iconIds;
    private int[] titleIds;
    private RelativeLayout personalMessageRow;
    private RelativeLayout verificationModeRow;
    private RelativeLayout logoutRow;
    private TextView tvAccountTel;
    private TextView tvNickname;
    private ImageView ivLogo;
    private TextView tvVerificationName;
    private VoiceBiz voiceDao;
    private FaceDao faceDao;
    private TelbevoDao userInfoDao;
    private Context appContext;
    private MainActivity mainActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mine, null);
        initViews();
        return rootView;
    }

    private void initViews() {
        appContext = getContext();
        // The cast assumes the host is MainActivity; any other host throws ClassCastException
        // here.
        mainActivity = (MainActivity) getActivity();
        voiceDao = new VoiceBiz();
        faceDao = new FaceDao();
        userInfoDao = new TelbevoDao();
        iconIds = new int[]{R.mipmap.icon_bioinformation, R.mipmap.icon_trust_wifi, R.mipmap.icon_message_center, R.mipmap.icon_login_device, R.mipmap.icon_logo_little};
        titleIds = new int[]{R.string.bioinformation_mode, R.string.trust_wifi, R.string.message_center, R.string.login_device, R.string.about_yangcong};
        for (int i = 0; i < iconIds.length; i++) {
            MyListviewModel model = new MyListviewModel();
            model.setLogo(iconIds[i]);
            model.setName(titleIds[i]);
            menuItems.add(model);
        }
        personalMessageRow = (RelativeLayout) rootView.findViewById(R.id.rl_personal_message);
        verificationModeRow = (RelativeLayout) rootView.findViewById(R.id.rl_verification_mode);
        logoutRow = (RelativeLayout) rootView.findViewById(R.id.rl_logout);
        tvAccountTel = (TextView) rootView.findViewById(R.id.tv_account_tel);
        tvNickname = (TextView) rootView.findViewById(R.id.tv_nickname);
        ivLogo = (ImageView) rootView.findViewById(R.id.iv_my_logo);
        tvVerificationName = (TextView) rootView.findViewById(R.id.tv_verification_name);
        // Only the account label is null-checked. The other rows are used directly below, so the
        // layout must contain them.
        if (tvAccountTel != null) {
            // replace strips every occurrence of the country code. For example, a stored value of
            // "+86" plus ten digits becomes the bare ten digits. Only "+86" numbers are passed
            // through StringUtils.formatPhone; others are shown as they are.
            String usertel = AppPreferences.getInstance().getData5().replace(AppPreferences.getInstance().getCountryCode(), "");
            if (AppPreferences.getInstance().getCountryCode().equals("+86")) {
                tvAccountTel.setText(AppPreferences.getInstance().getCountryCode() + " " + StringUtils.formatPhone(usertel));
            } else {
                tvAccountTel.setText(AppPreferences.getInstance().getCountryCode() + " " + usertel);
            }
        }
        // All three rows go to onClick, which tells them apart by view id.
        personalMessageRow.setOnClickListener(this);
        verificationModeRow.setOnClickListener(this);
        logoutRow.setOnClickListener(this);

        listView = (ListView) rootView.findViewById(R.id.lv_my);
        listAdapter = new MyListAdapter(getActivity(), menuItems);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        setTitleCenter(R.string.main_mine);
    }

    /**
     * The visibility hooks are left empty; refreshing happens in onResume.
     */
    @Override
    protected void onFirstVisible() {

    }

    @Override
    protected void onVisible() {

    }

    @Override
    protected void onInvisible() {

    }

    /**
     * Refreshes the labels from the local stores and asks for the notice count each time the tab resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The fields are set in initViews, so these null checks skip the refresh if the view was
        // never built. The label is picked by precedence: a face status of 2 wins, then a voice
        // status of 2, then a SecretB of "2", and gesture is the fallback. For example, face 1
        // with voice 2 shows the voice label.
        if (faceDao != null) {
            int face_status = faceDao.getSettingStatus(AppPreferences.getInstance().getData5());
            if (face_status == 2) {
                tvVerificationName.setText(R.string.face);
            } else {
                int voice_status = voiceDao.getVoiceState(AppPreferences.getInstance().getData5());
                if (voice_status == 2) {
                    tvVerificationName.setText(R.string.voice);
                } else if ("2".equals(AppPreferences.getInstance().getSecretB())) {
                    tvVerificationName.setText(R.string.fingerprint);
                } else {
                    tvVerificationName.setText(R.string.gesture);
                }
            }
        }
        if (userInfoDao != null) {
            String nickname = userInfoDao.getNickname(AppPreferences.getInstance().getData5());
            // Both null and empty nicknames show the default user name.
            if (TextUtils.isEmpty(nickname)) {
                tvNickname.setText(getResources().getString(R.string.yangcong_user));
            } else {
                tvNickname.setText(nickname);
            }
            String logo_url = userInfoDao.getLogo(AppPreferences.getInstance().getData5());
            // The avatar is center-cropped, cut to a circle, and replaced by the default portrait
            // if loading fails.
            Glide.with(getContext()).load(logo_url).centerCrop().error(R.mipmap.icon_head_portrait).crossFade().transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleTransformation(getContext())}).into(ivLogo);
        }
        // The notice count arrives asynchronously, so the icons update after onResume returns.
        loadNoticeCount();
    }

    /**
     * Marks the first menu entry red when either the face or voice status is 0. getChildAt takes
     * an index among the visible children, so the position is offset by getFirstVisiblePosition.
     * For example, if the list is scrolled so that position 1 is first, the index is -1, the row
     * is null, and nothing changes.
     */
    private void refreshFingerprintIcon() {
        int face_status = faceDao.getSettingStatus(AppPreferences.getInstance().getData5());
        int voice_status = voiceDao.getVoiceState(AppPreferences.getInstance().getData5());
        ImageView imageView;
        int fetch = 0 - listView.getFirstVisiblePosition();
        View row = listView.getChildAt(fetch);
        if (row == null) {
            return;
        }
        imageView = (ImageView) row.findViewById(R.id.iv_item_icon);
        if (voice_status == 0 || face_status == 0) {
            imageView.setImageResource(R.mipmap.icon_bioinformation_red);
        } else {
            imageView.setImageResource(R.mipmap.icon_bioinformation);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_personal_message:
                Intent intent = new Intent(getActivity(), PersonalInformationActivity.class);
                // The detail screen receives the account exactly as displayed, including the
                // country code prefix.
                intent.putExtra("account", tvAccountTel.getText().toString());
                startActivity(intent);
                break;
            case R.id.rl_verification_mode:
                startActivity(new Intent(getActivity(), VerificationModeActivity.class));
                break;
            case R.id.rl_logout:

                // Logout only runs from onConfirm; cancelling the dialog leaves the session as it
                // is.
                DialogHelper.showNoContentDialog(getContext(), getString(R.string.cancel), getString(R.string.logout1),
                        getString(R.string.islogout), true, new DialogHelper.DialogCallback() {
                            @Override
                            public void onConfirm() {
                                logout();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The positions follow the menuItems order built in initViews, so the two must change
        // together.
        switch (position) {
            case 0:
                startActivity(new Intent(getActivity(), Verification_Information_ManagerActivity.class));
                break;
            case 1:
                startActivity(new Intent(getActivity(), TrustWifiActivity.class));
                break;
            case 2:
                // Marks the current total as seen. For example, with a server total of 7 and 5
                // seen, the difference is 2 and the icon is red. After this tap the seen count is
                // 7, so the next loadNoticeCount finds 0 and restores the normal icon.
                AppPreferences.getInstance().setMyMessage(AppPreferences.getInstance().getMessage());
                startActivity(new Intent(getActivity(), MessageActivity.class));
                break;
            case 3:
                startActivity(new Intent(getActivity(), LoginDeviceActivity.class));
                break;
            case 4:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
        }
    }


    /**
     * Fetches the server's notice total, stores it, and compares it with the count the user last
     * saw to decide whether the message-centre icon shows as new.
     */
    public void loadNoticeCount() {
        JsonObjectRequest noticeRequest = new JsonObjectRequest("https://www.app.example/static/m/scripts/json/notice_length.json", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response, String key) {
                MessageBean message = JsonParser.fromJson(response.toString(), MessageBean.class);
                AppPreferences.getInstance().setMessage(Integer.parseInt(message.notice_length));
                int i = Integer.parseInt(message.notice_length) - AppPreferences.getInstance().getMyMessage();
                // the message center is the third list item
                int fetch = 2 - listView.getFirstVisiblePosition();
                // The row is null when the entry is scrolled off screen. The preference flag below
                // is still updated, so other screens see the new-message state.
                View row = listView.getChildAt(fetch);
                ImageView iv = row != null ? (ImageView) row.findViewById(R.id.iv_item_icon) : null;
                if (i > 0) {
                    if (iv != null) {
                        iv.setImageResource(R.mipmap.icon_message_center_red);
                    }
                    AppPreferences.getInstance().setMesCenterNew(true);
                } else {
                    if (iv != null) {
                        iv.setImageResource(R.mipmap.icon_message_center);
                    }
                    AppPreferences.getInstance().setMesCenterNew(false);
                }
                // The biometric icon is refreshed only here, so it changes only when the notice
                // request succeeds.
                refreshFingerprintIcon();
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // The request runs on the shared queue, and its callbacks touch listView, which is set up
        // in initViews.
        RequestManager.getInstance(getContext()).getRequestQueue().add(noticeRequest);
    }

    /**
     * Shows the loading indicator, then sends the token and user name in an encrypted, signed
     * request to the quit URL held by BaseApplication.
     */
    private void logout() {
        activity.showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("token", AppPreferences.getInstance().getData4());
        map.put("username", AppPreferences.getInstance().getData5());
        map.put("sceret", AppConstants.secretKey);
        String decodeUrl;
        decodeUrl = ((BaseApplication) activity.getApplicationContext()).getUrls().getQuit_Logout();
        Response.Listener<JSONObject> getdelListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response, String mydecodekey) {
                activity.hideLoading();

                RegistUserBean delrperson;
                delrperson = JsonParser.fromJson(response.toString(), RegistUserBean.class);
                // Every branch, including an unparsable body and a flag other than "0", clears the
                // local session. The server result never keeps the user logged in.
                if (delrperson != null) {
                    if ("0".equals(delrperson.flag)) {
                        //清除数据库token，跳转到登录
                        clearSessionAndGoLogin();
                    } else {
                        clearSessionAndGoLogin();
                    }
                } else {
                    clearSessionAndGoLogin();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure also logs out locally, after hiding the loading indicator.
                activity.hideLoading();
                clearSessionAndGoLogin();
            }
        };
        EncryptedSignedRequest jsonRequest = new EncryptedSignedRequest(decodeUrl, getdelListener, errorListener, map);
        jsonRequest.encryptParams(true, true);
        RequestManager.getInstance(getContext()).getRequestQueue().add(jsonRequest);

    }

    /**
     * Stops the heartbeat service and cancels its notification, stops push, wipes stored data,
     * opens LoginActivity, finishes the host, resets flag1, and finally clears the session data
     * held by BaseApplication.
     */
    private void clearSessionAndGoLogin() {

            activity.stopService(new Intent(getContext(),HeartBeatService.class));
            ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);

            PushManager.getInstance().stopService(getContext());
            DeviceUtil.clearAllData(getContext());
            Intent intent = new Intent(getContext(), LoginActivity.class);
            getContext().startActivity(intent);
            getActivity().finish();
            AppPreferences.getInstance().setFlag1(false);

       BaseApplication.clearSessionData();

    }
}
