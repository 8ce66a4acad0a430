/*
 * Draws a square 3×3 grid of circles, records which circles the finger passes over, and on lift
 * turns the ordered circle indices into a digit string that is checked according to the verify
 * key. onLayout builds the circles once, onTouchEvent updates the pressed flags, selectedIndexes
 * and the finger position, and onDraw renders the circles and the connecting trail from that
 * state. setVerifyKey must be called before the first lift, because the ACTION_UP branch reads
 * verifyKey and activity. One key value uploads the pattern to the server, another stores it as
 * the local gesture password, and any other value is compared directly with the drawn string.
 * After each lift, input is blocked until scheduleReset clears the state on a timer thread a
 * second later.
 */
package com.telbevo.app.android.weight;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telbevo.app.android.R;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.bean.GestureBean;
import com.telbevo.app.android.common.AppConstants;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.common.JsonParser;
import com.telbevo.app.android.errors.ErrorMessages;
import com.telbevo.app.android.errors.ErrorToaster;
import com.telbevo.app.android.http.EncryptedSignedRequest;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 描述:手势绘制控制
 */
public class RegistGesturLockView extends View {

    /**
     * Receives the too-short, registration and verification outcomes, and is set through
     * setOnGestureFinishListener.
     */
    private GestureFinishListener finishListener;

    /**
     * Reused trail path, reset at the start of every drawTrail pass and again by the reset timer.
     */
    private Path path = new Path();
    private Paint normalPaint;
    private Paint selectedPaint;     //圈笔
    private Paint fillPaint;     //填充笔
    private Paint pathPaint;     //路径笔
    private Paint ringPaint;
    /**
     * Nine circles in row-major order, each stored at the index equal to its tag; null until the
     * first layout with a non-zero width.
     */
    private GestureCycle[] cycles;            //圈数组
    /**
     * Last touch position in view pixels; while input is enabled, the live trail segment ends
     * here.
     */
    private int lastX;
    private int lastY;
    /**
     * False from the finger lifting until the reset timer runs, so touches during that second are
     * ignored and the trail ends at the last circle instead of at the finger.
     */
    private boolean inputEnabled;    //能否继续输入
    /**
     * Set when a lift is accepted; when it is false and inputEnabled is also false, onDraw picks
     * the error paint.
     */
    private boolean verified;
    private Timer timer;
    /**
     * Circle tags in the order they were first touched, without repeats; this order forms the
     * gesture string.
     */
    private List<Integer> selectedIndexes = new ArrayList<>();
    private Boolean pending = false;
    /**
     * Decides what a lift does: the upload key, the registration key, or otherwise the expected
     * gesture string itself.
     */
    private String verifyKey;
    /**
     * Static, so one dialog is shared by all instances and dismissLoading can be called without an
     * instance.
     */
    public static ProgressDialog loadingDialog;
    private Activity activity;

    private int normalColor;
    private int selectedColor;
    private int fillColor;
    private int pathColor;
    private int errorColor;

