/*
 * Builds Mappy FMA bytes in memory with FmpWriter and loads them through MapLoader. The tests
 * check header fields, block structures, cell layouts in both byte orders and in the packed type,
 * layer placement, palettes, what is refused, animation steps driven by MapView.refresh, and
 * collision queries. The map helpers give each block its own index as user1, so getValue(1) on a
 * cell reads which block the cell holds.
 */
package font;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.junit.Test;

import app.render.MapView;
import app.render.tile.Renderer;
import font.table.MapLoader;

public class MapLoaderTest
{
   private static EntrySink load(byte[] bytes)
   {
      return MapLoader.load(new ByteArrayInputStream(bytes));
   }

   /** A map of the given blocks (user1 = their index) and BODY rows. */
   private static FmpWriter map(boolean littleEndian, int type, int[] flags, int[][] rows)
   {
      // The same map with no extra chunks.
      return map(littleEndian, type, flags, rows, new FmpWriter(false));
   }

   /** The same, with more chunks before BODY. */
   private static FmpWriter map(boolean littleEndian, int type, int[] flags, int[][] rows, FmpWriter more)
   {
      // Each block's graphics are 0 and its user1 is its index k, so a cell's getValue(1) shows
      // its block number.
      FmpWriter blocks = new FmpWriter(littleEndian);
      for (int k = 0; k < flags.length; k++)
      {
         blocks.block(0, 0, k, 0, flags[k]);
      }
      FmpWriter body = new FmpWriter(littleEndian);
      for (int[] row : rows)
      {
         body.s(row);
      }
      // The header uses 8 x 8 blocks, a depth of 16, flags.length blocks and no graphics; the data
      // inside MPHD, BKDT and BODY follows littleEndian, but chunk lengths are always written
      // big-endian. The extra chunks sit between BKDT and BODY.
      return new FmpWriter(false)
            .chunk("MPHD", FmpWriter.header(littleEndian, type, rows[0].length, rows.length, 8, 8, 16, flags.length, 0))
            .chunk("BKDT", blocks)
            .append(more)
            .chunk("BODY", body);
   }

   /**
    * fail() throws an AssertionError, which the catch does not take, so any outcome other than a
    * MapException fails the test.
    */
   private static void assertRefused(byte[] bytes)
   {
      try
      {
         load(bytes);
         fail("loaded");
      }
      catch (MapException expected)
      {
      }
   }

   @Test
   public void loadsTheHeaderAndABlock()
   {
      // In order: four graphics, user1 and user2 as ints, user3 and user4 as shorts, then user5 to
      // user7 and the flag byte as bytes.
      FmpWriter blocks = new FmpWriter(false).i(1, 2, 3, 4, -5, 6).s(-7, 8).b(9, 10, 11, 0x39);
      EntrySink map = load(FmpWriter.form("FMAP", new FmpWriter(false)
            .chunk("MPHD", FmpWriter.header(false, 1, 1, 1, 16, 8, 16, 1, 4))
            .chunk("BKDT", blocks)
            .chunk("BODY", new FmpWriter(false).s(0))));

      MapHeader header = map.getHeader();
      assertEquals(1, header.getType());
      assertEquals(16, header.getBlockWidth());
      assertEquals(8, header.getBlockHeight());
      assertEquals(16, header.getColourDepth());
      assertEquals(1, header.getBlockCount());
      assertEquals(4, header.getImageCount());
      // Pixel size is columns times block width, 1 * 16, and rows times block height, 1 * 8.
      assertEquals(16, header.getPixelWidth());
      assertEquals(8, header.getPixelHeight());

      Collision block = map.getLayers()[0].getCollision(0, 0);
      assertArrayEquals(new int[] { 1, 2, 3, 4 },
            new int[] { block.getTile(0), block.getTile(1), block.getTile(2), block.getTile(3) });
      // Signs survive the read: -5 as an int and -7 as a short.
      assertArrayEquals(new int[] { -5, 6, -7, 8, 9, 10, 11 }, new int[] { block.getValue(1),
            block.getValue(2), block.getValue(3), block.getValue(4), block.getValue(5),
            block.getValue(6), block.getValue(7) });
      // flag byte 0x39: corners top-left and bottom-right, extra flags 0 and 1
      assertTrue(block.hasFlag(0));
      assertTrue(block.hasFlag(1));
      assertFalse(block.hasFlag(2));
      assertFalse(block.hasFlag(3));
      // Floor and ceiling tests over the cell return its block 0, while the solid test returns -1.
      assertEquals(0, map.getLayers()[0].collidesFloor(0, 0, 16, 8));
      assertEquals(0, map.getLayers()[0].collidesCeiling(0, 0, 16, 8));
      assertEquals(-1, map.getLayers()[0].collidesWithSolid(0, 0, 16, 8));
   }

