package futures;

import java.util.concurrent.CompletableFuture;

/** A future that is given its value or failure from outside. */
public class PendingFuture extends CompletableFuture<Object> {
  public boolean setException(Throwable throwable) {
    return completeExceptionally(throwable);
  }
}
