package font;

/**
 * A loaded map: its header, layers, blocks, animations, palette, graphics and text strings.
 */
public final class EntrySink
{
   //
   // Instance.
   //
   
   private final MapHeader header = new MapHeader();
   /**
    * Starts empty rather than null, so getLayers is non-null before setLayers; passing null to
    * setLayers breaks that.
    */
   private Layer[] layers = new Layer[0];
   /**
    * Stays null until BKDT is loaded; Layer keeps its own reference, so a later setCollisions does
    * not reach layers already built.
    */
   private Collision[] collisions;
   private Pillar[] pillars;
   private CmapEntry[] cmapEntries;
   private Box[] images;
   private String[] textStrings;
   
   //
   // Methods.
   //
   
   public final MapHeader getHeader()
   {
      return this.header;
   }
   
   /**
    * Returns the layers: BODY at index 0, LYRn at index n.
    * @return a non-null array; unloaded layers are null.
    */
   public final Layer[] getLayers()
   {
      return this.layers;
   }
   
   public final void setLayers(Layer[] layers)
   {
      // Keeps the given array itself, so changes to its elements show through getLayers.
      this.layers = layers;
   }
   
   /**
    * Returns the block structures (BKDT).
    * @return the blocks, null before BKDT is loaded.
    */
   public final Collision[] getCollisions()
   {
      return this.collisions;
   }
   
   public final void setCollisions(Collision[] collisions)
   {
      this.collisions = collisions;
   }
   
   /**
    * Returns the block animations (ANDT).
    * @return the animations, null before ANDT is loaded.
    */
   public final Pillar[] getPillars()
   {
      return this.pillars;
   }
   
   public final void setPillars(Pillar[] pillars)
   {
      this.pillars = pillars;
   }
   
   /**
    * Returns the palette (CMAP).
    * @return the colours, null if none is loaded.
    */
   public final CmapEntry[] getCmapEntries()
   {
      return this.cmapEntries;
   }
   
   /**
    * Sets the palette read from a CMAP chunk.
    * @param entries the colours
    */
   public final void addEntries(CmapEntry[] entries)
   {
      // Replaces rather than appends: a second CMAP chunk discards the colours of the first.
      setEntries(entries);
   }
   
   /**
    * Replaces the palette; <code>null</code> frees it.
    * @param entries the colours
    */
   public final void setEntries(CmapEntry[] entries)
   {
      this.cmapEntries = entries;
   }
   
   /**
    * Returns the graphics (BGFX).
    * @return the graphics, null if none are loaded.
    */
   public final Box[] getImages()
   {
      return this.images;
   }
   
   public final void setImages(Box[] images)
   {
      this.images = images;
   }
   
   public final void setTextStrings(String[] textStrings)
   {
      this.textStrings = textStrings;
   }
}
