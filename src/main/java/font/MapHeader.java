package font;

/**
 * The map header (MPHD) of a map.
 */
public final class MapHeader
{
   //
   // Instance.
   //
   
   private int type;
   private int width;
   private int height;
   private int blockWidth;
   private int blockHeight;
   private int colourDepth;
   private int blockSize;
   private int blockCount;
   private int imageCount;
   private int ckey8Bit;
   private CmapEntry ckey;
   private int gapX;
   private int gapY;
   private int staggerX;
   private int staggerY;
   private int clickMask = -1;
   private boolean hasPillars;
   private int textOffset;
   
   //
   // Methods.
   //
   
   public final int getType()
   {
      return this.type;
   }
   
   public final void setType(int type)
   {
      this.type = type;
   }
   
   /**
    * Returns the width of the map in blocks.
    * @return the number of columns.
    */
   public final int getWidth()
   {
      return this.width;
   }
   
   public final void setWidth(int width)
   {
      this.width = width;
   }
   
   /**
    * Returns the height of the map in blocks.
    * @return the number of rows.
    */
   public final int getHeight()
   {
      return this.height;
   }
   
   public final void setHeight(int height)
   {
      this.height = height;
   }
   
   public final int getBlockWidth()
   {
      return this.blockWidth;
   }
   
   public final void setBlockWidth(int blockWidth)
   {
      this.blockWidth = blockWidth;
   }
   
   public final int getBlockHeight()
   {
      return this.blockHeight;
   }
   
   public final void setBlockHeight(int blockHeight)
   {
      this.blockHeight = blockHeight;
   }
   
   public final int getColourDepth()
   {
      return this.colourDepth;
   }
   
   public final void setColourDepth(int colourDepth)
   {
      this.colourDepth = colourDepth;
   }
   
   public final int getBlockSize()
   {
      return this.blockSize;
   }
   
   public final void setBlockSize(int blockSize)
   {
      this.blockSize = blockSize;
   }
   
   public final int getBlockCount()
   {
      return this.blockCount;
   }
   
   public final void setBlockCount(int blockCount)
   {
      this.blockCount = blockCount;
   }
   
   public final int getImageCount()
   {
      return this.imageCount;
   }
   
   public final void setImageCount(int imageCount)
   {
      this.imageCount = imageCount;
   }
   
   public final int getCkey8Bit()
   {
      return this.ckey8Bit;
   }
   
   public final void setCkey8Bit(int ckey8Bit)
   {
      this.ckey8Bit = ckey8Bit;
   }
   
   public final CmapEntry getCkey()
   {
      return this.ckey;
   }
   
   public final void setCkey(CmapEntry ckey)
   {
      this.ckey = ckey;
   }
   
   public final void setGapX(int gapX)
   {
      this.gapX = gapX;
   }
   
   public final void setGapY(int gapY)
   {
      this.gapY = gapY;
   }
   
   public final void setStaggerX(int staggerX)
   {
      this.staggerX = staggerX;
   }
   
   public final void setStaggerY(int staggerY)
   {
      this.staggerY = staggerY;
   }
   
   public final int getClickMask()
   {
      return this.clickMask;
   }
   
   public final void setClickMask(int clickMask)
   {
      this.clickMask = clickMask;
   }
   
   public final void setHasPillars(boolean hasPillars)
   {
      this.hasPillars = hasPillars;
   }
   
   public final void setTextOffset(int textOffset)
   {
      this.textOffset = textOffset;
   }
   
   //
   // Geometry for the views.
   //
   
   /**
    * Returns the horizontal step between two blocks (gap x).
    * @return a width in pixels.
    */
   public final int getCellWidth()
   {
      return this.gapX;
   }
   
   /**
    * Returns the vertical step between two blocks (gap y).
    * @return a height in pixels.
    */
   public final int getCellHeight()
   {
      return this.gapY;
   }
   
   public final int getShiftX()
   {
      return this.staggerX;
   }
   
   public final int getShiftY()
   {
      return this.staggerY;
   }
   
   /**
    * Returns whether the map is drawn as isometric pillars.
    * @return true if the header sets pillars.
    */
   public final boolean isIsometric()
   {
      return this.hasPillars;
   }
   
   /**
    * Returns the number of rows of the map.
    * @return the map height in rows.
    */
   public final int getRowLimit()
   {
      return this.height;
   }
   
   public final int getPixelWidth()
   {
      return this.width * this.gapX;
   }
   
   public final int getPixelHeight()
   {
      return this.height * this.gapY;
   }
}
