/*
 * Decodes the BGFX chunk into one Box per graphic, reading pixels one after another from the
 * chunk, row by row. Each pixel becomes a packed ARGB int according to the header's colour depth.
 * For 8-bit data the pixel is looked up in the palette, and its raw index is kept as well. A pixel
 * equal to the colour key loses its alpha, and any pixel with alpha below 255 marks its whole
 * image as transparent. The header and, for 8-bit maps, the palette must already be set on the map
 * before this chunk is loaded.
 */
package font.table;

import font.Box;
import font.CmapEntry;
import font.EntrySink;
import font.MapHeader;
import app.util.Logger;

/**
 * Reads the BGFX chunk of the map, using the cmap information stored in the
 * cmapEntries field of the supplied mapEntry.
 */
public final class ImageChunkLoader extends ChunkLoader
{
   //
   // Instance.
   //
   
   private final Logger log;
   
   //
   // Constructors.
   //
   
   /**
    * Creates a new ImageChunkLoader.
    */
   public ImageChunkLoader()
   {
      super();
      
      this.log = Logger.forClass(super.getClass());
   }
   
   //
   // Methods.
   //
   
   /**
    * Reads the images of the BGFX Chunk.
    */
   public final void load(EntrySink map)
   {
      MapHeader header = map.getHeader();
      // For 8-bit maps this palette is indexed directly by every pixel value (0..255) and by the
      // colour key index, so it must cover each index that occurs.
      CmapEntry[] palette = map.getCmapEntries();
      
      //
      // Data destinations.
      //

      int colourDepth = header.getColourDepth();
      // Images are filled in order, so the chunk must hold imageCount × width × height ×
      // bytes-per-pixel bytes or a read fails with a ChunkException; for example, 10 images of
      // 16×16 at 16-bit need 5120 bytes.
      Box[] images = new Box[header.getImageCount()];

      //
      // Color data.
      //

      CmapEntry transparent;
      // These components live outside the pixel loops, so a colour depth not matched by the switch
      // reads no bytes and repeats the previous components, which are zero at the start.
      int A = 0x00;
      int R = 0x00;
      int G = 0x00;
      int B = 0x00;

      //
      // Transparent color key.
      //

      if (header.getColourDepth() == 8)
      {
         // 8-bit maps take the key from the palette entry at the stored index; other depths use
         // the RGB key built by the header loader.
         transparent = palette[header.getCkey8Bit()];
      }
      else
      {
         transparent = header.getCkey();
      }

      // The key is read once per chunk; a 32-bit pixel replaces it with zero, and that value then
      // holds for every later pixel and image.
      int RGBTransparent = transparent.getArgb();

      //
      // Block dimensions.
      //

      int imageIndex;
      int blockHeight = header.getBlockHeight();
      int blockWidth = header.getBlockWidth();

      //
      // Process all images.
      //

      log.info(new StringBuffer()
            .append("Reading [").append(header.getImageCount())
            .append("] images...")
            .toString()
      );

      for (imageIndex = 0; imageIndex < header.getImageCount(); imageIndex++)
      {
         // Pixels are stored row-major, so pixel (x, y) lands at y × blockWidth + x; the index
         // array is filled only for 8-bit data.
         int[] RGBpixels = new int[header.getBlockWidth() * header.getBlockHeight()];
         byte[] indexPixels = new byte[header.getBlockWidth() * header.getBlockHeight()];

         //
         // Pixel index.
         //

         int indexPosition = 0;

         //
         // Transparent pixel flag.
         //

         boolean transparentFlag = false;

         //
         // Read pixel data.
         //

         for (int y = 0; y < blockHeight; y++)
         {
            for (int x = 0; x < blockWidth; x++)
            {
               int value;

               switch (colourDepth)
               {
                  case 8:
                     // If the color depth is 8 bit, we map the pixel-value to
                     // the ARGB value stored in the Entry object's
                     // cmapEntries table.
                     value = readUnsignedByte();
                     A = palette[value].getAlpha();
                     R = palette[value].getRed();
                     G = palette[value].getGreen();
                     B = palette[value].getBlue();
                     indexPixels[indexPosition] = (byte) value;
                     break;

                  case 15:
                     // 5-5-5
                     int p15bit0 = readUnsignedByte();
                     int p15bit1 = readUnsignedByte();
                     A = 0xFF;
                     // The two bytes are taken in stream order, ignoring the endian flag: bits
                     // 14-10 become red, 9-5 green and 4-0 blue, each moved to the top of 8 bits;
                     // bytes 0x7C 0x00 give R 248, G 0, B 0.
                     R = (p15bit0 & 124) << 1/* 111 1100 */;
                     G = (p15bit0 & 3) << 6/* 000 0011 */| (p15bit1 & 224) >> 2/* 1110 0000 */;
                     B = (p15bit1 & 31) << 3/* 0001 1111 */;

                     break;

                  case 16:
                     // 5-6-5
                     int p16bit0 = readUnsignedByte();
                     int p16bit1 = readUnsignedByte();
                     A = 0xFF;
                     R = p16bit0 & 248/* 1111 1000 */;
                     // Green spans both bytes: 0x07 0xE0 gives (7 << 5) | (224 >> 3) = 252, with
                     // red and blue 0.
                     G = (p16bit0 & 7) << 5/* 0000 0111 */| (p16bit1 & 224) >> 3/* 1110 0000 */;
                     B = (p16bit1 & 31) << 3/* 0001 1111 */;

                     break;

                  case 24:
                     // 8-8-8
                     A = 0xFF;
                     R = readUnsignedByte();
                     G = readUnsignedByte();
                     B = readUnsignedByte();

                     break;

                  case 32:
                     // 8-8-8-8
                     A = readUnsignedByte();
                     R = readUnsignedByte();
                     G = readUnsignedByte();
                     B = readUnsignedByte();

                     // 32-bit images use no colour key
                     RGBTransparent = 0x000000;
                     break;

               }

               // Pack the ARGB components
               value = A << 24 | R << 16 | G << 8 | B;

               // Check for transparency if applicable
               if (value == RGBTransparent)
               {
                  // Clearing the top byte leaves the colour but gives the stored pixel alpha 0.
                  value &= 0x00FFFFFF;
                  transparentFlag = true;
               }

               // Test Alpha for semi-transparency
               if (A != 255)
               {
                  // One pixel with partial or zero alpha, whether from the palette or from 32-bit
                  // data, is enough to flag the whole image.
                  transparentFlag = true;
               }

               RGBpixels[indexPosition++] = value;
            }
         }

         //
         // Add data.
         //

         Box b;

         // Only 8-bit images keep their palette indices alongside the ARGB pixels.
         if (colourDepth == 8)
         {
            b = new Box(RGBpixels, indexPixels, transparentFlag);
         }
         else
         {
            b = new Box(RGBpixels, transparentFlag);
         }

         images[imageIndex] = b;
      }
      
      // The map's image array is replaced as a whole by the array built here.
      map.setImages(images);
   }
}
