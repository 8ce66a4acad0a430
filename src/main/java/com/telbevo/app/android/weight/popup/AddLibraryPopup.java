/*
 * Shows a given view as a wrap-content popup and forwards clicks on its child views to one
 * external listener. At construction the view tree is walked, every leaf view with an id gets this
 * popup as its click listener, and the pop_show TextView is kept as a show/hide toggle. A click on
 * the toggle flips the expanded flag and the toggle's label. The popup is then dismissed and the
 * click forwarded.
 */
package com.telbevo.app.android.weight.popup;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telbevo.app.android.R;
import com.telbevo.app.android.utils.DimenUtils;

public class AddLibraryPopup extends PopupWindow implements OnClickListener {
    private OnClickListener clickListener;
    private String data;
    private TextView toggleView;
    /**
     * Starts true. The toggle label reads word_show while the flag is true and word_hide while it
     * is false.
     */
    private boolean expanded = true;

    public AddLibraryPopup(View mainView) {
    	super(mainView);
    	setupWindow(mainView);
    }
    
    public boolean isExpanded() {
    	return this.expanded;
    }
    
    public void setClickListener(OnClickListener listener) {
    	this.clickListener = listener;
    }
    
    public String getData() {
    	return this.data;
    }
    
    public void setData(String data) {
    	this.data = data;
    }
    
    public void collapse() {
    	expanded = true;
    	
    	if (toggleView != null) {
    		toggleView.setText(R.string.word_show);
    	}
    }
    
    @SuppressWarnings("deprecation")
	private void setupWindow(View mainView) {
        // An empty background drawable lets touches outside the popup dismiss it.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        this.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        
        if (mainView instanceof ViewGroup) {
        	bindChildren((ViewGroup) mainView);
        }
    }
    
    /**
     * Recurses into nested groups, and only views that are not groups receive the listener.
     */
    private void bindChildren(ViewGroup viewGroup) {
    	int j = viewGroup.getChildCount();
    	for (int i = 0; i < j; i++) {
			View child = viewGroup.getChildAt(i);
			
			if (child instanceof ViewGroup) {
				bindChildren((ViewGroup) child);
			}
			else {
				if (child.getId() == R.id.pop_show) {
					this.toggleView = (TextView) child;
				}
				
				bindClick(child);
			}
		}
    }
    
    private void bindClick(View child) {
    	// Views without an id have NO_ID, which is -1, so they are skipped.
    	if (child.getId() > 0) {
			child.setOnClickListener(this);
		}
    }
    
    public void showAboveAnchor(View anchor, int xgravity) {
        if (!this.isShowing()) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            // Places the popup 37 dp above the top edge of the anchor, converted to pixels by
            // DimenUtils.
            this.showAtLocation(anchor, xgravity, location[0], location[1] - DimenUtils.dp2px(anchor.getContext(), 37.0F));
        }
    }
    
    public void showBelowAnchor(View anchor) {
        if (!this.isShowing()) {
            this.showAsDropDown(anchor);
        }
    }

	@Override
	public void onClick(View v) {
		// With no listener set, clicks do nothing at all: the toggle does not change and the popup
		// is not dismissed.
		if (clickListener != null) {
			if (v.getId() == R.id.pop_show) {
				if (expanded) {
					expanded = false;
					
					if (v instanceof TextView) {
						((TextView) v).setText(R.string.word_hide);
					}
				}
				else {
					expanded = true;
					
					if (v instanceof TextView) {
						((TextView) v).setText(R.string.word_show);
					}
				}
			}
			
			dismiss();
			clickListener.onClick(v);
		}
	}
}
