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
                    maxY = (levelOffset + realSquare - 1) * metaheight;
                }
            }
            if (tallestPillar < maxY) {
                tallestPillar = maxY;
            }
        }
        this.logger.debug("tallestPiller=[" + tallestPillar + "]");
        this.tallestPillar = tallestPillar;
    }

    /**
     * Draws the surface tiles of the layer.
     *
     * @param g       the graphics context of the viewport
     * @param isBlock not used
     */
    public final void drawLayer(final Object g, final boolean isBlock) {
        this.paint(g, false, true, false, false, false,
                   0, 0, this.viewWidth, this.viewHeight);
    }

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

    private void paint(final Object g, boolean isFirstBlockLayerVisible,
                       boolean drawTileSurface,
                       boolean drawTileBlock0,
                       boolean drawTileBlock1,
                       boolean drawTileBlock2,
                       final int offsetX, final int offsetY,
                       final int width, final int height) {
        final int startX = 0 + this.pixelX;
        final int startY = 0 + this.pixelY;

        final int i = startX / this.tileWidth;
        int k = startY / this.tileHeight;
        final int paintStartX = 0 + this.viewOffsetX;
        final int paintStartY = 0 + this.viewOffsetY;
        final int paintEndX = width + paintStartX;
        int paintEndY = height + paintStartY;
        final int metaheight = this.mapHeader.getBlockHeight();

        this.renderer.setClip2(g, this.viewOffsetX, this.viewOffsetY, this.viewWidth, this.viewHeight);

        int fromx = paintStartX - startX % this.tileWidth;
        int fromy = paintStartY - startY % this.tileHeight;

        final boolean isomChange = (this.shiftX != 0) || (this.shiftY != 0);
        if (isomChange) {
            isFirstBlockLayerVisible = true;
            fromx -= this.shiftX;
            fromy -= this.shiftY;
            k <<= 1;

            drawTileSurface = true;
            drawTileBlock0 = true;
            drawTileBlock1 = true;
            drawTileBlock2 = true;
        }

        final short[][] sc = this.layer.getCells();
        final Collision[] sd = this.layer.getCollisions();
        final Pillar[] pillar = this.layer.getPillars();
        int newVar = 0;
        int prevPos = 0;
        boolean isFirstBlockLayerVisibleWorking = isFirstBlockLayerVisible;
        // vertical distance between the stacked levels of a square
        final int levelHeight = this.isometric ? metaheight : 0;
        if (this.isometric) {
            // rows below the view may hold pillars reaching into it
            paintEndY += this.tallestPillar;
        }
        for (int flexibleRefreshCas = fromy; flexibleRefreshCas < paintEndY; flexibleRefreshCas += this.tileHeight) {
            int uvi = i;
            for (int px = fromx; px < paintEndX; uvi++, px += this.tileWidth) {
                int collisionX;
                if (this.isometric && (k >= this.rowLimit)) {
                    collisionX = 0;
                } else if ((collisionX = sc[k][uvi]) < 0) {
                    collisionX = pillar[-collisionX - 1].getCollisionIndex();
                }
                int ruv = flexibleRefreshCas;
                int uvj = collisionX - 1;
                do {
                    final Collision square = sd[++uvj];
                    if (this.isometric) {
                        if (square.hasFlag(2))
                            prevPos = 1;
                        else if (square.hasFlag(3))
                            prevPos = 2;
                        else
                            prevPos = 0;

                        if (ruv == flexibleRefreshCas) {
                            newVar = 0;
                            isFirstBlockLayerVisibleWorking = isFirstBlockLayerVisible;
                        } else {
                            newVar = prevPos;
                            isFirstBlockLayerVisibleWorking = true;
                        }
                    }

                    if (drawTileSurface) {
                        final int currDrawTile = square.getTile(0);
                        if (!isFirstBlockLayerVisibleWorking || (currDrawTile != 0))
                            this.renderer.drawTile(g, currDrawTile, px, ruv, newVar);
                    }

                    int currDrawTile;
                    ruv -= levelHeight;
                    if (drawTileBlock0 && (currDrawTile = square.getTile(1)) != 0)
                        this.renderer.drawTile(g, currDrawTile, px, ruv, prevPos);

                    ruv -= levelHeight;
                    if (drawTileBlock1 && (currDrawTile = square.getTile(2)) != 0)
                        this.renderer.drawTile(g, currDrawTile, px, ruv, prevPos);

                    ruv -= levelHeight;
                    if (drawTileBlock2 && (currDrawTile = square.getTile(3)) != 0)
                        this.renderer.drawTile(g, currDrawTile, px, ruv, prevPos);

                    ruv -= levelHeight;
                    if (this.isometric) {
                        if (!square.hasFlag(1)) break;
                    } else break;
                } while (true);
            }
            if (isomChange) {
                int zj = i;
                final int sp = ++k;

                final int vi = flexibleRefreshCas + this.shiftY;
                for (int px = fromx + this.shiftX; px < paintEndX; zj++, px += this.tileWidth) {
                    int collisionX;
                    if (this.isometric && (sp >= this.rowLimit)) {
                        collisionX = 0;
                    } else if ((collisionX = sc[sp][zj]) < 0) {
                        collisionX = pillar[-collisionX - 1].getCollisionIndex();
                    }
                    int ruv = vi;
                    int uvj = collisionX - 1;
                    do {
                        final Collision square = sd[++uvj];
                        if (this.isometric) {
                            if (square.hasFlag(2))
                                prevPos = 1;
                            else if (square.hasFlag(3))
                                prevPos = 2;
                            else
                                prevPos = 0;

                            if (ruv == vi) {
                                newVar = 0;
                                isFirstBlockLayerVisibleWorking = isFirstBlockLayerVisible;
                            } else {
                                newVar = prevPos;
                                isFirstBlockLayerVisibleWorking = true;
                            }
                        }

                        if (drawTileSurface) {
                            final int currDrawTile = square.getTile(0);
                            if (!isFirstBlockLayerVisibleWorking || (currDrawTile != 0))
                                this.renderer.drawTile(g, currDrawTile, px, ruv, newVar);
                        }

                        int currDrawTile;
                        ruv -= levelHeight;
                        if (drawTileBlock0 && (currDrawTile = square.getTile(1)) != 0)
                            this.renderer.drawTile(g, currDrawTile, px, ruv, prevPos);

                        ruv -= levelHeight;
                        if (drawTileBlock1 && (currDrawTile = square.getTile(2)) != 0)
                            this.renderer.drawTile(g, currDrawTile, px, ruv, prevPos);

                        ruv -= levelHeight;
                        if (drawTileBlock2 && (currDrawTile = square.getTile(3)) != 0)
                            this.renderer.drawTile(g, currDrawTile, px, ruv, prevPos);

                        ruv -= levelHeight;
                        if (this.isometric) {
                            if (!square.hasFlag(1)) break;
                        } else break;
                    } while (true);
                }
                flexibleRefreshCas = vi - this.shiftY;
            }

            k++;
        }

        this.renderer.restoreClip(g);
    }
}
