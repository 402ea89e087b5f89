package app.render.tile;

import font.EntrySink;
import app.util.Preconditions;

import javax.microedition.lcdui.Graphics;

/**
 * An abstract implementation of {@code Renderer} that manages the drawable area (clipping).
 */
abstract class ClipRenderer implements Renderer {

    /**
     * Only one clip is saved, so setClip calls must not nest, or the outer clip is lost.
     */
    private int savedClipX;
    private int savedClipY;
    private int savedClipWidth;
    private int savedClipHeight;
    protected final int tileWidth;
    protected final int tileHeight;
    protected final int halfTileWidth;

    /**
     * Creates a new {@code ClipRenderer}.
     *
     * @param map the map to render
     */
    ClipRenderer(final EntrySink map) {
        Preconditions.checkNotNull(map, "map"); //$NON-NLS-1$

        // Tile size comes from the block size, not from the cell size that LayerView uses.
        this.tileWidth = map.getHeader().getBlockWidth();
        this.tileHeight = map.getHeader().getBlockHeight();
        // Integer halving: an odd width of 15 gives halves of 7, leaving one pixel column out of
        // each half draw.
        this.halfTileWidth = this.tileWidth / 2;
    }

    /**
     * Sets the clip (clip mask).
     *
     * @param g       the output device
     * @param offsetX the clip horizontal offset, in pixels (on the device)
     * @param offsetY the clip vertical offset, in pixels (on the device)
     * @param width   the clip width, in pixels (on the device)
     * @param height  the clip height, in pixels (on the device)
     */
    public final void setClip(final Object g,
                              final int offsetX, final int offsetY,
                              final int width, final int height) {
        // g must be an LCDUI Graphics; any other object throws ClassCastException.
        final Graphics graphics = (Graphics) g;

        this.savedClipX = graphics.getClipX();
        this.savedClipY = graphics.getClipY();
        this.savedClipWidth = graphics.getClipWidth();
        this.savedClipHeight = graphics.getClipHeight();
        graphics.setClip(offsetX, offsetY, width, height);
    }

    /**
     * Restores the original clip, i.e. the clip before the last call to {@link #setClip}.
     *
     * @param g the output device
     * @see #setClip
     */
    public final void restoreClip(final Object g) {
        final Graphics graphics = (Graphics) g;
        graphics.setClip(this.savedClipX, this.savedClipY, this.savedClipWidth, this.savedClipHeight);
    }
}
