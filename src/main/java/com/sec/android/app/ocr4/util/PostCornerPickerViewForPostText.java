/*
 * A rectangular crop frame that the user edits by touch over an image shown inside this view.
 * setBoundRect fits the image into the view and records the scale and margins. setCornerPoint and
 * getCornerPoint use that scale and those margins to convert the frame between image pixels and
 * screen pixels, so setBoundRect must run first. onLayout collects the handle ImageViews. onTouch
 * picks a handle, or the interior, on down and reshapes or moves mSelectedRect on move. onDraw
 * strokes the outline and moves the handles onto its edges. isAreaChanged reports whether any drag
 * has happened.
 */
package com.sec.android.app.ocr4.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.postview.PostViewActivity;

import java.util.ArrayList;

/**
 * Handles the touches itself through OnTouchListener; its child views only display the handles and
 * never decide which one was hit.
 */
public class PostCornerPickerViewForPostText extends ViewGroup implements View.OnTouchListener {
    private static final String TAG = PostCornerPickerViewForPostText.class.getSimpleName();
    /**
     * These limits are static but are written from dimension resources by each constructor, so
     * every instance shares whatever the last constructed one loaded. RECT_MARGIN is the smallest
     * gap kept between opposite edges, and MAGNET_MARGIN is how close an edge must come to the
     * bound before it snaps onto it.
     */
    private static int RECT_MARGIN = 0;
    private static int MAGNET_MARGIN = 0;
    private static int RECT_DETECT_MARGIN = 0;

    /**
     * The values 0 to 7 are also indices into mCornerPickers, so the handle children must sit in
     * this order under the root layout; CORNER_POINT_CENTER has no handle and means a drag of the
     * whole frame.
     */
    private static final int CORNER_POINT_LEFT_TOP = 0;
    private static final int CORNER_POINT_TOP = 1;
    private static final int CORNER_POINT_RIGHT_TOP = 2;
    private static final int CORNER_POINT_RIGHT = 3;
    private static final int CORNER_POINT_RIGHT_BOTTOM = 4;
    private static final int CORNER_POINT_BOTTOM = 5;
    private static final int CORNER_POINT_LEFT_BOTTOM = 6;
    private static final int CORNER_POINT_LEFT = 7;
    private static final int CORNER_POINT_CENTER = 8;

    /**
     * Set on ACTION_DOWN to a handle index, to CORNER_POINT_CENTER for the interior, or to -1 when
     * nothing was hit; ACTION_MOVE ignores every negative value.
     */
    private int mCornerPos = 0;

    private PostViewActivity mActivity = null;

    private boolean mbIsAreaChanged;
    /**
     * Half the handle width; subtracting it from an edge coordinate centres the handle on that
     * point.
     */
    private float mfOffset = 0;
    /**
     * Taken as the smaller of the width and height ratios, so the whole image fits inside the
     * view.
     */
    private float mfViewScale = 1.0f;             // decodedFile 과 screen의 사이즈 변화시 view에서 화면 크기 보정
    /**
     * One fifth of the shorter side of the scaled image, computed in setBoundRect.
     */
    private float mfMinLength = 0.0f;
    /**
     * Screen offset of the scaled image: the ImageView margin from resources plus the letterbox
     * padding. Only the left and top values take part in the coordinate mapping.
     */
    private int mLeftMargin = 0;
    private int mTopMargin = 0;
    private int mRightMargin = 0;
    private int mBottomMargin = 0;
    private final boolean mIsValidCorner;

    /**
     * Rebuilt on every layout pass from the children of the first child view.
     */
    private final ArrayList<ImageView> mCornerPickers = new ArrayList<>();
    private Path mCornerPath = null;
    private Paint mPathPaint = null;
    private Rect mBoundRect = new Rect();          // screen 상에서 image drawing이 될 영역
    /**
     * Frame in screen coordinates; it stays null until setCornerPoint, and drawing, dragging and
     * getCornerPoint all do nothing while it is null.
     */
    private RectF mSelectedRect = null;

