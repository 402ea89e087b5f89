package font;

/**
 * Thrown when a map cannot be read.
 */
public class MapException extends RuntimeException
{
   //
   // Constructors.
   //
   
   /**
    * Constructs a new MapException.
    * @param message the error message. 
    */
   public MapException(String message)
   {
      super(message);
   }

   /**
    * Constructs a new MapException.
    * @param message the error message.
    * @param ex the nested root-cause exception. 
    */
   public MapException(String message, Exception ex)
   {
      super(message, ex);
   }
}
