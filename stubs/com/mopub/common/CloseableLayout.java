/*
 * Stand-in for the MoPub ads SDK: a frame with a small "X" button in its top corner that reports
 * a close to its OnCloseListener.
 */
package com.mopub.common;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

public class CloseableLayout extends FrameLayout {
    public interface OnCloseListener {
        void onClose();
    }

    private final Button closeButton;
    private OnCloseListener onCloseListener;

    public CloseableLayout(Context context) {
        super(context);
        closeButton = new Button(context);
        closeButton.setText("X");
        closeButton.setContentDescription("Close");
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onCloseListener != null) {
                    onCloseListener.onClose();
                }
            }
        });
        addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Views added later (the ad) would cover the button, so it is kept on top.
        if (child != closeButton) {
            closeButton.bringToFront();
        }
    }

    public void setOnCloseListener(OnCloseListener listener) {
        this.onCloseListener = listener;
    }

    public void setCloseVisible(boolean visible) {
        closeButton.setVisibility(visible ? VISIBLE : INVISIBLE);
    }
}
