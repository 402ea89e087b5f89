package font.table;

import font.EntrySink;

/**
 * Loads the FORM Chunk and checks its FMAP signature.
 */
public final class FormChunkLoader extends ChunkLoader
{
   //
   // Methods.
   //
   
   /**
    * Load data
    * @param map object to work on
    */
   public final void load(EntrySink map)
   {
      //
      // Confirm File Version.
      //
      
      if (!super.readChunkId(4).equals("FMAP"))
      {
         // Only the four-byte signature is checked; MapLoader passes a null map here.
         super.fail("Chunk does not start with [FMAP]");
      }
   }
}
