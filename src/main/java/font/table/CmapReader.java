package font.table;

import font.CmapEntry;
import font.EntrySink;
import app.util.Logger;

public final class CmapReader extends ChunkLoader {

    /**
     * getClass returns the runtime class, so this logger is named CmapReader.
     */
    private final Logger logger =
            Logger.forClass(super.getClass());

    public final void load(final EntrySink entrySink) {

        // Each entry described in the CMAP is made of 3 values.
        final var individuals =
                new CmapEntry[super.getRemaining() / 3];

        var b =
                new StringBuffer();

        logger.info("Reading " + individuals.length + " CMAP entries.");

        // Read in all of the individuals.
        for (var i = 0; i < individuals.length; i++) {

            // Compose the individuals into an entry
            // and add it to the collection.
            final var e = new CmapEntry(
                    super.readUnsignedByte(),
                    super.readUnsignedByte(),
                    super.readUnsignedByte());

            individuals[i] = e;

            b.append(e.toString());
            b.append(" ");

            // Log the entries in lines of 8.
            if ((i + 1) % 8 == 0) {
                logger.debug(b.toString());
                b = new StringBuffer();
            }
        }

        // Load up the recovered entries into the sink.
        entrySink.addEntries(individuals);

        // Logs the last partial line; when the count is a multiple of 8 the buffer is already
        // empty.
        if (!b.toString().equals("")) {
            logger.debug(b.toString());
        }
    }
}
