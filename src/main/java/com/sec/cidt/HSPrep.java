/*
 * Java side of a native document-image library: it loads the library at class initialization,
 * declares its native routines, and exposes a few of them through instance methods. Those methods
 * hold a ReentrantLock, so calls made through the same object run one at a time, and getInstance
 * supplies that object lazily as a singleton. The nested cIdPage, cIdBlock and cIdLine classes
 * hold a page layout in image coordinates: blocks contain lines, and each line has per-column top
 * and bottom edges. cIdPage draws that layout onto a Canvas scaled to the screen, either block by
 * block from a BlockInf list built by Load_blockInfs or line by line from Blocks.
 */
package com.sec.cidt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class HSPrep {
	/**
	 * Shared by every do* wrapper on this instance.
	 */
	private final Lock mLock = new ReentrantLock();
	/**
	 * Marked volatile so the double-checked creation in getInstance publishes a fully constructed
	 * object to other threads.
	 */
	private static volatile HSPrep m_HSPrep;
	private static final String TAG = HSPrep.class.getSimpleName();
	private int WordMarkColor = 0xA000A2E8;
	
    /**
     * Screen_width, Screen_height, width and height give the screen and image sizes used as scale
     * factors, and leftMargin and topMargin offset drawing on screen. Blocks must hold at least
     * blockNum entries.
     */
    public static class cIdPage {
    	public int     Screen_width;
    	public int     Screen_height;
    	public int     width;
    	public int     height;
    	/**
    	 * Divides the vertical scale in DisplayLineARea only, so it must be nonzero there.
    	 */
    	public float   adjSbarRat;
    	public int     DocuType;
    	public int     topMargin;
    	public int     leftMargin;
    	public int     blockNum;
    	public cIdBlock Blocks[];

    	/**
    	 * Fill colors by block type: type 0 uses bColor1 and every other type uses bColor2. The
    	 * 0xA0 alpha keeps them translucent.
    	 */
    	private int bColor1  = 0xA000A2E8;
    	private int bColor2  = 0xA0E20040;
    	public ArrayList<BlockInf> blockInfs = null;
    	
    	/**
    	 * Removes entries from the last index down, so no element shifts during removal; the list
    	 * object itself is kept.
    	 */
    	public void Clear_blockInfs() {
    		if (blockInfs != null) {
    		    int nCnt = blockInfs.size();	
    		    while (nCnt >  0) {
    		    	nCnt--;
    		        blockInfs.remove(nCnt);
    		    }
    		}
    	}

    	/**
    	 * Rebuilds blockInfs from the first blockNum entries of Blocks, copying each block's type
    	 * and its image-space blkRect as left, top, right and bottom. An existing list is emptied
    	 * and reused rather than replaced.
    	 */
    	public void Load_blockInfs() {
    		if (blockInfs == null) {
    	        blockInfs = new ArrayList<BlockInf>();
    		} else {
        		int nCnt = blockInfs.size();	
        		while (nCnt >  0) {
        			nCnt--;
        		    blockInfs.remove(nCnt);
        		}
    		}

    		for (int i=0; i<blockNum; i++) {
    			BlockInf blk = new BlockInf();
    			blk.blockType = Blocks[i].blockType;
    			blk.area.left = Blocks[i].blkRect[0];
    			blk.area.top  = Blocks[i].blkRect[1];
    			blk.area.right = Blocks[i].blkRect[2];
    			blk.area.bottom = Blocks[i].blkRect[3];
    			blockInfs.add(blk);
    		}
    	}

    	/**
    	 * Draws each BlockInf as a framed, numbered box scaled from image to screen. The number is
    	 * the list position plus one, not the block ID.
    	 */
    	public void DisplayBlockARea(Canvas canvas, Paint paint,  int wColor) {
          	// Scale factors map image pixels to screen pixels. For example, a 2160-wide image on a
          	// 1080-wide screen gives xRat 0.5, so left 400 lands at 200 + leftMargin.
          	float xRat = Screen_width;
          	xRat /= width;
          	float yRat = Screen_height;
          	yRat /= height;
          	
          	int offset_x = leftMargin;
          	int offset_y = topMargin;
          	// Shifts every mark one pixel down.
          	offset_y++;

        	Rect aRect = new Rect(0, 0, 0, 0);
        	paint.setColor(wColor);
        	if (blockInfs != null) {
    		for (int i=0; i<blockInfs.size(); i++) {
    			BlockInf bInf = blockInfs.get(i);
    			aRect.left  = (int) (bInf.area.left * xRat) + offset_x;
    			aRect.top    = (int) (bInf.area.top * yRat) + offset_y;
    			aRect.right  = (int) (bInf.area.right * xRat) + offset_x;
    			aRect.bottom = (int) (bInf.area.bottom * yRat) + offset_y;
    			
    		  	String numstr =  ""+(i+1);
    		  	int wd  = (int) paint.measureText(numstr);
    		  	int ht = 24;
    		  	int mgn = 4;
    		  	paint.setTextSize(ht);
    		  	int mColor;
    		  	if (bInf.blockType == 0) {
    		  		mColor = bColor1;
    		  	} else {
    		  		mColor = bColor2;
    		  	}
    		  	paint.setColor(mColor);
    		  	int sx = aRect.left ;
    		    int sy = aRect.top ;
    		    // The label background is the text width plus 8 wide and 24 plus 4 tall, anchored
    		    // at the box's top-left corner.
    		    canvas.drawRect(sx, sy, sx + wd + 8, sy + ht + mgn, paint);

    		    // The frame is four 2-pixel bars drawn just outside the box; its top-left corner
    		    // is clamped to 0.
    		    sx = aRect.left - 2;
    		    if (sx < 0) sx = 0;
    		    sy = aRect.top  - 2;
    		    if (sy < 0) sy = 0;    		    
    		    int ex = aRect.right  + 2;
    		    int ey = aRect.bottom + 2;
    			canvas.drawRect(sx, sy, ex, sy+2, paint);
    			canvas.drawRect(sx, ey-2, ex, ey, paint);
    			canvas.drawRect(sx, sy, sx+2, ey, paint);
    			canvas.drawRect(ex-2, sy, ex, ey, paint);

    		    sx = aRect.left + mgn;
    		    sy = aRect.top  + ht;
    		    
    		    // keep alpha, invert RGB for the label text
    		    mColor = (mColor & 0xFF000000) | (~mColor & 0x00FFFFFF);
  		  		// For example, bColor1 0xA000A2E8 becomes 0xA0FF5D17, so the label text contrasts
  		  		// with its background.
  		  		paint.setColor(mColor);
  		  		canvas.drawText(numstr, sx, sy, paint);

    			// Restores the caller's color so the next block starts from it.
    			paint.setColor(wColor);
    		}
        	}
    	}

    	/**
    	 * Draws every line of every block as a stepped band that follows the line's per-column top
    	 * and bottom edges, then frames and numbers each block by blockID plus one. As it goes, it
    	 * writes screen-space rectangles into each block's blkMark and each line's MkRect,
    	 * overwriting them on every call.
    	 */
    	public void DisplayLineARea(Canvas canvas, Paint paint, int wColor) {
          	float xRat = Screen_width;
          	xRat /= width;
          	float yRat = Screen_height;
          	yRat /= height;
          	
          	int offset_x = leftMargin;
          	int offset_y = topMargin;
          	offset_y++;
          	
          	// The vertical scale is further divided by adjSbarRat; for example, yRat 0.5 with
          	// adjSbarRat 1.25 becomes 0.4.
          	yRat /= adjSbarRat;

          	paint.setColor(wColor);
        	int []  rRect;
        	int []  aRect; 
        	if (Blocks != null) {
    		for (int i=0; i<blockNum; i++) {
    			int LineCount = Blocks[i].LineCount;
     			cIdLine[] tLines  = Blocks[i].Lines;
    			rRect = Blocks[i].blkRect;
    			aRect = Blocks[i].blkMark;
    			
    			aRect[0] = (int) (rRect[0] * xRat) + offset_x;
    			aRect[1] = (int) (rRect[1] * yRat) + offset_y;    			
    			aRect[2] = (int) (rRect[2] * xRat) + offset_x;
    			aRect[3] = (int) (rRect[3] * yRat) + offset_y;    			
    			
    			for (int j=0; j<LineCount; j++) {
    				int wd = tLines[j].width;
    				short [] Lsy = tLines[j].Lsy;
    				short [] Ley = tLines[j].Ley;
    				
    				rRect = tLines[j].LnRect;
        			aRect = tLines[j].MkRect;
        			
        			aRect[0] = (int) (rRect[0] * xRat) + offset_x;
        			aRect[1] = (int) (rRect[1] * yRat) + offset_y;    			
        			aRect[2] = (int) (rRect[2] * xRat) + offset_x;
        			aRect[3] = (int) (rRect[3] * yRat) + offset_y;    			
        			
        			int dw = aRect[2] - aRect[0] + 1;
                    if (Lsy != null) {
                    	int x1 = 0;
                    	int x2 = 0;
                    	int xlen, xp;
                    	int sy = (short) (Lsy[0] * yRat);
                    	int ey = (short) (Lsy[0] * yRat);
                        // xlen is the line width in screen pixels. Each screen column x2 maps back
                        // to image column xp, clamped to the last Lsy entry. For example, width
                        // 2160, Screen_width 1080 and line width 400 give xlen 200, and x2 = 10
                        // reads xp = 20.
                        xlen = tLines[j].width * Screen_width / width;
                    	for (x2=1; x2<xlen; x2++) {
                    		xp = width * x2 / Screen_width;
                    		if (xp >= Lsy.length) xp = Lsy.length-1;
                        	int y1 = (short) (Lsy[xp] * yRat);
                        	int y2 = (short) (Ley[xp] * yRat);
                        	// A nonempty span is widened by one pixel above and below.
                        	if (y2 >= y1) {
                        		y1--;
                        		y2++;
                        	}
                    		// Runs of columns with the same span are merged. A rectangle is drawn
                    		// only when the span changes, covering x1 up to the current column
                    		// with the previous span.
                    		if (sy != y1 || ey != y2) {
                    			canvas.drawRect(aRect[0]+x1, aRect[1]+sy, aRect[0]+x2, aRect[1]+ey, paint);
                    			sy = y1;
                    			ey = y2;
    		                	x1 = x2;
                    		} 
                    	}
                    	// Draws the last run, which the loop never draws because no change follows
                    	// it.
                    	canvas.drawRect(aRect[0]+x1, aRect[1]+sy, aRect[0]+x2, aRect[1]+ey, paint);
                    }
    			} // End Line Drawing
              	// The label uses blockID plus one and is larger than in DisplayBlockARea: 48-pixel
              	// text, a margin of 6 and 12 pixels of padding.
              	String numstr = ""+(Blocks[i].blockID+1);
            	int wd  = (int) paint.measureText(numstr);
            	int ht = 48;
            	int mgn = 6;
    		  	paint.setTextSize(ht);
    		  	int mColor;
    		  	if (Blocks[i].blockType == 0) {
    		  		mColor = bColor1;
    		  	} else {
    		  		mColor = bColor2;
    		  	}
    		  	paint.setColor(mColor);
    		  	// Uses blkMark, the screen-space rectangle computed at the start of this block's
    		  	// iteration.
    		  	int sx = Blocks[i].blkMark[0] ;
    		    int sy = Blocks[i].blkMark[1] ;
    		    canvas.drawRect(sx, sy, sx + wd + 12, sy + ht + mgn, paint);

    		    sx = Blocks[i].blkMark[0] - 2;
    		    if (sx < 0) sx = 0;
    		    sy = Blocks[i].blkMark[1] - 2;    		    
    		    if (sy < 0) sy = 0;    		    
    		    int ex = Blocks[i].blkMark[2] + 2;
    		    int ey = Blocks[i].blkMark[3] + 2;
    			canvas.drawRect(sx, sy, ex, sy+2, paint);
    			canvas.drawRect(sx, ey-2, ex, ey, paint);
    			canvas.drawRect(sx, sy, sx+2, ey, paint);
    			canvas.drawRect(ex-2, sy, ex, ey, paint);

    		    sx = Blocks[i].blkMark[0] + mgn;
    		    sy = Blocks[i].blkMark[1] + ht;

    		    // keep alpha, invert RGB for the label text
    		    mColor = (mColor & 0xFF000000) | (~mColor & 0x00FFFFFF);
  		  		paint.setColor(mColor);
  		  		canvas.drawText(numstr, sx, sy, paint);

    			paint.setColor(wColor);
    		}
        	}
    	}

    }
	      
    /**
     * Lsy and Ley hold, per image column, the top and bottom y of the line as offsets from the
     * line's mark rectangle. Ley is indexed like Lsy, so it needs at least as many entries. LnRect
     * is in image space and MkRect receives its screen-space copy.
     */
    public static class cIdLine {
    	public short[] Lsy;
    	public short[] Ley;
    	public int     width;
    	public int     reverse;
    	public int [] LnRect = new int [4];
    	public int [] MkRect = new int [4];
    }
	      
    /**
     * Lines must hold at least LineCount entries. blkRect is in image space, and blkMark receives
     * its screen-space copy from DisplayLineARea.
     */
    public static class cIdBlock {
    	public int     LineCount;
    	public int     blockID;
    	public int     blockType;
    	public int [] blkRect = new int [4];
    	public int [] blkMark = new int [4];
    	public cIdLine Lines[];
    }
    
    // 블럭 영역 관련
    public static class BlockInf {
        /**
         * These fields are private, but cIdPage can still read and write them because both classes
         * are nested in HSPrep.
         */
        private int blockType;
        private Rect area = new Rect(0, 0, 0, 0);
    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check inside the lock stops two threads from both creating one.
     */
    public static HSPrep getInstance() {
        if (m_HSPrep == null) {
            synchronized (HSPrep.class) {
                if (m_HSPrep == null) {
                	m_HSPrep = new HSPrep();
                }
            }
        }
        return m_HSPrep;
    }

    /**
     * The body is empty, so any progress value passed in is discarded.
     */
    public static void CbProgressAreaDetect(int Progress) {};
	
	static {
		// A missing library only prints a stack trace here, so the class still loads; the first
		// native call then throws UnsatisfiedLinkError.
		try {
			System.loadLibrary("CidtIPPA");
		} catch ( UnsatisfiedLinkError e ) {
			e.printStackTrace();
		}
	}

	private static native String GetVersion();

	private static final native void ChangeDebugFileName(String strFileName);
	 	
	private static final native int SetRegisterCbProgress(String className, String methodName);
	private static final native void SetSegAreaDetectMode(int mode);
	private static final native void SetParaOfHSBitmapPreAreaDetect(int mode, int Threshold, int lineSensi, int checkDir);
	private static final native void SetRatioSizeOfCorner(float wr, float hr);
	private static final native void SetMrgGapAdjustOfAreaDetect(int mrg, int gap);
	private static final native void SetDetectAreaMargine(int mrg);
	private static final native void SetCurrentFilename(String path);
	private static final native void SetExternalStorage(String path);
	
	/**
	 * Holds the lock for the whole native call and releases it in finally, so an exception from
	 * native code cannot leave it held. The other do* methods below follow the same pattern.
	 */
	public int  doPreviewPerspectiveDetect(byte[] yuvImg, int width, int height, int ScreenDir, int Screenheight, int datainf[], float grectout[]) {
		 mLock.lock();
		  try {
		  	 return PreviewPerspectiveDetect(yuvImg, width, height, ScreenDir, Screenheight, datainf, grectout);
		  } finally {
		  	 mLock.unlock();
		  }
	}
	
	public Bitmap doPerspectiveMatrixTransAreaFillColor(Bitmap srcBitmap, int[] corner, int [] mArea, float adj, int fixedoperating, int operatingThreshold, int color) {
		 mLock.lock();
		 try {
		 	return PerspectiveMatrixTransAreaFillColor(srcBitmap, corner, mArea, adj, fixedoperating, operatingThreshold, color);
		 } finally {
		 	 mLock.unlock();
		 }
	}
	
	public Bitmap doImageLevelEnhances(Bitmap bitmap, int mode) {
		 mLock.lock();
		 try {
		 	return ImageLevelEnhances(bitmap, mode);
		 } finally {
		 	 mLock.unlock();
		 }
	}
	
	public int doGetPerspectiveCorner(Bitmap srcBitmap, int[] corner, int [] datainf) {
		 mLock.lock();
		 try {
		 	return GetPerspectiveCorner(srcBitmap, corner, datainf);
		 } finally {
		 	 mLock.unlock();
		 }
	}
	
	public int doGetCorrectCorner(int[] corner) {
		  mLock.lock();
		  try {
		  	 return GetCorrectCorner(corner);
		  } finally {
		  	 mLock.unlock();
		  }
	}

	/**
	 * Returns heap headroom in KB: the maximum heap minus used memory, where used is total minus
	 * free. For example, max 262144, total 65536 and free 16384 give used 49152 and a result of
	 * 212992.
	 */
	public static long MemoryCheck(int chk) {
		Runtime rt = Runtime.getRuntime() ;
		long mv_total = rt.totalMemory() / 1024; /* KBytes */
		long mv_free  = rt.freeMemory() / 1024; /* KBytes */
		long mv_used  = mv_total - mv_free;
		long mv_max   = rt.maxMemory() / 1024; /* KBytes */
	
		String logStr = " RunTime ["+chk+"] kb: totalMem="+mv_total+", freeMem= "+mv_free+",usedMem= "+mv_used+", maxMem= "+mv_max;
		Log.d(" HSchk:", logStr );
		
		return  mv_max - mv_used;
	}

	/* Maps the display rotation to a screen direction in degrees */
	private int getScreenDirection(Context ctx) {
		int degree = 0;
		WindowManager manager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		int rotation = display.getRotation();
		// Rotation 0 maps to 90, 1 to 0, 2 to 270 and 3 to 180; any other value keeps 0.
		if (rotation == 0) {
			degree = 90;
		} else if (rotation != 1) {
			if (rotation == 2) {
				degree = 270;
			} else if (rotation == 3) {
				degree = 180;
			}
		}
		return degree;
	}
	
	/**
	 * Native routines. PreviewPerspectiveDetect, PerspectiveMatrixTransAreaFillColor,
	 * ImageLevelEnhances, GetPerspectiveCorner and GetCorrectCorner are reached through the locked
	 * wrappers above.
	 */
	private static final native int PreviewPerspectiveDetect(byte [] buffers, int width, int height, int orientation, int Screenheight, int datainf[], float grectout[]);
	private static final native Bitmap PerspectiveMatrixTransAreaFillColor(Bitmap sbitmap, int[] corner,  int mArea[], float adj, int  fixedOperating, int opeRatingThreshold, int fillcolor);
	private static final native int FillQuadRangle(Bitmap sbitmap, int[] corner, float adj);
	private static final native int GetPerspectiveCorner(Bitmap srcBitmap, int[] corner, int [] datainf);
	private static final native int GetPerspectiveTransArea(int[] corner, int[] mArea, int [] datainf);
	private static final native Bitmap ImageLevelEnhances(Bitmap sbitmap, int level);
	private static final native int GetCorrectCorner(int[] corner);
	private static final native float GetBitmapSkewAngle(Bitmap bitmap);
	private static final native Bitmap GetDegRotateBitmap(Bitmap sBitmap, float degree);

	private static final native int GetNeedFocus(int focusedMode, int isAuto);
	private static final native float GetBitmapConfidentSkewAngle(Bitmap bitmap, int[] corner);
	private static final native Bitmap MatrixRotateBitmap(Bitmap sBitmap, Matrix mMatrix, float degree);
	private static final native int DetectCornerWithCandi(Bitmap bitmap, int [] refCorner, int [] candiCorner, int [] datainf,int [] grectout);
	private static final native Bitmap ImageEnhances(Bitmap sbitmap, int kernelsize, int kernel, float threshold, int spread);
	private static final native int IsNeedFocus(int use, long afCall);
	private static final native void SetCropMargineOfPerspectiveMatrixTrans(int margine);
	private static final native Bitmap ImageLevelEdge(Bitmap sbitmap, int level);
	private static final native int GetCornerBgColor(Bitmap bitmap, int[] corner);
	/**
	 * Takes a cIdPage, the structure whose Blocks and Lines the drawing methods read.
	 */
	private static final native int HSBitmapPreAreaDetect(int timeout, Bitmap bitmap32, cIdPage IdPageInfo);
	private static final native void CancelOfHSBitmapPreAreaDetect();
	private static final native Bitmap ImageGray(Bitmap sbitmap);
	private static final native Bitmap ImageHSIEnhances(Bitmap sbitmap, int Hlevel, int Slevel, int Dlevel, int Mask, int Spread);
	private static final native Bitmap ImageLevelColorEnhances(Bitmap sbitmap, int level);
	private static final native Bitmap ImageLevelBW(Bitmap sbitmap, int level);
	private static final native int GetPerspectiveSize(int[] corner, int[] mArea, int [] rect, int [] usedata, float adj, int extendspace);
	private static final native Bitmap GetDegRotateFillBitmap(Bitmap sBitmap, float degree, int mFillColor);
	private static final native int AdjustCornerMinusMargine(int[] corner, int margin);
	private static final native Bitmap ImageHistoEnhances(Bitmap sbitmap, int remove_lower, int remove_upper, int lower, int upper, float range, int narrow);
	private static final native Bitmap ImageBW(Bitmap sbitmap);
	private static final native Bitmap PerspectiveMatrixTrans(Bitmap sbitmap, int[] corner,  float adj, int operating, int opeRatingThreshold);
	private static final native Bitmap PerspectiveTransTargetSize(Bitmap sbitmap, int[] corner,  float adj, int width, int height);
	private static final native Bitmap PerspectiveAnimationTrans(Bitmap sbitmap, int[] corner,  float adj);
	private static final native Bitmap PerspectiveMatrixTransFillColor(Bitmap sbitmap, int[] corner,  float adj, int operating, int opeRatingThreshold, int fillcolor);
	private static final native Bitmap PerspectiveAnimationModeTrans(Bitmap sbitmap, int[] corner,  float adj, int operating);

	private static final native int GetWhiteBound (Bitmap sbitmap, int[] mArea, int  removePerSam);
	private static final native Bitmap PerspectiveMatrixTransArea(Bitmap sbitmap, int[] corner,  int mArea[], float adj, int operating, int opeRatingThreshold);
	private static final native int GetPolyMatrixSize(int[] corner, int[] mArea, int [] rect, int [] usedata, float adj, int transcnt);
	
	private static final native int PreviewProcess(int ScreenDir, byte [] byteData, int width, int height, int [] corner_int, int [] grectout, int [] RegInfo);
	private static final native Bitmap PerspectiveTransform(Bitmap Src_bmp, int[] cornerPoint, int margin);

}
