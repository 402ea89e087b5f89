package font;

/**
 * One colour of the map's palette (CMAP).
 */
public final class CmapEntry
{
   //
   // Instance.
   //
   
   private final int alpha;
   private final int red;
   private final int green;
   private final int blue;
   
   //
   // Constructors.
   //
   
   /**
    * Creates an opaque colour.
    * @param red red component (0..255)
    * @param green green component (0..255)
    * @param blue blue component (0..255)
    */
   public CmapEntry(int red, int green, int blue)
   {
      this.alpha = 255;
      this.red = red;
      this.green = green;
      this.blue = blue;
   }
   
   //
   // Methods.
   //
   
   public final int getAlpha()
   {
      return this.alpha;
   }
   
   public final int getRed()
   {
      return this.red;
   }
   
   public final int getGreen()
   {
      return this.green;
   }
   
   public final int getBlue()
   {
      return this.blue;
   }
   
   /**
    * Returns the colour packed as ARGB.
    * @return <code>a&lt;&lt;24 | r&lt;&lt;16 | g&lt;&lt;8 | b</code>
    */
   public final int getArgb()
   {
      return this.alpha << 24 | this.red << 16 | this.green << 8 | this.blue;
   }
   
   public String toString()
   {
      return new StringBuffer().append("(").append(this.red).append(",")
            .append(this.green).append(",").append(this.blue).append(")").toString();
   }
}
