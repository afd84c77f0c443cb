package com.lanmebex.itbullsjava.widgets;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal carousel: the item nearest the centre snaps into it, the others fade with their
 * distance from it, and listeners are told whenever another item becomes the centred one (also
 * after the first layout).
 */
public class AdvancedRecyclerView extends RecyclerView {
    private List<OnItemChangedListener<ViewHolder>> onItemChangedListeners = new ArrayList<>();
    private SnapHelper snapHelper = new LinearSnapHelper();
    private boolean isAlphaTransformerOn;
    private float maxAlpha = 1.0f;
    private float minAlpha = 1.0f;
    private int currentPosition = NO_POSITION;
    private int positionToCentre = NO_POSITION;

    public AdvancedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        snapHelper.attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                onItemsMoved();
            }
        });
    }

    /**
     * Fades items from maxAlpha in the centre to minAlpha one item width away, when enabled.
     */
    public void setAlphaTransformer(boolean isOn, float maxAlpha, float minAlpha) {
        this.isAlphaTransformerOn = isOn;
        this.maxAlpha = maxAlpha;
        this.minAlpha = minAlpha;
    }

    /**
     * With true, a fling may pass several items before one snaps; with false it moves one item.
     */
    public void setSlideOnFling(boolean slideOnFling) {
        snapHelper.attachToRecyclerView(null);
        snapHelper = slideOnFling ? new LinearSnapHelper() : new PagerSnapHelper();
        snapHelper.attachToRecyclerView(this);
    }

    public void addOnItemChangedListener(OnItemChangedListener<ViewHolder> listener) {
        onItemChangedListeners.add(listener);
    }

    /**
     * Brings the item at the position into the centre.
     */
    @Override
    public void scrollToPosition(int position) {
        positionToCentre = position;
        super.scrollToPosition(position);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (positionToCentre != NO_POSITION && getChildCount() > 0) {
            // The item width is known only once the items are laid out; the next layout centres it.
            int offset = (getWidth() - getChildAt(0).getWidth()) / 2;
            ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(positionToCentre, offset);
            positionToCentre = NO_POSITION;
            return;
        }
        onItemsMoved();
    }

    private void onItemsMoved() {
        float centre = getWidth() / 2f;
        View centredChild = null;
        float smallestDistance = Float.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float distance = Math.abs((child.getLeft() + child.getRight()) / 2f - centre);
            if (isAlphaTransformerOn) {
                float closeness = Math.max(0f, 1f - distance / Math.max(1, child.getWidth()));
                child.setAlpha(minAlpha + (maxAlpha - minAlpha) * closeness);
            }
            if (distance < smallestDistance) {
                smallestDistance = distance;
                centredChild = child;
            }
        }
        if (centredChild == null) {
            return;
        }
        ViewHolder holder = getChildViewHolder(centredChild);
        if (holder.getAdapterPosition() != currentPosition) {
            currentPosition = holder.getAdapterPosition();
            for (OnItemChangedListener<ViewHolder> listener : onItemChangedListeners) {
                listener.onCurrentItemChanged(holder, currentPosition);
            }
        }
    }

    /**
     * Told when another item becomes the centred one.
     */
    public interface OnItemChangedListener<T extends ViewHolder> {
        void onCurrentItemChanged(T viewHolder, int adapterPosition);
    }
}
