package font;

/**
 * One graphic of the BGFX chunk.
 */
public final class Box
{
   //
   // Instance.
   //
   
   private final int[] argb;
   private final byte[] indices;
   private final boolean transparent;
   
   //
   // Constructors.
   //
   
   /**
    * Creates a palette graphic.
    * @param argb the pixels as ARGB, row by row
    * @param indices the pixels as palette indices
    * @param transparent whether any pixel is (semi-)transparent
    */
   public Box(int[] argb, byte[] indices, boolean transparent)
   {
      this.argb = argb;
      this.indices = indices;
      this.transparent = transparent;
   }
   
   /**
    * Creates a true colour graphic.
    * @param argb the pixels as ARGB, row by row
    * @param transparent whether any pixel is (semi-)transparent
    */
   public Box(int[] argb, boolean transparent)
   {
      this(argb, null, transparent);
   }
}
