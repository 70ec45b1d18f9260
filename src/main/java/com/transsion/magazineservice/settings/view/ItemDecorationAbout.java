package com.transsion.magazineservice.settings.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.transsion.magazineservice.xos.R;

import g1.RtlUtil;

/**
 * Gives every item a start-side margin and gives the last item an extra end-side margin. Sides are
 * swapped in RTL layouts.
 */
public class ItemDecorationAbout extends RecyclerView.ItemDecoration {

    //first item left margin
    private int mFirstMarginLeft;
    //other item left margin
    private int mOtherMarginLeft;

    //end item right margin
    private int mEndMarginRight;

    public ItemDecorationAbout(Context context) {
        mFirstMarginLeft = (int) context.getResources().getDimension(R.dimen.about_first_margin_left);
        mOtherMarginLeft = (int) context.getResources().getDimension(R.dimen.about_other_margin_left);
        mEndMarginRight = (int) context.getResources().getDimension(R.dimen.about_end_margin_right);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Only a LinearLayoutManager is accepted. Any other layout manager type throws
        // ClassCastException.
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        if (layoutManager != null) {
            // NO_POSITION (-1) for a view being removed gets the other-item margin, except when
            // the list is empty and -1 equals count - 1.
            int adapterPosition = parent.getChildAdapterPosition(view);
            if (adapterPosition == 0) {//first item
                // In RTL the start edge is the right side, so the "left" margins go to
                // outRect.right.
                // A single item is the end item too, so it also gets the end-side margin.
                if (RtlUtil.isRtl()) {
                    outRect.right = mFirstMarginLeft;
                    outRect.left = layoutManager.getItemCount() == 1 ? mEndMarginRight : 0;
                } else {
                    outRect.left = mFirstMarginLeft;
                    outRect.right = layoutManager.getItemCount() == 1 ? mEndMarginRight : 0;
                }
            } else if (adapterPosition == layoutManager.getItemCount() - 1) {//end item
                if (RtlUtil.isRtl()) {
                    outRect.right = mOtherMarginLeft;
                    outRect.left = mEndMarginRight;
                } else {
                    outRect.left = mOtherMarginLeft;
                    outRect.right = mEndMarginRight;
                }
            } else {//other item
                if (RtlUtil.isRtl()) {
                    outRect.right = mOtherMarginLeft;
                } else {
                    outRect.left = mOtherMarginLeft;
                }
            }
        }

    }
}
