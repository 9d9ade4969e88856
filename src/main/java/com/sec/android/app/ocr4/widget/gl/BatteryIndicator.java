/*
 * Shows a battery status icon as four images stacked at the same spot in one group, where the
 * index of each child equals the level constant it stands for. The constructor adds all four
 * hidden. setLevel hides the image recorded in mLevel and shows the requested one, so normally at
 * most one is visible. LEVEL_INVISIBLE hides them all, and any other out-of-range value is
 * ignored.
 */
package com.sec.android.app.ocr4.widget.gl;

import android.view.View;

import com.sec.android.app.ocr4.R;
import com.sec.android.glview.GLContext;
import com.sec.android.glview.GLImage;
import com.sec.android.glview.GLViewGroup;

public class BatteryIndicator extends GLViewGroup {
    
    private final int BATTERY_INDICATOR_ICON_POS_X =
            (int)GLContext.getDimension(R.dimen.baseindicator_battery_icon_pos_x);

    /**
     * The level constants double as child indexes, because the constructor adds the images in this
     * same order, so getView(level) returns the matching icon.
     */
    public final static int LEVEL_0_TO_4   = 0;

    public final static int LEVEL_5_TO_15  = 1;

    public final static int LEVEL_16_TO_28 = 2;

    public final static int CHARGING       = 3;

    /**
     * Highest valid child index; the loops use <= MAX_LEVEL so they cover all four images.
     */
    public final static int MAX_LEVEL      = 3;

    /**
     * Lies outside 0..MAX_LEVEL, so setLevel takes its separate branch that hides every image
     * without touching mLevel.
     */
    public final static int LEVEL_INVISIBLE = 4;

    /**
     * Index of the image setLevel last showed; it starts at 0 even though no image is visible
     * before the first setLevel call.
     */
    private int mLevel = LEVEL_0_TO_4;

    public BatteryIndicator(GLContext context, float x, float y) {
        super(context, x, y);
        
        GLImage glImage0To4 = new GLImage(
                context, BATTERY_INDICATOR_ICON_POS_X, 0, R.drawable.stat_sys_battery_0);
        addView(glImage0To4);
        
        GLImage glImage5To15 = new GLImage(
                context, BATTERY_INDICATOR_ICON_POS_X, 0, R.drawable.stat_sys_battery_15);
        addView(glImage5To15);
        
        GLImage glImage16To28 = new GLImage(
                context, BATTERY_INDICATOR_ICON_POS_X, 0, R.drawable.stat_sys_battery_28);
        addView(glImage16To28);
        
        GLImage glImageCharging = new GLImage(
                context, BATTERY_INDICATOR_ICON_POS_X, 0, R.drawable.stat_sys_battery_charge);
        addView(glImageCharging);
        
        // Set all images invisible (4) without animation
        for (int i = 0; i <= MAX_LEVEL; i++) {
            getView(i).setVisibility(View.INVISIBLE, false);
        }
    }
    
    public void setLevel(int level) {
        if (0 <= level && level <= MAX_LEVEL) {
            try {
                // The old image is hidden before the new one is shown, so when level equals mLevel
                // the same image ends up visible.
                getView(mLevel).setVisibility(View.INVISIBLE, false);
                getView(level).setVisibility(View.VISIBLE);
                // Recorded only after both visibility calls succeed, so an
                // IndexOutOfBoundsException leaves mLevel at its old value.
                mLevel = level;
            } catch (IndexOutOfBoundsException e) {
                //Nothing to do
            }
        } else if (level == LEVEL_INVISIBLE) {
            // mLevel keeps its value here, so the next setLevel call re-hides an image that is
            // already hidden, which has no visible effect.
            for (int i = 0; i <= MAX_LEVEL; i++) {
                getView(i).setVisibility(View.INVISIBLE, false);
            }
        }
    }

}
