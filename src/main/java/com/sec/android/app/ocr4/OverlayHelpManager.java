/*
 * Shows a full-screen interaction guide over the OCR activity and removes it again.
 * showOverlayHelp inflates the pager layout, attaches a ViewPager whose adapter plays a looping
 * three-frame animation with a title and description, sets the margins for the current
 * orientation, and then adds the view on the UI thread. The close button and the Enter, Camera and
 * Back keys hide the guide. Hiding turns GL focus navigation back on, detaches the adapter and
 * drops the view reference. Whether the guide should appear is a boolean in the default shared
 * preferences, which the close button and Enter set to false. The pager listener and the close
 * button share mCurrentIndex and mIslastPageReached.
 */
package com.sec.android.app.ocr4;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sec.android.glview.GLContext;

public class OverlayHelpManager {
	/**
	 * Called when the close button finishes the guide on its last page; the key paths in onKeyUp
	 * hide the guide without calling it.
	 */
	protected interface InteractionOverlayHelpHideListener {
		void onInteractionOverlayHelpHide();
	}

	protected static final int INTERACTION_HELP = 0;
	/**
	 * The value is always read with a default of true, so the guide counts as enabled until a
	 * dismissal writes false.
	 */
	private static final String KEY_INTERACTION_GUIDE_ENABLED = "pref_global_interaction_guide_enabled";
	private final static String TAG = "OverlayHelpManager";
	private final static int ANIMATION_CUT_DURATION = 1000;
	/**
	 * Cross-fade time in milliseconds applied when the animation enters and leaves each frame.
	 */
	private static final int FADE_ANIMATION_DURATION = 167;
	protected InteractionOverlayHelpHideListener mInteractionOverlayHelpHideListener;
	/**
	 * The first two frames show for 1000 ms each and the third for twice that, so one loop lasts
	 * 4000 ms (1000 + 1000 + 2000).
	 */
	private static final int FRAME_HOLD_DURATION = 1000;
	private final OCR mActivityContext;
	/**
	 * Margins are read once per instance from GLContext dimensions and truncated to int pixels.
	 * refreshInteractionGuide and refreshPagerItem pick the portrait or landscape value of each
	 * pair.
	 */
	private final int INTERACTION_PAGER_TOP_MARGIN_PORT = (int) GLContext
			.getDimension(R.dimen.overlay_help_interaction_guide_pager_portrait_margin_top);
	private final int INTERACTION_PAGER_TOP_MARGIN_LAND = (int) GLContext
			.getDimension(R.dimen.overlay_help_interaction_guide_pager_landscape_margin_top);
	private final int INTERACTION_IMAGE_TOP_MARGIN_PORT = (int) GLContext
			.getDimension(R.dimen.overlay_help_interaction_guide_img_portrait_margin_top);
	private final int INTERACTION_IMAGE_TOP_MARGIN_LAND = (int) GLContext
			.getDimension(R.dimen.overlay_help_interaction_guide_img_landscape_margin_top);
	private final int INTERACTION_TEXT_TOP_MARGIN_PORT = (int) GLContext
			.getDimension(R.dimen.overlay_help_interaction_guide_text_portrait_margin_top);
	private final int INTERACTION_TEXT_TOP_MARGIN_LAND = (int) GLContext
			.getDimension(R.dimen.overlay_help_interaction_guide_text_landscape_margin_top);
	private final int BUTTON_BOTTOM_MARGIN_PORT = (int) GLContext
			.getDimension(R.dimen.overlay_help_button_portrait_margin_bottom);
	private final int BUTTON_BOTTOM_MARGIN_LAND = (int) GLContext
			.getDimension(R.dimen.overlay_help_button_landscape_margin_bottom);
	private CameraSettings mCameraSettings = null;
	private Button mButton;
	private View mInteractionGuideView;
	/**
	 * Written by the pager listener and read by the close button. The close button resets it to 0
	 * when it finishes the guide, and the next show opens the pager at this index.
	 */
	private int mCurrentIndex = 0;
	private boolean mIslastPageReached = false;
	private ViewPager mViewPager;
	private ViewPagerAdapter mViewPagerAdapter;
	/**
	 * With one page, NUM_OF_PAGES - 1 is 0, so the close button's advance branch can never run and
	 * the first click finishes the guide.
	 */
	private final static int NUM_OF_PAGES = 1;
	/**
	 * Keeps only the latest item view and its animation. destroyItem clears both, and after that
	 * refreshAnimation and refreshPagerItem do nothing.
	 */
	private class ViewPagerAdapter extends PagerAdapter {
		private Context mContext = null;
		private View mViewPagerItem = null;
		private AnimationDrawable mAnimationDrawable = null;

