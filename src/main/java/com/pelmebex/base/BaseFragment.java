/*
 * Fragment base that builds its view from the subclass's createContentView. If createBottomView or
 * createPanelView return views, it wraps the content in a RelativeLayout with a bar pinned to the
 * bottom and a panel in the top-right corner. That panel sits on a full-screen overlay whose
 * visibility is the panel's shown state. showPanel and hidePanel slide the panel, theme colors are
 * applied when the view is built, and onActivityCreated calls onContentReady.
 */
package com.pelmebex.base;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.pelmebex.theme.ThemeColors;
import com.pelmebex.theme.ThemeManager;
import com.z28j.mango.util.AppState;
import com.z28j.mango.util.DensityUtils;
import com.z28j.mango.util.FontUtil;
import com.z28j.mango.util.ViewUtils;

public abstract class BaseFragment extends Fragment {
	protected final String tag = getClass().getSimpleName();
	/**
	 * Set true once onActivityCreated has run.
	 */
	protected boolean activityCreated = false;
	/**
	 * The view returned to the framework: either rootView itself or the wrapping layout.
	 */
	private View containerView;
	private View rootView;
	/**
	 * Created only when a panel exists; it stays null otherwise.
	 */
	private RelativeLayout panelOverlay;
	private View panelView;

	protected View createBottomView() {
		return null;
	}

	protected View createPanelView() {

		return null;
	}

	/**
	 * Slides the panel up by its own height over 150 ms and hides the overlay only when the slide
	 * ends. Calls while the panel is hidden or still animating do nothing.
	 */
	public void hidePanel() {
		if (panelView == null) {
			return;
		}
		if (ViewUtils.isVisible(panelOverlay)) {
			if (ViewUtils.isAnimating(panelView)) {
				return;
			}
			TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
					-panelView.getHeight());
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					ViewUtils.hide(panelOverlay);
				}
			});
			animation.setDuration(150);
			panelView.startAnimation(animation);
		}
	}

	public void showPanel() {
		if (panelView == null) {
			return;
		}
		if (!ViewUtils.isVisible(panelOverlay)) {
			if (ViewUtils.isAnimating(panelView)) {
				return;
			}

			int height = panelView.getHeight();
			// Before the panel has been laid out its height is 0, so 150 dp is used as the
			// starting offset instead.
			if (height == 0) {
				height = DensityUtils.dpToPx(150);
			}
			TranslateAnimation animation = new TranslateAnimation(0, 0,
					-height, 0);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {

				}
			});
			animation.setDuration(150);
			panelView.startAnimation(animation);
			// The overlay becomes visible as the slide starts, so isPanelShown is true at once and
			// a second showPanel call returns early.
			ViewUtils.show(panelOverlay);
		}
	}

	public boolean isPanelShown() {
		return ViewUtils.isVisible(panelOverlay);
	}

	public abstract View createContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);

	/**
	 * The cast is unchecked, so a wrong target type fails with ClassCastException where the caller
	 * assigns the result.
	 */
	public <T extends View> T findViewIn(View parent, int id) {
		if (parent != null) {
			return (T) parent.findViewById(id);
		}
		return null;
	}

	/**
	 * Called at the end of onCreateView, so rootView and panelView are already set by then.
	 */
	public void applyTheme(ThemeColors colors) {
		if (rootView != null) {
			rootView.setBackgroundColor(colors.backgroundColor);
		}
		if (panelView != null) {
			panelView.setBackgroundResource(colors.shadowBackground);
		}
	}

	public <T extends View> T findViewInRoot(int id) {
		if (rootView != null) {
			return (T) rootView.findViewById(id);
		}
		return null;
	}

	public void onContentReady() {
	}

	/**
	 * containerView is the outer wrapper and rootView the subclass content; both setters do
	 * nothing before onCreateView.
	 */
	public void setContainerColor(int color) {
		if (containerView != null) {
			containerView.setBackgroundColor(color);
		}
	}

	public void setRootColor(int color) {
		if (rootView != null) {
			rootView.setBackgroundColor(color);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activityCreated = true;
		onContentReady();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = createContentView(inflater, container, savedInstanceState);
		// The font is applied to the content alone, before any bar or panel is added.
		FontUtil.applyFont(rootView);
		View bottomBar = createBottomView();
		panelView = createPanelView();
		if (bottomBar == null && panelView == null) {
			// Neither extra view exists, so the content is returned without a wrapper.
			containerView = rootView;
		} else {
			RelativeLayout layout = new RelativeLayout(getActivity());
			if (bottomBar != null) {
				// The ABOVE rule below refers to the bar by id, so a bar with no positive id gets
				// a generated one.
				if (bottomBar.getId() <= 0) {
					bottomBar.setId(ViewUtils.generateViewId());
				}
				RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				// -1 is RelativeLayout.TRUE, the value that turns on this rule.
				rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
				layout.addView(bottomBar, rlp);

				RelativeLayout.LayoutParams crlp = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				crlp.addRule(RelativeLayout.ABOVE, bottomBar.getId());
				// The content fills only the space above the bar, so the bar never covers it.
				layout.addView(rootView, crlp);
			} else {
				RelativeLayout.LayoutParams crlp = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				layout.addView(rootView, crlp);
			}
			if (panelView != null) {
				// Added after the content and bar, the overlay draws on top of both; it starts
				// hidden.
				panelOverlay = new RelativeLayout(getActivity());
				ViewUtils.hide(panelOverlay);
				panelOverlay.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							hidePanel();
						}
						// Returning true takes every touch, so views underneath get nothing while
						// the panel shows; a finger lift anywhere on the overlay closes the panel.
						return true;
					}
				});
				RelativeLayout.LayoutParams pollp = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				layout.addView(panelOverlay, pollp);

				RelativeLayout.LayoutParams prlp = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				// Pinned to the top-right corner with a 10 dp margin on all sides.
				prlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				prlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				prlp.setMargins(DensityUtils.dpToPx(10),
						DensityUtils.dpToPx(10), DensityUtils.dpToPx(10),
						DensityUtils.dpToPx(10));
				panelOverlay.addView(panelView, prlp);
				// A clickable panel handles its own touches, so taps on it do not reach the
				// overlay and do not close it.
				panelView.setClickable(true);
			}
			containerView = layout;
		}
		applyTheme(ThemeManager.getColors());
		return containerView;
	}

	public Activity getSafeActivity() {
		Activity activity = getActivity();
		if (activity != null) {
			return activity;
		}
		// When detached, this falls back to the activity AppState last recorded, which may not be
		// the one the fragment was attached to.
		return AppState.getActivity();
	}

	public View getRootView() {
		return rootView;
	}
}