    // down 이벤트 발생 시점의 영역 정보
    private RectF mOCRDownRect = new RectF();
    /**
     * Touch point of the last down that hit a handle or the interior; a centre drag measures its
     * offset from here.
     */
    private int mOCRDownX = 640;
    private int mOCRDownY = 320;

    public PostCornerPickerViewForPostText(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);

        mIsValidCorner = true;
        mbIsAreaChanged = false;

        // The context must be a PostViewActivity; any other context makes this cast throw
        // ClassCastException.
        mActivity = (PostViewActivity) aContext;

        setOnTouchListener(this);
        // A ViewGroup skips onDraw by default, and the frame outline is painted in onDraw.
        setWillNotDraw(false);

        if(mActivity != null) {
            mfOffset = mActivity.getResources().getDimension(R.dimen.crop_corner_picker_width) / 2;
            RECT_MARGIN = (int) mActivity.getResources().getDimension(R.dimen.postview_corner_picker_rect_margin);
            MAGNET_MARGIN = (int) mActivity.getResources().getDimension(R.dimen.postview_corner_picker_magnet_margin);
            RECT_DETECT_MARGIN = (int) mActivity.getResources().getDimension(R.dimen.postview_corner_picker_detect_margin);
        }
        // Selected Rectangle
        mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setColor(Color.parseColor("#ffffff"));
        if(mActivity != null) {
            mPathPaint.setStrokeWidth(Math.round(mActivity.getResources().getDimension(R.dimen.corner_picker_line_width)));
        }
        mCornerPath = new Path();
    }
    /**
     * Expects the first child to be a ViewGroup whose children are all ImageViews. Each one is
     * given the handle size at the origin, added to mCornerPickers in child order and hidden until
     * drawCornerPickers places it.
     */
    @Override
    protected void onLayout(final boolean bChanged, final int iLeft, final int iTop, final int iRight, final int iBottom) {
        ViewGroup aRootLayout = (ViewGroup) getChildAt(0);
        aRootLayout.layout(0, 0, iRight - iLeft, iBottom - iTop);

        if (mCornerPickers.size() != 0) {
            // Emptying the list first keeps repeated layout passes from adding the same handles
            // twice.
            mCornerPickers.removeAll(mCornerPickers);
        }

        for (int iStep = 0; iStep < aRootLayout.getChildCount(); iStep++) {
            final View aChildView = aRootLayout.getChildAt(iStep);

            aChildView.layout(0, 0,(int) (mActivity.getResources().getDimension(R.dimen.crop_corner_picker_width)),
                    (int) (mActivity.getResources().getDimension(R.dimen.crop_corner_picker_height)));
            mCornerPickers.add((ImageView) aChildView);
            aChildView.setVisibility(ImageView.INVISIBLE);
        }
    }

    public void onResume() {
        Log.i(TAG, "onResume");
    }

    public void onPause() {
        Log.i(TAG, "onPause");
    }

    /**
     * Drops the listener, the drawing objects, the rectangles and the activity reference, and
     * clears the handle bitmaps. Afterwards drawing returns early and checkNsetCorner returns
     * false, because their fields are null.
     */
    public void onDestroy() {
        Log.i(TAG, "onDestroy");

        setOnTouchListener(null);

        if (mPathPaint != null) {
            mPathPaint = null;
        }

        if (mCornerPath != null) {
            mCornerPath.reset();
            mCornerPath = null;
        }

        if (mBoundRect != null) {
            mBoundRect = null;
        }

        if (mSelectedRect != null) {
            mSelectedRect = null;
        }
        if (mOCRDownRect != null) {
            mOCRDownRect = null;
        }

        for (ImageView iv : mCornerPickers) {
            if (iv != null){
                iv.setImageBitmap(null);
            }
        }

        if (mActivity != null)
            mActivity = null;

        removeAllViews();
    }

    @Override
    protected void onDraw(final Canvas aCanvas) {
        drawCornerPath(aCanvas);
        drawCornerPickers();

        // Draw child view
        super.onDraw(aCanvas);
    }

    /**
     * Returns true for down, move and up, so the whole gesture stays with this view. Any other
     * action, such as cancel, returns false and leaves mCornerPos as it was.
     */
    public boolean onTouch(final View aV, final MotionEvent aE) {
        if ((aV == null) || (aE == null)) {
            return false;
        }

        final float fPosition_x = (float) aE.getX();
        final float fPosition_y = (float) aE.getY();

        boolean check = false;
        switch (aE.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A down that hits nothing still returns true, but it sets mCornerPos to -1, so
                // the following moves change nothing.
                mCornerPos = containCornerPicker(fPosition_x, fPosition_y);

                if (mCornerPos >= 0 && mOCRDownRect != null && mSelectedRect != null) {
                    // Keeping a copy of the frame at down time lets a centre drag be computed from
                    // fixed start values rather than added up move by move.
                    mOCRDownRect.set(mSelectedRect);
                    mOCRDownX = (int)fPosition_x;
                    mOCRDownY = (int)fPosition_y;
                }
                check = true;
                break;

            case MotionEvent.ACTION_MOVE:
                if (mCornerPos < 0) {
                    check = true;
                    break;
                }

                // The touch point is held inside the bound before use; with bound left=100 and
                // right=1000, x=1050 becomes 1000 and x=40 becomes 100.
                final float fRangePoint_x = (fPosition_x < mBoundRect.left) ? mBoundRect.left :
                        (fPosition_x > mBoundRect.right) ? mBoundRect.right : fPosition_x;
                final float fRangePoint_y = (fPosition_y < mBoundRect.top) ? mBoundRect.top :
                        (fPosition_y > mBoundRect.bottom) ? mBoundRect.bottom : fPosition_y;
                // The offset is measured from the clamped point, so it cannot reach beyond the
                // bound; only the centre case of checkNsetCorner reads it.
                final float fmoveX = fRangePoint_x - mOCRDownX;
                final float fmoveY = fRangePoint_y - mOCRDownY;


                if (checkNsetCorner(mCornerPos, (int) fRangePoint_x, (int) fRangePoint_y, fmoveX, fmoveY) == true) {
                    invalidate();
                }

                check = true;
                break;

            case MotionEvent.ACTION_UP:
                // Falls through into default with no effect; the reset to -1 stops later moves
                // from editing until the next down.
                mCornerPos = -1;
                check = true;

            default:
                break;
        }

        return check;
    }

    /**
     * Only the constructor sets this to false, so once any drag step has run it stays true for the
     * life of the view.
     */
    public boolean isAreaChanged() {
        return mbIsAreaChanged;
    }

    /**
     * Each case moves only the edges that belong to the grabbed handle. For each edge it checks,
     * in this order: keep RECT_MARGIN from the opposite edge, snap to the bound within
     * MAGNET_MARGIN, otherwise follow the touch. With right=500 and RECT_MARGIN=40, a left handle
     * dragged to x=470 gives left=460. With bound left=100 and MAGNET_MARGIN=20, x=115 snaps left
     * to 100. Returns false only when a rectangle is null.
     */
    private boolean checkNsetCorner( final int aCornerPos, final int aTouchX, final int aTouchY,float dx,float dy) {
        boolean bSuccess = true;

        final int iRectMargin = RECT_MARGIN;
        final int iInvalidMargin = MAGNET_MARGIN;

        if (mBoundRect == null || mSelectedRect == null ||mOCRDownRect == null ) {
            return false;
        }

        // Set before any edge is compared, so a move that leaves the frame as it was still counts
        // as a change.
        mbIsAreaChanged = true;

        switch (aCornerPos) {
            case CORNER_POINT_LEFT_TOP:
                // The gap rule is tested before the snap, so on a frame that is narrower than
                // RECT_MARGIN plus MAGNET_MARGIN the gap wins and the edge may stop short of the
                // bound.
                if (aTouchX + iRectMargin >= mSelectedRect.right) {
                    mSelectedRect.left = mSelectedRect.right - iRectMargin;
                } else if (aTouchX <= mBoundRect.left + iInvalidMargin) {
                    mSelectedRect.left = mBoundRect.left;
                } else {
                    mSelectedRect.left = aTouchX;
                }

                if (aTouchY + iRectMargin >= mSelectedRect.bottom) {
                    mSelectedRect.top = mSelectedRect.bottom - iRectMargin;
                } else if (aTouchY <= mBoundRect.top + iInvalidMargin) {
                    mSelectedRect.top = mBoundRect.top;
                } else {
                    mSelectedRect.top = aTouchY;
                }
                break;

            case CORNER_POINT_TOP:
                if (aTouchY + iRectMargin >= mSelectedRect.bottom) {
                    mSelectedRect.top = mSelectedRect.bottom - iRectMargin;
                } else if (aTouchY <= mBoundRect.top + iInvalidMargin) {
                    mSelectedRect.top = mBoundRect.top;
                } else {
                    mSelectedRect.top = aTouchY;
                }
                break;

            case CORNER_POINT_RIGHT_TOP:
                if (aTouchX - iRectMargin <= mSelectedRect.left) {
                    mSelectedRect.right = mSelectedRect.left + iRectMargin;
                } else if (aTouchX >= mBoundRect.right - iInvalidMargin) {
                    mSelectedRect.right = mBoundRect.right;
                } else {
                    mSelectedRect.right = aTouchX;
                }

                if (aTouchY + iRectMargin >= mSelectedRect.bottom) {
                    mSelectedRect.top = mSelectedRect.bottom - iRectMargin;
                } else if (aTouchY <= mBoundRect.top + iInvalidMargin) {
                    mSelectedRect.top = mBoundRect.top;
                } else {
                    mSelectedRect.top = aTouchY;
                }
                break;

            case CORNER_POINT_RIGHT:
                if (aTouchX - iRectMargin <= mSelectedRect.left) {
                    mSelectedRect.right = mSelectedRect.left + iRectMargin;
                } else if (aTouchX >= mBoundRect.right - iInvalidMargin) {
                    mSelectedRect.right = mBoundRect.right;
                } else {
                    mSelectedRect.right = aTouchX;
                }
                break;

            case CORNER_POINT_RIGHT_BOTTOM:
                if (aTouchX - iRectMargin <= mSelectedRect.left) {
                    mSelectedRect.right = mSelectedRect.left + iRectMargin;
                } else if (aTouchX >= mBoundRect.right - iInvalidMargin) {
                    mSelectedRect.right = mBoundRect.right;
                } else {
                    mSelectedRect.right = aTouchX;
                }

                if (aTouchY - iRectMargin <= mSelectedRect.top) {
                    mSelectedRect.bottom = mSelectedRect.top + iRectMargin;
                } else if (aTouchY >= mBoundRect.bottom - iInvalidMargin) {
                    mSelectedRect.bottom = mBoundRect.bottom;
                } else {
                    mSelectedRect.bottom = aTouchY;
                }
                break;

            case CORNER_POINT_BOTTOM:
                if (aTouchY - iRectMargin <= mSelectedRect.top) {
                    mSelectedRect.bottom = mSelectedRect.top + iRectMargin;
                } else if (aTouchY >= mBoundRect.bottom - iInvalidMargin) {
                    mSelectedRect.bottom = mBoundRect.bottom;
                } else {
                    mSelectedRect.bottom = aTouchY;
                }
                break;

            case CORNER_POINT_LEFT_BOTTOM:
                if (aTouchX + iRectMargin >= mSelectedRect.right) {
                    mSelectedRect.left = mSelectedRect.right - iRectMargin;
                } else if (aTouchX <= mBoundRect.left + iInvalidMargin) {
                    mSelectedRect.left = mBoundRect.left;
                } else {
                    mSelectedRect.left = aTouchX;
                }

                if (aTouchY - iRectMargin <= mSelectedRect.top) {
                    mSelectedRect.bottom = mSelectedRect.top + iRectMargin;
                } else if (aTouchY >= mBoundRect.bottom - iInvalidMargin) {
                    mSelectedRect.bottom = mBoundRect.bottom;
                } else {
                    mSelectedRect.bottom = aTouchY;
                }
                break;

            case CORNER_POINT_LEFT:
                if (aTouchX + iRectMargin >= mSelectedRect.right) {
                    mSelectedRect.left = mSelectedRect.right - iRectMargin;
                } else if (aTouchX <= mBoundRect.left + iInvalidMargin) {
                    mSelectedRect.left = mBoundRect.left;
                } else {
                    mSelectedRect.left = aTouchX;
                }
                break;
            // The whole frame is moved by the offset since the down event, and the offset is
            // shortened so no edge passes the bound. Down right=900, bound right=1000, dx=150
            // gives dx=100, and the frame shifts by 100. An axis with zero offset returns to its
            // down position.
            case CORNER_POINT_CENTER:
                //오른쪽으로 이동중인 경우
                if(dx > 0){
                    if(mOCRDownRect.right + dx >= mBoundRect.right){
                        // 이동 후 사각형의 right가 bound의 right를 넘지 않도록 보정
                        dx= mBoundRect.right - mOCRDownRect.right ;
                    }
                    // Both edges take the same offset from the down-time copy, so the width stays
                    // as it was while the frame slides.
                    mSelectedRect.left = mOCRDownRect.left + dx;
                    mSelectedRect.right = mOCRDownRect.right + dx;

                }else{
                    // This branch also handles dx equal to zero, and clamps the offset so that the
                    // left edge stops on the bound.
                    if(mOCRDownRect.left + dx <= mBoundRect.left){
                        dx = mBoundRect.left - mOCRDownRect.left;
                    }
                    mSelectedRect.left = mOCRDownRect.left + dx;
                    mSelectedRect.right = mOCRDownRect.right + dx;


                }
                //아래로 이동중인 경우
                if(dy > 0 ){
                    if(mOCRDownRect.bottom + dy >= mBoundRect.bottom){
                        dy= mBoundRect.bottom - mOCRDownRect.bottom ;
                    }
                    mSelectedRect.top = mOCRDownRect.top + dy;
                    mSelectedRect.bottom = mOCRDownRect.bottom + dy;
                    //위로 이동중인 경우
                }else{
                    // Same clamp on the vertical axis: the offset is cut so that the top stops on
                    // the bound top.
                    if(mOCRDownRect.top + dy <= mBoundRect.top) {
                        dy = mBoundRect.top - mOCRDownRect.top;
                    }
                    mSelectedRect.top = mOCRDownRect.top + dy;
                    mSelectedRect.bottom = mOCRDownRect.bottom + dy;
                }
                break;
            default:
                break;
        }

        return bSuccess;
    }

    /**
     * Each handle's box is enlarged by 50 pixels on every side, and the first match in list order
     * wins. A handle at x=200 with width 60 is hit anywhere from 150 to 310. When a small frame
     * makes the boxes overlap, the lower index wins, so the left-top handle is hit before the top
     * one. Handles are tested before the interior, so a touch just inside an edge grabs the
     * handle.
     */
    private int containCornerPicker(final float aPositionX, final float aPositionY) {
        final RectF aRect = new RectF();
        int iCornerRectMargin = 50;

        for (int iStep = 0; iStep < mCornerPickers.size(); iStep++) {
            final ImageView aCornerView = mCornerPickers.get(iStep);

            aRect.left = aCornerView.getX() - iCornerRectMargin;
            aRect.top = aCornerView.getY() - iCornerRectMargin;
            aRect.right = aCornerView.getX() + aCornerView.getWidth() + iCornerRectMargin;
            aRect.bottom = aCornerView.getY() + aCornerView.getHeight() + iCornerRectMargin;

            if (aRect.contains(aPositionX, aPositionY)) {
                return iStep;
            }
        }

        //click 영역이 크롭 영역 안에 있으면 크롭 영역도 이동.
        if(mSelectedRect!=null && mSelectedRect.left < aPositionX && aPositionX <mSelectedRect.right && mSelectedRect.top < aPositionY && aPositionY < mSelectedRect.bottom ){
            return CORNER_POINT_CENTER;
        }
        return -1;
    }

    private void drawCornerPath(final Canvas aCanvas) {
        if (mCornerPath == null) {
            Log.i(TAG, "mCornerPath is null.");
            return;
        }

        if (mPathPaint == null) {
            Log.i(TAG, "mPathPaint is null.");
            return;
        }

        if (mSelectedRect == null) {
            Log.e(TAG, "mSelectedRect is null.");
            return;
        }

        // The colour is set again on every draw and replaces the colour chosen in the constructor.
        mPathPaint.setColor(Color.parseColor("#fafafa"));
        mCornerPath.reset();
        // Closing the path back at the start point gives four stroked sides.
        mCornerPath.moveTo(mSelectedRect.left, mSelectedRect.top);
        mCornerPath.lineTo(mSelectedRect.right, mSelectedRect.top);
        mCornerPath.lineTo(mSelectedRect.right, mSelectedRect.bottom);
        mCornerPath.lineTo(mSelectedRect.left, mSelectedRect.bottom);
        mCornerPath.lineTo(mSelectedRect.left, mSelectedRect.top);
        aCanvas.drawPath(mCornerPath, mPathPaint);
    }

    /**
     * Handles are centred on the four corners and on the middles of the four sides. The list must
     * hold indices 0 to 7, otherwise get throws IndexOutOfBoundsException. Every handle is made
     * visible here, so the first draw after setCornerPoint reveals them.
     */
    private void drawCornerPickers() {
        if (mSelectedRect == null) {
            Log.i(TAG, "mSelectedRect is null.");
            return;
        }

        if (mCornerPickers == null) {
            Log.i(TAG, "mCornerPickers is null.");
            return;
        }

        // Left Top
        mCornerPickers.get(CORNER_POINT_LEFT_TOP).setX(mSelectedRect.left - mfOffset);
        mCornerPickers.get(CORNER_POINT_LEFT_TOP).setY(mSelectedRect.top - mfOffset);

        // Top
        mCornerPickers.get(CORNER_POINT_TOP).setX((mSelectedRect.left + mSelectedRect.right) / 2 - mfOffset);
        mCornerPickers.get(CORNER_POINT_TOP).setY(mSelectedRect.top - mfOffset);

        // Right Top
        mCornerPickers.get(CORNER_POINT_RIGHT_TOP).setX(mSelectedRect.right - mfOffset);
        mCornerPickers.get(CORNER_POINT_RIGHT_TOP).setY(mSelectedRect.top - mfOffset);

        // Right
        mCornerPickers.get(CORNER_POINT_RIGHT).setX(mSelectedRect.right - mfOffset);
        mCornerPickers.get(CORNER_POINT_RIGHT).setY((mSelectedRect.top + mSelectedRect.bottom) / 2 - mfOffset);

        // Right Bottom
        mCornerPickers.get(CORNER_POINT_RIGHT_BOTTOM).setX(mSelectedRect.right - mfOffset);
        mCornerPickers.get(CORNER_POINT_RIGHT_BOTTOM).setY(mSelectedRect.bottom - mfOffset);

        // Bottom
        mCornerPickers.get(CORNER_POINT_BOTTOM).setX((mSelectedRect.right + mSelectedRect.left) / 2 - mfOffset);
        mCornerPickers.get(CORNER_POINT_BOTTOM).setY(mSelectedRect.bottom - mfOffset);

        // Left Bottom
        mCornerPickers.get(CORNER_POINT_LEFT_BOTTOM).setX(mSelectedRect.left - mfOffset);
        mCornerPickers.get(CORNER_POINT_LEFT_BOTTOM).setY(mSelectedRect.bottom - mfOffset);

        // Left
        mCornerPickers.get(CORNER_POINT_LEFT).setX(mSelectedRect.left - mfOffset);
        mCornerPickers.get(CORNER_POINT_LEFT).setY((mSelectedRect.bottom+mSelectedRect.top) /2 - mfOffset);

        for (ImageView iv : mCornerPickers) {
            iv.setVisibility(View.VISIBLE);
        }
    }

    /*
     * bitmap 의 크기와 screen 의 크기가 다를 때 사각형 영역의 mapping을 위한 함수
     * */
    public synchronized void setBoundRect(final Activity aActivity, final int iViewWidth, final int iViewHeight, final int iImageWidth, final int iImageHeight) {
        if (aActivity == null) {
            Log.i(TAG, "The activity is null.");
            return;
        }

        if ((iViewWidth == 0) || (iViewHeight == 0)) {
            Log.i(TAG, "imageViewWidth or imageViewHeight is zero.");
            return;
        }

        if ((iImageWidth == 0) || (iImageHeight == 0)) {
            Log.i(TAG, "decodedImageWidth or decodedImageHeight is zero.");
            return;
        }

        Log.i(TAG, "setBoundRect");

        // Get margin of ImageView
        final int iLeftImageViewMargin = (int) aActivity.getResources().getDimension(R.dimen.crop_image_view_margin_left);
        final int iTopImageViewMargin = (int) aActivity.getResources().getDimension(R.dimen.crop_image_view_margin_top);
        final int iRightImageViewMargin = (int) aActivity.getResources().getDimension(R.dimen.crop_image_view_margin_right);
        final int iBottomImageViewMargin = (int) aActivity.getResources().getDimension(R.dimen.crop_image_view_margin_bottom);

        // Calc. scale of ImageView
        final float fWidthScale = (float) iViewWidth / iImageWidth;
        final float fHeightScale = (float) iViewHeight / iImageHeight;
        mfViewScale = Math.min(fWidthScale, fHeightScale);

        // Calc. real area of the scaled image
        final int iRealWidth = (int) (iImageWidth * mfViewScale);
        final int iRealHeight = (int) (iImageHeight * mfViewScale);
        mfMinLength = Math.min(iRealWidth / 5.0f, iRealHeight / 5.0f);

        // Calc. margin of the scaled image
        final int iLeftPadding = (iViewWidth - iRealWidth) / 2;
        final int iTopPadding = (iViewHeight - iRealHeight) / 2;
        final int iRightPadding = iLeftPadding;
        final int iBottomPadding = iTopPadding;

        mLeftMargin = iLeftImageViewMargin + iLeftPadding;
        mTopMargin = iTopImageViewMargin + iTopPadding;
        mRightMargin = iRightImageViewMargin + iRightPadding;
        mBottomMargin = iBottomImageViewMargin + iBottomPadding;

        if (mBoundRect != null)
            mBoundRect.set(mLeftMargin, mTopMargin, mLeftMargin + iRealWidth, mTopMargin + iRealHeight);
    }

    /*
     * corner point : left top, right top, right bottom, left bottom
     * */
    public synchronized void setCornerPoint(final int[] iFlatPoints) {
        Log.i(TAG, "setCornerPoint : " + iFlatPoints);

        if (iFlatPoints == null) {
            return;
        }

        if (mSelectedRect == null) {
            mSelectedRect = new RectF();
        }

        mSelectedRect.left = (iFlatPoints[0] * mfViewScale) + mLeftMargin;
        mSelectedRect.top = (iFlatPoints[1] * mfViewScale) + mTopMargin;
        mSelectedRect.right = (iFlatPoints[4] * mfViewScale) + mLeftMargin;
        mSelectedRect.bottom = (iFlatPoints[5] * mfViewScale) + mTopMargin;

        invalidate();
    }

    /**
     * Reverses the mapping of setCornerPoint and returns eight values in left-top, right-top,
     * right-bottom, left-bottom order. The int casts truncate toward zero, so a float quotient
     * that falls just below a whole number comes back one lower than the value that was set.
     * Returns null until setCornerPoint has created the frame.
     */
    public int[] getCornerPoint() {
        if (mSelectedRect == null) {
            return null;
        }

        Log.i(TAG, "getCornerPoint");

        final int[] iFlatPoints = new int[] {
                // Left top
                (int) ((mSelectedRect.left - mLeftMargin) / mfViewScale),
                (int) ((mSelectedRect.top - mTopMargin) / mfViewScale),
                // Right top
                (int) ((mSelectedRect.right - mLeftMargin) / mfViewScale),
                (int) ((mSelectedRect.top - mTopMargin) / mfViewScale),
                // Right bottom
                (int) ((mSelectedRect.right - mLeftMargin) / mfViewScale),
                (int) ((mSelectedRect.bottom - mTopMargin) / mfViewScale),
                // Left bottom
                (int) ((mSelectedRect.left - mLeftMargin) / mfViewScale),
                (int) ((mSelectedRect.bottom - mTopMargin) / mfViewScale),
        };
        return iFlatPoints;
    }
}
