/*
 * Paints one map layer into the viewport through a Renderer. The constructor copies tile geometry
 * from the map header and scans the layer's collision entries to find the height of the tallest
 * stacked square. paint walks the visible rows and columns from the scroll position and resolves
 * each cell to a collision entry, either directly or through a pillar. It then draws the entry's
 * surface and up to three block tiles, following chained entries upward in isometric mode.
 * Staggered maps also paint a shifted row after each main row.
 */
package app.render;

import font.Collision;
import font.Layer;
import font.MapHeader;
import font.Pillar;
import app.render.tile.Renderer;
import app.util.Logger;
import app.util.Preconditions;

public final class LayerView extends AbstractMapView {
    /**
     * The class logger.
     */
    private final Logger logger = Logger.forClass(super.getClass());

    /**
     * The logical layer displayed in this view.
     */
    private final Layer layer;

    /**
     * The width of one tile, in pixels. This is copied from the map.
     */
    private final int tileWidth;

    /**
     * The height of one tile, in pixels. This is copied from the map.
     */
    private final int tileHeight;

    /**
     * The horizontal shift of a tile for isometric rendering.
     */
    private final int shiftX;

    /**
     * The vertical shift of a tile for isometric rendering.
     */
    private final int shiftY;

    /**
     * The height of the tallest pillar on this layer, in pixels, for isometric rendering.
     */
    private final int tallestPillar;

    /**
     * The row limit. In isometric mode, rows at or beyond it are drawn with the first collision entry.
     */
    private final int rowLimit;

    /**
     * Creates a new {@code LayerView}.
     *
     * @param layer       the layer to display
     * @param mapHeader   the header of the map
     * @param renderer    the renderer used to draw the tiles
     * @param viewWidth   the width of the viewport
     * @param viewHeight  the height of the viewport
     * @param viewOffsetX the horizontal offset of the viewport
     * @param viewOffsetY the vertical offset of the viewport
     */
    public LayerView(final Layer layer,
                     final MapHeader mapHeader,
                     final Renderer renderer,
                     final int viewWidth, final int viewHeight,
                     final int viewOffsetX, final int viewOffsetY) {
        // The superclass validates the viewport and copies the isometric flag before any geometry
        // is read here.
        super(mapHeader, renderer, viewWidth, viewHeight, viewOffsetX, viewOffsetY);

        Preconditions.checkNotNull(layer, "layer"); //$NON-NLS-1$

        this.layer = layer;
        this.tileWidth = mapHeader.getCellWidth();
        this.tileHeight = mapHeader.getCellHeight();
        this.shiftX = mapHeader.getShiftX();
        this.shiftY = mapHeader.getShiftY();
        this.rowLimit = mapHeader.getRowLimit();

        int tallestPillar = 0;
        int maxY = 0;
        int metaheight = this.mapHeader.getBlockHeight();
        Collision[] collisions = this.layer.getCollisions();
        for (int i = 0; i < collisions.length; i++) {
            final Collision square = collisions[i];
            int levelOffset = 0;
            maxY = 0;

            // A later check overrides an earlier one, so the highest filled level wins: tile 0 or
            // 1 gives one metaheight, tile 2 two, tile 3 three.
            if (square.getTile(0) != 0) {
                maxY = metaheight;
            }
            if (square.getTile(1) != 0) {
                maxY = metaheight;
            }
            if (square.getTile(2) != 0) {
                maxY = metaheight * 2;
            }
            if (square.getTile(3) != 0) {
                maxY = metaheight * 3;
            }

            // Entries with flag 1 chain to the next entry, which stacks four more levels. The
            // condition advances i, so chained entries are consumed here, and the outer loop
            // resumes after the last one.
            while (collisions[i].hasFlag(1) && i++ < collisions.length) {
                final Collision nextCollision = collisions[i];
                int realSquare = 0;

                if (nextCollision.getTile(0) != 0) {
                    realSquare = 1;
                }
                if (nextCollision.getTile(1) != 0) {
                    realSquare = 2;
                }
                if (nextCollision.getTile(2) != 0) {
                    realSquare = 3;
                }
                if (nextCollision.getTile(3) != 0) {
                    realSquare = 4;
                }

                // each chained collision stacks four more levels on the square
                levelOffset += 4;
                if (realSquare > 0) {
                    // With metaheight 16, one chained entry whose highest filled tile is 2 gives
                    // realSquare 3 and levelOffset 4, so maxY = (4 + 3 - 1) * 16 = 96. A chained
                    // entry with no tiles keeps the previous maxY.
                    maxY = (levelOffset + realSquare - 1) * metaheight;
                }
            }
            if (tallestPillar < maxY) {
                tallestPillar = maxY;
            }
        }
        this.logger.debug("tallestPiller=[" + tallestPillar + "]");
        // paint adds this to the bottom edge in isometric mode.
        this.tallestPillar = tallestPillar;
    }