    public RegistGesturLockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initData();
    }

    public RegistGesturLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData();
    }

    public RegistGesturLockView(Context context) {
        super(context);
        initData();
    }

    private void initData() {

        inputEnabled = true;
        normalColor = Color.rgb(135,103,174);
        selectedColor = Color.rgb(135,103,174);
        fillColor = Color.rgb(135,103,174);
        pathColor = Color.rgb(135,103,174);
        errorColor = Color.rgb(135,103,174);
        initPaints();
    }

    /**
     * 设置完成通知事件
     */
    public void setOnGestureFinishListener(GestureFinishListener l) {
        finishListener = l;
    }

    /**
     * Must be called before the user lifts a finger; the activity hosts the loading dialog and
     * toasts and supplies the request queue.
     */
    public void setVerifyKey(String code, Activity activity) {
        verifyKey = code;
        this.activity = activity;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec for both dimensions makes the view measure as a square, which the
        // grid in onLayout relies on because it is sized from the width alone.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Circles are built only once, so later layouts keep the first geometry even if the size
        // changes.
        if (null == cycles) {
            // The width is split into six cells and each circle sits in the middle of a pair of
            // cells; for example, width 600 gives perSize 100, centers at 100, 300 and 500, and
            // radius 58.
            int perSize = getWidth() / 6;
            if (perSize > 0) {

                cycles = new GestureCycle[9];

                for (int i = 0; i < 3; i++) {
                    for (int j = 0; j < 3; j++) {
                        GestureCycle cycle = new GestureCycle();
                        // Tag i*3+j numbers the circles 0 to 8 row by row, so the top-right circle
                        // is 2 and the centre circle is 4.
                        cycle.setTag(Integer.valueOf(i * 3 + j));
                        cycle.setCenterX((2 * j + 1) * perSize);
                        cycle.setCenterY((2 * i + 1) * perSize);
                        cycle.setColumn(j);
                        cycle.setRow(i);
                        cycle.setRadius(perSize * 0.58f);
                        cycles[i * 3 + j] = cycle;
                    }
                }
            }
        }
    }

    private void initPaints() {
        // 未手势输入前外层圈
        normalPaint = new Paint();
        normalPaint.setAntiAlias(true);
        normalPaint.setStrokeWidth(3);
        normalPaint.setStyle(Paint.Style.STROKE);
        // 手势输入时外层圈
        selectedPaint = new Paint();
        selectedPaint.setAntiAlias(true);
        selectedPaint.setStrokeWidth(3);
        selectedPaint.setStyle(Paint.Style.STROKE);
        // 内部实心圆
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        // 选中间线段
        pathPaint = new Paint();
        pathPaint.setAntiAlias(true);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeWidth(10);
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Relies on layout having already created cycles.
        for (int i = 0; i < cycles.length; i++) {
            // After a rejected lift (input blocked and not verified), the fill and trail take the
            // error color for every circle.
            if (!inputEnabled && !verified) {
                selectedPaint.setColor(selectedColor);
                fillPaint.setColor(errorColor);
                pathPaint.setColor(errorColor);
            } else {
                if (cycles[i].isPressed()) {
                    selectedPaint.setColor(selectedColor);
                    fillPaint.setColor(fillColor);
                    pathPaint.setColor(pathColor);
                } else {
                    normalPaint.setColor(normalColor);
                    fillPaint.setColor(fillColor);
                    pathPaint.setColor(pathColor);
                }
            }
            // Pressed circles get the selected ring plus an inner filled dot; other circles get
            // only the normal ring.
            if (cycles[i].isPressed()) {
                canvas.drawCircle(cycles[i].getCenterX(), cycles[i].getCenterY(), cycles[i].getRadius(),
                        selectedPaint);
                drawCycleFill(cycles[i], canvas);
            } else {
                canvas.drawCircle(cycles[i].getCenterX(), cycles[i].getCenterY(), cycles[i].getRadius(),
                        normalPaint);
            }
        }
        drawTrail(canvas);
    }

    /**
     * 画出行动轨迹
     */
    private void drawTrail(Canvas canvas) {
        path.reset();
        if (selectedIndexes.size() > 0) {
            for (int i = 0; i < selectedIndexes.size(); i++) {
                int xy = selectedIndexes.get(i);
                float x = cycles[xy].getCenterX();
                float y = cycles[xy].getCenterY();
                if (i == 0)
                    path.moveTo(x, y);
                else
                    path.lineTo(x, y);
            }
            // While the finger is down, the trail runs on to the finger; after the lift, it ends
            // at the centre of the last selected circle.
            if (inputEnabled) {
                path.lineTo(lastX, lastY);
            } else {
                path.lineTo(
                        cycles[selectedIndexes.get(selectedIndexes.size() - 1)]
                                .getCenterX(),
                        cycles[selectedIndexes.get(selectedIndexes.size() - 1)]
                                .getCenterY());
            }
            canvas.drawPath(path, pathPaint);
        }
    }

    /**
     * 填充圆
     */
    private void drawCycleFill(GestureCycle cycle, Canvas canvas) {
        // The inner dot uses half the ring radius.
        canvas.drawCircle(cycle.getCenterX(), cycle.getCenterY(),
                cycle.getRadius() / 2.0F, fillPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Any exception while handling the event is swallowed and the event is still reported as
        // consumed.
        try {
            if (inputEnabled) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        // Down and move are handled alike: every circle whose hit test contains
                        // the point is pressed, and its tag is appended only the first time it is
                        // hit.
                        lastX = (int) event.getX();
                        lastY = (int) event.getY();
                        for (int i = 0; i < cycles.length; i++) {
                            if (cycles[i].isHit(lastX, lastY)) {
                                cycles[i].setPressed(true);
                                if (!selectedIndexes.contains(cycles[i].getTag())) {
                                    selectedIndexes.add(cycles[i].getTag());
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Blocks further input until scheduleReset re-enables it.
                        inputEnabled = false;
                        // Tags are single digits from 0 to 8, so the string has one character per
                        // circle; for example, the top row then the centre gives "0124".
                        StringBuffer selectIndex = new StringBuffer();
                        for (int i = 0; i < selectedIndexes.size(); i++) {
                            selectIndex.append(selectedIndexes.get(i));
                        }
                        // Four or fewer circles count as too short, so "0124" is rejected and
                        // "01248" goes on to the key checks.
                        if (selectIndex.toString().length() <= 4) {
                            if (finishListener != null) {
                                finishListener.onTooShort(true);
                                scheduleReset();
                            }
                        } else if (verifyKey.equals("xiaomao")) {
                            verified = true;
                            showLoading();
                            uploadGesture(selectIndex.toString());
                            scheduleReset();
                        } else if (verifyKey.equals("regist")) {
                            AppPreferences.getInstance().setGesturePassword(selectIndex.toString());
                            finishListener.onRegistered();
                            verified = true;
                            scheduleReset();
                        } else {
                            // Any other key is taken as the expected gesture string and must match
                            // exactly, including the order of circles.
                            verified = verifyKey.equals(selectIndex.toString());
                            if (verified) {
                                // Keeps the accepted gesture in shared static state so other code
                                // can read it.
                                AppConstants.verifiedGesture = selectIndex.toString();
                            }
                            if (finishListener != null) {
                                finishListener.onVerifyResult(verified);
                            }
                            scheduleReset();
                        }
                        break;
                }
                // Redraws after every handled event so the pressed circles and the trail follow
                // the finger.
                invalidate();
            }
        } catch (Exception e) {

        }
        // Returning true keeps this view receiving the move and up events of the gesture.
        return true;
    }

    private void scheduleReset() {
        // A new Timer is created per lift, and its task runs one second later on the timer's own
        // thread.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                lastX = lastY = 0;
                for (int i = 0; i < cycles.length; i++) {
                    cycles[i].setPressed(false);
                }
                selectedIndexes.clear();
                path.reset();
                inputEnabled = true;
                // postInvalidate is used because this code runs off the UI thread.
                postInvalidate();
            }
        }, 1000);
    }


    /**
     * Callbacks raised either on lift or after the upload reply arrives.
     */
    public interface GestureFinishListener {
        void onTooShort(boolean isError);
        void onRegistered();
        void onVerifyResult(boolean isLegal);
    }

    /**
     * Sends the gesture, the stored token and user name, the auth action and the app secret to the
     * gesture endpoint; Volley delivers the reply to the listeners below.
     */
    private void uploadGesture(final String password) {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("gesture", password.toString());
        params.put("token", AppPreferences.getInstance().getData4());
        params.put("username", AppPreferences.getInstance().getData5());
        params.put("action", "auth");
        params.put("sceret", AppConstants.secretKey);
        String URL_LOGIN = BaseApplication.getUrls().getUp_Gesture();

        Response.Listener successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response, String responseDecrypt) {
                dismissLoading();
                Logger.debug("上传手势", response.toString());
                try {
                    GestureBean gestureperson = JsonParser
                            .fromJson(response.toString(),
                                    GestureBean.class);
                    // Flag "0" means the server accepted the gesture, which is then stored the
                    // same way as a locally verified one.
                    if (gestureperson.flag.equals("0")) {
                        AppConstants.verifiedGesture = password.toString();

                        if (finishListener != null) {
                            finishListener.onVerifyResult(true);
                        }
                    }else if (gestureperson.error_code.equals("300067")) {
                        Toast.makeText(activity,
                                ErrorMessages.errorMessages
                                        .get(gestureperson.error_code),
                                Toast.LENGTH_LONG).show();
                        finishListener.onVerifyResult(false);
                    } else {
                        // Code 300025 produces no callback; every other error code reports
                        // failure.
                        if(!gestureperson.error_code.equals("300025")) {
                            if (finishListener != null) {
                                finishListener.onVerifyResult(false);
                            }
                        }
                    }
                } catch (Exception e) {
                    // A reply that cannot be parsed, or that lacks the expected fields, reports
                    // failure and shows a network error toast.
                    if (finishListener != null) {
                        finishListener.onVerifyResult(false);
                    }
                    Toast.makeText(activity,
                            R.string.network_error,
                            Toast.LENGTH_LONG).show();
                }
            }
        };
        // Transport or HTTP errors close the dialog, report failure and show the error through
        // ErrorToaster.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(
                    VolleyError error) {
                dismissLoading();
                if (finishListener != null) {
                    finishListener.onVerifyResult(false);
                }
                ErrorToaster.showError(error);
            }
        };

        EncryptedSignedRequest request = new EncryptedSignedRequest(
                URL_LOGIN, successListener, errorListener, params);
        request.encryptParams(true, true);
        RequestManager.getInstance(activity)
                .getRequestQueue()
                .add(request);
    }

    public void showLoading() {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        View layout = layoutInflater.inflate(R.layout.loading_layout, null);
        // Any dialog still showing, from this instance or another, is closed first so only one is
        // on screen.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = new ProgressDialog(activity);
        // The dialog cannot be cancelled, so it stays until a reply arrives and dismissLoading
        // runs.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        // show can throw BadTokenException when the activity window can no longer host a dialog;
        // the exception is then only logged.
        try {
            loadingDialog.show();
            loadingDialog.setContentView(layout);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static; closes the shared dialog if it is showing but keeps the reference.
     */
    public static void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
