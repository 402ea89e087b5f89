package font.table;

import font.EntrySink;
import font.MapHeader;
import app.util.Logger;

/**
 * Chunk-Loader that loads a Text String chunk (TSTR) into the map.
 */
public final class TextStringChunkLoader extends ChunkLoader
{
   //
   // Instance.
   //
   
   private final Logger log;
   
   //
   // Constructors.
   //
   
   /**
    * Creates a new TextStringChunkLoader.
    */
   public TextStringChunkLoader()
   {
      super();
      
      this.log = Logger.forClass(super.getClass());
   }
   
   //
   // Methods.
   //
   
   /**
    * Load Text String data
    * @param map object to work on
    */
   public final void load(EntrySink map)
   {
      MapHeader header = map.getHeader();

      // Read the offset of the string data within the chunk
      int nExpectedSize = readInt();
      // Read number of text strings
      int nNumStrings = readInt();

      // Read the text offset stored in the header
      int nStringDataOffset = readInt();
      // A negative count fails here with NegativeArraySizeException, which MapLoader reports as
      // "Could not load map".
      String[] textStrings = new String[nNumStrings];

      // Skip to the string data; the 12 bytes above are already read
      nExpectedSize -= 12;
      // An offset below 12 makes skip throw IllegalArgumentException; one past the chunk end fails
      // the chunk.
      skip(nExpectedSize);

      // Read textstrings
      if (Logger.isDebug())
      {
         log.info(new StringBuffer()
            .append("Reading [").append(nNumStrings)
            .append("] Text Strings...")
            .toString()
         );
      }
      
      for (int i = 0; i < nNumStrings; i++)
      {
         // Strings lie back to back, each NUL-terminated.
         textStrings[i] = readCString();
         
         log.debug(new StringBuffer()
            .append("TextString [").append(i)
            .append("] :: ").append(textStrings[i])
            .toString()
         );
      }

      header.setTextOffset(nStringDataOffset);
      map.setTextStrings(textStrings);
      // Anything after the last string is skipped so MapLoader sees the chunk as fully read.
      skip(getRemaining());
   }
}
