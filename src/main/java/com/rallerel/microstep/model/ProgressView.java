/*
 * Wraps a view so its layout height and bottom margin can be read and written as plain ints. The
 * bottom-margin pair requires RelativeLayout parameters.
 */
package com.rallerel.microstep.model;

import android.view.View;
import android.widget.RelativeLayout;

public class ProgressView {
    private View v;

    public ProgressView(View v){
        this.v = v;
    }

    /**
     * Returns the requested layout height, not the measured one, so it can be a negative constant
     * such as MATCH_PARENT.
     */
    public int getHeight(){
        return v.getLayoutParams().height;
    }

    public void setHeight(int height){
        // Changing the params in place does not trigger a new layout by itself, hence the
        // requestLayout call.
        v.getLayoutParams().height = height;
        v.requestLayout();
    }
    public int getBottom(){
        return ((RelativeLayout.LayoutParams)v.getLayoutParams()).bottomMargin;
    }

    public void setBottom(int bottom){
        // Throws ClassCastException if the view's parameters are not RelativeLayout ones.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)v.getLayoutParams();
        // Pins the height to the current measured size before the margin moves.
        params.height = v.getHeight();
        params.bottomMargin = bottom;
        v.setLayoutParams(params);
    }
}
