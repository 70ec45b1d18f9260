/*
 * Plays a three-step gesture tutorial: a looping hand swipe, then a tap hint over the click
 * images, then a tap hint over a sample ribbon. Callers start step one with startHandAnimation and
 * call advanceGuideStep on each user action. Steps two and three cross-fade the previous guide
 * layout into the next one. They then start an AnimatorSet that moves a hand image and pulses two
 * highlight images. The animator fields hold the most recent set, which cancelAnimations stops on
 * the last step and on detach.
 */
package com.transsion.magazineservice.wallpaper.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import base.common.config.prefs.PrefsStore;

import com.transsion.lockscreen.common.LogUtil;
import com.transsion.magazineservice.xos.R;

public class GestureGuideView extends FrameLayout {

    private int guideStep = 1;
    private ImageView handImage;
    private ImageView clickBelowImage;
    private ImageView clickTopImage;
    private ImageView clickHandImage;
    private ImageView ribbonBelowImage;
    private ImageView ribbonTopImage;
    private ImageView ribbonHandImage;
    private TranslateAnimation handAnimation;
    /**
     * Hand travel in pixels from dimension resources; startGuideAnimations moves the hand by their
     * negatives, that is left and up.
     */
    private float marginStart;
    private float marginTop;
    private AnimatorSet animatorSet;
    private ObjectAnimator translateXAnimator;
    private ObjectAnimator translateYAnimator;
    private ObjectAnimator belowAlphaAnimator;
    private ObjectAnimator topAlphaAnimator;
    private LinearLayout guide1Layout;
    private LinearLayout guide2Layout;
    private RelativeLayout guide3Layout;
    private RibbonLayoutView ribbonView;

    public GestureGuideView(@NonNull Context context) {
        super(context);
    }