   @Test
   public void readsCellsRowByRowInEveryLayout()
   {
      // Seven empty blocks, so every cell value from 1 to 6 names a real block.
      int[] blocks = new int[7];
      Layer plain = load(FmpWriter.form("FMAP", map(false, 1, blocks, new int[][] { { 1, 2, 3 }, { 4, 5, 6 } })))
            .getLayers()[0];
      assertEquals(3, plain.getColumns());
      assertEquals(2, plain.getRows());
      // getCells is indexed by row, then column, while getCollision takes column, then row.
      assertEquals(4, plain.getCells()[1][0]);
      assertEquals(6, plain.getCollision(2, 1).getValue(1));
      // Column 3 lies past the three columns and reads as 0.
      assertEquals(0, plain.getCollision(3, 0).getValue(1));

      // The same rows written little-endian give the same cells.
      Layer little = load(FmpWriter.form("FMAP", map(true, 1, blocks, new int[][] { { 1, 2, 3 }, { 4, 5, 6 } })))
            .getLayers()[0];
      assertEquals(6, little.getCollision(2, 1).getValue(1));

      // type 2: -3 repeats the next value three times, 1 takes one literal
      Layer packed = load(FmpWriter.form("FMAP", map(false, 2, blocks, new int[][] { { -3, 5, 1, 6 }, { 1, 4, -3, 2 } })))
            .getLayers()[0];
      // Row 0 {-3, 5, 1, 6} unpacks to three 5s and then one literal 6.
      assertArrayEquals(new short[] { 5, 5, 5, 6 }, packed.getCells()[0]);
      assertArrayEquals(new short[] { 4, 2, 2, 2 }, packed.getCells()[1]);
   }

   @Test
   public void putsLayersAtTheirIndexAndSkipsUnknownChunks()
   {
      // Three blocks; the XTRA chunk is skipped and LYR2 holds one cell of block 2.
      FmpWriter chunks = map(false, 1, new int[3], new int[][] { { 1 } })
            .chunk("XTRA", new FmpWriter(false).i(7, 7, 7))
            .chunk("LYR2", new FmpWriter(false).s(2));
      EntrySink map = load(FmpWriter.form("FMAP", chunks));

      // The array is sized to the highest layer index plus one, and index 1, which no chunk
      // filled, stays null.
      assertEquals(3, map.getLayers().length);
      assertNull(map.getLayers()[1]);
      assertEquals(2, map.getLayers()[2].getCollision(0, 0).getValue(1));
      assertEquals(1, map.getLayers()[0].getCollision(0, 0).getValue(1));
   }

   @Test
   public void readsAPaletteForEightBitGraphics()
   {
      // A depth of 8 takes the CMAP triples as colours; BGFX holds 2 * 2 * 1 = 4 bytes, one 8-bit
      // graphic.
      EntrySink map = load(FmpWriter.form("FMAP", new FmpWriter(false)
            .chunk("MPHD", FmpWriter.header(false, 1, 1, 1, 2, 2, 8, 1, 1))
            .chunk("CMAP", new FmpWriter(false).b(0, 0, 0, 0x11, 0x22, 0x33))
            .chunk("BGFX", new FmpWriter(false).b(0, 1, 1, 0))));

      assertEquals(2, map.getCmapEntries().length);
      // The second triple 11 22 33 gains an opaque alpha of FF.
      assertEquals(0xFF112233, map.getCmapEntries()[1].getArgb());
      assertEquals(1, map.getImages().length);
   }

   @Test
   public void refusesWhatIsNotAMap()
   {
      FmpWriter good = map(false, 1, new int[1], new int[][] { { 0 } });
      byte[] whole = FmpWriter.form("FMAP", good);
      // One byte short of the full FORM.
      assertRefused(Arrays.copyOf(whole, whole.length - 1));
      // A top-level chunk that is not FORM.
      assertRefused(new FmpWriter(false).chunk("JUNK", good).bytes());
      // A FORM whose signature is not FMAP.
      assertRefused(FmpWriter.form("FMAX", good));
      // A header whose first version byte is 2 rather than the 1 that header() writes.
      assertRefused(FmpWriter.form("FMAP", new FmpWriter(false)
            .chunk("MPHD", new FmpWriter(false).b(2, 0, 0, 1).s(1, 1, 0, 0, 8, 8, 16, 32, 1, 0))));
      // A map type of 4.
      assertRefused(FmpWriter.form("FMAP", new FmpWriter(false)
            .chunk("MPHD", FmpWriter.header(false, 4, 1, 1, 8, 8, 16, 1, 0))));
   }