		public ViewPagerAdapter(Context context) {
			mContext = context;
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			mAnimationDrawable = null;
			mViewPagerItem = null;
		}

		public void finishUpdate(ViewGroup container) {

			// After each pager update, starts or stops the animation for mCurrentIndex. This is
			// where the drawable built in instantiateItem is first started.
			refreshAnimation(mCurrentIndex);
			super.finishUpdate(container);
		}

		public int getCount() {
			return NUM_OF_PAGES;
		}

		public Object instantiateItem(ViewGroup container, int position) {
			mViewPagerItem = LayoutInflater.from(mContext).inflate(
					R.layout.interaction_overlay_help_pager_item, null);
			// Consumes every touch on the page so that it does not reach the views underneath.
			mViewPagerItem.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View view, MotionEvent event) {
					return true;
				}
			});
			ImageView imageView = (ImageView) mViewPagerItem
					.findViewById(R.id.interaction_overlay_help_image);

			mAnimationDrawable = new AnimationDrawable();

			TextView titleTextView = (TextView) mViewPagerItem
					.findViewById(R.id.interaction_title_textview);
			TextView descriptionTextView = (TextView) mViewPagerItem
					.findViewById(R.id.interaction_descrition_textview);
			Resources.Theme theme = mActivityContext.getTheme();
			// Only position 0 gets frames and text, which matches getCount() returning 1.
			switch (position) {
			case 0:
				mAnimationDrawable
						.addFrame(
								mActivityContext.getResources().getDrawable(
										R.drawable.camera_overlayhelp_mode_1, theme),
								FRAME_HOLD_DURATION);
				mAnimationDrawable
						.addFrame(
								mActivityContext.getResources().getDrawable(
										R.drawable.camera_overlayhelp_mode_2, theme),
								FRAME_HOLD_DURATION);
				mAnimationDrawable
						.addFrame(
								mActivityContext.getResources().getDrawable(
										R.drawable.camera_overlayhelp_mode_3, theme),
								2 * FRAME_HOLD_DURATION);

				titleTextView.setText(R.string.interaction_title_mode);
				descriptionTextView.setText(R.string.interaction_descrition_mode);

				break;
			}
			mAnimationDrawable.setOneShot(false);
			mAnimationDrawable.setEnterFadeDuration(FADE_ANIMATION_DURATION);
			mAnimationDrawable.setExitFadeDuration(FADE_ANIMATION_DURATION);
			imageView.setImageDrawable(mAnimationDrawable);
			// The sizes are read back in pixels and multiplied by the font scale from settings.
			// Each call inflates a fresh layout, so the scale does not compound across shows.
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextView.getTextSize()
					* mCameraSettings.getFontScale());
			descriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, descriptionTextView
					.getTextSize()
					* mCameraSettings.getFontScale());

			container.addView(mViewPagerItem);
			// Runs after mViewPagerItem is assigned, so the null check inside passes and the
			// orientation margins apply at once.
			refreshPagerItem(mActivityContext.getResources().getConfiguration().orientation);
			return mViewPagerItem;
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Starts the shared drawable when the index equals position and stops it otherwise;
		 * whatever the last index sets is the final state. With one page and position 0, the
		 * single pass starts it.
		 */
		public void refreshAnimation(int position) {
			for (int i = 0; i < getCount(); i++) {
				if (null != mAnimationDrawable) {
					if (i == position) {
						mAnimationDrawable.start();
					} else {
						mAnimationDrawable.stop();
					}
				}
			}
		}

		/**
		 * Sets the top margins of the image and the description text. Any orientation other than
		 * landscape gets the portrait values.
		 */
		public void refreshPagerItem(int orientation) {
			if (null != mViewPagerItem) {
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					ImageView imageView = (ImageView) mViewPagerItem
							.findViewById(R.id.interaction_overlay_help_image);
					ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) imageView
							.getLayoutParams();
					margin.topMargin = INTERACTION_IMAGE_TOP_MARGIN_LAND;
					imageView.setLayoutParams(margin);
					TextView textView = (TextView) mViewPagerItem
							.findViewById(R.id.interaction_descrition_textview);
					margin = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
					margin.topMargin = INTERACTION_TEXT_TOP_MARGIN_LAND;
					textView.setLayoutParams(margin);
				} else {
					ImageView imageView = (ImageView) mViewPagerItem
							.findViewById(R.id.interaction_overlay_help_image);
					ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) imageView
							.getLayoutParams();
					margin.topMargin = INTERACTION_IMAGE_TOP_MARGIN_PORT;
					imageView.setLayoutParams(margin);
					TextView textView = (TextView) mViewPagerItem
							.findViewById(R.id.interaction_descrition_textview);
					margin = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
					margin.topMargin = INTERACTION_TEXT_TOP_MARGIN_PORT;
					textView.setLayoutParams(margin);
				}
			}
		}
	}

	/**
	 * The settings object is dereferenced for its font scale whenever a page is instantiated, so
	 * it must be non-null by the first show.
	 */
	public OverlayHelpManager(OCR activityContext, CameraSettings settings) {
		mActivityContext = activityContext;
		mCameraSettings = settings;
	}

	/**
	 * Acts only on a visible guide; it neither changes the preference nor calls the hide listener.
	 */
	protected void hideOverlayHelp() {
		if (null != mInteractionGuideView)
			if (mInteractionGuideView.getVisibility() == View.VISIBLE) {
				hideInteractionGuide();
			}

	}

	/**
	 * Returns false whenever the fixed-orientation feature is on, whatever is stored. Otherwise it
	 * returns the stored flag, which defaults to true.
	 */
	protected boolean isInteractionGuideEnabled() {
		return Feature.UseFixedOrientationForSEP90() ? false
				: PreferenceManager.getDefaultSharedPreferences(mActivityContext).getBoolean(
						KEY_INTERACTION_GUIDE_ENABLED, true);
	}

	/**
	 * Writes only when the value differs from the stored one, and uses apply(), so the write is
	 * asynchronous.
	 */
	private void setInteractionGuideEnabled(boolean enabled) {
		boolean interactionGuideHelpEnabled = PreferenceManager.getDefaultSharedPreferences(
				mActivityContext).getBoolean(KEY_INTERACTION_GUIDE_ENABLED, true);
		if (interactionGuideHelpEnabled != enabled) {
			Log.v(TAG, "setInteractionGuideEnabled " + enabled);
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
					mActivityContext).edit();
			editor.putBoolean(KEY_INTERACTION_GUIDE_ENABLED, enabled);
			editor.apply();
		}
	}

	protected boolean isOverlayHelpShowing() {
		return null != mInteractionGuideView
				&& mInteractionGuideView.getVisibility() == View.VISIBLE;
	}

	/**
	 * Returns true only when the guide is visible and the key is Enter, Camera or Back. After
	 * hiding, it refreshes and shows the camera base indicator if one exists. Only Enter also
	 * turns the preference off, so Camera and Back dismiss the guide for this time only.
	 */
	protected boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		if (null != mInteractionGuideView) {
			if (mInteractionGuideView.getVisibility() == View.VISIBLE) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_ENTER:
				case KeyEvent.KEYCODE_CAMERA:
					hideInteractionGuide();
					if (null != mActivityContext.getCameraBaseIndicator()) {
						mActivityContext.getCameraBaseIndicator().refreshAllIndicator();
						mActivityContext.getCameraBaseIndicator().showCameraBaseIndicator();
					}
					if (KeyEvent.KEYCODE_ENTER == keyCode) {
						setInteractionGuideEnabled(false);
					}
					result = true;
					break;
				case KeyEvent.KEYCODE_BACK:
					hideInteractionGuide();
					if (null != mActivityContext.getCameraBaseIndicator()) {
						mActivityContext.getCameraBaseIndicator().refreshAllIndicator();
						mActivityContext.getCameraBaseIndicator().showCameraBaseIndicator();
					}
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Reapplies the orientation margins only while the guide is visible.
	 */
	protected void refreshOverlayHelp(int orientation) {
		if (null != mInteractionGuideView)
			if (mInteractionGuideView.getVisibility() == View.VISIBLE) {
				refreshInteractionGuide(orientation);
			}
	}

	protected void setInteractionOverlayHelpHideListener(InteractionOverlayHelpHideListener listener) {
		mInteractionOverlayHelpHideListener = listener;
	}

	protected void showOverlayHelp(int help) {
		if (INTERACTION_HELP == help)
			showInteractionGuide();
	}

	/**
	 * Focus navigation is re-enabled right away on the calling thread, while removing the view is
	 * posted to the UI thread. The null check inside skips a second hide that runs after the first
	 * has cleared the reference.
	 */
	private void hideInteractionGuide() {
		mActivityContext.getGLContext().enableFocusNavigation();
		mActivityContext.runOnUiThread(new Runnable() {

			public void run() {
				if (mInteractionGuideView != null) {
					mInteractionGuideView.setVisibility(View.INVISIBLE);
					// Setting the adapter to null makes the pager destroy its item, which clears
					// the adapter's view and animation references.
					mViewPager.setAdapter(null);
					((ViewManager) mInteractionGuideView.getParent())
							.removeView(mInteractionGuideView);
					mInteractionGuideView = null;
				}
			}
		});
	}

	/**
	 * Needs the view, pager and adapter created by showInteractionGuide. Landscape pins the close
	 * button to the right edge and portrait centres it. Each branch removes the other branch's
	 * rule so that switching orientation never leaves both rules set.
	 */
	private void refreshInteractionGuide(int orientation) {

		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) mViewPager
					.getLayoutParams();
			margin.topMargin = INTERACTION_PAGER_TOP_MARGIN_LAND;
			mViewPager.setLayoutParams(margin);

			Button cancelButton = (Button) mInteractionGuideView
					.findViewById(R.id.interaction_close_button);
			margin = (ViewGroup.MarginLayoutParams) cancelButton.getLayoutParams();
			margin.bottomMargin = BUTTON_BOTTOM_MARGIN_LAND;
			((RelativeLayout.LayoutParams) margin).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			((RelativeLayout.LayoutParams) margin).removeRule(RelativeLayout.CENTER_IN_PARENT);
			cancelButton.setLayoutParams(margin);

		} else {
			ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) mViewPager
					.getLayoutParams();
			margin.topMargin = INTERACTION_PAGER_TOP_MARGIN_PORT;
			mViewPager.setLayoutParams(margin);

			Button cancelButton = (Button) mInteractionGuideView
					.findViewById(R.id.interaction_close_button);
			margin = (ViewGroup.MarginLayoutParams) cancelButton.getLayoutParams();
			margin.bottomMargin = BUTTON_BOTTOM_MARGIN_PORT;
			((RelativeLayout.LayoutParams) margin).addRule(RelativeLayout.CENTER_IN_PARENT);
			((RelativeLayout.LayoutParams) margin).removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			cancelButton.setLayoutParams(margin);

		}
		mViewPagerAdapter.refreshPagerItem(orientation);

	}

	private void showInteractionGuide() {
		// Returns at once if a guide is already visible, so repeated calls do not add a second
		// overlay.
		if (null == mInteractionGuideView || mInteractionGuideView.getVisibility() != View.VISIBLE) {
			// Focus navigation stays off while the overlay is up; hideInteractionGuide turns it
			// back on.
			mActivityContext.getGLContext().disableFocusNavigation();
			mInteractionGuideView = mActivityContext.getLayoutInflater().inflate(
					R.layout.interaction_overlay_help_pager_layout, null);
			mInteractionGuideView.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View view, MotionEvent event) {
					return true;
				}
			});
			mButton = (Button) mInteractionGuideView.findViewById(R.id.interaction_close_button);
			mButton.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// Advances a page unless it is on the last page. Otherwise it disables future
					// showings, hides the guide, resets the paging state and calls the hide
					// listener, which must be set beforehand.
					if (!(mIslastPageReached) && mCurrentIndex < NUM_OF_PAGES - 1) {

						mViewPager.setCurrentItem(mCurrentIndex + 1, true);

					} else {
						setInteractionGuideEnabled(false);
						hideInteractionGuide();
						mCurrentIndex = 0;
						mIslastPageReached = false;
						mInteractionOverlayHelpHideListener.onInteractionOverlayHelpHide();
					}
				}

			});

			mViewPagerAdapter = new ViewPagerAdapter(mActivityContext);
			mViewPager = (ViewPager) mInteractionGuideView
					.findViewById(R.id.interaction_overlay_help_pager);
			mViewPager.addOnPageChangeListener(new OnPageChangeListener() {
				public void onPageScrollStateChanged(int arg0) {
				}

				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				// Records the selected page; on the last page it also sets the flag and restarts
				// the animation for it.
				public void onPageSelected(int page) {
					mCurrentIndex = page;
					if (page >= NUM_OF_PAGES - 1) {
						mIslastPageReached = true;
						mViewPagerAdapter.refreshAnimation(mCurrentIndex);
					}
				}

			});
			mViewPager.setAdapter(mViewPagerAdapter);
			// Opens at whatever index the previous show left; the key dismissals do not reset it.
			mViewPager.setCurrentItem(mCurrentIndex);

			// Runs before the view is added to the window, so the layout params are already set
			// when it is attached.
			refreshInteractionGuide(mActivityContext.getResources().getConfiguration().orientation);
			// Adding the view and making it visible are posted to the UI thread. The null check
			// skips the add if a hide has already cleared the reference.
			mActivityContext.runOnUiThread(new Runnable() {

				public void run() {
					if (mInteractionGuideView != null) {
						mActivityContext.addContentView(mInteractionGuideView,
								new ViewGroup.LayoutParams(-1, -1));
						mInteractionGuideView.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}
}
