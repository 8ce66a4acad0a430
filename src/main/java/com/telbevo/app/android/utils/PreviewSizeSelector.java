/*
 * Picks a camera preview size from Camera.Parameters. It looks for a supported size at least 480
 * high whose width-to-height ratio equals the screen's height-to-width ratio, and otherwise takes
 * the wider end of the supported list. selectPreviewSize stores the chosen width and height for
 * the getters, so they read 0 until a call has found a size.
 */
package com.telbevo.app.android.utils;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：选择最佳的画面预览大小
 */
public class PreviewSizeSelector {

    private int selectedIndex = -1; // fixed index into the supported sizes, -1 selects automatically
    private int previewWidth; // final preview width
    private int previewHeight; // final preview height
    private double screenWidth = 480; // screen width
    private double screenHeight = 800; // screen height
    /**
     * Rebuilt on each automatic call; cleared first so matches from an earlier call are not
     * reused.
     */
    private ArrayList<Camera.Size> matchedSizes; // hold the matched preview sizes

    /**
     * The ratio compared later is screenHeight / screenWidth, so for a 720 x 1280 screen it is
     * about 1.78.
     */
    public PreviewSizeSelector(double screenWidth, double screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        matchedSizes = new ArrayList<Camera.Size>();
    }

    // select the preview size
    public Camera.Size selectPreviewSize(Camera.Parameters parameters) {
        Camera.Size previewSize = null;
        List<Camera.Size> resolutionList = parameters.getSupportedPreviewSizes();

        // A null or empty size list returns null and leaves the stored width and height unchanged.
        if (resolutionList != null && resolutionList.size() > 0) {
            if (selectedIndex == -1) {
                boolean performedAutoSelect = false;
                matchedSizes.clear();
                // Comparing the first and last widths tells whether the list runs widest-first;
                // either way the scan starts at the narrower end and stops at the first match. In
                // the widest-first case, index 0 is not examined.
                if (resolutionList.get(0).width > resolutionList.get(resolutionList.size() - 1).width) {
                    for (int i = resolutionList.size() - 1; i > 0; i--) {
                        previewSize = resolutionList.get(i);
                        if (previewSize.height >= 480) {
                            double ss = (double) previewSize.width / (double) previewSize.height;
                            double ss1 = (double) screenHeight / (double) screenWidth;
                            // Exact double equality: for a 720 x 1280 screen, 1280 x 720 and 1920
                            // x 1080 both match, since each divides to the same rounded 16/9, but
                            // 640 x 480 does not.
                            if (ss == ss1) {
                                matchedSizes.add(previewSize);
                                break;
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < resolutionList.size(); i++) {
                        previewSize = resolutionList.get(i);
                        if (previewSize.height >= 480) {
                            double ss = (double) previewSize.width / (double) previewSize.height;
                            double ss1 = (double) screenHeight / (double) screenWidth;
                            if (ss == ss1) {
                                matchedSizes.add(previewSize);
                                break;
                            }
                        }
                    }
                }
                // choose from the sizes matching the screen ratio
                if (matchedSizes.size() > 1) {
                    performedAutoSelect = true;
                    previewWidth = matchedSizes.get(Math.abs(matchedSizes.size() / 2)).width; // take the middle one
                    previewHeight = matchedSizes.get(Math.abs(matchedSizes.size() / 2)).height;
                } else if (matchedSizes.size() == 1) {
                    performedAutoSelect = true;
                    previewWidth = matchedSizes.get(0).width;
                    previewHeight = matchedSizes.get(0).height;
                }
                if (!performedAutoSelect) {
                    // no match: fall back to the widest supported size
                    if (resolutionList.get(0).width > resolutionList.get(resolutionList.size() - 1).width) {
                        previewSize = resolutionList.get(0);
                    } else {
                        previewSize = resolutionList.get(resolutionList.size() - 1);
                    }
                    previewWidth = previewSize.width;
                    previewHeight = previewSize.height;
                }
            } else {
                if (selectedIndex >= resolutionList.size()) {
                    selectedIndex = resolutionList.size() - 1;
                }
                previewSize = resolutionList.get(selectedIndex);
                previewWidth = previewSize.width;
                previewHeight = previewSize.height;
            }
        }
        // In automatic mode the returned size is the one stored: either the match, because the
        // loop breaks on it, or the fallback.
        return previewSize;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }
}
