/*
 * Overlays a draggable four-corner outline on a displayed image so the user can adjust a crop
 * area. setBoundRect must run first: it sets the fit-to-view scale, the margins and the clamp
 * rectangle. setCornerPoint then uses these to map image coordinates into view pixels, and
 * getCornerPoint uses them to map the points back. While the user drags, onTouch moves one corner
 * or shifts one edge, checks the shape by distance and with HSPrep, tints the outline and toggles
 * the fragment's done button. onDraw then redraws the path and moves the eight picker views;
 * corner drags also build a magnifier bitmap.
 */
package com.sec.android.app.ocr4.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.postview.PostViewActivity;
import com.sec.android.app.ocr4.postview.document.PostDocCropViewFragment;
import com.sec.cidt.HSPrep;

import java.util.ArrayList;

public class PostCornerPickerView extends ViewGroup implements View.OnTouchListener {

    private static final String TAG = PostCornerPickerView.class.getSimpleName();
    /**
     * Indices into mCornerPoint, which stores x,y pairs in the order left-top, right-top,
     * right-bottom, left-bottom.
     */
    private static final int          LEFT_TOP_X       = 0;
    private static final int          LEFT_TOP_Y       = 1;
    private static final int          RIGHT_TOP_X      = 2;
    private static final int          RIGHT_TOP_Y      = 3;
    private static final int          RIGHT_BOTTOM_X   = 4;
    private static final int          RIGHT_BOTTOM_Y   = 5;
    private static final int          LEFT_BOTTOM_X    = 6;
    private static final int          LEFT_BOTTOM_Y    = 7;
    /**
     * Picker indices, which match positions in mCornerPickers. Each true corner's value equals its
     * x index in mCornerPoint (for example RIGHT_TOP is 2, the same as RIGHT_TOP_X), so onTouch
     * can use mCornerPos directly as the array index.
     */
    private static final int          CORNER_POINT_LEFT_TOP         = 0;
    private static final int          CORNER_POINT_TOP              = 1;
    private static final int          CORNER_POINT_RIGHT_TOP        = 2;
    private static final int          CORNER_POINT_RIGHT            = 3;
    private static final int          CORNER_POINT_RIGHT_BOTTOM     = 4;
    private static final int          CORNER_POINT_BOTTOM           = 5;
    private static final int          CORNER_POINT_LEFT_BOTTOM      = 6;
    private static final int          CORNER_POINT_LEFT             = 7;
    /**
     * Eight corner coordinates in this view's pixels; stays null until setCornerPoint runs, and
     * drawing and dragging are skipped while it is null.
     */
    private float[]                   mCornerPoint              = null;
    /**
     * Picker index hit on ACTION_DOWN, or -1 when the touch missed every picker.
     */
    private int                       mCornerPos                = 0;
    private PostViewActivity            mActivity                 = null;
    /**
     * Half the picker width; subtracted from both x and y so each picker is centred on its point.
     */
    private float                     mfOffset                  = 0;
    /**
     * View pixels per image pixel, set by setBoundRect; 1.0 until then.
     */
    private float                     mfViewScale               = 1.0f;
    /**
     * Smallest allowed distance between any two corners, in view pixels.
     */
    private float                     mfMinLength               = 0;
    private int                       mLeftMargin               = 0;
    private int                       mTopMargin                = 0;
    private int                       mRightMargin              = 0;
    private int                       mBottomMargin             = 0;
    private final ArrayList<ImageView> mCornerPickers            = new ArrayList<>();
    private Bitmap                    mCornerPickerBitmap       = null;
    private BitmapDrawable            mCornerPickerBitmapDrawable = null;
    private Path                      mCornerPath               = null;
    private Paint                     mPathPaint                = null;
    private Rect                      mBoundRect                = new Rect();
    private Bitmap mThumbnailForMagnifier = null;
    /**
     * A quarter of the magnifier dimension, so each magnifier square is 2 * this value on a side.
     */
    private final int   mThumbnailHalfLength;
    /**
     * Crop extents [left, top, right, bottom] around the touch point, filled by makeThumbnailImage
     * and read by makeOverlayBitmap.
     */
    private int[] mDecodedImgOffset   = new int[4];
    private int[] mCornerPickerViewOffset = new int[4];
    private HSPrep mHSPrep = null;
    private boolean mIsValidCorner     = true;

