/*
 * Base class for pages hosted by FrameActivity. It holds a page's title (text or resource id), its
 * right action-bar button, the extra action-bar views it added, and a result code and data for its
 * FileChooserListener. The host activity drives it through onPageShown, onPageLeave,
 * onPageRestored and dispatchResult, and the page pushes changes back through TitleListener and
 * getPageActivity. Its animator listener reports enter/exit start and end through
 * PageStackListener so the host can count running animations. The title and title id are saved
 * under "mTitle"/"mTitleId" and read back in onCreate.
 */
package com.pelmebex.frame;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.analytics.sdk.Analytics;
import com.pelmebex.base.BaseFragment;
import com.pelmebex.lifecycle.RequestManager;
import com.pelmebex.theme.ThemeColors;
import com.pelmebex.theme.ThemeManager;
import com.z28j.mango.util.LogUtil;
import com.z28j.mango.util.ResourceUtil;
import com.z28j.mango.util.StatsUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * 带有ActionBar的Fragment, 提供统一的标题栏功能
 */
public abstract class PageFragment extends BaseFragment {
    private String title;
    /**
     * Title resource id; 0 means none, and setTitleId ignores 0.
     */
    private int titleId;
    private ActionItem rightButton;
    private Bundle savedArgs;
    private PageStackListener stackListener;
    private TitleListener titleListener;
    /**
     * Receives onLeave when the page leaves and onResult when the host dispatches the page's
     * result.
     */
    private FileChooserListener resultListener;    
    /**
     * Cancelled and set to null in onDestroy, so getRequestManager returns null afterwards.
     */
    protected RequestManager requestManager = new RequestManager();
    /**
     * Set when setTitleId stores an id and cleared by setTitleText. When set, onPageShown and
     * onActivityCreated reload the title from titleId instead of reusing title.
     */
    private boolean titleDirty = false;
    /**
     * True from animation start until end or cancel.
     */
    private boolean animating = false;

    /**
     * Name reported to analytics; "TitleFragment" is used when getPageName returns null.
     */
    private String resolveTitle() {
        String name = getPageName();
        if (name == null) {
            name = "TitleFragment";
        }
        return name;
    }
    
    public Bundle getSavedArgs() {
        return savedArgs;
    }
    
    public interface TitleListener {
        public void onTitleChanged(String title);
    }
    
    public interface PageStackListener {
        public void onEnterStart();
        
        public void onEnterEnd();
        
        public void onExitStart();
        
        public void onExitEnd();
    }
    
    /**
     * Keys of views this page placed on the shared action bar through addActionBarItem. They are
     * shown in onPageShown and removed in onPageLeave.
     */
    private Set<String> hiddenItems = new HashSet<String>();

    private boolean titleHidden = false;

    /**
     * Stays RESULT_CANCELED unless setResult is called before the page leaves.
     */
    private int resultCode = Activity.RESULT_CANCELED;
    private Object resultData = null;
    
    public String getTitle2() {
        return title;
    }
    
    /**
     * Re-applies the stored titleHidden, which makes the host show or hide the action bar.
     */
    public void refreshTitleVisibility() {
        setTitleHidden(titleHidden);
    }
 
    /**
     * The listener sees the current result first, then every view this page added is taken off the
     * action bar.
     */
    public void onPageLeave() {
        if (resultListener != null) {
            resultListener.onLeave(resultCode, resultData);
        }
        // 临时复制一份，否则会有并发操作问题
        for(String itemId: new HashSet<String>(hiddenItems)) {
            removeHiddenItem(itemId);
        }
        // 显示完之后，将相应的View全部隐藏
        for(String itemId: hiddenItems) {
            setItemVisibility(itemId, View.GONE);
        }
    }
    
    public void onSwipeBackStart() {
        
    }
    
    /**
     * Each notify method forwards only if a stack listener is set; FrameActivity sets one in
     * pushPage but not on the root page.
     */
    public void notifyEnterStart() {
        if (stackListener != null) {
            stackListener.onEnterStart();
        }
    }
    
    public void notifyEnterEnd() {
        if (stackListener != null) {
            stackListener.onEnterEnd();
        }
    }
    
    public void notifyExitStart() {
        if (stackListener != null) {
            stackListener.onExitStart();
        }
    }
    
    public void notifyExitEnd() {
        if (stackListener != null) {
            stackListener.onExitEnd();
        }
    }
    
    public FrameActivity getPageActivity() {
        return (FrameActivity)getActivity();
    }
    
    public ActionItem getRightButton(){
    	return rightButton;
    }
    
    /**
     * Returns 0 while the page is not attached to an activity.
     */
    public int getActionBarHeight(){
        FrameActivity parent = getPageActivity();
        if(parent != null){
            return parent.getActionBarHeight();
        }
        return 0;
    }
    
