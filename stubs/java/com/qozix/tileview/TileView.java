/*
 * Stand-in for the map view library's TileView (not served by any registry), with only the
 * members the app calls. It draws the downsample image and the tiles of the detail level for the
 * scale through the decoders, places markers at the pixel their relative coordinates give at the
 * current scale, pans and pinch-zooms, lets touches reach the markers and reports taps and
 * finished zooms to its listeners.
 */
package com.qozix.tileview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import com.qozix.tileview.graphics.BitmapDecoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * Decodes and draws tiles on the UI thread while drawing, whereas the library's TileView renders
 * tiles on a background task. Of the listener callbacks, only onTap, onScaleChanged and
 * onZoomComplete ever fire; the library also reports finger down and up, drags, double taps,
 * pinches, flings, scroll changes, detail-level changes and the start and end of rendering.
 */
public class TileView extends ViewGroup {
    private static final int TILE_SIZE = 256;

    private final ArrayList<TileViewEventListenerImplementation> listeners = new ArrayList<TileViewEventListenerImplementation>();
    /** Detail level scale to its tile file pattern and downsample file */
    private final TreeMap<Float, String[]> detailLevels = new TreeMap<Float, String[]>();
    private final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
    private boolean cacheEnabled;
    private BitmapDecoder decoder;
    private BitmapDecoder downsampleDecoder;
    private int baseWidth;
    private int baseHeight;
    private double left, top, right, bottom;
    private double scale = 1;
    private View gpsMarker;

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;

