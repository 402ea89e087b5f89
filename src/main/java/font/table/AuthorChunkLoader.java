package font.table;

import font.EntrySink;
import app.util.Logger;

/**
 * Loads the map author and description chunk (ATHR) and logs it.
 */
public final class AuthorChunkLoader extends ChunkLoader
{
   //
   // Instance.
   //
   
   private final Logger log;
   
   //
   // Constructors.
   //
   
   public AuthorChunkLoader()
   {
      super();
      
      this.log = Logger.forClass(super.getClass());
   }
   
   //
   // Methods.
   //
   
   /**
    * Load data 
    * @param map object to work on 
    */
   public final void load(EntrySink map)
   {
      // Four NUL-terminated strings in a fixed order; a chunk ending before the fourth terminator
      // fails with a ChunkException. Bytes after it are left unread here.
      String[] authorLines = new String[4];

      for (int i = 0; i < authorLines.length; i++)
      {
         authorLines[i] = super.readCString();
      }

      log.info(new StringBuffer().append("Author      :: ").append(authorLines[0]).toString());
      log.info(new StringBuffer().append("Description :: ").append(authorLines[1]).toString());
      log.info(new StringBuffer().append("            :: ").append(authorLines[2]).toString());
      log.info(new StringBuffer().append("            :: ").append(authorLines[3]).toString());
   }
}
