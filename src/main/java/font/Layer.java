package font;

/**
 * One layer (BODY or LYR1..7) of a map: its cells and the blocks they show.
 */
public final class Layer
{
   //
   // Class.
   //
   
   private static final int SOLID = 0;
   /**
    * Kinds select the corner test in find; their values only have to differ.
    */
   private static final int PLATFORM = 1;
   private static final int FLOOR = 2;
   private static final int CEILING = 3;
   
   //
   // Instance.
   //
   
   private final MapHeader header;
   private final short[][] cells;
   private final Collision[] collisions;
   private final Pillar[] pillars;
   
   //
   // Constructors.
   //
   
   /**
    * Creates a new Layer.
    * @param header the map header
    * @param cells the cells, <code>[row][column]</code>: a block index, or -n-1 for animation n
    * @param collisions the block structures of the map
    * @param pillars the animations of the map
    */
   public Layer(MapHeader header, short[][] cells, Collision[] collisions, Pillar[] pillars)
   {
      this.header = header;
      this.cells = cells;
      this.collisions = collisions;
      this.pillars = pillars;
   }
   
   //
   // Methods.
   //
   
   public final short[][] getCells()
   {
      return this.cells;
   }
   
   public final Collision[] getCollisions()
   {
      return this.collisions;
   }
   
   public final Pillar[] getPillars()
   {
      return this.pillars;
   }
   
   public final int getColumns()
   {
      return this.header.getWidth();
   }
   
   public final int getRows()
   {
      return this.header.getHeight();
   }
   
   public final int getPixelWidth()
   {
      return this.header.getPixelWidth();
   }
   
   public final int getPixelHeight()
   {
      return this.header.getPixelHeight();
   }
   
   /**
    * Returns the block shown by a cell; an animated cell gives the block of
    * its current frame, a cell outside the map block 0.
    * @param column the column
    * @param row the row
    * @return a non-null object.
    */
   public final Collision getCollision(int column, int row)
   {
      // Math.max turns the -1 of a cell outside the map into block 0, so collisions must hold at
      // least one block or this throws.
      return this.collisions[Math.max(blockAt(column, row), 0)];
   }
   
   /**
    * Returns the first block under the rectangle that collides on all four corners.
    * @return its block index, -1 if none.
    */
   public final int collidesWithSolid(int x, int y, int width, int height)
   {
      return find(SOLID, x, y, width, height);
   }
   
   /**
    * Returns the first block under the rectangle that collides on both top
    * corners and on no bottom corner.
    * @return its block index, -1 if none.
    */
   public final int collidesWithPlatform(int x, int y, int width, int height)
   {
      return find(PLATFORM, x, y, width, height);
   }
   
   /**
    * Returns the first block along the bottom pixel row of the rectangle
    * that collides on a top corner.
    * @return its block index, -1 if none.
    */
   public final int collidesFloor(int x, int y, int width, int height)
   {
      // Only the bottom pixel row is tested: for y 200 and height 32 that is y 231.
      return find(FLOOR, x, y + height - 1, width, 1);
   }
   
   /**
    * Returns the first block along the top pixel row of the rectangle
    * that collides on a bottom corner.
    * @return its block index, -1 if none.
    */
   public final int collidesCeiling(int x, int y, int width, int height)
   {
      // Only the top pixel row is tested, so the rectangle's height does not matter here.
      return find(CEILING, x, y, width, 1);
   }
   
   //
   // Private Methods.
   //
   
   /**
    * Returns the block index of a cell, -1 outside the map.
    */
   private int blockAt(int column, int row)
   {
      // Each row's own length is checked, so rows of differing lengths are handled.
      if (column < 0 || row < 0 || row >= this.cells.length || column >= this.cells[row].length)
      {
         return -1;
      }
      
      int block = this.cells[row][column];
      
      // A negative cell -n-1 names animation n: -1 is pillars[0], -3 is pillars[2].
      return block < 0 ? this.pillars[-block - 1].getCollisionIndex() : block;
   }
   
   /**
    * Returns the first block under a pixel rectangle that collides as
    * <code>kind</code> asks.
    */
   private int find(int kind, int x, int y, int width, int height)
   {
      int tileWidth = this.header.getBlockWidth();
      int tileHeight = this.header.getBlockHeight();
      
      // floorDiv keeps negative pixels in negative rows, where plain division would put them in
      // row 0: y -1 with 32-pixel blocks gives row -1, which blockAt treats as outside.
      for (int row = Math.floorDiv(y, tileHeight); row <= Math.floorDiv(y + height - 1, tileHeight); row++)
      {
         for (int column = Math.floorDiv(x, tileWidth); column <= Math.floorDiv(x + width - 1, tileWidth); column++)
         {
            int block = blockAt(column, row);
            
            // Cells outside the map never collide, so the map edges do not stop a sprite.
            if (block == -1)
            {
               continue;
            }
            
            boolean[] c = this.collisions[block].corners;
            boolean top = c[Collision.TOP_LEFT] && c[Collision.TOP_RIGHT];
            boolean bottom = c[Collision.BOTTOM_LEFT] && c[Collision.BOTTOM_RIGHT];
            boolean anyTop = c[Collision.TOP_LEFT] || c[Collision.TOP_RIGHT];
            boolean anyBottom = c[Collision.BOTTOM_LEFT] || c[Collision.BOTTOM_RIGHT];
            
            // Rows are scanned top to bottom and columns left to right, so the first match in that
            // order is returned.
            if (kind == SOLID ? top && bottom
                  : kind == PLATFORM ? top && !anyBottom
                  : kind == FLOOR ? anyTop : anyBottom)
            {
               return block;
            }
         }
      }
      
      return -1;
   }
}
