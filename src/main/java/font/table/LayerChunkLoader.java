package font.table;

import font.EntrySink;
import font.Layer;
import font.MapHeader;

/**
 * Loads a BODY or LYR[1-7] Chunk into the map.
 */
public final class LayerChunkLoader extends ChunkLoader
{
   //
   // Methods.
   //
   
   /**
    * Load data
    * @param map map-entry list used
    */
   public final void load(EntrySink map)
   {
      // Set up "map" array to hold layer data
      MapHeader header = map.getHeader();
      // Values are read row by row: height rows of width shorts each.
      short[][] layerMap = new short[header.getHeight()][header.getWidth()];

      // Load map data
      for (int j = 0; j < header.getHeight(); j++)
      {
         for (int i = 0; i < header.getWidth(); i++)
         {
            short value = readShort();

            // Uncompress run-length data if applicable
            if (header.getType() == 2)
            {
               int sign = value >= (1 << 15) ? value - (1 << 16) : value;

               // Positive values are followed by that many literal values
               if (sign > 0)
               {
                  for (; sign > 0; sign--)
                  {
                     // Set next value
                     value = readShort();
                     layerMap[j][i] = value;
                     i++;
                  }
               }
               else
               {
                  // Negative value represents a single-valued run
                  value = readShort();
                  // A count of -n repeats the next value n times; a count of zero consumes one
                  // value and writes none. Runs have to end inside the current row, as the column
                  // index restarts with each row.
                  for (; sign < 0; sign++)
                  {
                     layerMap[j][i] = value;
                     i++;
                  }
               }

               // The above loop counters run beyond their useful range, so we
               // correct that here
               i--;
            }
            else
            {
               // Set next value
               layerMap[j][i] = value;

               if (layerMap[j][i] >= 0)
               {
                  // Type 0 maps store offsets; divide by the block size
                  if (header.getType() == 0)
                  {
                     layerMap[j][i] /= header.getBlockSize();
                  }
               }
               else
               {
                  // Negative values of type 0 maps are divided by 16
                  if (header.getType() == 0)
                  {
                     // Integer division truncates toward zero: -40 becomes -2.
                     layerMap[j][i] /= 16;
                  }
               }
            }
         }
      }

      // The layer index is taken from the chunk name:
      // BODY is layer 0, LYRn is layer n.
      int index = 0;
      if (!super.getName().equals("BODY"))
      {
         // "LYR3" gives "3"; a non-numeric suffix fails the chunk.
         String indexStr = super.getName().substring(3);

         try
         {
            index = Integer.parseInt(indexStr);
         }
         catch (NumberFormatException e)
         {
            super.fail(new StringBuffer()
                  .append("Cannot find Layer index, invalid chunk name :: ")
                  .append("chunkName=[")
                  .append(super.getName())
                  .append("]")
                  .toString()
            );
         }
      }

      // Set Layer properties
      Layer layer = new Layer(map.getHeader(), layerMap, map.getCollisions(),
            map.getPillars());

      // Resize map.layers if required
      if (index + 1 > map.getLayers().length)
      {
         // Expand "map.layers" array
         Layer[] expanded = new Layer[index + 1];
         // Existing layers keep their slots; any skipped indices stay null.
         System.arraycopy(map.getLayers(), 0, expanded, 0, map.getLayers().length);
         map.setLayers(expanded);
      }

      // The layer was given the collisions and pillars the map held when this chunk loaded.
      map.getLayers()[index] = layer;
   }
}
