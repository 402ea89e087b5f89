package font;

/**
 * One block animation (ANDT) of a map.
 */
public final class Pillar
{
   //
   // Instance.
   //
   
   private int type;
   private int delay;
   private int counter;
   private int[] frames = new int[0];
   private int current;
   private boolean forward;
   
   //
   // Methods.
   //
   
   /**
    * Sets the animation type: 0 none, 1 loop forward, 2 loop backward,
    * 3 once, 4 once and hold, 5 to 8 ping-pong.
    * @param type the type
    */
   public final void setMode(int type)
   {
      this.type = type;
      this.forward = type == 5 || type == 7;
   }
   
   /**
    * Sets the number of ticks a frame is held.
    * @param delay the delay
    */
   public final void setFlags(int delay)
   {
      this.delay = delay;
   }
   
   /**
    * Sets the tick counter.
    * @param counter the counter
    */
   public final void setDirection(int counter)
   {
      this.counter = counter;
   }
   
   /**
    * Sets the frames: block indices.
    * @param frames the frames
    */
   public final void setFrames(int[] frames)
   {
      this.frames = frames;
   }
   
   /**
    * Sets the current frame.
    * @param current index into the frames
    */
   public final void setLoopStart(int current)
   {
      this.current = current;
   }
   
   /**
    * Returns the block index of the current frame.
    * @return a block index
    */
   public final int getCollisionIndex()
   {
      return this.frames[this.current];
   }
   
   /**
    * One tick of the animation.
    */
   public final void update()
   {
      int last = this.frames.length - 1;
      
      if (this.type == 0 || last < 1 || --this.counter >= 0)
      {
         return;
      }
      
      this.counter = this.delay;
      
      switch (this.type)
      {
         case 1:
            this.current = this.current == last ? 0 : this.current + 1;
            break;
         case 2:
            this.current = this.current == 0 ? last : this.current - 1;
            break;
         case 3:
            // once, then back to the first frame and still
            if (this.current == last)
            {
               this.current = 0;
               this.type = 0;
            }
            else
            {
               this.current++;
            }
            break;
         case 4:
            // once, holding the last frame
            if (this.current < last)
            {
               this.current++;
            }
            break;
         default:
            // ping-pong, turning at either end
            if (this.current == (this.forward ? last : 0))
            {
               this.forward = !this.forward;
            }
            this.current += this.forward ? 1 : -1;
            break;
      }
   }
}
