package font.table;

import font.EntrySink;
import font.Pillar;
import app.util.Logger;

/**
 * Loads the animation (ANDT) Chunk
 */
public final class AnimChunkLoader extends ChunkLoader
{
   //
   // Instance.
   //
   
   private final Logger log;
   
   //
   // Constructors.
   //
   
   public AnimChunkLoader()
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
      // Entries are 16 bytes each, read backwards from the chunk end: byte 0 mode, 1 flags, 2
      // direction, then ints for loop, start and end offsets at 4, 8 and 12.
      Pillar[] pillars;
      
      //
      // Count the AniBlock entries, stored backwards from the end of the
      // chunk and terminated by an entry starting with -1.
      //
      
      int animationCount = 0;
      
      // This count and the read loop below walk the same entries to the same -1 terminator, so the
      // array fits exactly.
      for (int i = super.getLength() - 16; super.getByte(i) != -1; i -= 16)
      {
         animationCount++;
      }

      int nAniEntrySize = 1;
      int nScale = 1;

      // Type 0 maps store frame entries as 4-byte values scaled by the block size
      if (map.getHeader().getType() == 0)
      {
         // For type 0 the offsets are byte distances between 4-byte entries and frame values are
         // divided by the block size; other types use entry counts and raw values.
         nScale = map.getHeader().getBlockSize();
         nAniEntrySize = 4;
      }

      //
      // Read Data.
      //

      log.info(new StringBuffer().append("Reading [").append(animationCount)
            .append("] AniBlock properties...").toString());

      pillars = new Pillar[animationCount];
      int nAniIndex = super.getLength() - 16;
      int pillarIndex = 0;

      while (super.getByte(nAniIndex) != -1)
      {
         Pillar pillar = new Pillar();
         pillar.setMode(super.getByte(nAniIndex));
         pillar.setFlags(super.getByte(nAniIndex + 1));
         pillar.setDirection(super.getByte(nAniIndex + 2));

         int startOffset = readIntAt(nAniIndex + 8);
         int endOffset = readIntAt(nAniIndex + 12);
         // Example: type 0 with start -40 and end -24 gives 16 / 4 = 4 frames.
         int length = (endOffset - startOffset) / nAniEntrySize;
         int[] sequence = new int[length];
         int loop = (readIntAt(nAniIndex + 4) - startOffset) / nAniEntrySize;

         pillar.setFrames(sequence);

         // The loop start is left unset for an empty sequence.
         if (length > 0)
         {
            pillar.setLoopStart(loop);
         }

         // Convert the frame offset of other map types
         if (map.getHeader().getType() != 0)
         {
            // After this, start 3 in a non-type-0 map reads its first frame at byte 8 (4 * 3 - 4);
            // type 0 offsets stay relative to the chunk end.
            startOffset = (startOffset << 2) - super.getLength();
         }

         StringBuffer sb = new StringBuffer(length << 2);

         // Set the animation frame data
         for (int j = 0; j < length; j++)
         {
            // Reads at chunk length + offset - 4 without moving the read position.
            sequence[j] = readIntAt(super.getLength() + startOffset - 4);
            sequence[j] /= nScale;
            startOffset += 4;
            sb.append(sequence[j]);
            if (j != length - 1)
            {
               sb.append(", ");
            }
         }

         nAniIndex -= 16;

         log.debug(new StringBuffer()
               .append("AniBlock [").append(pillarIndex)
               .append("] sequence = [").append(sb).append("]")
               .toString()
         );

         pillars[pillarIndex++] = pillar;
      }

      //
      // Set Data.
      //

      map.setPillars(pillars);

      //
      // Finish.
      //

      skip(super.getRemaining());
   }

   /**
    * Returns an integer in the specified position.
    * @param offset index of the first byte containing the integer.
    * @return the four bytes as a signed integer.
    */
   private int readIntAt(int offset)
   {
      // Random-access read: uses the global byte order but neither moves the position nor rewrites
      // the buffer, unlike readInt. Example: big-endian 00 00 01 02 gives 258.
      int lngResult = 0;
      byte[] bBuffer = new byte[4];

      bBuffer[0] = super.getByte(offset+0);
      bBuffer[1] = super.getByte(offset+1);
      bBuffer[2] = super.getByte(offset+2);
      bBuffer[3] = super.getByte(offset+3);

      // Swap bytes around if the file is little endian
      if (super.isLittleEndian())
      {
         byte bTemp = bBuffer[0];
         bBuffer[0] = bBuffer[3];
         bBuffer[3] = bTemp;

         bTemp = bBuffer[1];
         bBuffer[1] = bBuffer[2];
         bBuffer[2] = bTemp;
      }

      // Read value
      for (int q = 0; q < 4; q++)
      {
         lngResult = bBuffer[q] & 0xFF | lngResult << 8;
      }

      return lngResult;
   }
}
