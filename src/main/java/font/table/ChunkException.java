package font.table;

import font.MapException;

/**
 * Thrown when a problem occurs whilst reading a chunk of a map file.
 */
public final class ChunkException extends MapException
{
   //
   // Constructors.
   //
   
   /**
    * Constructs a new ChunkException.
    * @param message the error message. 
    */
   public ChunkException(String message)
   {
      // Being a MapException, it passes through MapLoader.readMap without being wrapped.
      super(message);
   }

   /**
    * Constructs a new ChunkException.
    * @param message the error message.
    * @param ex the nested root-cause exception. 
    */
   public ChunkException(String message, Exception ex)
   {
      super(message, ex);
   }
}
