package font.table;

import font.Collision;
import font.EntrySink;
import font.MapHeader;
import app.util.Logger;

/**
 * Loads the Block Properties Chunk into a Map Entry object
 */
public final class BlockPropsChunkLoader extends ChunkLoader
{
   //
   // Instance.
   //
   
   private final Logger log;
   
   //
   // Constructors.
   //
   
   public BlockPropsChunkLoader()
   {
      super();
      
      this.log = Logger.forClass(super.getClass());
   }
   
   //
   // Methods.
   //
   
   /**
    * Load data 
    * @param mapEntry entry list object to work on
    */
   public final void load(EntrySink mapEntry)
   {
      Collision[] collision;
      MapHeader header;
      
      //
      // Write Data.
      //
      
      header = mapEntry.getHeader();
      collision = new Collision[header.getBlockCount()];
      
      int clickMask;
      int graphicSize;

      // Type 0 maps store the graphics as byte offsets: divide by the byte size of a graphic
      if (header.getType() == 0)
      {
         // Bytes per pixel is (depth + 1) / 8: 8 gives 1, 15 and 16 give 2, 24 gives 3, 32 gives
         // 4. Example: 32x32 at 16-bit is 2048 bytes, so offset 4096 is graphic 2.
         graphicSize = header.getBlockWidth() * header.getBlockHeight()
               * ((header.getColourDepth() + 1) / 8);
      }
      else
      {
         graphicSize = 1;
      }

      // Click mask from the header
      clickMask = header.getClickMask();

      log.info(new StringBuffer()
            .append("Reading [").append(header.getBlockCount())
            .append("] block properties...")
            .toString()
      );

      // Each block record is 32 bytes in this fixed order: four graphic ints, two ints, two
      // shorts, three bytes and a flag byte.
      for (int i = 0; i < header.getBlockCount(); i++)
      {
         Collision nextCollision = new Collision();

         // Set graphics
         nextCollision.setTile(0, readInt() / graphicSize);
         nextCollision.setTile(1, readInt() / graphicSize);
         nextCollision.setTile(2, readInt() / graphicSize);
         nextCollision.setTile(3, readInt() / graphicSize);

         // Set integer values
         nextCollision.setValue(1, readInt());
         nextCollision.setValue(2, readInt());
         nextCollision.setValue(3, readShort());
         nextCollision.setValue(4, readShort());

         // Set byte values
         nextCollision.setValue(5, readUnsignedByte());
         nextCollision.setValue(6, readUnsignedByte());
         nextCollision.setValue(7, readUnsignedByte());

         // Set flags from the flag byte
         int lngFlagValue = readUnsignedByte();
         // Bits 0-3 set the numbered flags, bits 4-7 the extra flags 0-3.
         nextCollision.setFlag(20, (lngFlagValue & 1) != 0);
         nextCollision.setFlag(24, (lngFlagValue & 2) != 0);
         nextCollision.setFlag(36, (lngFlagValue & 4) != 0);
         nextCollision.setFlag(40, (lngFlagValue & 8) != 0);
         nextCollision.setExtraFlag(0, (lngFlagValue & 16) != 0);
         nextCollision.setExtraFlag(1, (lngFlagValue & 32) != 0);
         nextCollision.setExtraFlag(2, (lngFlagValue & 64) != 0);
         nextCollision.setExtraFlag(3, (lngFlagValue & 128) != 0);

         // Apply the click mask if one is set
         if (clickMask > -1)
         {
            // The header holds -1 when its optional properties are absent; then setClickMask is
            // not called.
            nextCollision.setClickMask(clickMask);
         }

         collision[i] = nextCollision;
      }

      mapEntry.setCollisions(collision);
   }
}
