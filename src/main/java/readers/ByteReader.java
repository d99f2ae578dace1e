/*
 * A ValueReader subclass that only hands its source and id up.
 */
package readers;

import app.util.ValueReader;
import source.ReaderSource;

public class ByteReader extends ValueReader {
  public ByteReader(ReaderSource source, int id) {
    super(source, id);
  }
}