    public TileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (TileViewEventListenerImplementation l : listeners)
                    l.onTap((int) e.getX() + getScrollX(), (int) e.getY() + getScrollY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                scrollToClamped(getScrollX() + (int) dx, getScrollY() + (int) dy);
                return true;
            }
        });
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                applyScale(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                notifyZoomComplete();
            }
        });
    }

    public void setCacheEnabled(boolean enabled) {
        cacheEnabled = enabled;
    }

    public void setTransitionsEnabled(boolean enabled) {
        // Tiles are drawn at once: there is no fade to turn off
    }

    public void addTileViewEventListener(TileViewEventListenerImplementation listener) {
        listeners.add(listener);
    }

    public void setDecoder(BitmapDecoder decoder) {
        this.decoder = decoder;
    }

    public void setDownsampleDecoder(BitmapDecoder decoder) {
        this.downsampleDecoder = decoder;
    }

    /** The map's size in pixels at scale 1 */
    public void setSize(int width, int height) {
        baseWidth = width;
        baseHeight = height;
    }

    /** The coordinates of the map's edges: x grows to the right, y to the bottom edge */
    public void defineRelativeBounds(double left, double top, double right, double bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /** Tiles for the scale, found by replacing %row% and %col% in the pattern */
    public void addDetailLevel(float scale, String pattern, String downsample) {
        detailLevels.put(scale, new String[] { pattern, downsample });
    }

    public double getScale() {
        return scale;
    }

    /** Kept within the detail levels' scales; the finished zoom is reported once the view is idle */
    public void setScale(double scale) {
        applyScale(scale, 0, 0);
        notifyZoomComplete();
    }

    /** Zooms to the scale and centres the view on the point, given in window coordinates */
    public void zoomAndCenter(Point point, double scale) {
        int[] location = new int[2];
        getLocationInWindow(location);
        double relativeX = (point.x - location[0] + getScrollX()) / this.scale;
        double relativeY = (point.y - location[1] + getScrollY()) / this.scale;
        applyScale(scale, 0, 0);
        scrollToClamped((int) (relativeX * this.scale) - getWidth() / 2, (int) (relativeY * this.scale) - getHeight() / 2);
        notifyZoomComplete();
    }

    public void addMarker(View view, double x, double y, int width, int height, float anchorX, float anchorY) {
        addView(view, new MarkerLayoutParams(x, y, width, height, anchorX, anchorY));
    }

    public void removeMarkers() {
        for (int i = getChildCount() - 1; i >= 0; i--)
            if (getChildAt(i) != gpsMarker)
                removeViewAt(i);
    }

    public void addGPSMarker(View view, double x, double y, int width, int height, float anchorX, float anchorY) {
        gpsMarker = view;
        addMarker(view, x, y, width, height, anchorX, anchorY);
    }

    public void updateGPSMarker(double x, double y) {
        MarkerLayoutParams params = (MarkerLayoutParams) gpsMarker.getLayoutParams();
        params.x = x;
        params.y = y;
        requestLayout();
    }

    public void removeGPSMarker(View view) {
        removeView(view);
        gpsMarker = null;
    }

    private void applyScale(double newScale, float focusX, float focusY) {
        if (!detailLevels.isEmpty())
            newScale = Math.max(detailLevels.firstKey(), Math.min(detailLevels.lastKey(), newScale));
        double ratio = newScale / scale;
        scale = newScale;
        scrollToClamped((int) ((getScrollX() + focusX) * ratio - focusX), (int) ((getScrollY() + focusY) * ratio - focusY));
        for (TileViewEventListenerImplementation l : listeners)
            l.onScaleChanged(scale);
        requestLayout();
        invalidate();
    }

    private void notifyZoomComplete() {
        post(new Runnable() {
            @Override
            public void run() {
                for (TileViewEventListenerImplementation l : listeners)
                    l.onZoomComplete(scale);
            }
        });
    }

    private void scrollToClamped(int x, int y) {
        scrollTo(Math.max(0, Math.min(x, (int) (baseWidth * scale) - getWidth())),
                Math.max(0, Math.min(y, (int) (baseHeight * scale) - getHeight())));
    }

    /** The pixel, at the current scale, of a coordinate */
    private int[] pixelFor(double x, double y) {
        return new int[] { (int) ((x - left) / (right - left) * baseWidth * scale),
                (int) ((y - top) / (bottom - top) * baseHeight * scale) };
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            MarkerLayoutParams params = (MarkerLayoutParams) getChildAt(i).getLayoutParams();
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarkerLayoutParams params = (MarkerLayoutParams) child.getLayoutParams();
            int[] pixel = pixelFor(params.x, params.y);
            int x = pixel[0] + (int) (params.anchorX * params.width);
            int y = pixel[1] + (int) (params.anchorY * params.height);
            child.layout(x, y, x + params.width, y + params.height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (detailLevels.isEmpty())
            return;
        // The smallest detail level at or above the scale, else the largest one
        Float level = detailLevels.ceilingKey((float) scale);
        if (level == null)
            level = detailLevels.lastKey();
        String[] files = detailLevels.get(level);
        Bitmap downsample = bitmap(downsampleDecoder, files[1]);
        if (downsample != null)
            canvas.drawBitmap(downsample, null, new Rect(0, 0, (int) (baseWidth * scale), (int) (baseHeight * scale)), null);
        double tileSize = TILE_SIZE * scale / level;
        for (int row = 0; row * TILE_SIZE < baseHeight * level; row++)
            for (int col = 0; col * TILE_SIZE < baseWidth * level; col++) {
                Bitmap tile = bitmap(decoder, files[0].replace("%row%", "" + row).replace("%col%", "" + col));
                if (tile != null)
                    canvas.drawBitmap(tile, null, new Rect((int) (col * tileSize), (int) (row * tileSize),
                            (int) (col * tileSize + tile.getWidth() * scale / level),
                            (int) (row * tileSize + tile.getHeight() * scale / level)), null);
            }
    }

    private Bitmap bitmap(BitmapDecoder decoder, String fileName) {
        if (decoder == null || fileName == null)
            return null;
        if (cache.containsKey(fileName))
            return cache.get(fileName);
        Bitmap bitmap = decoder.decode(fileName, getContext());
        if (cacheEnabled && bitmap != null)
            cache.put(fileName, bitmap);
        return bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleGestureDetector.onTouchEvent(event);
        if (!scaleGestureDetector.isInProgress())
            gestureDetector.onTouchEvent(event);
        return true;
    }

    private static class MarkerLayoutParams extends LayoutParams {
        double x, y;
        final float anchorX, anchorY;

        MarkerLayoutParams(double x, double y, int width, int height, float anchorX, float anchorY) {
            super(width, height);
            this.x = x;
            this.y = y;
            this.anchorX = anchorX;
            this.anchorY = anchorY;
        }
    }

    /** Receives the map's events; each callback does nothing until overridden */
    public static class TileViewEventListenerImplementation {
        public void onFingerDown(int x, int y) { }
        public void onFingerUp(int x, int y) { }
        public void onDrag(int x, int y) { }
        public void onDoubleTap(int x, int y) { }
        public void onTap(int x, int y) { }
        public void onPinch(int x, int y) { }
        public void onPinchStart(int x, int y) { }
        public void onPinchComplete(int x, int y) { }
        public void onFling(int sx, int sy, int dx, int dy) { }
        public void onFlingComplete(int x, int y) { }
        public void onScaleChanged(double scale) { }
        public void onScrollChanged(int x, int y) { }
        public void onZoomStart(double scale) { }
        public void onZoomComplete(double scale) { }
        public void onDetailLevelChanged() { }
        public void onRenderStart() { }
        public void onRenderComplete() { }
    }
}