    /**
     * The context must be a PostViewActivity, or the cast throws ClassCastException.
     */
    public PostCornerPickerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        this.mActivity = (PostViewActivity) context;
        this.setOnTouchListener(this);
        // ViewGroups skip onDraw by default; this enables it so the outline gets drawn.
        this.setWillNotDraw(false);

        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        this.mfOffset = mActivity.getResources().getDimension(R.dimen.crop_corner_picker_width) / 2;

        this.mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.mPathPaint.setStyle(Paint.Style.STROKE);
        this.mPathPaint.setColor(Color.parseColor("#ffffff"));
        this.mPathPaint.setStrokeWidth(Math.round(mActivity.getResources().getDimension(R.dimen.corner_picker_line_width)));
        this.mCornerPath = new Path();
        mThumbnailHalfLength = (int) ( mActivity.getResources().getDimension(R.dimen.thumbnail_for_magnifier_width) / 4);

    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        final ViewGroup rootLayout = (ViewGroup) this.getChildAt(0);
        rootLayout.layout(0, 0, r - l, b - t);
        if (this.mCornerPickers.size() != 0) {
            // Empties the list so repeated layouts do not add the same pickers again.
            this.mCornerPickers.removeAll(mCornerPickers);
        }
        for (int i = 0; i < rootLayout.getChildCount(); i++) {
            final View v = rootLayout.getChildAt(i);
            v.layout(0, 0,
                     (int) mActivity.getResources().getDimension(R.dimen.crop_corner_picker_width),
                     (int) mActivity.getResources().getDimension(R.dimen.crop_corner_picker_height));
            this.mCornerPickers.add((ImageView) v);

            v.setVisibility(View.INVISIBLE);
        }
    }

    public void onResume() {
        Log.i(TAG, "onResume");
    }

    public void onPause() {
        Log.i(TAG, "onPause");
    }

    /**
     * Releases bitmaps and drops references. The touch listener is removed first, so no further
     * drag reaches the fields being nulled. Later draws return early because the path and paint
     * are null.
     */
    public void onDestroy() {
        Log.i(TAG, "onDestroy");


        this.setOnTouchListener(null);

        if (this.mCornerPickerBitmap != null) {
            this.mCornerPickerBitmap.recycle();
            this.mCornerPickerBitmap = null;
        }

        if (this.mCornerPickerBitmapDrawable != null) {
            this.mCornerPickerBitmapDrawable = null;
        }

        if (this.mThumbnailForMagnifier != null) {
            this.mThumbnailForMagnifier.recycle();
            this.mThumbnailForMagnifier = null;
        }

        if(this.mPathPaint != null){
            this.mPathPaint = null;
        }

        if(this.mCornerPath != null){
            this.mCornerPath.reset();
            this.mCornerPath = null;
        }

        if(this.mBoundRect != null){
            this.mBoundRect = null;
        }

        int i = 0;
        while( i < this.mCornerPickers.size()){
            if(this.mCornerPickers.get(i) != null){
                this.mCornerPickers.get(i).setImageBitmap(null);
            }
            i++;
        }

        if(this.mCornerPoint != null){
            this.mCornerPoint = null;
        }

        if(this.mDecodedImgOffset != null){
            this.mDecodedImgOffset = null;
        }

        if(this.mCornerPickerViewOffset != null){
            this.mCornerPickerViewOffset = null;
        }

        if(this.mActivity != null){
            this.mActivity = null;
        }

        this.removeAllViews();
    }

    @Override
    protected void onDraw(final Canvas canvas) {

        drawCornerPath(canvas);
        drawCornerPickers();

        super.onDraw(canvas);
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        boolean rtn = true;

        if (v == null || event == null) {
            return false;
        }

        final float x = event.getX();
        final float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only the hit test happens on down; nothing moves until the first ACTION_MOVE.
                this.mCornerPos = containCornerPicker(x, y);
                break;

            case MotionEvent.ACTION_MOVE: {
                boolean bDraw = true;

                if (this.mCornerPoint == null) {
                    Log.e(TAG, "onTouch:ACTION_MOVE : CornerPoint is null => return");
                    break;
                }

                float fX = x;
                float fY = y;

                /* check x,y boundary */
                if (x < this.mBoundRect.left)                {
                    fX = this.mBoundRect.left;
                }
                if (x > this.mBoundRect.right)                {
                    fX = this.mBoundRect.right;
                }
                if (y < this.mBoundRect.top)                {
                    fY = this.mBoundRect.top;
                }
                if (y > this.mBoundRect.bottom)                {
                    fY = this.mBoundRect.bottom;
                }

                switch (this.mCornerPos) {
                    case CORNER_POINT_LEFT_TOP:
                    case CORNER_POINT_RIGHT_TOP:
                    case CORNER_POINT_RIGHT_BOTTOM:
                    case CORNER_POINT_LEFT_BOTTOM:
                        // Corner drag: the corner jumps to the clamped touch point, truncated to
                        // whole pixels. The previous magnifier bitmap is recycled before a new one
                        // is built, so at most one exists at a time.
                        this.mCornerPoint[this.mCornerPos] = (int) fX;
                        this.mCornerPoint[this.mCornerPos + 1] = (int) fY;
                        if(this.mThumbnailForMagnifier != null){
                            this.mThumbnailForMagnifier.recycle();
                            this.mThumbnailForMagnifier = null;
                        }
                        this.mThumbnailForMagnifier = makeThumbnailForMagnifier(fX, fY);
                        if(this.mThumbnailForMagnifier != null){
                            setMagnifierView(this.mThumbnailForMagnifier, View.VISIBLE);
                        }

                        break;

                    // Edge drags shift both endpoints of that edge by the same amount; if either
                    // endpoint would cross its bound, nothing moves and the redraw is skipped.
                    case CORNER_POINT_RIGHT:
                        bDraw = isValidDraw(this.mCornerPoint, RIGHT_TOP_X, RIGHT_BOTTOM_X, (int) fX);
                        break;

                    case CORNER_POINT_TOP:
                        bDraw = isValidDraw(this.mCornerPoint, LEFT_TOP_Y, RIGHT_TOP_Y, (int) fY);
                        break;

                    case CORNER_POINT_LEFT:
                        bDraw = isValidDraw(this.mCornerPoint, LEFT_TOP_X, LEFT_BOTTOM_X, (int) fX);
                        break;

                    case CORNER_POINT_BOTTOM:
                        bDraw = isValidDraw(this.mCornerPoint, RIGHT_BOTTOM_Y, LEFT_BOTTOM_Y, (int) fY);
                        break;

                    default:
                        break;
                }

                // Validity is rechecked on every move, including when mCornerPos is -1, so the
                // outline colour and done button always match the current points.
                this.mIsValidCorner = isValidCorner(this.mCornerPoint);

                setDoneButtonEnabled(this.mIsValidCorner);

                if (bDraw) {
                    invalidate();
                }
            }
            break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only corner drags show the magnifier, so only they need to hide it and free its
                // bitmap on release.
                switch (this.mCornerPos) {
                    case CORNER_POINT_LEFT_TOP:
                    case CORNER_POINT_RIGHT_TOP:
                    case CORNER_POINT_RIGHT_BOTTOM:
                    case CORNER_POINT_LEFT_BOTTOM:
                        setMagnifierView(null, View.GONE);

                        invalidate();
                        if(this.mThumbnailForMagnifier != null){
                            this.mThumbnailForMagnifier.recycle();
                            this.mThumbnailForMagnifier = null;
                        }

                        break;
                    case CORNER_POINT_RIGHT:
                        break;

                    case CORNER_POINT_TOP:
                        break;

                    case CORNER_POINT_LEFT:
                        break;

                    case CORNER_POINT_BOTTOM:
                        break;

                    default:
                        break;
                }
                break;

            default:
                rtn = false;
                break;
        }

        return rtn;
    }

    /**
     * Hit area is each picker's bounds grown by 50 px on every side. The list is scanned in order
     * and the first hit wins, so where a corner and an edge midpoint overlap, the lower index is
     * chosen.
     */
    private int containCornerPicker(final float x, final float y) {
        final RectF rect = new RectF();
        final int offset = 50;

        for (int i = 0; i < this.mCornerPickers.size(); i++) {
            final ImageView iv = this.mCornerPickers.get(i);
            rect.left = iv.getX() - offset;
            rect.top = iv.getY() - offset;
            rect.right = iv.getX() + iv.getWidth() + offset;
            rect.bottom = iv.getY() + iv.getHeight() + offset;

            if (rect.contains(x, y)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Builds a closed four-sided path through the corners and draws it near-white when valid and
     * red otherwise. The path is reset first so earlier frames do not stay in it.
     */
    private void drawCornerPath(final Canvas canvas) {
        if (this.mCornerPath == null) {
            Log.i(TAG, "mCornerPath is null.");
            return;
        }
        if (this.mPathPaint == null) {
            Log.i(TAG, "mPathPaint is null.");
            return;
        }
        if (this.mCornerPoint == null) {
            Log.e(TAG, "mCornerPoint is null.");
            return;
        }

        if (this.mIsValidCorner) {
            this.mPathPaint.setColor(Color.parseColor("#fafafa"));
        }
        else {
            this.mPathPaint.setColor(Color.RED);
        }

        this.mCornerPath.reset();

        /* draw rectangle */
        this.mCornerPath.moveTo(this.mCornerPoint[LEFT_TOP_X], this.mCornerPoint[LEFT_TOP_Y]);
        this.mCornerPath.lineTo(this.mCornerPoint[RIGHT_TOP_X], this.mCornerPoint[RIGHT_TOP_Y]);
        this.mCornerPath.lineTo(this.mCornerPoint[RIGHT_BOTTOM_X], this.mCornerPoint[RIGHT_BOTTOM_Y]);
        this.mCornerPath.lineTo(this.mCornerPoint[LEFT_BOTTOM_X], this.mCornerPoint[LEFT_BOTTOM_Y]);
        this.mCornerPath.lineTo(this.mCornerPoint[LEFT_TOP_X], this.mCornerPoint[LEFT_TOP_Y]);

        canvas.drawPath(this.mCornerPath, this.mPathPaint);
    }

    /**
     * Places pickers 0, 2, 4 and 6 on the corners and pickers 1, 3, 5 and 7 on the midpoints of
     * the top, right, bottom and left edges. This assumes onLayout added at least eight pickers.
     */
    private void drawCornerPickers() {
        if (this.mCornerPoint == null) {
            Log.i(TAG, "mCornerPoint is null.");
            return;
        }

        if (this.mCornerPickers == null) {
            Log.i(TAG, "mCornerPickers is null.");
            return;
        }

        this.mCornerPickers.get(0).setX(this.mCornerPoint[LEFT_TOP_X] - this.mfOffset);
        this.mCornerPickers.get(0).setY(this.mCornerPoint[LEFT_TOP_Y] - this.mfOffset);

        this.mCornerPickers.get(1).setX((this.mCornerPoint[LEFT_TOP_X] + this.mCornerPoint[RIGHT_TOP_X]) / 2 - this.mfOffset);
        this.mCornerPickers.get(1).setY((this.mCornerPoint[LEFT_TOP_Y] + this.mCornerPoint[RIGHT_TOP_Y]) / 2 - this.mfOffset);

        this.mCornerPickers.get(2).setX(this.mCornerPoint[RIGHT_TOP_X] - this.mfOffset);
        this.mCornerPickers.get(2).setY(this.mCornerPoint[RIGHT_TOP_Y] - this.mfOffset);

        this.mCornerPickers.get(3).setX((this.mCornerPoint[RIGHT_TOP_X] + this.mCornerPoint[RIGHT_BOTTOM_X]) / 2 - this.mfOffset);
        this.mCornerPickers.get(3).setY((this.mCornerPoint[RIGHT_TOP_Y] + this.mCornerPoint[RIGHT_BOTTOM_Y]) / 2 - this.mfOffset);

        this.mCornerPickers.get(4).setX(this.mCornerPoint[RIGHT_BOTTOM_X] - this.mfOffset);
        this.mCornerPickers.get(4).setY(this.mCornerPoint[RIGHT_BOTTOM_Y] - this.mfOffset);

        this.mCornerPickers.get(5).setX((this.mCornerPoint[RIGHT_BOTTOM_X] + this.mCornerPoint[LEFT_BOTTOM_X]) / 2 - this.mfOffset);
        this.mCornerPickers.get(5).setY((this.mCornerPoint[RIGHT_BOTTOM_Y] + this.mCornerPoint[LEFT_BOTTOM_Y]) / 2 - this.mfOffset);

        this.mCornerPickers.get(6).setX(this.mCornerPoint[LEFT_BOTTOM_X] - this.mfOffset);
        this.mCornerPickers.get(6).setY(this.mCornerPoint[LEFT_BOTTOM_Y] - this.mfOffset);

        this.mCornerPickers.get(7).setX((this.mCornerPoint[LEFT_BOTTOM_X] + this.mCornerPoint[LEFT_TOP_X]) / 2 - this.mfOffset);
        this.mCornerPickers.get(7).setY((this.mCornerPoint[LEFT_BOTTOM_Y] + this.mCornerPoint[LEFT_TOP_Y]) / 2 - this.mfOffset);


        for (final ImageView iv : this.mCornerPickers) {
            iv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moves the edge between corner[index1] and corner[index2] so its midpoint lands on
     * touchPoint, along one axis. Example: ends at 100 and 120 give a midpoint of 110; touching
     * 130 shifts both by 20, to 120 and 140. The array is updated only if both new values pass
     * isValidBoundary.
     */
    private boolean isValidDraw(float[] corner, int index1, int index2, int touchPoint) {
        boolean bOk = false;
        if (corner != null)        {
            float mid = (corner[index1] + corner[index2]) / 2;
            float point1 = corner[index1] - (mid - touchPoint);
            float point2 = corner[index2] - (mid - touchPoint);

            bOk = isValidBoundary(index1, point1) && isValidBoundary(index2, point2);

            if (bOk)
            {
                corner[index1] = point1;
                corner[index2] = point2;
            }
        }
        return bOk;
    }

    /**
     * Gets the HSPrep singleton on first use. The cheaper distance test runs first, and the HSPrep
     * check runs only if it passes. A return of 0 from doGetCorrectCorner counts as valid, and
     * HSPrep receives an int-truncated copy.
     */
    private boolean isValidCorner(float[] cornerPoint) {
        boolean isValidCorner = false;

        if (cornerPoint != null)        {
            if (this.mHSPrep == null)            {
                this.mHSPrep = HSPrep.getInstance();
            }
            isValidCorner = isValidLength(cornerPoint);
            if (isValidCorner)            {
                isValidCorner = this.mHSPrep.doGetCorrectCorner(convertFloatArrayToIntArray(this.mCornerPoint)) == 0;
            }
        }
        return isValidCorner;
    }

    /**
     * Checks each coordinate only against the side of mBoundRect it lies on: left x against left,
     * top y against top, right x against right, bottom y against bottom. Unknown indices return
     * false.
     */
    private boolean isValidBoundary(int index, float point) {
        boolean isValid = false;
        switch (index){
            case LEFT_TOP_X:
            case LEFT_BOTTOM_X:
                isValid = !(point < this.mBoundRect.left);
                break;
            case LEFT_TOP_Y:
            case RIGHT_TOP_Y:
                isValid = !(point < this.mBoundRect.top);
                break;
            case RIGHT_TOP_X:
            case RIGHT_BOTTOM_X:
                isValid = !(point > this.mBoundRect.right);
                break;
            case RIGHT_BOTTOM_Y:
            case LEFT_BOTTOM_Y:
                isValid = !(point > this.mBoundRect.bottom);
                break;
        }
        return isValid;
    }

    /**
     * Compares every pair of the four points (six pairs) and fails as soon as any Euclidean
     * distance is below mfMinLength. A null array also fails.
     */
    private boolean isValidLength(float[] corner){
        boolean isValid = false;
        if(corner != null){
            float distance;
            for(int ix = 0; ix < corner.length; ix += 2){
                for(int sy = ix + 2; sy < corner.length; sy += 2){
                    distance = (float) Math.sqrt((float) Math.pow(corner[ix] - corner[sy], 2) + (float) Math.pow(corner[ix + 1] - corner[sy + 1], 2));
                    if(distance < this.mfMinLength){
                        return isValid;
                    }
                }
            }
            isValid = true;
        }

        return isValid;
    }

    /**
     * Forwards to the fragment singleton, so the done button follows the latest validity result.
     */
    private void setDoneButtonEnabled(boolean bEnabled){
        PostDocCropViewFragment.getInstance().setDoneButtonEnabled(bEnabled);
    }

    private int[] convertFloatArrayToIntArray(float[] corner){
        if(corner == null){
            return null;
        }

        int[] dstArr = new int[corner.length];
        for(int idx = 0; idx < corner.length; idx++){
            dstArr[idx] = (int) corner[idx];
        }

        return dstArr;
    }

    /**
     * The touch point is converted from view pixels to the image view's bitmap pixels using the
     * margins and scale. A square around it is cropped from that bitmap, and the same square is
     * cropped from this view's drawing cache (outline and pickers). The two are stacked, and the
     * caller owns the returned bitmap. Returns null if any step fails.
     */
    private Bitmap makeThumbnailForMagnifier(float fX, float fY){
        Bitmap bmp = null;
        ImageView imageView = PostDocCropViewFragment.getInstance().getPostImageView();
        if(imageView == null){
            return bmp;
        }

        BitmapDrawable bmpDrawable = (BitmapDrawable) imageView.getDrawable();
        // Make thumbnail image of decoded image
        Bitmap decodedImageBmp = makeThumbnailImage(bmpDrawable.getBitmap(), (int) ((fX - mLeftMargin) / this.mfViewScale), (int) ((fY - mTopMargin) / this.mfViewScale),
                this.mThumbnailHalfLength, this.mDecodedImgOffset);
        if(decodedImageBmp == null){
            return bmp;
        }

        // Make thumbnail image of corner picker view
        setDrawingCacheEnabled(true);
        buildDrawingCache();
        Bitmap cornerPickerViewBmp = makeThumbnailImage(getDrawingCache(), (int) fX, (int) fY,
                this.mThumbnailHalfLength, this.mCornerPickerViewOffset);
        setDrawingCacheEnabled(false);
        if(cornerPickerViewBmp == null){
            return bmp;
        }

        // Make overlay bitmap of each bitmaps
        bmp = makeOverlayBitmap(decodedImageBmp, cornerPickerViewBmp, this.mThumbnailHalfLength,
                                this.mDecodedImgOffset, this.mCornerPickerViewOffset);

        // makeOverlayBitmap draws these crops onto a new bitmap, so the intermediate bitmaps can
        // be recycled here.
        decodedImageBmp.recycle();
        cornerPickerViewBmp.recycle();

        return bmp;
    }

    /**
     * Shows or hides the magnifier frame with the given bitmap. It sits top-right while the
     * left-top corner is dragged and top-left for any other picker.
     */
    private void setMagnifierView(Bitmap bmp, int visibility){
        FrameLayout magnifier = PostDocCropViewFragment.getInstance().getMagnifierView();
        if(magnifier == null){
            Log.i(TAG, "magnifier is null");
            return;
        }

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) magnifier.getLayoutParams();
        if(this.mCornerPos == CORNER_POINT_LEFT_TOP){
            lp.gravity = Gravity.TOP | Gravity.RIGHT;
        }
        else{
            lp.gravity = Gravity.TOP | Gravity.LEFT;
        }

        ImageView thumbnailView = (ImageView) magnifier.findViewById(R.id.magnifier_thumbnail_view);
        if(thumbnailView != null){
            thumbnailView.setImageBitmap(bmp);
        }
        magnifier.setLayoutParams(lp);
        magnifier.setVisibility(visibility);
    }

    /**
     * offSet holds the crop extents [left, top, right, bottom], which start at the half length and
     * shrink near the bitmap edges. Example: half length 50, posX 30 and width 400 give offSet[0]
     * = 30, so the crop starts at x = 0 and is 80 wide.
     */
    private Bitmap makeThumbnailImage(Bitmap srcBmp, int posX, int posY, int thnmbnailHalfLength, int[] offSet){
        Bitmap dstBmp;
        if(srcBmp == null){
            Log.i(TAG, "scrBmp is null.");
            dstBmp = null;
        }
        else if(offSet == null){
            Log.i(TAG, "offSet is null.");
            dstBmp = null;
        }
        else{
            // init offSet
            offSet[0] = thnmbnailHalfLength;
            offSet[1] = thnmbnailHalfLength;
            offSet[2] = thnmbnailHalfLength;
            offSet[3] = thnmbnailHalfLength;

            // Revise offSet
            calculateThumbnailOffset(posX, posY, srcBmp.getWidth(), srcBmp.getHeight(), thnmbnailHalfLength, offSet);
            dstBmp = Bitmap.createBitmap(srcBmp, posX - offSet[0], posY - offSet[1], offSet[0] + offSet[2], offSet[1] + offSet[3]);
        }
        return dstBmp;
    }

    /**
     * Only one side per axis is reduced. A point near the left edge shrinks offSet[0] to posX, and
     * a point near the right edge shrinks offSet[2] to bmpWidth - posX (for example posX 380 in
     * width 400 gives 20). The vertical case works the same way.
     */
    private void calculateThumbnailOffset(int posX, int posY, int bmpWidth, int bmpHeight, int thumbnailHalfLength, int[] offSet){
        // start x
        if(posX < thumbnailHalfLength){
            offSet[0] = posX;
        }
        else if(posX > bmpWidth - thumbnailHalfLength){
            offSet[2] = bmpWidth - posX;
        }

        // start y
        if(posY < thumbnailHalfLength){
            offSet[1] = posY;
        }
        else if(posY > bmpHeight - thumbnailHalfLength){
            offSet[3] = bmpHeight - posY;
        }
    }

    /**
     * Each crop is drawn at half length minus its left and top extents, so the touch point lands
     * in the centre of the square. Continuing the example, 50 - 30 = 20 plus 30 gives 50. Edge
     * areas with no source pixels stay black.
     */
    private Bitmap makeOverlayBitmap(Bitmap decodedImageBmp, Bitmap cornerPickerViewBmp, int thumbnailHalfLength, int[] decodedImgOffSet, int[] cornerPickerViewOffSet){
        Bitmap dstBmp;
        if(decodedImageBmp == null || cornerPickerViewBmp == null){
            Log.i(TAG, "decodedImageBmp or cornerPickerViewBmp is null");
            Log.i(TAG, "decodedImageBmp : " + decodedImageBmp);
            Log.i(TAG, "cornerPickerViewBmp : " + cornerPickerViewBmp);
            return null;
        }

        if(decodedImgOffSet == null || cornerPickerViewOffSet == null){
            Log.i(TAG, "decodedImgOffSet or cornerPickerViewOffSet is null");
            Log.i(TAG, "decodedImgOffSet : " + decodedImgOffSet);
            Log.i(TAG, "cornerPickerViewOffSet : " + cornerPickerViewOffSet);
            return null;
        }
        try{
            dstBmp = Bitmap.createBitmap(thumbnailHalfLength * 2, thumbnailHalfLength * 2, decodedImageBmp.getConfig());
        }
        catch (IllegalArgumentException e){
            Log.e(TAG, "The width or height <= 0");
            return null;
        }
        Canvas canvas = new Canvas(dstBmp);

        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(decodedImageBmp, thumbnailHalfLength - decodedImgOffSet[0], thumbnailHalfLength - decodedImgOffSet[1], null);
        canvas.drawBitmap(cornerPickerViewBmp, thumbnailHalfLength - cornerPickerViewOffSet[0], thumbnailHalfLength - cornerPickerViewOffSet[1], null);

        return dstBmp;
    }

    /**
     * Fits the decoded image inside the image view by the smaller scale factor and centres it.
     * Example: a 1000x800 view and a 2000x1000 image give scale 0.5, on-screen size 1000x500,
     * horizontal offset 0 and vertical offset 150. The minimum corner distance becomes min(200,
     * 100) = 100, and mBoundRect becomes the image's on-screen rectangle shifted by the margins.
     * Zero sizes or a null activity leave the earlier state unchanged.
     */
    synchronized public void setBoundRect(Activity activity, int imageViewWidth, int imageViewHeight, int decodedImageWidth, int decodedImageHeight) {
        if (activity == null) {
            Log.i(TAG, "The activity is null.");
            return;
        }
        if (imageViewWidth == 0 || imageViewHeight == 0) {
            Log.i(TAG, "imageViewWidth or imageViewHeight is zero.");
            return;
        }
        if (decodedImageWidth == 0 || decodedImageHeight == 0) {
            Log.i(TAG, "decodedImageWidth or decodedImageHeight is zero.");
            return;
        }

        Log.i(TAG, "setBoundRect");

        final int leftMargin = (int) activity.getResources().getDimension(R.dimen.crop_image_view_margin_left);
        final int topMargin = (int) activity.getResources().getDimension(R.dimen.crop_image_view_margin_top);
        final int rightMargin = (int) activity.getResources().getDimension(R.dimen.crop_image_view_margin_right);
        final int bottomMargin = (int) activity.getResources().getDimension(R.dimen.crop_image_view_margin_bottom);

        float fWidthScale = (float) imageViewWidth / (float) decodedImageWidth;
        float fHeightScale = (float) imageViewHeight / (float) decodedImageHeight;
        this.mfViewScale = Math.min(fWidthScale, fHeightScale);
        int w = (int) ((float) decodedImageWidth * this.mfViewScale);
        int h = (int) ((float) decodedImageHeight * this.mfViewScale);
        this.mfMinLength = Math.min((float) w / 5.0f, (float) h / 5.0f);

        int offSetWidth = (imageViewWidth - w) / 2;
        int offSetHeight = (imageViewHeight - h) / 2;

        this.mLeftMargin = leftMargin + offSetWidth;
        this.mTopMargin = topMargin + offSetHeight;
        this.mRightMargin = rightMargin + offSetWidth;
        this.mBottomMargin = bottomMargin + offSetHeight;

        if (this.mBoundRect != null) {
            this.mBoundRect.set(this.mLeftMargin, this.mTopMargin, this.mLeftMargin + w, this.mTopMargin + h);
        }
    }

    /**
     * Takes corners in decoded-image pixels and maps each one to x * scale + left margin and y *
     * scale + top margin. Example: x 400, scale 0.5 and margin 20 give 220. It relies on
     * setBoundRect having run, and the array is allocated only on the first call.
     */
    synchronized public void setCornerPoint(final int[] cornerPath) {
        Log.i(TAG, "setCornerPoint : " + cornerPath);
        if (cornerPath != null) {
            if (this.mCornerPoint == null) {
                this.mCornerPoint = new float[cornerPath.length];
            }

            for (int i = 0; i < cornerPath.length; i += 2) {
                this.mCornerPoint[i] = cornerPath[i] * mfViewScale + mLeftMargin;
                this.mCornerPoint[i + 1] = cornerPath[i + 1] * mfViewScale + mTopMargin;
            }

            this.mIsValidCorner = isValidCorner(this.mCornerPoint);

            setDoneButtonEnabled(this.mIsValidCorner);

            invalidate();
        }
    }

    /**
     * Reverses setCornerPoint: (220 - 20) / 0.5 gives 400 again. The result is truncated to int,
     * so a value can come back up to one pixel lower after a drag stored a fractional coordinate.
     */
    public int[] getCornerPoint() {
        if (this.mCornerPoint == null) {
            return null;
        }

        Log.i(TAG, "getCornerPoint");

        int[] decodedImgCorner = new int[this.mCornerPoint.length];

        for (int i = 0; i < this.mCornerPoint.length; i += 2) {
            decodedImgCorner[i] = (int) ((this.mCornerPoint[i] - mLeftMargin) / mfViewScale);
            decodedImgCorner[i + 1] = (int) ((this.mCornerPoint[i + 1] - mTopMargin) / mfViewScale);
        }

        return decodedImgCorner;
    }
}
