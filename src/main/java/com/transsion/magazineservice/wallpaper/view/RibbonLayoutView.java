/*
 * Shows a blurred ribbon card with a description and an explore button, inflated from view_ribbon.
 * initViews picks mirrored backgrounds and blur settings once, from the default locale's text
 * direction at inflation time. The setters change the texts and the blur layer afterwards. Any
 * ribbon animator is cancelled when the view is detached.
 */
package com.transsion.magazineservice.wallpaper.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.transsion.magazineservice.xos.R;

import java.util.Locale;

import net.center.blurview.ShapeBlurView;

public class RibbonLayoutView extends ConstraintLayout {
    private ConstraintLayout ribbonLayout;
    private ConstraintLayout ribbonTextLayout;
    private ShapeBlurView blurView;
    private TextView descriptionText;
    private TextView titleText;
    private TextView exploreButton;

    private float ribbonWidth;
    private ObjectAnimator ribbonAnimator;

    public RibbonLayoutView(@NonNull Context context) {
        super(context);
    }

    /**
     * Only this constructor inflates the children; with the Context-only one every view field
     * stays null.
     */
    public RibbonLayoutView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_ribbon, this);
        ribbonLayout = findViewById(R.id.cl_ribbon);
        ribbonTextLayout = findViewById(R.id.cl_ribbon_text);
        blurView = findViewById(R.id.blurview);
        descriptionText = findViewById(R.id.img_description);
        titleText = findViewById(R.id.tv_title);
        exploreButton = findViewById(R.id.explore_button);
        // getDimension returns pixels as a float; the cast truncates, so 12.7 becomes 12.
        int cornerRadius = (int) getResources().getDimension(R.dimen.ribbon_corner);
        // The two branches differ only in their drawables and in the index arguments passed with
        // the same corner radius.
        if (isRightToLeft()) {
            ribbonTextLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_ribbon_rtl));
            ribbonLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_ribbon_mask_rtl));
            ShapeBlurView.a_2 builder = ShapeBlurView.a(context.getApplicationContext());
            builder.a(0);
            builder.a(25.0F);
            float radius = cornerRadius;
            builder.a(3, radius);
            builder.a(0, radius);
            blurView.a(builder);
        } else {
            ribbonTextLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_ribbon));
            ribbonLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_ribbon_mask));
            ShapeBlurView.a_2 builder = ShapeBlurView.a(context.getApplicationContext());
            builder.a(0);
            builder.a(25.0F);
            float radius = cornerRadius;
            builder.a(2, radius);
            builder.a(1, radius);
            blurView.a(builder);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (ribbonAnimator != null) {
            ribbonAnimator.cancel();
            ribbonAnimator = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getWidth() reports the size from the last layout pass, so it is 0 before the first
        // layout.
        ribbonWidth = getWidth();
    }


    /**
     * Reads the system default locale rather than this view's layout direction, so a view forced
     * into another direction still gets the locale's drawables.
     */
    public static boolean isRightToLeft() {
        Locale locale = Locale.getDefault();
        return TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL;
    }

    public void setTexts(String description, String exploreText) {
        descriptionText.setText(description);
        // Setting text always makes the explore button visible, even for an empty string; the
        // title keeps its inflated text.
        exploreButton.setVisibility(VISIBLE);
        exploreButton.setText(exploreText);
    }

    public void setDynamicBlur(boolean blur) {
        // blurView is null when the view is built without attributes, hence the check;
        // setShapeBlurViewBgColor below has no such check and needs the inflated children.
        if (blurView != null) {
            blurView.setDynamicBlur(blur);
        }
    }

    public void setShapeBlurViewBgColor(int color) {
        blurView.setRibbonOverlayColor(color);
    }
}
