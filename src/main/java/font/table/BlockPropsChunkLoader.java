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
      
      int lngProps;
      int lngHotspotBound;

      // Type 0 maps store the bounds scaled by the byte size of a block
      if (header.getType() == 0)
      {
         lngHotspotBound = header.getBlockWidth() * header.getBlockHeight()
               * ((header.getColourDepth() + 1) / 8);
      }
      else
      {
         lngHotspotBound = 1;
      }

      // Click mask from the header
      lngProps = header.getClickMask();

      log.info(new StringBuffer()
            .append("Reading [").append(header.getBlockCount())
            .append("] block properties...")
            .toString()
      );

      for (int i = 0; i < header.getBlockCount(); i++)
      {
         Collision nextCollision = new Collision();

         // Set bounds
         nextCollision.setBound(0, readInt() / lngHotspotBound);
         nextCollision.setBound(1, readInt() / lngHotspotBound);
         nextCollision.setBound(2, readInt() / lngHotspotBound);
         nextCollision.setBound(3, readInt() / lngHotspotBound);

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
         nextCollision.setFlag(20, (lngFlagValue & 1) != 0);
         nextCollision.setFlag(24, (lngFlagValue & 2) != 0);
         nextCollision.setFlag(36, (lngFlagValue & 4) != 0);
         nextCollision.setFlag(40, (lngFlagValue & 8) != 0);
         nextCollision.setExtraFlag(0, (lngFlagValue & 16) != 0);
         nextCollision.setExtraFlag(1, (lngFlagValue & 32) != 0);
         nextCollision.setExtraFlag(2, (lngFlagValue & 64) != 0);
         nextCollision.setExtraFlag(3, (lngFlagValue & 128) != 0);

         // Apply the click mask if one is set
         if (lngProps > -1)
         {
            nextCollision.setClickMask(lngProps);
         }

         collision[i] = nextCollision;
      }

      mapEntry.setCollisions(collision);
   }
}