   /**
    * A one-cell map showing animation 0 of the given type, delay 1, over
    * blocks 1, 2, 3.
    */
   private static EntrySink animated(int type)
   {
      FmpWriter andt = new FmpWriter(false).i(1, 2, 3)
            .b(-1, 0, 0, 0).i(0, 0, 0)
            .b(type, 1, 0, 0).i(1, 1, 4);
      return load(FmpWriter.form("FMAP", map(false, 1, new int[4], new int[][] { { -1 } },
            new FmpWriter(false).chunk("ANDT", andt))));
   }

   /** The blocks shown by the animated cell over the next ticks. */
   private static int[] frames(int type, int ticks)
   {
      EntrySink map = animated(type);
      // Every method of this Renderer returns null, so refresh steps the animation without drawing
      // anything.
      Renderer renderer = (Renderer) Proxy.newProxyInstance(Renderer.class.getClassLoader(),
            new Class[] { Renderer.class }, (proxy, method, args) -> null);
      MapView view = new MapView(map, renderer, 1, 1, 0, 0);
      int[] shown = new int[ticks];
      for (int k = 0; k < ticks; k++)
      {
         // Each refresh is one tick; the cell's user1 then shows which block the animation has
         // reached.
         view.refresh();
         shown[k] = map.getLayers()[0].getCollision(0, 0).getValue(1);
      }
      return shown;
   }

   @Test
   public void stepsAnimationsByTypeAndDelay()
   {
      // Before any refresh the cell shows block 1.
      assertEquals(1, animated(1).getLayers()[0].getCollision(0, 0).getValue(1));
      // With a delay of 1 each block is held for two ticks.
      assertArrayEquals(new int[] { 2, 2, 3, 3, 1, 1 }, frames(1, 6));
      assertArrayEquals(new int[] { 3, 3, 2, 2, 1, 1 }, frames(2, 6));
      // This type reaches the last block and then keeps showing 1.
      assertArrayEquals(new int[] { 2, 2, 3, 3, 1, 1, 1, 1 }, frames(3, 8));
      // This type runs forward and back: 2, 3, 2, 1, then 2 again.
      assertArrayEquals(new int[] { 2, 2, 3, 3, 2, 2, 1, 1, 2 }, frames(5, 9));
   }

   @Test
   public void findsSolidPlatformFloorAndCeilingBlocks()
   {
      // blocks: 0 empty, 1 solid, 2 platform (top corners), 3 bottom corners only
      Layer layer = load(FmpWriter.form("FMAP", map(false, 1, new int[] { 0, 15, 3, 12 },
            new int[][] { { 0, 3, 0, 0 }, { 0, 0, 0, 2 }, { 1, 1, 1, 1 } }))).getLayers()[0];

      // Rows are 8 pixels high, so a box from y 10 to 17 reaches row 2, which is all solid block
      // 1.
      assertEquals(1, layer.collidesWithSolid(0, 10, 8, 8));
      assertEquals(-1, layer.collidesWithSolid(0, 0, 8, 8));
      // A box wholly left of column 0 finds nothing even over the solid row.
      assertEquals(-1, layer.collidesWithSolid(-8, 16, 8, 8));
      // Pixel (24, 8) is column 3, row 1, the platform block 2.
      assertEquals(2, layer.collidesWithPlatform(24, 8, 8, 8));
      // Solid block 1 is not reported as a platform.
      assertEquals(-1, layer.collidesWithPlatform(0, 16, 8, 8));
      // A height of 17 covers y 0 to 16, so it reaches the solid row at y 16.
      assertEquals(1, layer.collidesFloor(0, 0, 8, 17));
      // Column 1 down to y 15 holds only block 3, which has bottom corners and so no floor.
      assertEquals(-1, layer.collidesFloor(8, 0, 8, 16));
      // Block 3's bottom corners make it a ceiling for a box from y 7 to 14.
      assertEquals(3, layer.collidesCeiling(8, 7, 8, 8));
      // Block 2 has only top corners and is not a ceiling.
      assertEquals(-1, layer.collidesCeiling(24, 8, 8, 8));
   }
}
