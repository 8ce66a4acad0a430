/*
 * Lists ways to reach the team: a website, a phone number, two email addresses and several social
 * pages, split into a domestic block and an overseas block. onResume shows one block, chosen by
 * ActivityUtil.isDomestic, and the website row opens a different address depending on the same
 * check. Most rows open a link through one VIEW intent built at the top of onViewClick. The email
 * rows open a chooser, the phone row dials only when call permission is already granted, and the
 * two messaging rows copy an account name to the clipboard.
 */
package com.telbevo.app.android.activity.about;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbevo.app.android.R;
import com.telbevo.app.android.base.BaseFragmentActivity;
import com.telbevo.app.android.util.ActivityUtil;

public class RelationActivity extends BaseFragmentActivity {
    private TextView titleText;
    private RelativeLayout backLayout;
    private LinearLayout domesticContactLayout;
    private LinearLayout overseasContactLayout;
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_relation;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        titleText=(TextView) findViewById(R.id.head_title);
        backLayout=(RelativeLayout) findViewById(R.id.layout_back);
        domesticContactLayout=(LinearLayout)findViewById(R.id.domestic_contact_layout);
        overseasContactLayout=(LinearLayout)findViewById(R.id.overseas_contact_layout);
        // Both the domestic and the overseas rows get listeners, even though only one block is
        // visible at a time.
        findViewById(R.id.rl_website).setOnClickListener(this);
        findViewById(R.id.rl_phone).setOnClickListener(this);
        findViewById(R.id.rl_update_advice).setOnClickListener(this);
        findViewById(R.id.rl_business).setOnClickListener(this);
        findViewById(R.id.rl_weibo).setOnClickListener(this);
        findViewById(R.id.rl_we_chat).setOnClickListener(this);
        findViewById(R.id.rl_google).setOnClickListener(this);
        findViewById(R.id.rl_facebook).setOnClickListener(this);
        findViewById(R.id.rl_twitter).setOnClickListener(this);

        findViewById(R.id.rl_overseas_google).setOnClickListener(this);
        findViewById(R.id.rl_overseas_facebook).setOnClickListener(this);
        findViewById(R.id.rl_overseas_twitter).setOnClickListener(this);
        findViewById(R.id.rl_overseas_weibo).setOnClickListener(this);
        findViewById(R.id.rl_overseas_we_chat).setOnClickListener(this);

        titleText.setText(R.string.about_relation);
        backLayout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the visible block follows the current result of isDomestic
        // each time the screen returns.
        if (ActivityUtil.isDomestic(this)) {
            overseasContactLayout.setVisibility(View.GONE);
            domesticContactLayout.setVisibility(View.VISIBLE);
        } else {
            overseasContactLayout.setVisibility(View.VISIBLE);
            domesticContactLayout.setVisibility(View.GONE);
        }
    }
    @Override
    protected void onViewClick(View view) {
        // One VIEW intent is built for every click and filled only by the link cases; the back,
        // phone, email and clipboard cases ignore it.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        switch (view.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.rl_website:
                // The same domestic test as in onResume picks which website address opens.
                if (ActivityUtil.isDomestic(this)) {
                    Uri content_url = Uri.parse("https://www.vendor-cn.example");
                    intent.setData(content_url);
                    startActivity(intent);
                } else {
                    Uri content_url = Uri.parse("https://www.vendor.example");
                    intent.setData(content_url);
                    startActivity(intent);
                }

                break;
            case R.id.rl_phone:
                Intent phoneIntent =
                        new Intent(Intent.ACTION_CALL, Uri.parse("tel:000-00000000"));
                // Without call permission the tap does nothing; no permission request is made
                // here.
                if (android.support.v4.app.ActivityCompat.checkSelfPermission(RelationActivity.this,
                        Manifest.permission.CALL_PHONE)== PackageManager.PERMISSION_GRANTED){
                    startActivity(phoneIntent);
                }
                break;
            case R.id.rl_update_advice:
                String[] adviceAddress = new String[]{"support@vendor.example"};
                Intent adviceEmailIntent =
                        new Intent(Intent.ACTION_SEND);
                //声明这是一封电子邮件，所以MIME为message/rfc822
                adviceEmailIntent.setType("message/rfc822");
                // The same address goes in both To and CC, and the subject and body are left empty
                // for the user to fill in.
                adviceEmailIntent.putExtra(Intent.EXTRA_EMAIL, adviceAddress);
                adviceEmailIntent.putExtra(Intent.EXTRA_CC, adviceAddress);//抄送
                adviceEmailIntent.putExtra(Intent.EXTRA_SUBJECT, "");//邮件主题
                adviceEmailIntent.putExtra(Intent.EXTRA_TEXT, "");//邮件内容
                // The chooser lets the user pick a mail app for the message.
                startActivity(Intent.createChooser(adviceEmailIntent,
                        getResources().getString(R.string.about_email_send_topage)));
                break;
            case R.id.rl_business:
                String[] businessAddress = new String[]{"market@vendor.example"};
                Intent businessEmailIntent =
                        new Intent(Intent.ACTION_SEND);
                //声明这是一封电子邮件，所以MIME为message/rfc822
                businessEmailIntent.setType("message/rfc822");
                // Built like the support email above, with the business address in both To and CC.
                businessEmailIntent.putExtra(Intent.EXTRA_EMAIL, businessAddress);
                businessEmailIntent.putExtra(Intent.EXTRA_CC, businessAddress);//抄送
                businessEmailIntent.putExtra(Intent.EXTRA_SUBJECT, "");//邮件主题
                businessEmailIntent.putExtra(Intent.EXTRA_TEXT, "");//邮件内容
                startActivity(Intent.createChooser(businessEmailIntent,
                        getResources().getString(R.string.about_email_send_topage)));
                break;
            case R.id.rl_weibo://国内微博
                intent.setData(Uri.parse("http://weibo.com/exampleapp"));
                startActivity(intent);
                break;
            case R.id.rl_we_chat:
                //国内微信公众号
                ClipboardManager weChatClip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the account name to the clipboard instead of opening a link.
                weChatClip.setText("ExampleApp");
                break;
            case R.id.rl_google:
                intent.setData(Uri.parse("http://google.com/+exampleapp"));
                startActivity(intent);
                break;
            case R.id.rl_facebook:
                intent.setData(Uri.parse("https://www.facebook.com/exampleinc"));
                startActivity(intent);
                break;
            case R.id.rl_twitter:
                intent.setData(Uri.parse("https://twitter.com/exampleapp"));
                startActivity(intent);
                break;
            // The overseas link rows open the same addresses as their domestic counterparts.
            case R.id.rl_overseas_google:
                intent.setData(Uri.parse("http://google.com/+exampleapp"));
                startActivity(intent);
                break;
            case R.id.rl_overseas_facebook:
                intent.setData(Uri.parse("https://www.facebook.com/exampleinc"));
                startActivity(intent);
                break;
            case R.id.rl_overseas_twitter:
                intent.setData(Uri.parse("https://twitter.com/exampleapp"));
                startActivity(intent);
                break;
            case R.id.rl_overseas_weibo:
                intent.setData(Uri.parse("http://weibo.com/exampleapp"));
                startActivity(intent);
                break;
            case R.id.rl_overseas_we_chat:
                //国内微信公众号
                ClipboardManager weChatClip1 = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                weChatClip1.setText("ExampleApp");
                break;
        }
    }
}
