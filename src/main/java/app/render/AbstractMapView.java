/*
 * Holds the viewport state shared by map views. The constructor checks the viewport size against
 * the map header's pixel size and its screen offset against zero. The scroll setters keep the
 * scroll position within the map, so the viewport never reaches past the map's right or bottom
 * edge. Subclasses read these protected fields when painting.
 */
package app.render;

import font.MapHeader;
import app.render.tile.Renderer;
import app.util.Preconditions;

public abstract class AbstractMapView {
    protected final MapHeader mapHeader;
    protected final Renderer renderer;

    /**
     * Viewport size in pixels, between 1 and the map's pixel size; viewOffsetX and viewOffsetY
     * place the viewport on the device.
     */
    protected int viewWidth;
    protected int viewHeight;
    protected int viewOffsetX;
    protected int viewOffsetY;
    /**
     * Scroll position: the map pixel shown at the viewport's top-left corner; it is 0 until a
     * setter runs.
     */
    protected int pixelX;
    protected int pixelY;
    protected boolean isometric;

    public AbstractMapView(final MapHeader mapHeader,
                           final Renderer renderer,
                           final int viewWidth, final int viewHeight,
                           final int viewOffsetX, final int viewOffsetY) {
        Preconditions.checkNotNull(mapHeader, "mapHeader"); //$NON-NLS-1$
        Preconditions.checkNotNull(renderer, "renderer"); //$NON-NLS-1$

        this.mapHeader = mapHeader;
        this.renderer = renderer;

        Preconditions.checkRange(viewWidth, "viewWidth", 1, this.mapHeader.getPixelWidth()); //$NON-NLS-1$
        this.viewWidth = viewWidth;
        Preconditions.checkRange(viewHeight, "viewHeight", 1, this.mapHeader.getPixelHeight()); //$NON-NLS-1$
        this.viewHeight = viewHeight;
        Preconditions.checkMin(viewOffsetX, "viewOffsetX", 0); //$NON-NLS-1$
        this.viewOffsetX = viewOffsetX;
        Preconditions.checkMin(viewOffsetY, "viewOffsetY", 0); //$NON-NLS-1$
        this.viewOffsetY = viewOffsetY;

        this.isometric = mapHeader.isIsometric();
    }

    public final int getViewWidth() {
        return this.viewWidth;
    }

    public final int getViewHeight() {
        return this.viewHeight;
    }

    public final int getPixelX() {
        return this.pixelX;
    }

    public void setPixelX(final int pixelX) {
        // The upper bound is the map width minus the viewport width; e.g. a 480-pixel map with a
        // 160-pixel viewport gives a bound of 320.
        Preconditions.checkRange(pixelX, "pixelX", //$NON-NLS-1$
                                 0,
                                 mapHeader.getPixelWidth() - this.viewWidth);
        this.pixelX = pixelX;
    }

    public final int getPixelY() {
        return this.pixelY;
    }

    public void setPixelY(final int pixelY) {
        Preconditions.checkRange(pixelY, "pixelY", //$NON-NLS-1$
                                 0,
                                 mapHeader.getPixelHeight() - this.viewHeight);
        this.pixelY = pixelY;
    }

}
