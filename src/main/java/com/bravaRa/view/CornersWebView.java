/*
 * A WebView that clips its own drawing to a rounded rectangle the size of the view. The
 * constructors chain down to the three-argument one, which sets the corner radius; draw() then
 * rebuilds the clip path on every frame before letting WebView paint.
 */
package com.bravaRa.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView drawn with rounded corners (the pay page's frame).
 */
public class CornersWebView extends WebView {
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private float radius;

    public CornersWebView(Context context) {
        this(context, null);
    }

    public CornersWebView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public CornersWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The radius is 10 density-independent pixels turned into real pixels, so a screen with
        // density 3 gets 30 px corners.
        radius = 10 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void draw(Canvas canvas) {
        // The page scrolls under a fixed frame, so the clip follows the scroll position.
        rect.set(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // Saving and restoring around the clip keeps the rounded clip from affecting anything
        // drawn on this canvas after the WebView.
        canvas.save();
        canvas.clipPath(path);
        super.draw(canvas);
        canvas.restore();
    }
}
