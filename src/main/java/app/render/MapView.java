/*
 * Combines a map's layers into one view. One LayerView is built per layer, sharing the renderer
 * and viewport. Scroll changes are forwarded to each layer so all layers stay aligned. refresh
 * calls update on each of the map's pillars.
 */
package app.render;

import font.EntrySink;
import app.render.tile.Renderer;

public final class MapView extends AbstractMapView {
    private static final int MAX_LAYERS = 8;

    /**
     * Fixed eight slots; slots beyond the map's layer count stay null, and getLayers returns them
     * as they are.
     */
    private LayerView[] layers = new LayerView[MAX_LAYERS];
    private final EntrySink map;

    public MapView(final EntrySink map,
                   final Renderer renderer,
                   final int width, final int height,
                   final int offsetX, final int offsetY) {
        super(map.getHeader(), renderer,
              width, height,
              offsetX, offsetY);

        this.map = map;
        for (int i = 0; i < map.getLayers().length; i++) {
            this.layers[i] = new LayerView(
                    map.getLayers()[i],
                    map.getHeader(),
                    renderer,
                    width, height,
                    offsetX, offsetY);
        }
    }

    /**
     * Gets the array of layers in this view.
     *
     * @return the layers
     */
    public final LayerView[] getLayers() {
        return this.layers;
    }

    /**
     * Checks the bound against this view first, then applies the same value to each existing
     * layer.
     */
    public final void setPixelX(final int pixelX) {
        super.setPixelX(pixelX);

        for (int i = 0; i < this.layers.length; i++) {
            if (this.layers[i] != null) {
                this.layers[i].setPixelX(pixelX);
            }
        }
    }

    public final void setPixelY(final int pixelY) {
        super.setPixelY(pixelY);

        for (int i = 0; i < this.layers.length; i++) {
            if (this.layers[i] != null) {
                this.layers[i].setPixelY(pixelY);
            }
        }
    }

    public final void refresh() {
        // A map with no pillar array has nothing to update.
        if (this.map.getPillars() == null) {
            return;
        }

        for (int i = 0; i < this.map.getPillars().length; i++) {
            this.map.getPillars()[i].update();
        }
    }
}
