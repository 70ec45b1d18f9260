/*
 * Drives its own visibility from keyguard views found elsewhere in its window. bindToView walks
 * the whole tree from the target's root, collecting views whose class is KeyguardHostView or
 * DateView, adds a global-layout listener to the KeyguardHostView ones, and prunes listeners from
 * views no longer collected. On every layout pass the ribbon is hidden when the lock status is 3
 * or any collected view is shown, and made visible otherwise. setVisibility is gated by canShow,
 * so nothing appears until setCanShow(true); release removes the listeners, detaches the view from
 * its parent and empties both lists.
 */
package com.transsion.lockscreen.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.transsion.lockscreen.common.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

public class RibbonLinearLayout extends LinearLayout {

    /**
     * 屏幕解锁状态
     */
    private int lockStatus = 2;

    /**
     * While this is false, setVisibility turns every request into GONE.
     */
    private boolean canShow = false;

    //查找的KeyguardHostView,DateView
    private final List<View> controlViews = new ArrayList<>(3);

    //给这个view添加globalLayoutListener
    private final List<View> observedViews = new ArrayList<>(3);

    public RibbonLinearLayout(Context context) {
        super(context);
    }

    /**
     * A single stored instance lets removal find the same reference; a fresh method reference
     * would be a different object and would not match.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener =
            this::updateRibbonVisibility;

    // 注册 ViewTree 监听器
    private void registerListeners() {
        forEachKeyguardView(view -> {
            // The contains check stops repeated bindToView calls from registering the listener on
            // one view twice.
            if (!observedViews.contains(view)) {
                view.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
                observedViews.add(view);
            }
        });
    }

    // 注销所有已注册的监听器
    private void unregisterObservedListeners() {
        observedViews.forEach(view ->
                view.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener)
        );
    }

    /**
     * 根据KeyguardHostView的可见性来设置 Ribbon 的显示/隐藏
     */
    private void updateRibbonVisibility() {
        // Status 3 overrides the control views: the ribbon is hidden whatever they show.
        if (lockStatus == 3) {
            LogUtil.info("RibbonClickViewMgr", "setRibbonShowHide step 1");
            setVisibility(GONE);
            return;
        }

        // Example: KeyguardHostView shown and DateView hidden gives anyMatch true, so GONE; both
        // hidden gives VISIBLE, subject to canShow.
        boolean keyguardViewVisible = controlViews.stream().anyMatch(View::isShown);
        LogUtil.info("RibbonClickViewMgr", "setRibbonShowHide step " + (keyguardViewVisible ? "2" : "3"));
        setVisibility(keyguardViewVisible ? GONE : VISIBLE);
    }

    // 从 View 树中查找并监听 KeyguardHostView
    public void bindToView(View targetView) {
        if (targetView == null) return;
        View rootView = targetView.getRootView();
        // The list is rebuilt only for a ViewGroup root; otherwise the previous control views stay
        // and are registered and pruned again.
        if (rootView instanceof ViewGroup) {
            controlViews.clear();
            collectControlViews((ViewGroup) rootView);
        }
        if (!controlViews.isEmpty()) {
            registerListeners();
        }
        // Pruning runs even when nothing was found; with an empty list, every observed view loses
        // the listener.
        pruneObservedViews();
    }

    private void removeControlListeners() {
        // Covers the current KeyguardHostView control views, while unregisterObservedListeners
        // covers the views in observedViews.
        forEachKeyguardView(view ->  view.getViewTreeObserver()
                .removeOnGlobalLayoutListener(globalLayoutListener)
        );
    }

    public void setCanShow(boolean canShow) {
        this.canShow = canShow;
    }

    public void setLockStatus(int lockStatus) {
        this.lockStatus = lockStatus;
    }

    @Override
    public void setVisibility(int visibility) {
        if (canShow) {
            super.setVisibility(visibility);
        } else {
            super.setVisibility(GONE);
        }
    }

    /**
     * The exact class-name match skips subclasses; DateView entries count for visibility but never
     * receive the listener.
     */
    private void forEachKeyguardView(Consumer<View> action) {
        controlViews.forEach(view -> {
            String className = view.getClass().getName();
            if (TextUtils.equals("com.android.keyguard.KeyguardHostView", className)) {
                action.accept(view);
            }
        });
    }

    private void removeFromParent() {
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
    }

    // 清除无效的监听
    private void pruneObservedViews() {
        // Uses an explicit iterator so entries can be removed during the loop without a
        // ConcurrentModificationException.
        Iterator<View> iterator = observedViews.iterator();
        while (iterator.hasNext()) {
            View view = iterator.next();
            if (!controlViews.contains(view)) {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
                iterator.remove();
            }
        }
    }

    private void collectControlViews(ViewGroup viewGroup) {
        // Depth-first: a match is added before its own subtree is searched, so list order follows
        // tree order and nested matches are also found.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            LogUtil.info("RibbonClickViewMgr", "findControlViewsInner view=" + viewGroup);
            if (child == null) {
                continue;
            }
            String className = child.getClass().getName();
            switch (className) {
                case "com.android.keyguard.KeyguardHostView":
                case "com.android.systemui.statusbar.policy.DateView":
                    controlViews.add(child);
                    break;
                default:
                    break;
            }
            if (child instanceof ViewGroup) {
                collectControlViews((ViewGroup) child);
            }
        }
    }

    public RibbonLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RibbonLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RibbonLinearLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * Both removal steps read the lists, so they must run before the clears.
     */
    public void release() {
        //需要移除监听
        unregisterObservedListeners();
        removeControlListeners();
        removeFromParent();

        controlViews.clear();
        observedViews.clear();
    }
}
