package font.table;

import font.EntrySink;
import font.MapException;
import app.util.Logger;
import app.util.Preconditions;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Loads maps from a <code>java.io.InputStream</code>.
 */
public final class MapLoader 
{
   //
   // Class.
   //
   
   /** Shared Class Logger. */
   private static final Logger LOG = Logger.forName("MapLoader");
   
   //
   // Instance.
   //
   
   private Hashtable loaders;
      
   //
   // Constructors.
   //
   
   public MapLoader()
   {
      //
      // Initialise Maps of Loaders.
      //
      
      this.loaders = new Hashtable();
      
      //
      // Register the Chunk loaders.
      //
      
      registerLoader("ANDT", new AnimChunkLoader());
      // Loaders are shared instances keyed by chunk ID; init replaces their data for each chunk.
      registerLoader("ATHR", new AuthorChunkLoader());
      registerLoader("BGFX", new ImageChunkLoader());
      registerLoader("BKDT", new BlockPropsChunkLoader());
      registerLoader("CMAP", new CmapReader());
      registerLoader("FORM", new FormChunkLoader());
      registerLoader("MPHD", new MapHeaderChunkLoader());
      registerLoader("TSTR", new TextStringChunkLoader());
      
      LayerChunkLoader layerChunkLoader = new LayerChunkLoader();
      
      // One instance serves BODY and LYR1-LYR7; it derives the layer index from the chunk name set
      // by init.
      registerLoader("BODY", layerChunkLoader);
      registerLoader("LYR1", layerChunkLoader); 
      registerLoader("LYR2", layerChunkLoader); 
      registerLoader("LYR3", layerChunkLoader); 
      registerLoader("LYR4", layerChunkLoader); 
      registerLoader("LYR5", layerChunkLoader); 
      registerLoader("LYR6", layerChunkLoader); 
      registerLoader("LYR7", layerChunkLoader);
   }

   //
   // Methods.
   //
   
   /**
    * Read in Map from Stream.
    * @param is Stream to read Map from
    * @return Map entry
    * @throws MapException if an error occurs whilst reading the map. 
    */
   public static EntrySink load(InputStream is)
   {
      // A new MapLoader per call gives each load its own loader table; the byte-order flag is
      // static and is shared.
      MapLoader loader = new MapLoader();
      return loader.readMap(is);
   }

   /**
    * Returns the specified <code>java.io.InputStream</code> as an Entry. 
    * @param inputStream input stream for file
    * @return a non-null object.
    * @throws IllegalArgumentException if <code>inputStream</code> is <code>null</code>.
    * @throws MapException if an error occurs whilst reading the map. 
    */
   private EntrySink readMap(InputStream inputStream)
   {
      if (inputStream == null)
      {
         throw new IllegalArgumentException("Input parameter [inputStream] was null");
      }
      
      //
      // Create the result entry.
      //
      
      LOG.info("Loading Map from InputStream");
      
      EntrySink mapEntry = new EntrySink();
      
      //
      // Read all the chunks from the input stream.
      //
      
      try
      {
         ChunkLoader nextChunk = readChunk(inputStream);
         
         //
         // Check that we start with a 'FORM' chunk.
         //
         
         if (!nextChunk.getName().equals("FORM"))
         {
            throw new MapException(new StringBuffer()
               .append("Map does not start with chunk [FORM] :: Chunk ID = [")
               .append(nextChunk.getName())
               .append("]")
               .toString()
            );
         }
      
         //
         // Load the FMAP data.
         //
         
         nextChunk.load(null);
         
         //
         // Load all the other chunks.
         //
         
         long nextChunksize = nextChunk.getLength() - 4;
         
         // The FORM length covers its signature plus every following chunk. Each chunk costs 8
         // header bytes plus its length: FORM length 1000 leaves 996, and a 100-byte chunk brings
         // that to 888. The loop stops at zero or below.
         while (nextChunksize > 0)
         {
            //
            // Read the next chunk header, and load its content.
            //
            
            nextChunk = readChunk(inputStream);
            // Load must follow readChunk directly, because the next readChunk may re-init this
            // same instance with new data.
            nextChunk.load(mapEntry);
            
            //
            // Check that chunk has been read completely.
            //
            
            if (nextChunk.getRemaining() > 0)
            {
               // Leftover bytes are only warned about; the stream is already past the whole chunk.
               LOG.warn(new StringBuffer()
                  .append("Chunk [").append(nextChunk.getName())
                  .append("] still has [").append(nextChunk.getRemaining())
                  .append("] bytes remaining, skipping...")
                  .toString()
               );
            }
            
            //
            // Setup the next iteration.
            //
            
            nextChunksize -= 8;
            nextChunksize -= nextChunk.getLength();
         }
         
         return mapEntry;
      }
      catch(MapException ex)
      {
         // MapExceptions, ChunkException included, pass through unchanged; anything else is
         // wrapped.
         throw ex;
      }
      catch(Exception ex)
      {
         throw new MapException("Could not load map", ex);
      }
   }
   