    /**
     * The go-back button is hidden whenever the host holds only one page.
     */
    public void updateActionBar(){
        FrameActivity parent = getPageActivity();
        if(parent != null){
            ActionBarView actionView = parent.getActionBarView();
            if(actionView != null){
                actionView.setRighButton(getRightButton());
                actionView.setGoBackBtnHidden(!parent.hasMultiplePages());
            }
        }
    }
    
    public RequestManager getRequestManager() {
        return requestManager;
    }
    
    /**
     * Requires an attached FrameActivity; unlike most helpers here, it has no null check.
     */
    public ActionBarView getPageActionBar(){
	    return getPageActivity().getActionBarView();
    }
    
    protected abstract String getPageName();
    
    /**
     * The second ActionItem argument is 10 dp converted to pixels; at density 3.0 this is 30.
     */
    public void setRightButton(int imageId, View.OnClickListener onClickListener){
    	rightButton = new ActionItem(imageId, (int)(10*getResources().getDisplayMetrics().density), onClickListener);
    	FrameActivity parent = getPageActivity();
        if(parent != null){
        	parent.applyRightButton(rightButton);
        }
    }
    
    /**
     * Stored only; the values reach the listener in onPageLeave and dispatchResult.
     */
    public void setResult(int resultCode, Object resultData) {
        this.resultCode = resultCode;
        this.resultData = resultData;
    }
    
    /**
     * FrameActivity.handleIntent uses this to pass the intent's bundle to a page it creates.
     */
    protected void setSavedArgs(Bundle args) {
        savedArgs = args;
    }
    
    public void setRightButton(ActionItem item){
    	rightButton = item;
    	FrameActivity parent = getPageActivity();
        if(parent != null){
        	parent.applyRightButton(rightButton);
        }
    }
    
    public void setStackListener(PageStackListener listener) {
        stackListener = listener;
    }
    
    public void setTitleListener(TitleListener titleListener) {
        this.titleListener = titleListener;
    }

    public void setResultListener(FileChooserListener resultListener){
        this.resultListener = resultListener;
    }

    @Override
    public void applyTheme(ThemeColors colors) {
        super.applyTheme(colors);
    }

    public void setItemVisibility(String key, int visibility){
        getPageActionBar().setActionViewVisibility(key, visibility);
    }
    
    /**
     * The key is remembered so that onPageShown and onPageLeave can show or remove the view along
     * with this page.
     */
    public void addActionBarItem(String key, View view, RelativeLayout.LayoutParams params) {
        getPageActionBar().addActionView(key, view, params);
        hiddenItems.add(key);
    }
    
    public void setActionBarAnimated(boolean visible, long delay) {
        FrameActivity parent = getPageActivity();

        if(parent != null){
            parent.animateActionBar(visible, delay);
        }
    }
    
    /**
     * Return true to consume the key; FrameActivity.onKeyDown then stops handling it.
     */
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Does nothing when detached or when the host is not a FrameActivity.
     */
    public void pushPage(PageFragment page) {
        Activity mActivity = getActivity();
        if (mActivity != null) {
            if (mActivity instanceof FrameActivity) {
                ((FrameActivity) mActivity).pushPage(page);
            }
        }
    }
    
    /**
     * Only becoming invisible re-applies the stored title visibility.
     */
    public void onUserVisible(boolean visible) {
        if (!visible) {
            setTitleHidden(titleHidden);
        }
    }
        
    /**
     * Called by the host after this page has been popped from pageStack and the page beneath
     * restored.
     */
    public void dispatchResult() {
        if (resultListener != null) {
            resultListener.onResult(resultCode, resultData);
        }
    }
    
    /**
     * An explicit text replaces any pending resource id. The listener (FrameActivity) ignores a
     * null title.
     */
    public void setTitleText(String newTitle) {
        titleDirty = false;
        this.title = newTitle;

        if (titleListener != null) {
            titleListener.onTitleChanged(title);
        }
    }
    
    public void setGoBackVisible(boolean visible){
        FrameActivity parent = getPageActivity();

        if (parent != null) {
            parent.setGoBackVisible(visible);
        }
    }
    
    /**
     * Return true to keep the page when the action bar's back button is clicked.
     */
    protected boolean interceptBack() {
        return false;
    }
    
    public void removeHiddenItem(String key) {
        getPageActionBar().removeActionView(key);
        hiddenItems.remove(key);
    }
    
    /**
     * true hides the host action bar, false shows it.
     */
    public void setTitleHidden(boolean isHidden) {
        titleHidden = isHidden;
        FrameActivity activity = getPageActivity();
        if (activity != null) {
            activity.handleHomeClick(titleHidden);
        }
        
    }
    /**
     * An id of 0 is ignored. Until activityCreated is true the id is only stored; once it is, the
     * id is resolved to text right away.
     */
    public void setTitleId(int titleId) {
        if (titleId == 0) {
            return;
        }
        titleDirty = true;
        this.titleId = titleId;
        if (activityCreated) {
            setTitleText(ResourceUtil.getString2(titleId));
        }
    }
    