    /**
     * Only this constructor inflates the children, so the views exist only when built with
     * attributes, as from XML.
     */
    public GestureGuideView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_gesture_guide, this);
        handImage = view.findViewById(R.id.iv_hand);
        clickBelowImage = view.findViewById(R.id.iv_click_below);
        clickTopImage = view.findViewById(R.id.iv_click_top);
        clickHandImage = view.findViewById(R.id.iv_click_hand);
        guide1Layout = view.findViewById(R.id.ll_guide1);
        guide2Layout = view.findViewById(R.id.ll_guide2);
        guide3Layout = view.findViewById(R.id.rl_guide3);
        ribbonBelowImage = view.findViewById(R.id.iv_click_ribbon_below);
        ribbonTopImage = view.findViewById(R.id.iv_click_ribbon_top);
        ribbonHandImage = view.findViewById(R.id.iv_click_ribbon_hand);
        ribbonView = view.findViewById(R.id.guide_ribbon_view);
        // Turn off dynamic blur on the sample ribbon and give its blur layer a fixed ARGB tint
        // instead.
        ribbonView.setDynamicBlur(false);
        ribbonView.setShapeBlurViewBgColor(Color.parseColor("#51FC9E93"));
        marginStart = context.getResources().getDimension(R.dimen.click_hand_margin_start);
        marginTop = context.getResources().getDimension(R.dimen.click_hand_margin_top);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The guide animators repeat forever, so they must be stopped once the view leaves the
        // window.
        cancelAnimations();
    }

    /**
     * Cancels and clears the animators made by startGuideAnimations; the step-one hand
     * TranslateAnimation is handled separately in runClickOtherAnimation.
     */
    private void cancelAnimations() {
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
        if (translateXAnimator != null) {
            translateXAnimator.cancel();
            translateXAnimator = null;
        }
        if (translateYAnimator != null) {
            translateYAnimator.cancel();
            translateYAnimator = null;
        }
        if (belowAlphaAnimator != null) {
            belowAlphaAnimator.cancel();
            belowAlphaAnimator = null;
        }
        if (topAlphaAnimator != null) {
            topAlphaAnimator.cancel();
            topAlphaAnimator = null;
        }
    }

    /**
     * 1 to 2 starts the tap hint, and 2 to 3 starts the ribbon hint. At 3 the guide is torn down
     * and the preference saved, but guideStep stays 3, so every later call repeats that teardown.
     */
    public void advanceGuideStep() {
        if (guideStep == 1) {
            guideStep = 2;
            runClickOtherAnimation();
        } else if (guideStep == 2) {
            guideStep = 3;
            runClickRibbonAnimation();
        } else if (guideStep == 3) {
            cancelAnimations();
            setVisibility(GONE);
            PrefsStore.getInstance("MgzSettingsActivity")
                    .putBoolean("mgz_show_guide", true);
        }
    }

    public void runClickOtherAnimation() {
        // The cross-fade starts before the early return below, so the layouts switch even if an
        // animator set is still running.
        fadeOutView(guide1Layout, guide2Layout);
        // End the endless step-one swipe, which would otherwise keep repeating.
        if (handAnimation != null && !handAnimation.hasEnded()) {
            handAnimation.cancel();
            handAnimation = null;
        }
        if (animatorSet != null && animatorSet.isRunning()) {
            LogUtil.log("GestureGuideView", "runClickOtherAnimation isRunning");
            return;
        }
        startGuideAnimations(clickHandImage, clickBelowImage, clickTopImage);
    }

    public void runClickRibbonAnimation() {
        fadeOutView(guide2Layout, guide3Layout);
        // Stop step two's looping set first; it never ends by itself, so without this the check
        // below would always return early and step three's animators would never start.
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
        String description = getResources().getString(R.string.mgz_ribbon_des_first);
        String readMore = getResources().getString(R.string.mgz_read_more);
        ribbonView.setTexts(description, readMore);
        if (animatorSet != null && animatorSet.isRunning()) {
            LogUtil.log("GestureGuideView", "runClickRibbonAnimation isRunning");
            return;
        }
        startGuideAnimations(ribbonHandImage, ribbonBelowImage, ribbonTopImage);
    }

    private void fadeOutView(View viewToHide, View viewToShow) {
        // Input is disabled while the 250 ms fade runs; FadeOutListener is given this view and
        // both layouts for the end of the fade.
        setEnabled(false);
        viewToHide.animate()
                .alpha(0f)
                .setDuration(250)
                .setListener(new FadeOutListener(this, viewToHide, viewToShow));
    }

    /**
     * Returns early while an earlier swipe has not ended, so repeated calls do not restart it.
     */
    public void startHandAnimation() {
        if (handAnimation != null && !handAnimation.hasEnded()) {
            LogUtil.log("GestureGuideView", "animator isRunning");
            return;
        }
        float pathWidth = getResources().getDimension(R.dimen.click_hand_width);
        LogUtil.log("GestureGuideView", "pathWidth: " + pathWidth);
        // Slide left from 0 to 45 px short of half the path width; for a 200 px path the end point
        // is -100 + 45 = -55 px.
        handAnimation = new TranslateAnimation(0f, -(pathWidth / 2) + 45f, 0f, 0f);
        handAnimation.setDuration(1600);
        // These ObjectAnimator constants are used on a view Animation; their values, -1 and 1,
        // match Animation.INFINITE and Animation.RESTART.
        handAnimation.setRepeatCount(ObjectAnimator.INFINITE);
        handAnimation.setRepeatMode(ObjectAnimator.RESTART);
        handImage.startAnimation(handAnimation);
    }

    /**
     * The hand's X and Y moves play together. The top image's fade joins 500 ms into the set and
     * the lower one's at 700 ms, so the two highlights pulse out of step. All four animators
     * repeat without end, so the set only stops when cancelled.
     */
    private void startGuideAnimations(ImageView handImage, ImageView belowImage, ImageView topImage) {
        translateXAnimator = createTranslateAnimator(handImage, "translationX", -marginStart);
        translateYAnimator = createTranslateAnimator(handImage, "translationY", -marginTop);
        belowAlphaAnimator = createAlphaAnimator(belowImage);
        topAlphaAnimator = createAlphaAnimator(topImage);
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(translateXAnimator, translateYAnimator);
        animatorSet.play(topAlphaAnimator).after(500);
        animatorSet.play(belowAlphaAnimator).after(700);
        animatorSet.start();
    }

    private ObjectAnimator createAlphaAnimator(ImageView view) {
        // Fades from invisible to opaque over 1 s after a 350 ms delay, then reverses, giving a 2
        // s pulse that never stops on its own.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        animator.setDuration(1000);
        animator.setStartDelay(350);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setRepeatMode(ObjectAnimator.REVERSE);
        return animator;
    }

    private ObjectAnimator createTranslateAnimator(ImageView view, String propertyName, float translateValue) {
        // Same timing as the alpha pulse: the hand travels out to translateValue and back every 2
        // s.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, propertyName, 0f, translateValue);
        animator.setDuration(1000);
        animator.setStartDelay(350);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setRepeatMode(ObjectAnimator.REVERSE);
        return animator;
    }

    public int getGuideStep() {
        return guideStep;
    }

}
