/*
 * Shows the user's avatar, nickname and phone number, and opens the nickname and phone screens or
 * changes the avatar. An avatar change runs as a chain of activity results. The action sheet
 * starts either the album picker (request 2) or the camera (request 1, behind a runtime permission
 * on Android M and later), and both results go to startCrop, whose result (request 0) is read back
 * from the crop file. The cropped image is PNG-encoded and uploaded on a background thread, and
 * the returned logo id is posted to the update endpoint together with the nickname. On success the
 * DAO and preferences are updated, and handler message 1 shows the new avatar. onResume reloads
 * the nickname and avatar from the DAO, so a nickname saved by NickNameModifyActivity appears on
 * return.
 */
package com.telbevo.app.android.activity.my;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.telbevo.app.android.R;
import com.telbevo.app.android.base.BaseActivity;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.bean.FormFile;
import com.telbevo.app.android.bean.HeadBean;
import com.telbevo.app.android.bean.PasswordBindBean;
import com.telbevo.app.android.bean.PasswordResultBean;
import com.telbevo.app.android.database.TelbevoDao;
import com.telbevo.app.android.handler.ActivityHandler;
import com.telbevo.app.android.permissions.PersonalInfoPermissions;
import com.telbevo.app.android.http.HttpUploader;
import com.telbevo.app.android.http.PasswordPostRequest;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.utils.FileNameUtils;
import com.telbevo.app.android.utils.BitmapHelper;
import com.telbevo.app.android.utils.UriUtils;
import com.telbevo.app.android.utils.Logger;
import com.telbevo.app.android.utils.StringUtils;
import com.telbevo.app.android.view.CircleTransformation;
import com.telbevo.app.android.weight.ActionSheet;
import com.telbevo.app.android.common.JsonParser;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.encrypt.AesUtils;

import permissions.dispatcher.PermissionRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人中心页面
 */
public class PersonalInformationActivity extends BaseActivity implements ActionSheet.ActionSheetListener {

    private ImageView headImage;
    private TextView telText;
    private TextView nicknameText;
    private RelativeLayout headLayout;
    private RelativeLayout nicknameLayout;
    private RelativeLayout phoneLayout;
    /**
     * Phone number from the "account" intent extra, assigned in initData. It is displayed only
     * when the stored country code is "+86".
     */
    private String account;//手机号
    private String nickname;
    /**
     * Created in initViews. onResume reads the nickname and logo URL from it, and the upload flow
     * writes the new profile and logo back.
     */
    private TelbevoDao userDao;



    //头像裁剪相关
    private Uri captureUri;
    /**
     * cropUri, cropPath and cropFile are all set together by makeCropUri and point at the same
     * file. The crop result (request 0) is read back through cropPath and cropFile.
     */
    private Uri cropUri;
    private String capturePath;
    private String cropPath;
    private File cropFile;
    /**
     * Decoded from the crop file and PNG-encoded into imageBytes, which the upload thread reads.
     */
    private Bitmap croppedBitmap;//裁剪后的图,并用作上传图片
    /**
     * Passed as both outputX and outputY of the 1:1 crop, so the crop tool is asked for a 400 by
     * 400 image.
     */
    private final int cropSize = 400;
    /**
     * Camera and crop files both go into this folder under the external storage root; openCamera
     * and makeCropUri create it when it is missing.
     */
    private final String saveDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TEST/";
    private byte[] imageBytes;
    /**
     * Written on the upload thread from the upload response. updateProfile then reads its logo id,
     * and the handler reads its logo URL.
     */
    private HeadBean.HeadResult headResult;