   //
   // Private Methods.
   //
   
   /**
    * Reads the chunk at the current offset, looks-up the associated
    * Loader for the chunk contained in the specified <code>java.io.InputStream</code>
    * and returns a ChunkLoader object.
    * 
    * @param is chunk stream to be read
    * @return A new ChunkLoader object, permitting the chunk represented by 
    *  the next chunk stored in <i>is</i>.
    * @throws ChunkException if the chunk could not be read. 
    */
   private ChunkLoader readChunk(InputStream is)
   {
      //
      // Validate.
      //
      
      Preconditions.checkNotNull(is, "inputStream");
      
      //
      // Read Chunk Data.
      //
      
      ChunkLoader loader = null;
      // Names the step in progress, so a failure reports where reading stopped.
      String problem = null;
      
      try
      {
         //
         // Identifier.
         //
         
         byte[] bChunkID = new byte[4];
         int lChunkLength = 0;
         
         problem = "Could not read the chunk ID.";
         
         readFully(is, bChunkID, 4);
         
         // Decoded with the platform default charset.
         String chunkID = new String(bChunkID);

         //
         // Length.
         //
         
         problem = new StringBuffer()
            .append("Could not read the chunk length for Chunk ID [")
            .append(chunkID)
            .append("]")
            .toString();
         
         readFully(is, bChunkID, 4);
         
         for (int q = 0; q < 4; q++)
         {
            // The length is always big-endian, whatever the map's byte-order flag: 00 00 01 00
            // gives 256. A set top bit yields a negative length, and the allocation below fails as
            // a ChunkException.
            lChunkLength = bChunkID[q] & 0xFF | lChunkLength << 8;
         }
         
         //
         // Data.
         //
         
         problem = new StringBuffer()
            .append("Could not read the raw chunk data for Chunk ID [")
            .append(chunkID)
            .append("]")
            .toString();
         
         byte[] data = new byte[lChunkLength];
         
         //
         // For FORM only the four-byte signature is read; the rest
         // of its data are the following chunks.
         //
         
         if (chunkID.equals("FORM"))
         {
            // The array keeps the declared length, so getLength reports the whole FORM size that
            // readMap counts down.
            readFully(is, data, 4);
         }
         else
         {
            readFully(is, data, lChunkLength);
         }
         
         //
         // Initialise the loader.
         //
         
         problem = "Problem setting Default Chunk Loader attributes.";

         // A RawReader is set up first so an unknown chunk ID still yields a loader.
         loader = new RawReader();
         loader.init(chunkID, data);
         
         //
         // Find a better loader.
         //
         
         problem = new StringBuffer()
            .append("Could not find a ChunkLoader for ID=[")
            .append(chunkID)
            .append("].")
            .toString();

         ChunkLoader result = (ChunkLoader) this.loaders.get(chunkID);
         
         if (result == null)
         {
            // Caught below; since loader already holds the RawReader, this only logs a warning and
            // the RawReader is returned.
            throw new RuntimeException();
         }

         loader = result;
         
         problem = "Problem initialiising Chunk Loader.";
         loader.init(chunkID, data);
      }
      catch(Exception ex)
      {
         // A null loader means the chunk itself could not be read; once a loader exists, failures
         // are only logged and it is returned.
         if (loader == null)
         {
            throw new ChunkException(problem, ex);
         }
         
         LOG.warn(problem);
      }
            
      LOG.info(loader);
      
      return loader;
   }
   
   /**
    * Installs the specified loader for the specified ID.
    * @param id ID the <code>ChunkLoader</code> should handle.
    * @param loader loader to register.
    */
   private void registerLoader(String id, ChunkLoader loader)
   {
      this.loaders.put(id, loader);
   }

   /**
    * Reads a number of bytes from the java.io.InputStream <code>is</code> to <code>buffer</code>
    * @param is entry stream 
    * @param buffer destination buffer
    * @param length the number of bytes to read.
    * @throws IOException if an I/O-problem occurs reading the data-stream, or it ends first. 
    */
   private static void readFully(InputStream is, byte[] buffer, int length) throws IOException
   {
      int total = 0;
      
      while (total < length)
      {
         // read may return fewer bytes than asked, hence the loop; -1 before the count is reached
         // means end of stream.
         int result = is.read(buffer, total, length - total);
         if (result < 0)
         {
            throw new EOFException();
         }
         total += result;
      }
   }
}
