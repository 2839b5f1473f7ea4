/*
 * Builds its children in code and stacks them in a FrameLayout, so later ones draw on top. The
 * thumbnail fills the item, then come the selection cover, the name strip at the bottom, the
 * download icon in the top right corner and the progress text over everything. The cover, icon and
 * progress start hidden and are switched only through the setters.
 */
package com.dalmero.stycam.makeup.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalmero.stycam.R;

/**
 * One entry of the makeup list: the item's thumbnail and name, a cover while it is selected, a
 * download mark for an item still on the server and the percentage while it downloads.
 */
public class MakeListItemView extends FrameLayout {
	private final ImageView thumbView;
	private final TextView nameView;
	private final View selCover;
	private final ImageView downIcon;
	private final TextView progressView;

	public MakeListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		thumbView = new ImageView(context);
		thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		thumbView.setBackgroundColor(Color.parseColor("#f3d6dc"));
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
		addView(thumbView, new LayoutParams(-1, -1));
		selCover = new View(context);
		selCover.setBackgroundResource(R.drawable.makeup_item_sel_cover);
		selCover.setVisibility(GONE);
		addView(selCover, new LayoutParams(-1, -1));
		nameView = new TextView(context);
		nameView.setTextSize(10);
		nameView.setTextColor(Color.WHITE);
		nameView.setBackgroundColor(Color.parseColor("#80000000"));
		nameView.setGravity(Gravity.CENTER);
		nameView.setSingleLine(true);
		addView(nameView, new LayoutParams(-1, -2, Gravity.BOTTOM));
		downIcon = new ImageView(context);
		downIcon.setImageResource(R.drawable.makeup_item_download);
		downIcon.setVisibility(GONE);
		addView(downIcon, new LayoutParams(-2, -2, Gravity.TOP | Gravity.RIGHT));
		progressView = new TextView(context);
		progressView.setTextColor(Color.WHITE);
		progressView.setGravity(Gravity.CENTER);
		progressView.setVisibility(GONE);
		addView(progressView, new LayoutParams(-1, -1));
	}

	public void setMakeUpName(String name) {
		nameView.setText(name);
	}

	/** The thumbnail's address: an asset uri, a file path or a server url. */
	public void setMakeUpThumb(String thumb) {
		// A null address leaves whatever image the view showed before; Glide fills the image view
		// asynchronously.
		if (thumb != null) {
			Glide.with(getContext()).load(thumb).into(thumbView);
		}
	}

	public void setSelCover() {
		selCover.setVisibility(VISIBLE);
	}

	public void clearSelCover() {
		selCover.setVisibility(GONE);
	}

	public void setDownIconVisible(int visibility) {
		downIcon.setVisibility(visibility);
	}

	public void setProgressDownloadVisible(int visibility) {
		progressView.setVisibility(visibility);
		// Showing the progress resets it to 0%, so the number from an earlier download is not seen
		// before the first update.
		if (visibility == VISIBLE) {
			progressView.setText("0%");
		}
	}

	public void setDownloadProgress(int progress) {
		// Takes a whole percentage, so 42 shows "42%"; the value is not range-checked.
		progressView.setText(progress + "%");
	}

	/**
	 * The list's click handler ignores a view that is still pressed, so the pressed state is
	 * cleared before the click is delivered.
	 */
	@Override
	public boolean performClick() {
		setPressed(false);
		return super.performClick();
	}
}
