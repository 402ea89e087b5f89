import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import app.render.LayerView;
import app.render.MapView;
import app.render.tile.TileSheetRenderer;
import font.EntrySink;
import font.table.MapLoader;

/** level1.fma drawn through the map views into an image, on the MIDP host. */
public class MapDrawingTest
{
    /** The colour of graphic n: tile n - 1 of tiles.png, four to a row. */
    private static int tile(Image sheet, int graphic)
    {
        int[] pixel = new int[1];
        sheet.getRGB(pixel, 0, 1, (graphic - 1) % 4 * 32 + 16, (graphic - 1) / 4 * 32 + 16, 1, 1);
        return pixel[0];
    }

    @Test
    public void drawsTheTilesOfTheCellsAtAScrolledPosition() throws Exception
    {
        Phone phone = Phone.start();
        try
        {
            EntrySink map = MapLoader.load(getClass().getResourceAsStream("/level1.fma"));
            MapView view = new MapView(map, new TileSheetRenderer(map, "/tiles.png", false), 100, 80, 0, 0);
            view.setPixelX(40);
            view.setPixelY(200);
            Image image = Image.createImage(100, 80);
            Graphics g = image.getGraphics();
            LayerView layer = view.getLayers()[0];
            layer.drawLayer(g, false);
            layer.drawBlock(g, 1);

            Image sheet = Image.createImage("/tiles.png");
            int[] shown = new int[100 * 80];
            image.getRGB(shown, 0, 100, 0, 0, 100, 80);
            // map pixel (50, 260): column 1, row 8, an end tile: graphic 12 over ground
            assertEquals(tile(sheet, 12), shown[60 * 100 + 10]);
            // map pixel (70, 230): column 2, row 7, sky: graphic 15
            assertEquals(tile(sheet, 15), shown[30 * 100 + 30]);
            // map pixel (100, 270): column 3, row 8, ground: graphic 2
            assertEquals(tile(sheet, 2), shown[70 * 100 + 60]);
        }
        finally
        {
            phone.quit();
        }
    }
}
