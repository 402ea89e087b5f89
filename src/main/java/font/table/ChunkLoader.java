package font.table;

import font.EntrySink;

/**
 * Loads a particular chunk from a map.
 */
public abstract class ChunkLoader 
{
   //
   // Instance.
   //
   
   private String name;
   /**
    * Raw chunk bytes and the read cursor into them; init replaces both, so one loader instance can
    * serve chunk after chunk.
    */
   private byte[] data;
   private int position;
   
   //
   // Class.
   //
   
   private static boolean littleEndian;
      
   //
   // Constructors.
   //
   
   /**
    * Creates an empty ChunkLoader.
    */
   public ChunkLoader()
   {
      // Until init is called the chunk is empty, so every sequential read fails.
      this.name = "";
      this.data = new byte[0];
      this.position = 0;
   }
   
   //
   // Methods.
   //
   
   /**
    * Returns the Name of this Chunk.
    * @return a non-null object. 
    */
   public final String getName()
   {
      return this.name;
   }
   
   /**
    * Returns the Length of this Chunk in bytes.
    * @return a positive, maybe zero, integer.
    */
   public final int getLength()
   {
      return this.data.length;
   }
   
   /**
    * Returns the global Little-Endian flag.
    * 
    * @return true if the bytes within the chunks are stored in Little-Endian order.
    */
   protected static boolean isLittleEndian()
   {
      // Static, so it is shared by every loader and persists between map loads; the MPHD loader
      // sets it.
      return littleEndian;
   }
   
   /**
    * Loads the data of this chunk into the specified map.
    * @param map the map object to load the data into. 
    * @throws MapException if an error occurs whilst loading the data.
    */
   public abstract void load(EntrySink map);
   
   /**
    * Sets the global Little-Endian flag.
    * 
    * @param flagSet flag value to set 
    */
   static void setLittleEndian(boolean flagSet)
   {
      littleEndian = flagSet;
   }

   /**
    * Returns the name and length of this Chunk.
    * @return a non-null object.
    */
   public String toString()
   {
      StringBuffer str = new StringBuffer();
      
      str.append("ChunkLoader");
      str.append(" :: ");
      str.append(new StringBuffer().append("Name=[").append(this.name).append("]").toString());
      str.append(", ");
      str.append(new StringBuffer().append("Length=[").append(this.data.length).append("]").toString());
      
      return str.toString();
   }
   
   /**
    * Reads the value of the byte at the specified index.
    * @param index the byte index (0..Length - 1)
    * @return <code>byte</code> value at the specified <code>index</code> 
    */
   protected final byte getByte(int index)
   {
      // No range check against the position; an index outside 0..length-1 throws
      // ArrayIndexOutOfBoundsException, not a ChunkException. The position does not move.
      return this.data[index];
   }
   
   /**
    * Throws a ChunkException with the specified message. 
    * The actual exception message will be in the form "Chunk <chunkName>> <<message>"
    * @param messageId a non-null object. 
    */
   protected final void fail(Object messageId)
   {
      // Always throws, so code after a call to fail is never reached. Example message: "Chunk
      // MPHD> <Map type is unsupported ...".
      throw new ChunkException(new StringBuffer()
            .append("Chunk ")
            .append(this.name)
            .append("> <")
            .append(messageId.toString())
            .toString()
      );
   }

   /**
    * Reads four bytes from <i>this</i> chunk and returns
    * it as a <code>String</code>.
    * @param maxLength ignored; four bytes are always read 
    * @return a non-null <code>String</code>.
    * @throws ChunkException if there are fewer than four bytes left in the chunk.
    */
   protected final String readChunkId(int maxLength)
   {
      //
      // Check.
      //
      
      if (4 > getRemaining())
      {
         fail("No more bytes left in Chunk!");
      }
      
      //
      // Read.
      //
      
      String result = new String(this.data, this.position, 4);
      // The four bytes are decoded with the platform default charset.
      this.position += 4;
      
      return result;
   }

   /**
    * Reads a null-terminated C string from <i>this</i> chunk.
    * 
    * @return a non-null <code>String</code>.
    * @throws MapException if there are not enough bytes left in the chunk.
    */
   protected final String readCString()
   {
      // The terminating zero is consumed but not returned. Each byte becomes one char by sign
      // extension, so bytes above 0x7F map into U+FF80..U+FFFF.
      StringBuffer buffer = new StringBuffer();
      byte b;
      do
      {
         b = readByte();
         if (0 != b)
         {
            buffer.append((char) b);
         }
      } 
      while(0 != b) ;
      return buffer.toString();
   }

   
   /**
    * Returns the next byte in this chunk.
    * @return the next byte as a signed byte.
    * @throws MapException if there are not enough bytes left in the chunk.
    */
   protected final byte readByte()
   {
      //
      // Check.
      //
      
      if (1 > getRemaining())
      {
         fail("No more bytes left in Chunk!");
      }
      
      //
      // Read.
      //
      
      byte val = this.data[this.position];
      this.position++;
      
      return val;
   }
   
