package app.render.tile;

import font.EntrySink;
import app.util.Preconditions;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws tiles cut from one sheet image, laid out left to right in rows of tilesPerRow.
 */
public final class TileSheetRenderer extends ClipRenderer {
    private final Image sheet;
    private final int tilesPerRow;
    private final boolean zeroBased;

    /**
     * Creates a new {@code TileSheetRenderer}.
     *
     * @param map               the map to render
     * @param tileSheetFileName the name of the image containing the tiles
     * @param firstTileIsVoid   not used; tile index 0 is always treated as void
     * @throws IOException if the tile sheet cannot be loaded
     */
    public TileSheetRenderer(final EntrySink map,
                             final String tileSheetFileName,
                             final boolean firstTileIsVoid) throws IOException {
        super(map);

        Preconditions.checkNotNull(tileSheetFileName, "tileSheetFileName"); //$NON-NLS-1$

        this.sheet = Image.createImage(tileSheetFileName);
        // A partial column at the sheet's right edge is never used.
        tilesPerRow = this.sheet.getWidth() / this.tileWidth;
        this.zeroBased = false;

        map.setEntries(null);
    }

    public final void drawTile(final Object g,
                               int tileIndex,
                               int atx, int aty, final int half) {
        final Graphics graphics = (Graphics) g;

        // Index 0 draws nothing, and other indexes are one-based: index 1 is the sheet's first
        // tile.
        if (!this.zeroBased) {
            if (tileIndex == 0) {
                return;
            }
            tileIndex--;
        }

        switch (half) {
            case 0:
                // The clip is narrowed to the tile's cell so only that tile of the sheet shows.
                // Any other half value keeps the current clip.
                graphics.setClip(atx, aty, this.tileWidth, this.tileHeight);
                break;
            case 1:
                graphics.setClip(atx, aty, this.halfTileWidth, this.tileHeight);
                break;
            case 2:
                graphics.setClip(atx + this.halfTileWidth, aty, this.halfTileWidth, this.tileHeight);
                break;
            default:
                break;
        }

        // Shifts the sheet so the chosen tile lands at (atx, aty). Index 5 with 4 tiles per row
        // and 16-pixel tiles is column 1, row 1, so the sheet is drawn at (atx - 16, aty - 16).
        atx -= ((tileIndex % this.tilesPerRow) * this.tileWidth);
        aty -= ((tileIndex / this.tilesPerRow) * this.tileHeight);
        graphics.drawImage(this.sheet, atx, aty, Graphics.TOP | Graphics.LEFT);
    }
}
