/*
 * Feeds a row of square watermark thumbnails to a RecyclerView and tracks one selected index. A
 * click moves the selection and redraws the whole list, so only the new item gets the highlight
 * background. It then reports the watermark and its position to the listener.
 * OnWatermarkSelectedListener forwards the base callback to its own method by default.
 */
package com.cydelor.watermark;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Thumbnails of the watermarks, the current one framed.
 */
public class WatermarkAdapter extends RecyclerView.Adapter<WatermarkAdapter.Holder> {

    public interface OnWaterSelectedListener extends WatermarkSelectListener.OnWaterSelectedListener {
    }

    public interface OnWatermarkSelectedListener extends WatermarkSelectListener.OnWaterSelectedListener {
        void onWatermarkSelected(Watermark watermark, int index);

        /**
         * Lets a listener written against onWatermarkSelected be passed where the base listener
         * type is expected.
         */
        default void onWaterSelected(Watermark watermark, int position) {
            onWatermarkSelected(watermark, position);
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;

        Holder(ImageView image) {
            super(image);
            this.image = image;
        }
    }

    private final List<Watermark> watermarks;
    private final int itemSize;
    /**
     * Index drawn with the highlight; it starts at 0.
     */
    private int currentIndex = 0;
    private WatermarkSelectListener.OnWaterSelectedListener listener;

    public WatermarkAdapter(List<Watermark> watermarks, int itemSize) {
        this.watermarks = watermarks;
        this.itemSize = itemSize;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
        notifyDataSetChanged();
    }

    public void setOnWaterSelectedListener(WatermarkSelectListener.OnWaterSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView image = new ImageView(parent.getContext());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setLayoutParams(new RecyclerView.LayoutParams(itemSize, itemSize));
        // The padding is a tenth of the side, so the highlight background shows as a border. For
        // example, a 64-pixel item gets 6 pixels on each side.
        int pad = itemSize / 10;
        image.setPadding(pad, pad, pad, pad);
        return new Holder(image);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final Watermark watermark = watermarks.get(position);
        holder.image.setImageResource(watermark.resId);
        holder.image.setBackgroundColor(position == currentIndex ? Color.parseColor("#FF1E88E5") : Color.TRANSPARENT);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind, so it stays
                // right after items move. NO_POSITION means the holder has no current place in the
                // adapter, and the click is dropped.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                setCurrentIndex(pos);
                if (listener != null) listener.onWaterSelected(watermark, pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return watermarks.size();
    }
}