   /**
    * Returns the next byte in this chunk.
    * @return the next byte as integer in the range (0..255).
    * @throws MapException if there are not enough bytes left in the chunk.
    */
   protected final int readUnsignedByte()
   {
      // Masks off sign extension: byte -1 becomes 255.
      return 0xFF & readByte();
   }

   /**
    * Returns the next two bytes in this chunk.
    * @return the next two bytes as a signed short.
    * @throws MapException if there are not enough bytes left in the chunk.
    */
   protected final short readShort()
   {
      //
      // Check.
      //
      
      if (2 > getRemaining())
      {
         fail("No more bytes left in Chunk!");
      }
      
      //
      // Read.
      //
      
      int value = 0;
      int startPos = this.position;
      
      // Swap bytes around if the byte order is little endian
      if (littleEndian)
      {
         // The swap is written back into the chunk buffer, after which the bytes are decoded
         // big-endian. Example: little-endian 34 12 becomes 12 34, giving 0x1234.
         byte swap = data[startPos];
         data[startPos] = data[startPos + 1];
         data[startPos + 1] = swap;
      }
      
      while (position < (startPos + 2))
      {
         value = 0xFF & data[position++] | value << 8;
      }
      
      // The cast keeps the low 16 bits, so 0xFFFF reads as -1.
      return (short) value;
   }
   
   /**
    * Returns the next four bytes in this chunk.
    * @return the next four bytes as a signed integer.
    * @throws MapException if there are not enough bytes left in the chunk.
    */
   protected final int readInt()
   {
      //
      // Check.
      //
      
      if (4 > getRemaining())
      {
         fail("No more bytes left in Chunk!");
      }
      
      //
      // Read.
      //
      
      int value = 0;
      int startPos = position;
      
      if (littleEndian)
      {
         // Swap byte order, if applicable
         byte swap = data[startPos];
         // Same in-place reversal for four bytes: little-endian 78 56 34 12 gives 0x12345678.
         data[startPos] = data[startPos + 3];
         data[startPos + 3] = swap;
         swap = data[startPos + 1];
         data[startPos + 1] = data[startPos + 2];
         data[startPos + 2] = swap;
      }

      while (position < (startPos + 4))
      {
         value = 0xFF & data[position++] | value << 8;
      }

      return value;
   }
   
   /**
    * Skips the next <code>noOfBytes</code> in this Chunk.
    * @param noOfBytes number of bytes to be skipped 
    * @throws IllegalArgumentException if <code>noOfBytes</code> is 
    *  is less than the value 0.
    * @throws MapException if there are not enough bytes left in the chunk.
    */
   protected final void skip(int noOfBytes)
   {
      //
      // Validate Parameters.
      //
      
      if (noOfBytes < 0)
      {
         throw new IllegalArgumentException(new StringBuffer()
               .append("Input parameter [noOfBytes] can not be less than zero :: ")
               .append("lngNoOfBytes=[")
               .append(noOfBytes)
               .append("]")
               .toString()
         );
      }
      
      //
      // Check.
      //
      
      if (noOfBytes > getRemaining())
      {
         fail("No more bytes left in Chunk!");
      }
      
      //
      // Skip the bytes.
      //
      
      this.position += noOfBytes;
   }

   /**
    * Returns the number of bytes remaining in this Chunk.
    * @return number of bytes remaining in this Chunk.
    */
   public final int getRemaining()
   {
      return this.data.length - this.position;
   }

   /**
    * Initialises <i>this</i> Chunk with its name and its data.
    * 
    * @param chunkName the chunk's name.
    * @param chunkdata the raw chunk data.
    * @throws IllegalArgumentException if the current name is <code>null</code>.
    */
   final void init(String chunkName, byte[] chunkdata)
   {
      //
      // Validate.
      //
      
      if (this.name == null)
      {
         throw new IllegalArgumentException("Input parameter [chunkName] was null.");
      }
      
      // Resets the cursor so a reused loader starts at the beginning of the new chunk's data.
      this.position = 0;
      this.name = chunkName;
      this.data = chunkdata;
   }
}