    /**
     * Assigned this in initData and passed to the permission helper for the request and for its
     * result.
     */
    private PersonalInformationActivity activity;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal_information;
    }

    @Override
    protected void initViews() {
        skipLock = true;//跳过解锁页面
        userDao = new TelbevoDao();
        setLeftTitle(R.mipmap.back, 0);
        setCenterTitle(R.string.user_info);
        setBackClick();
        headLayout = (RelativeLayout) findViewById(R.id.rl_head);
        nicknameLayout = (RelativeLayout) findViewById(R.id.rl_nickname);
        phoneLayout = (RelativeLayout) findViewById(R.id.rl_phone);
        headImage = (ImageView) findViewById(R.id.iv_head_portrait);
        nicknameText = (TextView) findViewById(R.id.tv_nickname);
        telText = (TextView) findViewById(R.id.tv_telnum);
        // For a country code other than "+86", the stored getData5() value is shown with that code
        // removed; for example, with code "+44" the value "+44123456" displays as "123456".
        if (AppPreferences.getInstance().getCountryCode().equals("+86")) {
            telText.setText(account);
        } else {
            telText.setText(AppPreferences.getInstance().getData5().replace(AppPreferences.getInstance().getCountryCode(), ""));
        }

        headLayout.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // userDao is created in initViews, so this check skips the refresh while it is still null.
        if(userDao!=null){
            String logo_url=userDao.getLogo(AppPreferences.getInstance().getData5());
            nickname=userDao.getNickname(AppPreferences.getInstance().getData5());

            // A null or empty nickname shows the default user name string instead.
            if(TextUtils.isEmpty(nickname)){
                nicknameText.setText(getResources().getString(R.string.yangcong_user));
            }else {
                nicknameText.setText(nickname);
            }
            // Loads the stored logo URL, centre-cropped and made circular by CircleTransformation.
            // The default head icon shows while loading and if the load fails.
            Glide.with(this)
                    .load(logo_url)
                    .centerCrop()
                    .placeholder(R.mipmap.icon_head_portrait)
                    .error(R.mipmap.icon_head_portrait)
                    .crossFade()
                    .transform(new BitmapTransformation[]{new CircleTransformation(this)})
                    .into(headImage);
        }

    }


    @Override
    protected void initData() {
        activity = this;
        account=getIntent().getStringExtra("account");
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.rl_phone://手机号

                Intent intent2 = new Intent(this, TelNumModifyActivity.class);
                startActivity(intent2);
                break;
            case R.id.rl_head://头像

                // Applies the action-sheet style to the activity theme before the sheet is built.
                setTheme(R.style.ActionSheetStyleIOS7);
                showAvatarMenu();
                break;
            case R.id.rl_nickname://昵称

                Intent intent = new Intent(this, NickNameModifyActivity.class);
                // Passes the displayed text, which is the default name when no nickname is stored,
                // so the nickname screen opens pre-filled with it.
                intent.putExtra("nickname",nicknameText.getText().toString());
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    public void showAvatarMenu() {
        ActionSheet menuView = new ActionSheet(this);
        menuView.withTitle(getResources().getString(R.string.cancle));
        menuView.withButtons(getResources().getString(R.string.select_from_album), getResources().getString(R.string.take_phone));
        menuView.withListener(this);
        menuView.withCancelable(true);
        menuView.present();
    }

    @Override
    public void onItemClick(int itemPosition) {
        switch (itemPosition) {
            case 0://从相册选择
                pickImageFromAlbum();
                break;
            case 1://拍照
                // From Android M on, camera and storage access go through a runtime permission
                // request whose grant path calls onCameraStorageGranted; older versions open the
                // camera directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PersonalInfoPermissions.requestCameraStoragePermission(this.activity);
                } else {
                    openCamera();
                }
                break;
            default:
                break;

        }

    }

    /**
     * 从相册选择图片，兼容android各个版本
     */
    private void pickImageFromAlbum() {
        // Below KitKat it uses ACTION_GET_CONTENT; otherwise ACTION_PICK on MediaStore images.
        // Both use request code 2, so onActivityResult passes the returned data URI to startCrop.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "选择图片"), 2);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "选择图片"), 2);
        }

    }

    /**
     * 调用相机拍照，照片保存到SD卡
     */
    private void openCamera() {
        // Without mounted external storage there is nowhere to save the photo, so a toast is shown
        // and the camera is not opened.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, getResources().getString(R.string.no_sdcard), Toast.LENGTH_LONG).show();
            return;
        }
        File savedir = new File(saveDirectory);
        if (!savedir.exists()) {
            savedir.mkdirs();
        }
        // Produces names like "wdty_" plus a 14-digit timestamp plus ".jpg".
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
                .format(new Date());
        String fileName = "wdty_" + timeStamp + ".jpg";
        File out = new File(saveDirectory, fileName);
        Uri uri = Uri.fromFile(out);
        // The camera writes to this file because of EXTRA_OUTPUT. Request 1 in onActivityResult
        // crops from captureUri rather than from the returned intent.
        captureUri = uri;
        capturePath = saveDirectory + fileName;

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, 1);
    }

    private Uri makeCropUri(Uri uri) {
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, getResources().getString(R.string.no_sdcard), Toast.LENGTH_LONG).show();
            // Returns null after the toast; startCrop then puts null as the crop output extra.
            return null;
        }
        File savedir = new File(saveDirectory);
        if (!savedir.exists()) {
            savedir.mkdirs();
        }
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
                .format(new Date());
        // When the single-argument lookup returns an empty path, it falls back to the
        // context-based UriUtils overload. The path is used only to pick the file extension.
        String thePath = UriUtils.getPath(uri);
        if (StringUtils.isEmpty(thePath)) {
            thePath = UriUtils.getPath(this, uri);
        }
        String ext = FileNameUtils.getExtension(thePath);
        // A source "photo.png" gives "wdty_crop_<timestamp>.png"; with no extension found, ".jpg"
        // is used.
        if (StringUtils.isEmpty(ext)) {
            ext = "jpg";
        }
        String cropFileName = "wdty_crop_" + timeStamp + "." + ext;
        cropPath = saveDirectory + cropFileName;
        cropFile = new File(cropPath);

        cropUri = Uri.fromFile(cropFile);
        return cropUri;
    }

    /**
     * 拍照回调，如果RESULT_OK，开始裁剪
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled picker, camera or crop, ends the
        // flow with nothing changed.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // Reads the crop only when makeCropUri set a path and the crop tool actually
                    // wrote the file.
                    if (!StringUtils.isEmpty(cropPath) && cropFile.exists()) {
                        // Decoded with 200 by 200 passed as the requested size, then PNG-encoded
                        // into imageBytes for the upload.
                        croppedBitmap = UriUtils.decodeSampledBitmap(cropPath, 200, 200);
                        //上传相片到服务器
                        imageBytes = BitmapHelper.getInstance().toPngBytes(croppedBitmap);
                        // HttpUploader.upload returns the response body directly, so the upload
                        // and the follow-up update run off the main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Sent as form field "img_content" with "noName" as the file name.
                                FormFile formFile = new FormFile("img_content", imageBytes, "noName");
                                uploadLogo(formFile);
                            }
                        }).start();
                    }
                    break;
                case 1:
                    startCrop(captureUri);
                    break;
                case 2:
                    // The album result carries the picked image URI in data, while the camera
                    // result (request 1) uses captureUri instead.
                    startCrop(data.getData());
                    break;
                default:
                    break;
            }
        }
    }

    private void uploadLogo(FormFile formFile) {
        Logger.errorTagged("TAG", "sam222222---->");
        String result = HttpUploader.upload("https://api.service.example/mobile/v1/user/upload-logo", formFile);
        Logger.errorTagged("TAG", "sam---->" + result);
        // An empty upload result ends the chain with no message. Otherwise headResult is parsed
        // and the profile update is sent.
        if (StringUtils.isNotEmpty(result)) {
            headResult = JsonParser.fromJson(result, HeadBean.HeadResult.class);
            updateProfile();
        }
    }

    private void updateProfile() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", BaseApplication.getCurrentUserId());
        // Sends the nickname last read in onResume together with the new logo id.
        map.put("nickname", nickname);
        map.put("logo_id", headResult.getLogoId());
        Logger.debug("TAG", "sam map--------->" + map.toString());
        PasswordPostRequest json = new PasswordPostRequest("https://api.service.example/mobile/v1/user/update", new Response.Listener() {

            @Override
            public void onResponse(Object data, String secret) {
                handleResponse((JSONObject) data, secret);
            }

            public void handleResponse(JSONObject response, String secret) {

                Logger.debug("TAG", "sam--------->" + response.toString());

                PasswordResultBean resultBean = JsonParser.fromJson(response.toString(), PasswordResultBean.class);
                Logger.debug("TAG", "sam resultBean--------->" + resultBean.toString());

                // Handled as on the nickname screen, but with no loading to hide and no finish.
                // Success is signalled to the handler instead.
                if (resultBean.getErr() == 200) {
                    try {
                        String result = AesUtils.decryptFromBase64(resultBean.getResult(), secret);
                        Logger.debug("TAG", "sam result--------->" + result);

                        PasswordBindBean resultbind = JsonParser.fromJson(result, PasswordBindBean.class);
                        userDao.updateProfile(AppPreferences.getInstance().getData5(),
                                resultbind.getNickname(), resultbind.getLogo_url(), resultbind.getUser_id(), resultbind.getLast_timestamp());
                        AppPreferences.getInstance().setSysId(resultbind.getSys_log_id());
                        // Stores the new logo id, so later nickname submits, which send the stored
                        // logo id, carry this avatar.
                        AppPreferences.getInstance().setLogoId(resultbind.getLogo_id());
                        // Message 1 makes the handler show and store the new logo. It is not sent
                        // when decryption or parsing throws.
                        handler.sendEmptyMessage(1);

                    } catch (Exception ex) {
                        showToastRes(R.string.decrypt_error);
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // No loading was shown for this request, so the failure only shows a toast.
                showToast(getResources().getString(R.string.alter_fail));
            }
        }, map);
        RequestManager.getInstance(this).getRequestQueue().add(json);
    }


    private void startCrop(Uri data) {
        // The crop result comes back as request code 0. The extras ask for a 1:1 aspect ratio at
        // cropSize, scaled up if needed.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(data, "image/*");
        // makeCropUri also sets cropPath and cropFile, which request 0 checks before decoding.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, makeCropUri(data));
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", cropSize);
        intent.putExtra("outputY", cropSize);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        startActivityForResult(intent, 0);
    }

    //图片更换成功，更新图片
    private ActivityHandler handler = new ActivityHandler(activity) {
        // For message 1, loads headResult's logo URL into the head image as a circle. It also
        // writes that URL to the DAO under getData5(), so the next onResume shows it.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Glide.with(getApplicationContext())
                            .load(headResult.logoUrl)
                            .centerCrop()
                            .error(R.mipmap.icon_head_portrait)
                            .crossFade()
                            .transform(new BitmapTransformation[]{new CircleTransformation(getApplicationContext())})
                            .into(headImage);
                    userDao.updateLogo(AppPreferences.getInstance().getData5(), headResult.getLogoUrl());
                    showToast(getResources().getString(R.string.alter_success));
                    break;

                default:
                    break;
            }
        }
    };

    //权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to the permission helper, which calls onCameraStorageGranted,
        // onCameraStorageDenied or onCameraStorageNeverAskAgain.
        PersonalInfoPermissions.handleCameraStoragePermissionResult(this.activity, requestCode, grantResults);
    }

    /**
     * Runs the same camera flow that devices below Android M reach directly.
     */
    public void onCameraStorageGranted() {
        openCamera();
    }

    /**
     * Shows the camera rationale. Allow resumes the pending permission request, and refuse cancels
     * it.
     */
    public void showRationale(PermissionRequest request) {
        showRationaleDialog(R.string.permission_camer_rationale, request);
    }

    /**
     * Denial does nothing; the user stays on the page with no camera opened.
     */
    public void onCameraStorageDenied() {
    }

    /**
     * Once the user chooses never to be asked again, only a toast explains that camera access is
     * needed.
     */
    public void onCameraStorageNeverAskAgain() {
        showToast(getResources().getString(R.string.premise_camera));
    }

    /**
     * The dialog cannot be cancelled, so it closes only through allow (proceed) or refuse
     * (cancel), and the pending request is always resolved.
     */
    private void showRationaleDialog(int messageResId, final PermissionRequest request) {

        new android.support.v7.app.AlertDialog.Builder(this)
                .setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton(R.string.refuse, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.cancel();
                    }
                })
                .setCancelable(false)
                .setMessage(messageResId)
                .show();
    }
}