    /**
     * Draws the surface tiles of the layer.
     *
     * @param g       the graphics context of the viewport
     * @param isBlock not used
     */
    public final void drawLayer(final Object g, final boolean isBlock) {
        // The first block layer is marked not visible, so drawTile is called for surface tile 0 as
        // well; the whole viewport is covered.
        this.paint(g, false, true, false, false, false,
                   0, 0, this.viewWidth, this.viewHeight);
    }

    /**
     * Draws only the selected block level: 1, 2 or 3 pick tile 1, 2 or 3 of each entry. The
     * surface is skipped, unless the map is staggered, in which case paint turns every level on.
     */
    public final void drawBlock(final Object g, final int blockLayer) {
        Preconditions.checkRange(blockLayer, "blockLayer", 1, 3); //$NON-NLS-1$

        this.paint(g, true, false, blockLayer == 1, blockLayer == 2, blockLayer == 3,
                   0, 0, this.viewWidth, this.viewHeight);
    }

    /**
     * Returns the displayed layer.
     *
     * @return the layer
     */
    public final Layer getLayer() {
        return this.layer;
    }

    /**
     * Paints cells row by row, left to right, inside a clip set to the viewport and restored at
     * the end; the boolean flags choose which tile levels of each entry are drawn.
     */
    private void paint(final Object g, boolean isFirstBlockLayerVisible,
                       boolean drawTileSurface,
                       boolean drawTileBlock0,
                       boolean drawTileBlock1,
                       boolean drawTileBlock2,
                       final int offsetX, final int offsetY,
                       final int width, final int height) {
        final int startX = 0 + this.pixelX;
        final int startY = 0 + this.pixelY;

        // Top-left visible cell; e.g. pixelX 70 with 32-pixel tiles gives column 2.
        final int firstColumn = startX / this.tileWidth;
        int row = startY / this.tileHeight;
        final int paintStartX = 0 + this.viewOffsetX;
        final int paintStartY = 0 + this.viewOffsetY;
        final int paintEndX = width + paintStartX;
        int paintEndY = height + paintStartY;
        final int metaheight = this.mapHeader.getBlockHeight();

        this.renderer.setClip(g, this.viewOffsetX, this.viewOffsetY, this.viewWidth, this.viewHeight);

        // Starts left of the viewport by the part of the tile scrolled off: pixelX 70, tileWidth
        // 32 and viewOffsetX 0 give fromx -6.
        int fromx = paintStartX - startX % this.tileWidth;
        int fromy = paintStartY - startY % this.tileHeight;

        // A non-zero shift forces every level to be drawn and starts one shift up and left. It
        // also doubles the cell row, because each screen row covers a main row and a shifted row
        // of cells; e.g. screen row 2 reads cells row 4.
        final boolean staggered = (this.shiftX != 0) || (this.shiftY != 0);
        if (staggered) {
            isFirstBlockLayerVisible = true;
            fromx -= this.shiftX;
            fromy -= this.shiftY;
            row <<= 1;

            drawTileSurface = true;
            drawTileBlock0 = true;
            drawTileBlock1 = true;
            drawTileBlock2 = true;
        }

        final short[][] cells = this.layer.getCells();
        final Collision[] blocks = this.layer.getCollisions();
        final Pillar[] pillar = this.layer.getPillars();
        int surfaceHalf = 0;
        int half = 0;
        boolean isFirstBlockLayerVisibleWorking = isFirstBlockLayerVisible;
        // vertical distance between the stacked levels of a square
        final int levelHeight = this.isometric ? metaheight : 0;
        if (this.isometric) {
            // rows below the view may hold pillars reaching into it
            paintEndY += this.tallestPillar;
        }
        for (int rowY = fromy; rowY < paintEndY; rowY += this.tileHeight) {
            int column = firstColumn;
            for (int px = fromx; px < paintEndX; column++, px += this.tileWidth) {
                int blockIndex;
                // These rows use entry 0, and cells is not read for them.
                if (this.isometric && (row >= this.rowLimit)) {
                    blockIndex = 0;
                } else if ((blockIndex = cells[row][column]) < 0) {
                    blockIndex = pillar[-blockIndex - 1].getCollisionIndex();
                }
                int tileY = rowY;
                // Starts one before, so the pre-increment reads blockIndex first and then each
                // chained entry in turn.
                int block = blockIndex - 1;
                do {
                    final Collision square = blocks[++block];
                    if (this.isometric) {
                        // Flag 2 gives half 1 and flag 3 gives half 2; the value is passed to
                        // drawTile for the block tiles.
                        if (square.hasFlag(2))
                            half = 1;
                        else if (square.hasFlag(3))
                            half = 2;
                        else
                            half = 0;

                        // The bottom entry draws a whole surface under the caller's visibility
                        // flag. Chained entries above it draw their surface with the entry's half
                        // and skip an empty tile.
                        if (tileY == rowY) {
                            surfaceHalf = 0;
                            isFirstBlockLayerVisibleWorking = isFirstBlockLayerVisible;
                        } else {
                            surfaceHalf = half;
                            isFirstBlockLayerVisibleWorking = true;
                        }
                    }

                    if (drawTileSurface) {
                        final int tile = square.getTile(0);
                        // When the first block layer is not visible, drawTile is called even for
                        // tile 0.
                        if (!isFirstBlockLayerVisibleWorking || (tile != 0))
                            this.renderer.drawTile(g, tile, px, tileY, surfaceHalf);
                    }

                    int tile;
                    // Each level moves up by levelHeight; with metaheight 16 and rowY 100, the
                    // levels sit at 84, 68 and 52, and the next chained surface at 36.
                    tileY -= levelHeight;
                    if (drawTileBlock0 && (tile = square.getTile(1)) != 0)
                        this.renderer.drawTile(g, tile, px, tileY, half);

                    tileY -= levelHeight;
                    if (drawTileBlock1 && (tile = square.getTile(2)) != 0)
                        this.renderer.drawTile(g, tile, px, tileY, half);

                    tileY -= levelHeight;
                    if (drawTileBlock2 && (tile = square.getTile(3)) != 0)
                        this.renderer.drawTile(g, tile, px, tileY, half);

                    tileY -= levelHeight;
                    // Only isometric mode follows chains; otherwise each cell draws one entry.
                    if (this.isometric) {
                        if (!square.hasFlag(1)) break;
                    } else break;
                } while (true);
            }
            // Draws the in-between row from the next cells row, moved right by shiftX and down by
            // shiftY; row is incremented again at the end of the loop.
            if (staggered) {
                int shiftedColumn = firstColumn;
                final int shiftedRow = ++row;

                final int shiftedY = rowY + this.shiftY;
                for (int px = fromx + this.shiftX; px < paintEndX; shiftedColumn++, px += this.tileWidth) {
                    int blockIndex;
                    if (this.isometric && (shiftedRow >= this.rowLimit)) {
                        blockIndex = 0;
                    } else if ((blockIndex = cells[shiftedRow][shiftedColumn]) < 0) {
                        blockIndex = pillar[-blockIndex - 1].getCollisionIndex();
                    }
                    int tileY = shiftedY;
                    int block = blockIndex - 1;
                    do {
                        final Collision square = blocks[++block];
                        if (this.isometric) {
                            if (square.hasFlag(2))
                                half = 1;
                            else if (square.hasFlag(3))
                                half = 2;
                            else
                                half = 0;

                            if (tileY == shiftedY) {
                                surfaceHalf = 0;
                                isFirstBlockLayerVisibleWorking = isFirstBlockLayerVisible;
                            } else {
                                surfaceHalf = half;
                                isFirstBlockLayerVisibleWorking = true;
                            }
                        }

                        if (drawTileSurface) {
                            final int tile = square.getTile(0);
                            if (!isFirstBlockLayerVisibleWorking || (tile != 0))
                                this.renderer.drawTile(g, tile, px, tileY, surfaceHalf);
                        }

                        int tile;
                        tileY -= levelHeight;
                        if (drawTileBlock0 && (tile = square.getTile(1)) != 0)
                            this.renderer.drawTile(g, tile, px, tileY, half);

                        tileY -= levelHeight;
                        if (drawTileBlock1 && (tile = square.getTile(2)) != 0)
                            this.renderer.drawTile(g, tile, px, tileY, half);

                        tileY -= levelHeight;
                        if (drawTileBlock2 && (tile = square.getTile(3)) != 0)
                            this.renderer.drawTile(g, tile, px, tileY, half);

                        tileY -= levelHeight;
                        if (this.isometric) {
                            if (!square.hasFlag(1)) break;
                        } else break;
                    } while (true);
                }
                // Puts rowY back on the main row before the loop adds tileHeight.
                rowY = shiftedY - this.shiftY;
            }

            row++;
        }

        // Restores the clip saved by setClip.
        this.renderer.restoreClip(g);
    }
}
