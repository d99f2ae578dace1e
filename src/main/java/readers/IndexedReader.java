/*
 * A ValueReader subclass that only hands its source and id up.
 */
package readers;

import app.util.ValueReader;
import source.ReaderSource;

public class IndexedReader extends ValueReader {
  public IndexedReader(ReaderSource source, int id) {
    super(source, id);
  }
}
