/*
 * Caches menu resource data objects by id, holds the menus registered in mMenus, and lazily
 * creates one shared EmptyView and one CameraBaseIndicators. clearInvisibleViews removes inactive
 * menus from both the map and the activity, except the indicators and their child.
 * closeVisibleViews asks the activity to go back for each visible menu above z-order 1 other than
 * 4. onDestroy clears views, menus, resources and the id map and nulls them, so the depot cannot
 * be used afterwards.
 */
package com.sec.android.app.ocr4;

import android.util.Log;

import com.sec.android.app.ocr4.resourcedata.BackCameraShootingModeResourceData;
import com.sec.android.app.ocr4.resourcedata.BackSideQuickMenuResourceData;
import com.sec.android.app.ocr4.resourcedata.CameraHDRResourceData;
import com.sec.android.app.ocr4.resourcedata.ExposuremeterResourceData;
import com.sec.android.app.ocr4.resourcedata.FlashModeResourceData;
import com.sec.android.app.ocr4.resourcedata.MenuResourceBase;
import com.sec.android.app.ocr4.resourcedata.ResourceIDMap;
import com.sec.android.app.ocr4.resourcedata.ViewModeResourceData;
import com.sec.android.app.ocr4.resourcedata.ZoomValueResourceData;
import com.sec.android.app.ocr4.widget.gl.CameraBaseIndicators;
import com.sec.android.glview.GLViewGroup;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;

public class MenuResourceDepot {
	
	private static final String TAG = "MenuResourceDepot";


	/**
	 * Held weakly so the depot does not keep the activity alive; onDestroy sets it to null, and
	 * the other methods, except getMenuByViewId, call get() on it without a check.
	 */
	protected WeakReference<OCR>  mActivityContext =  null;
	
	private EmptyView mEmptyView = null; 
	private CameraBaseIndicators mCameraBaseIndicators = null;
	
	public HashMap<Integer, MenuBase>  	   mMenus  = new HashMap<Integer,MenuBase>();
	private HashMap<Integer, MenuResourceBase> mResources = new HashMap<Integer,MenuResourceBase>();
	public ResourceIDMap mResourceIDMap = new ResourceIDMap();

	public MenuResourceDepot(OCR activityContext) {
		mActivityContext  = new WeakReference<OCR>(activityContext);
	}
	
	public  void clearInvisibleViews() {
		Log.v(TAG,"clearInvisibleViews");
		
		// Iterates a clone of the map so that removing entries from mMenus inside the loop does
		// not break the iteration.
		HashMap<Integer, MenuBase> menusClone = (HashMap<Integer, MenuBase>) mMenus.clone();
		Iterator<Integer> iter = menusClone.keySet().iterator();
		while( iter.hasNext() ) {
			
			int  id = iter.next();
			MenuBase  menu = (MenuBase)mMenus.get(id);
			
			if ( menu != null && ! menu.isActive() ) {
				Log.v(TAG,"clearing : " + menu.mViewId);
				// The indicators and their child are kept even when inactive.
				if ( mustNotClear(menu) ) continue;
				mMenus.remove(id);
				mActivityContext.get().removeMenu(menu);
				menu.clear();
			}
		}		
	}
	
	private boolean mustNotClear(MenuBase menu) {
		return menu.equals(mCameraBaseIndicators)
				|| ( mCameraBaseIndicators != null && menu.equals( mCameraBaseIndicators.mChild ) );
	}	
	
	public  void closeVisibleViews() {
		Log.v(TAG,"closeVisibleViews");
        
		// processBack is called once for each matching visible menu, so two such menus cause two
		// back steps.
		Iterator<Integer> iter = mMenus.keySet().iterator();
		
		while( iter.hasNext() ) {
			int  id = iter.next();
			MenuBase  menu = (MenuBase)mMenus.get(id);
			
			if ( menu != null && menu.getVisibility() ) {
				if ( menu.getZorder() > 1 && menu.getZorder() != 4 ) {
                    mActivityContext.get().processBack();
				} 
			}
		}		
	}

	/**
	 * Unknown ids return null and are not cached. Shooting-mode data (id 1) is built anew on every
	 * call, while the others are created once. The object is stored in the depot that the activity
	 * returns.
	 */
	public MenuResourceBase getResource(int id) {
		MenuResourceBase res = (MenuResourceBase) mResources.get(id);
		if ( res == null )
		{
			switch(id) {
					case 12:
						res = new CameraHDRResourceData(mActivityContext.get());
						break;
					case 3:
						res = new FlashModeResourceData(mActivityContext.get());
						break;
					case 18:
						res = new ZoomValueResourceData(mActivityContext.get());
						break;
					case 11:
						res = new ExposuremeterResourceData(mActivityContext.get());
						break;
					case 1:
						res = new BackCameraShootingModeResourceData(mActivityContext.get());
						break;                        
					case 121:
						res = new BackSideQuickMenuResourceData(mActivityContext.get());
						break;
                    case 23:
                        res = new ViewModeResourceData(mActivityContext.get());
                        break;
			}
			// The shooting mode resource is built anew on every request
			if ( res != null && id != 1) {
				mActivityContext.get().getMenuResourceDepot().mResources.put(id, res);
			}
		}	
 	return res;
	}
	
	/**
	 * Only view ids 9999 and 49 are known; each creates its menu once and then returns the same
	 * object. Any other id, or a call after onDestroy, returns null.
	 */
	public MenuBase getMenuByViewId(int viewId, GLViewGroup glParentView) {
		MenuBase base = null;
		if(mActivityContext != null) {
		    OCR context = mActivityContext.get();
			switch(viewId) {
			case 9999:
				if ( mEmptyView == null ) { 
					mEmptyView = new EmptyView(context, viewId, glParentView, this, 6); 
				}
				base=mEmptyView; 
				break;
				
			case 49:
				if ( mCameraBaseIndicators == null ) 
					mCameraBaseIndicators = new CameraBaseIndicators(context, viewId, glParentView, this); 
				base=mCameraBaseIndicators; 
				break;
			}
		}
		return base;
	}
	
	private void clearAllMenus() {
		Log.v(TAG,"clearAllMenus");
		Iterator<Integer> iter = mMenus.keySet().iterator();
		while( iter.hasNext() ){
			int  id = iter.next();
			MenuBase  menu = (MenuBase)mMenus.get(id);
			if(menu != null)
				menu.clear();
			Log.v(TAG,"clearing...");
		}
	}

	/**
	 * The context is nulled first; each resource gets cleanUpResources before the map is dropped.
	 */
	public void onDestroy() {
		Log.v(TAG,"onDestroy");
		
		mActivityContext = null;
		
		if ( mEmptyView != null ) {
			mEmptyView.clear();
			mEmptyView = null;
		}
		
		if ( mCameraBaseIndicators != null ) {
			mCameraBaseIndicators.clear();
			mCameraBaseIndicators = null;
		}
		
		if ( mMenus != null ) {
			clearAllMenus();
			mMenus.clear();
			mMenus = null;
		}
		
		if ( mResources != null ) {
			Iterator<MenuResourceBase> iter = mResources.values().iterator();
			while( iter.hasNext() )
			{
				MenuResourceBase resource = iter.next();
				resource.cleanUpResources();
			}
			
			mResources.clear();
			mResources = null;
		}
		
		if ( mResourceIDMap != null ) {
			mResourceIDMap.clear();
			mResourceIDMap = null;
		}
	}
	
	/**
	 * Drops the cached entry without calling cleanUpResources, so the next getResource for this id
	 * builds a fresh object.
	 */
	public void delete(int  id) {
		mResources.remove(id);
	}
    
}
