/*
 * Lists contact channels and turns each tap into an intent. The web row opens one of two site
 * addresses depending on locale, and the phone row opens the dialer with a fixed number. Two email
 * rows open a mail chooser, four social rows open a browser page, and one row copies an account
 * name to the clipboard. onRequestPermissionsResult opens the same dialer again when request code
 * 1 comes back granted.
 */
package com.telbevo.app.android.activity.my.about;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.LinearLayout;

import com.telbevo.app.android.R;
import com.telbevo.app.android.base.BaseActivity;
import com.telbevo.app.android.utils.DeviceUtil;

/**
 * 联系方式
 */
public class ContactWayActivity extends BaseActivity {

    private LinearLayout chineseLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contact_way;
    }

    @Override
    protected void initData() {
        setLeftTitle(R.mipmap.back, 0);
        setCenterTitle(R.string.about_way);
        setBackClick();
        this.skipLock = true;
    }

    @Override
    protected void initViews() {
        this.chineseLayout = (LinearLayout) findViewById(R.id.chinese);
        findViewById(R.id.web_url).setOnClickListener(this);
        findViewById(R.id.tel).setOnClickListener(this);
        findViewById(R.id.email).setOnClickListener(this);
        findViewById(R.id.market_email).setOnClickListener(this);
        findViewById(R.id.zh_weibo).setOnClickListener(this);
        findViewById(R.id.zh_weixin).setOnClickListener(this);
        findViewById(R.id.zh_google).setOnClickListener(this);
        findViewById(R.id.zh_facebook).setOnClickListener(this);
        findViewById(R.id.zh_twitter).setOnClickListener(this);
    }

    @Override
    protected void onViewClick(View v) {

        // One ACTION_VIEW intent is prepared up front; the web and social cases fill in its URL,
        // while the phone and email cases build their own intents.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        switch (v.getId()) {
            case R.id.web_url://官网
                // A Chinese locale opens one site address and any other locale opens the other,
                // both through the shared ACTION_VIEW intent.
                if (DeviceUtil.isChineseLocale(this)) {
                    //打开网页
                    Uri content_url = Uri
                            .parse("https://www.site-cn.example");
                    intent.setData(content_url);
                    startActivity(intent);
                } else {
                    Uri content_url = Uri
                            .parse("https://www.site-global.example");
                    intent.setData(content_url);
                    startActivity(intent);
                }
                break;
            case R.id.tel://电话
                // ACTION_DIAL only opens the dialer with the number filled in and places no call,
                // so it does not need CALL_PHONE; both permission branches start the same intent.
                Intent intentPhone = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:010-55550100"));
                intentPhone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                //检查权限
                if(ActivityCompat.checkSelfPermission(ContactWayActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    startActivity(intentPhone);
                } else {
                    //开启拨号界面
                    startActivity(intentPhone);
                }
                break;
            case R.id.email://邮箱(技术)
                String[] email = {"support@mail.example"};
                Intent intent11 = new Intent(Intent.ACTION_SEND);
                // message/rfc822 limits the chooser to mail apps. The same address goes in both To
                // and CC, and the subject and body are empty.
                intent11.setType("message/rfc822");
                intent11.putExtra(Intent.EXTRA_EMAIL, email);
                intent11.putExtra(Intent.EXTRA_CC, email);
                intent11.putExtra(Intent.EXTRA_SUBJECT, "");
                intent11.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(Intent.createChooser(intent11, this.getResources().getString(R.string.email_type)));
                break;
            case R.id.market_email://邮箱（市场）
                // Same as the technical address above, with the market address in both To and CC.
                String[] email2 = {"market@mail.example"};
                Intent intent2 = new Intent(Intent.ACTION_SEND);
                intent2.setType("message/rfc822");
                intent2.putExtra(Intent.EXTRA_EMAIL, email2);
                intent2.putExtra(Intent.EXTRA_CC, email2);
                intent2.putExtra(Intent.EXTRA_SUBJECT, "");
                intent2.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(Intent.createChooser(intent2, this.getResources().getString(R.string.email_type)));
                break;
            case R.id.zh_weibo://微博
                Uri zh_weibo_url = Uri.parse("http://weibo.com/appaccount");
                intent.setData(zh_weibo_url);
                startActivity(intent);
                break;
            case R.id.zh_weixin://微信
                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // The account name is put on the clipboard through the older
                // android.text.ClipboardManager API, and no message is shown to the user.
                cmb.setText("OfficialAccount");
                break;
            case R.id.zh_google:
                // The three remaining social rows each open their fixed page through the shared
                // ACTION_VIEW intent.
                Uri zh_google_url = Uri.parse("http://google.com/+appaccount");
                intent.setData(zh_google_url);
                startActivity(intent);
                break;
            case R.id.zh_facebook:
                Uri zh_facebooke_url = Uri.parse("https://www.facebook.com/appaccount");
                intent.setData(zh_facebooke_url);
                startActivity(intent);
                break;
            case R.id.zh_twitter:
                Uri zh_twitter_url = Uri.parse("https://twitter.com/appaccount");
                intent.setData(zh_twitter_url);
                startActivity(intent);
                break;
        }
    }

    /**
     * 拨号权限
     * @param requestCode 请求CODE
     * @param permissions 权限
     * @param grantResults 权限申请结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 with a granted first result (PERMISSION_GRANTED is 0) reopens the
        // dialer, with the same number as the tel case.
        if(requestCode == 1 && grantResults.length > 0 && grantResults[0] == 0) {
            Intent intentPhone = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:010-55550100"));
            intentPhone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentPhone);
        }
    }
}
