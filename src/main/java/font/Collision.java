package font;

/**
 * One block structure (BKDT) of a map: its graphics, user values and flags.
 */
public final class Collision
{
   //
   // Class.
   //
   
   /** Collision corners as passed to {@link #setFlag}: top|left, top|right, bottom|left, bottom|right. */
   static final int TOP_LEFT = 0x14;
   /**
    * Each constant ORs a row bit (0x10 top, 0x20 bottom) with a column bit (0x04 left, 0x08
    * right), so 0x28 = 40 is the largest and sizes corners.
    */
   static final int TOP_RIGHT = 0x18;
   static final int BOTTOM_LEFT = 0x24;
   static final int BOTTOM_RIGHT = 0x28;
   
   //
   // Instance.
   //
   
   private final int[] tiles = new int[4];
   /**
    * Eight slots let user values 1..7 index directly; an n outside 0..7 throws
    * ArrayIndexOutOfBoundsException.
    */
   private final int[] values = new int[8];
   private final boolean[] extraFlags = new boolean[4];
   private int clickMask;
   
   /** The collision corners, indexed by their flag value. */
   final boolean[] corners = new boolean[BOTTOM_RIGHT + 1];
   
   //
   // Methods.
   //
   
   /**
    * Sets graphic n (0: background, 1..3: foreground 1..3).
    * @param n graphic index (0..3)
    * @param graphic the graphic, 0 for none
    */
   public final void setTile(int n, int graphic)
   {
      this.tiles[n] = graphic;
   }
   
   /**
    * Returns graphic n (0: background, 1..3: foreground 1..3).
    * @param n graphic index (0..3)
    * @return the graphic, 0 for none
    */
   public final int getTile(int n)
   {
      return this.tiles[n];
   }
   
   /**
    * Sets user value n.
    * @param n user value (1..7)
    * @param value its value
    */
   public final void setValue(int n, int value)
   {
      this.values[n] = value;
   }
   
   /**
    * Returns user value n.
    * @param n user value (1..7)
    * @return its value
    */
   public final int getValue(int n)
   {
      return this.values[n];
   }
   
   /**
    * Sets a collision corner.
    * @param corner one of 0x14, 0x18, 0x24, 0x28
    * @param set whether the corner collides
    */
   public final void setFlag(int corner, boolean set)
   {
      // Only the four corner constants are ever read by Layer.find; any other index up to 40 is
      // stored but never tested.
      this.corners[corner] = set;
   }
   
   /**
    * Sets extra flag n (0: trigger, 1..3 as read by {@link #hasFlag}).
    * @param n flag (0..3)
    * @param set its value
    */
   public final void setExtraFlag(int n, boolean set)
   {
      this.extraFlags[n] = set;
   }
   
   /**
    * Returns extra flag n.
    * @param n flag (0..3)
    * @return its value
    */
   public final boolean hasFlag(int n)
   {
      return this.extraFlags[n];
   }
   
   public final void setClickMask(int clickMask)
   {
      this.clickMask = clickMask;
   }
}