    public void popPage() {
        Activity mActivity = getActivity();
        if (mActivity != null && mActivity instanceof FrameActivity) {
            ((FrameActivity) mActivity).goBack();
        }
    }
    
    /**
     * Reloads the title from its source, refreshes the action bar, hides the progress shown by
     * setGoBackVisible, and makes every view this page added visible again.
     */
    public void onPageShown() {
        if (titleDirty && titleId != 0) {
            setTitleId(titleId);
        } else {
            setTitleText(title);
        }
        
        updateActionBar();
        setGoBackVisible(false);

        for (String itemId : hiddenItems) {
            setItemVisibility(itemId, View.VISIBLE);
        }
    }
    
    /**
     * Hides other pages' action views, keeping this page's own. The title is unhidden only if this
     * page added none.
     */
    public void onPageRestored() {
        FrameActivity parent = getPageActivity();
        if (parent != null) {
            parent.getActionBarView().hideActionViewsExcept(hiddenItems,false);
            if(hiddenItems.size()==0){
                parent.getActionBarView().setTitleHide(false);
            }
        }

        updateActionBar();
        setTitleHidden(titleHidden);
    }
    
    /**
     * Defaults to the theme's baseColor; FrameActivity.pushPage applies whatever a subclass
     * returns.
     */
    public int getThemeColor() {
        return ThemeManager.getColors().baseColor;
    }
    
    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);

        onPageRestored();
        if (titleDirty && titleId != 0) {
            setTitleId(titleId);
        } else {
            setTitleText(title);
        }

    }
    
    @Override
    public void onCreate(Bundle arg0) {
        // Read before super.onCreate, so the title is restored before the base class sees the
        // bundle.
        if (arg0 != null) {
            if (arg0.containsKey("mTitle")) {
                title = arg0.getString("mTitle");
            }

            if (arg0.containsKey("mTitleId")) {
                titleId = arg0.getInt("mTitleId");
            }
        }

        super.onCreate(arg0);
    }
    
    /**
     * A custom animator is loaded only for a non-zero nextAnim. Its listener reports enter or exit
     * start and end to the host's animation counter. A missing resource falls back to the default
     * animator.
     */
    @Override
    public Animator onCreateAnimator(int transit, final boolean enter, int nextAnim) {
        if (nextAnim == 0) {
            return super.onCreateAnimator(transit, enter, nextAnim);
        }

        try {
            Animator animator = AnimatorInflater.loadAnimator(getActivity(), nextAnim);
            animator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator arg0) {
                    animating = true;
                    if (enter) {
                        notifyEnterStart();
                    } else {
                        notifyExitStart();
                    }
                }

                @Override
                public void onAnimationRepeat(Animator arg0) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    animating = false;
                    if (enter) {
                        notifyEnterEnd();
                    } else {
                        notifyExitEnd();
                    }
                }

                @Override
                public void onAnimationCancel(Animator arg0) {
                    animating = false;
                }
            });

            return animator;
        } catch (Resources.NotFoundException nfe) {
            return super.onCreateAnimator(transit, enter, nextAnim);
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.logInfo(tag, getTitle2()+"onDestroy");
        requestManager.cancelAll();
        requestManager = null;
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.logInfo(tag , getTitle2()+"onDestroyView");
    }
    
    @Override
    public void onPause() {
        super.onPause();
        LogUtil.logInfo(tag, getTitle2() + "onPause");
        // Pairs with Analytics.onPageStart in onResume under the same resolved name.
        Analytics.onPageEnd(resolveTitle());
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.logInfo(tag, getTitle2() + "onResume");
        String pageName = resolveTitle();
        Analytics.onPageStart(pageName);
        StatsUtils.newEvent("TitleFragmentResume").put("page", pageName).send();
        // Re-announces the title to the host each time the page resumes.
        if (titleListener != null) {
            titleListener.onTitleChanged(title);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle arg0) {
        if (title != null) {
            arg0.putString("mTitle", title);
        }
        if (titleId != 0) {
            arg0.putInt("mTitleId", titleId);
        }
        super.onSaveInstanceState(arg0);
    }
    
    @Override
    public void onStop() {
        super.onStop();
        LogUtil.logInfo(tag , getTitle2()+ "onStop");
    }
    
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Started through the host activity, so the result arrives in
        // FrameActivity.onActivityResult, which forwards it to the top page.
        Activity safeActivity = getSafeActivity();
        safeActivity.startActivityForResult(intent, requestCode);
    }
    
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // The options overload exists only from API 16; below that, options are dropped.
        if (Build.VERSION.SDK_INT >= 16) {
            Activity safeActivity = getSafeActivity();
            safeActivity.startActivityForResult(intent, requestCode, options);
        } else {
            startActivityForResult(intent, requestCode);
        }
    }
}
