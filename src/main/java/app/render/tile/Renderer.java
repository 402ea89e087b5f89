/*
 * Clip handling and single-tile drawing for the map views.
 */
package app.render.tile;

public interface Renderer {
    void setClip(Object g, int offsetX, int offsetY, int width, int height);
    void restoreClip(Object g);
    void drawTile(Object g, int index, int atx, int aty, int half);
}
