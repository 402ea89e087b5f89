import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import app.render.LayerView;
import app.render.MapView;
import app.render.tile.TileSheetRenderer;
import font.EntrySink;
import font.FmpWriter;
import font.table.MapLoader;

/** level1.fma drawn through the map views into an image, on the MIDP host. */
public class MapDrawingTest
{
    /** The colour of graphic n: tile n - 1 of tiles.png, four to a row. */
    private static int tile(Image sheet, int graphic)
    {
        int[] pixel = new int[1];
        // Graphic 12 is tile 11: column 3, row 2, sampled at its centre (112, 80).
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
            // With this scroll, image pixel (10, 40) shows map pixel (50, 240).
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
            // map pixel (50, 240): column 1, row 7, an end tile: graphic 12 over sky
            assertEquals(tile(sheet, 12), shown[40 * 100 + 10]);
            // map pixel (100, 230): column 3, row 7, sky: graphic 15
            assertEquals(tile(sheet, 15), shown[30 * 100 + 60]);
            // map pixel (100, 270): column 3, row 8, ground: graphic 2
            assertEquals(tile(sheet, 2), shown[70 * 100 + 60]);
            // block layer 2 is empty here: the end tile's graphic is not drawn
            Image second = Image.createImage(100, 80);
            layer.drawBlock(second.getGraphics(), 2);
            second.getRGB(shown, 0, 100, 0, 0, 100, 80);
            // A new mutable MIDP image is white, so this pixel shows that nothing was drawn.
            assertEquals(0xFFFFFFFF, shown[40 * 100 + 10]);

            // an isometric map: rows 16 pixels apart, odd rows staggered by (16, 8);
            // the block of row 3, column 0 has its ground (2) at y 16 and its
            // pillar (3) one level, 32 pixels, above it
            FmpWriter body = new FmpWriter(false);
            for (int row = 0; row < 8; row++)
            {
                // Only row 3 uses block 1; every other row shows block 0.
                body.s(row == 3 ? 1 : 0, 0, 0, 0);
            }
            EntrySink iso = MapLoader.load(new ByteArrayInputStream(FmpWriter.form("FMAP", new FmpWriter(false)
                    .chunk("MPHD", FmpWriter.header(false, 1, 4, 8, 32, 32, 16, 2, 3).b(0, 0, 0, 0).s(32, 16, 16, 8, 0, 1))
                    .chunk("BKDT", new FmpWriter(false).block(1, 0, 0, 0, 0).block(2, 3, 0, 0, 0))
                    .chunk("BODY", body))));
            MapView isoView = new MapView(iso, new TileSheetRenderer(iso, "/tiles.png", false), 64, 64, 0, 0);
            Image isoImage = Image.createImage(64, 64);
            isoView.getLayers()[0].drawLayer(isoImage.getGraphics(), false);
            int[] isoShown = new int[64 * 64];
            isoImage.getRGB(isoShown, 0, 64, 0, 0, 64, 64);
            assertEquals(tile(sheet, 3), isoShown[5 * 64 + 5]);
            assertEquals(tile(sheet, 2), isoShown[20 * 64 + 5]);
        }
        finally
        {
            // Quits in finally, so a failed assertion does not leave the MIDlet running into the
            // next test.
            phone.quit();
        }
    }
}
