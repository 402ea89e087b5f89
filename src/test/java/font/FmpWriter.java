package font;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes Mappy FMP/FMA maps as bytes, for the tests and for the game's
 * level files (<code>main</code> writes level1.fma .. level10.fma).
 */
public final class FmpWriter
{
   private final ByteArrayOutputStream out = new ByteArrayOutputStream();
   private final boolean littleEndian;

   public FmpWriter(boolean littleEndian)
   {
      this.littleEndian = littleEndian;
   }

   /**
    * ByteArrayOutputStream.write keeps only the low 8 bits, so -1 is written as 0xFF and 256 as 0.
    */
   public FmpWriter b(int... values)
   {
      for (int v : values)
      {
         out.write(v);
      }
      return this;
   }

   public FmpWriter s(int... values)
   {
      for (int v : values)
      {
         number(v, 2, littleEndian);
      }
      return this;
   }

   public FmpWriter i(int... values)
   {
      for (int v : values)
      {
         number(v, 4, littleEndian);
      }
      return this;
   }

   /** Appends a chunk: its id, its big-endian length and its data. */
   public FmpWriter chunk(String id, FmpWriter data)
   {
      byte[] bytes = data.bytes();
      out.writeBytes(id.getBytes());
      // The chunk length is big-endian whatever this writer's order. It counts only the data, not
      // the id or the length itself.
      number(bytes.length, 4, false);
      out.writeBytes(bytes);
      return this;
   }

   /** Appends what another writer holds. */
   public FmpWriter append(FmpWriter more)
   {
      out.writeBytes(more.bytes());
      return this;
   }

   public byte[] bytes()
   {
      return out.toByteArray();
   }

   /** A FORM of the given signature holding the chunks. */
   public static byte[] form(String signature, FmpWriter chunks)
   {
      byte[] bytes = chunks.bytes();
      FmpWriter form = new FmpWriter(false);
      form.out.writeBytes("FORM".getBytes());
      // The length counts the signature as 4 bytes plus the chunks: 100 bytes of chunks give 104.
      // A signature of any other length makes it wrong.
      form.number(bytes.length + 4, 4, false);
      form.out.writeBytes(signature.getBytes());
      form.out.writeBytes(bytes);
      return form.bytes();
   }

   /** MPHD data of version 1.0, 32-byte block structures, no optional fields. */
   public static FmpWriter header(boolean littleEndian, int type, int width, int height,
         int blockWidth, int blockHeight, int depth, int blocks, int graphics)
   {
      // Version bytes 1 and 0, the byte-order flag and the type, then ten shorts: 24 bytes in all.
      // The 32 is the block structure size that block() writes.
      return new FmpWriter(littleEndian).b(1, 0, littleEndian ? 1 : 0, type)
            .s(width, height, 0, 0, blockWidth, blockHeight, depth, 32, blocks, graphics);
   }

   /** Appends one BKDT block structure. */
   public FmpWriter block(int bg, int fg1, int user1, int user2, int flags)
   {
      // Six ints, two shorts and four bytes: 24 + 4 + 4 = 32 bytes, as header() declares.
      return i(bg, fg1, 0, 0, user1, user2).s(0, 0).b(0, 0, 0, flags);
   }

   private void number(int value, int size, boolean little)
   {
      for (int k = 0; k < size; k++)
      {
         // For size 4 the shifts are 24, 16, 8, 0 big-endian and 0, 8, 16, 24 little-endian.
         int shift = little ? 8 * k : 8 * (size - 1 - k);
         out.write(value >> shift);
      }
   }

   //
   // The game's levels.
   //

   /** Blocks of the levels: sky, ground, wall, then the markers and triggers. */
   static final int SKY = 0, GROUND = 1, WALL = 2, PATROL = 3, START = 4, PRINCESS = 5,
         TRAP = 6, SCOUT = 7, ROAMER = 8, SHOOTER = 9, SEEKER = 10, HEALTH = 11,
         WEAPON = 12, END = 13, HAZARD = 14, SIDE_HAZARD = 15, SHAFT = 16;

