package source;

/** Where a ValueReader reads its values from; the library's caller hands it in. */
public interface ReaderSource {
}
