/*
 * A ValueReader subclass that only hands its source and id up.
 */
package readers;

import app.util.ValueReader;
import source.ReaderSource;

public class DirectReader extends ValueReader {
  public DirectReader(ReaderSource source, int id) {
    super(source, id);
  }
}