   /**
    * A level: 44 x 10 blocks of 32 x 32 pixels, graphic n being tile n - 1 of
    * tiles.png. The floor is row 8. Left of the start: the end tiles, a health
    * goodie and the princess on a platform to jump at; right of it: the weapon, a ceiling
    * block, the patrol grounds of the four enemies, the trap in its shaft (it
    * sinks into the floor and rises through the three cells above), a
    * hazard tile and a side hazard by the right wall.
    */
   public static byte[] level()
   {
      // Flag values as the loader tests use them: 15 sets all four corners, 3 only the two top
      // ones.
      int solid = 15, platform = 3;
      // Seventeen blocks in the order of the constants SKY to SHAFT. The block count 17 in the
      // header must match.
      FmpWriter blocks = new FmpWriter(false)
            .block(15, 0, 0, 0, 0).block(2, 0, 0, 0, solid).block(3, 0, 0, 0, solid)
            .block(10, 0, 0, 13, solid).block(2, 0, 1, 0, solid).block(9, 0, 2, 0, platform)
            .block(2, 0, 3, 14, solid).block(10, 0, 5, 13, solid).block(10, 0, 6, 13, solid)
            .block(10, 0, 7, 13, solid).block(10, 0, 8, 13, solid).block(2, 0, 9, 0, solid)
            .block(2, 0, 10, 0, solid).block(15, 12, 0, 0, 0).block(15, 11, 0, 0, 0)
            .block(15, 4, 0, 0, 0).block(6, 0, 0, 14, 0);
      int[][] cells = new int[10][44];
      for (int row = 0; row < 10; row++)
      {
         cells[row][0] = WALL;
         cells[row][43] = WALL;
      }
      for (int column = 1; column < 43; column++)
      {
         // Columns 13 to 38 with (column - 13) % 7 < 5 give four stretches of five: 13-17, 20-24,
         // 27-31 and 34-38, with two ground columns between.
         cells[8][column] = column >= 13 && column <= 38 && (column - 13) % 7 < 5 ? PATROL : GROUND;
         cells[9][column] = WALL;
      }
      // Pairs of column and block, laid after the loop so they override it. Columns 15, 22, 29 and
      // 36 each fall inside a patrol stretch.
      int[] floor = { 3, HEALTH, 6, START, 7, WEAPON, 15, SCOUT, 22, ROAMER,
            29, SHOOTER, 36, SEEKER, 40, TRAP };
      for (int k = 0; k < floor.length; k += 2)
      {
         cells[8][floor[k]] = floor[k + 1];
      }
      cells[5][4] = PRINCESS;
      cells[5][10] = WALL;
      // The three cells above the trap at column 40.
      cells[5][40] = cells[6][40] = cells[7][40] = SHAFT;
      cells[7][1] = cells[7][2] = END;
      cells[7][41] = HAZARD;
      cells[7][42] = SIDE_HAZARD;
      FmpWriter body = new FmpWriter(false);
      for (int[] row : cells)
      {
         body.s(row);
      }
      // 44 x 10 cells as in cells, 32-pixel blocks, depth 16, 17 blocks and 16 graphics.
      return form("FMAP", new FmpWriter(false)
            .chunk("MPHD", header(false, 1, 44, 10, 32, 32, 16, 17, 16))
            .chunk("BKDT", blocks)
            .chunk("BODY", body));
   }

   /** Writes level1.fma .. level10.fma into the folder given. */
   public static void main(String[] args) throws IOException
   {
      // All ten files get the same bytes.
      for (int n = 1; n <= 10; n++)
      {
         // args[0] must name the folder; with no argument this throws.
         try (FileOutputStream file = new FileOutputStream(args[0] + "/level" + n + ".fma"))
         {
            file.write(level());
         }
      }
   }
}
