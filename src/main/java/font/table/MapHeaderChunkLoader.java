/*
 * Parses the map header chunk: four single bytes (major version, minor version, byte order, map
 * type), then ten 16-bit fields, then two optional groups that are read only when enough bytes
 * remain, with defaults otherwise. The byte-order byte is stored in the static flag of ChunkLoader
 * before any multi-byte read. That flag governs every readShort and readInt here and in each
 * loader that runs afterwards. All values are logged at debug level and then written into the
 * map's header. The image, block, animation and layer loaders read that header, so this chunk must
 * be loaded before them.
 */
package font.table;

import font.CmapEntry;
import font.EntrySink;
import font.MapHeader;
import app.util.Logger;

/**
 * Loads MPHD Chunk.
 */
public final class MapHeaderChunkLoader extends ChunkLoader
{
   //
   // Instance.
   //
   
   private final Logger log;
   
   //
   // Constructors.
   //
   
   /**
    * Creates a new MapHeaderChunkLoader.
    */
   public MapHeaderChunkLoader()
   {
      super();
      
      this.log = Logger.forClass(super.getClass());
   }
   
   //
   // Methods.
   //
   
   /**
    * Load Map Header Chunk 
    * @param map object to work on
    */
   public final void load(EntrySink map)
   {
      //
      // Fixed Chunk Data.
      //

      byte majorVersion;
      byte minorVersion;
      boolean littleEndianFlag;
      byte mapType;
      short width;
      short height;
      // These two reserved fields are only logged and never stored in the header.
      short r1;
      short r2;
      short blockWidth;
      short blockHeight;
      short colourDepth;
      short blockSize;
      short blockCount;
      short imageCount;

      //
      // Optional Chunk Data.
      // 

      int cKeyByte_8Bit;
      int cKeyByte_Red;
      int cKeyByte_Green;
      int cKeyByte_Blue;
      short gapX;
      short gapY;
      short staggerX;
      short staggerY;
      short clickMask;
      short pillars;

      //
      // Read common Data.
      //

      // Major Version
      majorVersion = readByte();

      // Minor Version
      minorVersion = readByte();

      // Check that the map version is supported
      if (majorVersion > 1)
      {
         // fail throws a ChunkException, so an unsupported version ends the load here, before the
         // byte-order flag is changed; the minor version is only reported.
         fail(new StringBuffer().append(
         "Map version is unsupported :: version=[").append(
               majorVersion).append(".").append(minorVersion).append("]").toString());
      }

      // If we encounter a Little Endian file, we set the global littleEndian
      // flag for multi-byte values.
      littleEndianFlag = (readByte() == 1);
      // Only a value of exactly 1 selects little-endian. The flag is static, so it stays set for
      // every ChunkLoader instance until another header chunk resets it.
      ChunkLoader.setLittleEndian(littleEndianFlag);

      // Map Type
      mapType = readByte();

      // Check that the Map Type is supported
      if (mapType > 3)
      {
         // Types 0 to 3 pass; the other loaders treat type 0 as offset-based data divided by block
         // size and type 2 as run-length encoded layers.
         fail(new StringBuffer().append(
         "Map type is unsupported :: type=[").append(
               mapType).append("]").toString());
      }

      // From here on the fixed part needs 20 more bytes, and with fewer readShort fails with a
      // ChunkException. Width and height size the layer grids that LayerChunkLoader builds.
      width = readShort();

      height = readShort();

      r1 = readShort();
      r2 = readShort();

      blockWidth = readShort();

      blockHeight = readShort();

      // The image loader decodes depths 8, 15, 16, 24 and 32. In type 0 maps the block loader
      // divides graphic offsets by width × height × ((depth + 1) / 8); for example, 16×16 at
      // 15-bit gives 512.
      colourDepth = readShort();

      // Type 0 maps divide animation frames and non-negative layer cells by this value.
      blockSize = readShort();

      blockCount = readShort();

      imageCount = readShort();

      //
      // Optional fields.
      //

      // Transparent colour key for 8-bit colour.
      cKeyByte_8Bit = 0;
      cKeyByte_Red = 0;
      cKeyByte_Green = 0;
      cKeyByte_Blue = 0;
      // The colour key group is all or nothing: with fewer than 4 bytes left every key value stays
      // 0, and MapLoader reports any leftover bytes as unread.
      if (getRemaining() >= 4)
      {
         cKeyByte_8Bit = readUnsignedByte();
         cKeyByte_Red = readUnsignedByte();
         cKeyByte_Green = readUnsignedByte();
         cKeyByte_Blue = readUnsignedByte();
      }

      // Properties
      gapX = blockWidth;
      // These defaults apply when the property group is absent: gaps equal the block size, there
      // is no stagger, the click mask is -1 (which the block loader treats as unset), and pillars
      // is -1, which turns pillars off.
      gapY = blockHeight;
      staggerX = 0;
      staggerY = 0;
      clickMask = -1;
      pillars = -1;
      // Six shorts make 12 bytes; with both optional groups present the header totals 24 + 4 + 12
      // = 40 bytes.
      if (getRemaining() >= 12)
      {
         gapX = readShort();
         gapY = readShort();
         staggerX = readShort();
         staggerY = readShort();
         clickMask = readShort();
         pillars = readShort();
      }

      //
      // Write Data.
      //

      log.debug(new StringBuffer().append("FMP Version     = [")
            .append(majorVersion).append(".").append(minorVersion).append("]")
            .toString());

      // Logging does not touch the header; the values are committed only below.
      log.debug(new StringBuffer().append("LSB             = [").append(
            littleEndianFlag).append("]").toString());

      log.debug(new StringBuffer().append("Map Type        = [").append(mapType)
            .append("]").toString());

      log.debug(new StringBuffer().append("Map Width       = [").append(width)
            .append("]").toString());

      log.debug(new StringBuffer().append("Map Height      = [")
            .append(height).append("]").toString());

      log.debug(new StringBuffer().append("Reserved 1      = [").append(r1)
            .append("]").toString());

      log.debug(new StringBuffer().append("Reserved 2      = [").append(r2)
            .append("]").toString());

      log.debug(new StringBuffer().append("Block Width     = [").append(
            blockWidth).append("]").toString());

      log.debug(new StringBuffer().append("Block Height    = [").append(
            blockHeight).append("]").toString());

      log.debug(new StringBuffer().append("Colour Depth    = [").append(
            colourDepth).append("]").toString());

      log.debug(new StringBuffer().append("Block Size      = [").append(
            blockSize).append("]").toString());

      log.debug(new StringBuffer().append("No. Of Blocks   = [").append(
            blockCount).append("]").toString());

      log.debug(new StringBuffer().append("No. Of Images   = [").append(
            imageCount).append("]").toString());

      log.debug(new StringBuffer().append("CKey 8 Bit      = [").append(
            cKeyByte_8Bit).append("]").toString());

      log.debug(new StringBuffer().append("CKey Red        = [").append(
            cKeyByte_Red).append("]").toString());

      log.debug(new StringBuffer().append("CKey Green      = [").append(
            cKeyByte_Green).append("]").toString());

      log.debug(new StringBuffer().append("CKey Blue       = [").append(
            cKeyByte_Blue).append("]").toString());

      log.debug(new StringBuffer().append("Block Gap X     = [")
            .append(gapX).append("]").toString());

      log.debug(new StringBuffer().append("Block Gap Y     = [")
            .append(gapY).append("]").toString());

      log.debug(new StringBuffer().append("Block Stagger X = [")
            .append(staggerX).append("]").toString());

      log.debug(new StringBuffer().append("Block Stagger Y = [")
            .append(staggerY).append("]").toString());

      log.debug(new StringBuffer().append("Click Mask      = [")
            .append(clickMask).append("]").toString());

      log.debug(new StringBuffer().append("Pillars         = [")
            .append(pillars).append("]").toString());

      //
      // Commit Data.
      //

      MapHeader header = map.getHeader();
      // Fields are written into the map's existing header in place; the versions, the byte-order
      // flag and the reserved values are not stored there.
      header.setType(mapType);
      header.setWidth(width);
      header.setHeight(height);
      header.setBlockWidth(blockWidth);
      header.setBlockHeight(blockHeight);
      header.setColourDepth(colourDepth);
      header.setBlockSize(blockSize);
      header.setBlockCount(blockCount);
      header.setImageCount(imageCount);
      header.setCkey8Bit(cKeyByte_8Bit);
      // The image loader compares this key's getArgb with decoded pixels at every depth except 8,
      // where it uses the palette entry at the 8-bit index instead.
      header.setCkey(new CmapEntry(cKeyByte_Red, cKeyByte_Green, cKeyByte_Blue));
      header.setGapX(gapX);
      header.setGapY(gapY);
      header.setStaggerX(staggerX);
      header.setStaggerY(staggerY);
      // The mask stays -1 when absent; the block loader applies it to each block only when it is
      // above -1.
      header.setClickMask(clickMask);
      // Both the default -1 and a stored 0 leave pillars off; any positive value turns them on.
      header.setHasPillars(pillars > 0);
   }
}
