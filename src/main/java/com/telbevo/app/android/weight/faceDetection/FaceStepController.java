package com.telbevo.app.android.weight.faceDetection;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.megvii.livenessdetection.Detector;
import com.telbevo.app.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The steps of a face liveness check and their instructions: createSteps picks the actions,
 * showStep tells the user, in a line of text laid over the root view, which one to do now.
 */
public class FaceStepController {

    /** The actions a step can ask for. */
    private static final Detector.DetectionType[] ACTIONS = {Detector.DetectionType.BLINK,
            Detector.DetectionType.MOUTH, Detector.DetectionType.POS_PITCH, Detector.DetectionType.POS_YAW};

    /**
     * Null until createSteps and again after release; showStep needs it set.
     */
    public List<Detector.DetectionType> steps;
    /** The step shown now, or -1. */
    public int currentStep = -1;

    private final Context context;
    private final ViewGroup root;
    private TextView stepText;
    private int mode;

    public FaceStepController(Context context, View root) {
        this.context = context;
        // The cast requires root to be a ViewGroup. The RelativeLayout params added in showStep
        // centre the text only inside a RelativeLayout.
        this.root = (ViewGroup) root;
    }

    /**
     * Mode 1 draws the steps' actions at random; any other mode takes them in a fixed order.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Makes count steps, each a different action.
     */
    public void createSteps(int count) {
        List<Detector.DetectionType> actions = new ArrayList<>(Arrays.asList(ACTIONS));
        if (mode == 1) {
            // With any other mode the order is that of ACTIONS: blink, mouth, pitch, yaw.
            Collections.shuffle(actions);
        }
        // A count above four still yields four steps, and a negative count makes subList throw.
        // The copy detaches steps from the working list.
        steps = new ArrayList<>(actions.subList(0, Math.min(count, actions.size())));
        currentStep = -1;
    }

    /**
     * Shows what to do for step, with its time limit in seconds.
     */
    public void showStep(Detector.DetectionType step, long timeLimit) {
        // Becomes -1 when step is not among steps.
        currentStep = steps.indexOf(step);
        // The text view is made and added once, then reused for every later step until release.
        if (stepText == null) {
            stepText = new TextView(context);
            stepText.setTextColor(Color.WHITE);
            stepText.setTextSize(20);
            stepText.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            root.addView(stepText, params);
        }
        // face_step_format takes two arguments: the action's text, then the time limit.
        stepText.setText(context.getString(R.string.face_step_format, context.getString(actionText(step)), timeLimit));
    }

    public void release() {
        if (stepText != null) {
            root.removeView(stepText);
            stepText = null;
        }
        steps = null;
        currentStep = -1;
    }

    private int actionText(Detector.DetectionType action) {
        switch (action) {
            case BLINK:
                return R.string.face_step_blink;
            case MOUTH:
                return R.string.face_step_mouth;
            case POS_PITCH:
                return R.string.face_step_pitch;
            default:
                // POS_YAW, and any other type, shows the yaw text.
                return R.string.face_step_yaw;
        }
    }
}
