/*
 * Shows a row of step images, one per unit of a maximum count, and switches the first N to an "on"
 * image as progress rises, optionally under a "(progress/max)" label. A parallel Boolean list
 * mirrors each step's state, so setProgress swaps only the images whose state changes.
 * clearProgressBar detaches the steps and their group but leaves the label and mMax in place.
 */
package com.sec.android.app.ocr4.widget.gl;

import com.sec.android.app.ocr4.R;
import com.sec.android.glview.GLContext;
import com.sec.android.glview.GLImage;
import com.sec.android.glview.GLText;
import com.sec.android.glview.GLViewGroup;

import java.util.ArrayList;

public class StepProgressBar extends GLViewGroup {
    private static final int DEFAULT_TEXT_COLOR = GLContext.getColor(R.color.default_white_color);
    
    private static final int PROGRESS_TEXT_STROKE_WIDTH
        = GLContext.getInteger(R.integer.strong_stroke_width);
    private static final int PROGRESS_TEXT_STROKE_COLOR
        = GLContext.getColor(R.color.default_text_stroke_color);
    private static final boolean PROGRESS_BAR_TEXT_SHADOW_ENABLE
        = GLContext.getInteger(R.integer.progressbar_text_set_shadow) == 1 ? true : false;
 
    private int mMax = 0;
    private int mProgress = 0;
    private float mPosX = 0.0f;
    /**
     * Index-matched with mIsProgressStepOn; the constructors fill both lists together.
     */
    private ArrayList<GLImage> mProgressStep = new ArrayList<GLImage>();
    private ArrayList<Boolean> mIsProgressStepOn = new ArrayList<Boolean>();
    private GLText mProgressText = null;
    
    private GLViewGroup mProgressStepGroup;
    
    public StepProgressBar(GLContext context, float x, float y, float w, float h,
                           float stepWidthSize, float stepPadding, int max) {
        super(context, x, y, w, h);
        mMax = max;
        // This is the horizontal pitch: step i sits at mPosX * i, so width 20 and padding 4 put
        // steps at 0, 24, 48 and so on.
        mPosX = stepWidthSize + stepPadding;
        
        mProgressStepGroup = new GLViewGroup(context);
        for(int i = 0; i < mMax; i++) {
            mProgressStep.add(new GLImage(context, mPosX * i, 0.0f, R.drawable.camera_continuous_shot_off));
            mIsProgressStepOn.add(false);
            mProgressStepGroup.addView(mProgressStep.get(i));
        }
        addView(mProgressStepGroup);
    }
    
    public StepProgressBar(GLContext context, float x, float y, float w, float h, 
                           float stepWidthSize, float stepPadding, int max, 
                           float textHeight, float textPadding, float textSize) {
        super(context, x, y, w, h);
        mMax = max;
        mPosX = stepWidthSize + stepPadding;
        
        mProgressStepGroup = new GLViewGroup(context);
        
        mProgressText = new GLText(context, 0, 0, w, textHeight, "(" + Integer.toString(mProgress) + "/" + Integer.toString(mMax) + ")", textSize, DEFAULT_TEXT_COLOR, PROGRESS_BAR_TEXT_SHADOW_ENABLE);
        mProgressText.setAlign(2, 2);
        mProgressText.setStroke(true, PROGRESS_TEXT_STROKE_WIDTH, PROGRESS_TEXT_STROKE_COLOR);
        
        addView(mProgressText);
        
        for(int i = 0; i < mMax; i++) {
            // Steps sit below the label by its height plus the padding.
            mProgressStep.add(new GLImage(context, mPosX * i, textHeight + textPadding, R.drawable.camera_continuous_shot_off));
            mIsProgressStepOn.add(false);
            mProgressStepGroup.addView(mProgressStep.get(i));
        }
        addView(mProgressStepGroup);
    }
    
    /**
     * Values below 0 or above mMax are ignored, and an unchanged value does nothing. With max 5
     * and progress 3, steps 0 to 2 turn on, steps 3 and 4 turn off, and the label reads (3/5).
     */
    public void setProgress(int progress) {
        if(progress < 0 || progress > mMax)
            return;
        
        if(progress != mProgress) {
            mProgress = progress;
            for(int i = 0; i < mProgressStep.size(); i++) {
                if(i < mProgress) {
                    if(mIsProgressStepOn.get(i) == false) {
                        mProgressStep.get(i).setImageResources(R.drawable.camera_continuous_shot_on);
                        mIsProgressStepOn.set(i, true);
                    }
                }
                else {
                    if(mIsProgressStepOn.get(i) == true) {
                        mProgressStep.get(i).setImageResources(R.drawable.camera_continuous_shot_off);
                        mIsProgressStepOn.set(i, false);
                    }
                }
            }
            if(mProgressText != null) mProgressText.setText("(" + Integer.toString(mProgress) + "/" + Integer.toString(mMax) + ")");
        }
    }
    
    public int getProgress() {
        return mProgress;
    }
    
    public int getMax() {
        return mMax;
    }
    public void clearProgressBar() {
        if( mProgressStep != null && mProgressStepGroup != null ) {
            for(int index = 0; index< mProgressStep.size(); index++) {
                mProgressStepGroup.removeView(mProgressStep.get(index));
            }
        }
        // Only the image list is emptied, while mIsProgressStepOn and mMax keep their values. A
        // later setProgress then finds no images to switch but still updates the label.
        if( mProgressStep != null ) {
            mProgressStep.clear();

        }
        removeView(mProgressStepGroup);
    }
}
