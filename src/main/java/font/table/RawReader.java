package font.table;

import font.EntrySink;

public final class RawReader extends ChunkLoader {

  protected RawReader() {}

  /*
   * Skips over the remaining data of the chunk.
   */
  public final void load(final EntrySink entrySink) {
    // Consumes the rest of the chunk and adds no entries to the sink.
    super.skip(super.getRemaining());
  }
}
