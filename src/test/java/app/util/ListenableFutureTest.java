/*
 * Drives AppUtils.toListenableFuture with a hand-ended DeferredJob: a result, a failure and a
 * cancellation each reach the returned CompleterFuture, whether the job ends after the handler is
 * registered or before, and an exception thrown while registering fails the future.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import coroutines.CallbackAdapter;
import coroutines.DeferredJob;
import futures.CompleterFuture;
import java.io.IOException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListenableFutureTest {
  /** A job that ends when told to, calling its handler as DeferredJob asks. */
  static class Job implements DeferredJob {
    CallbackAdapter handler;
    boolean ended;
    Object result;
    Throwable cause;

    @Override
    public void invokeOnCompletion(boolean onCancelling, boolean invokeImmediately, CallbackAdapter handler) {
      // Only one handler is kept; an unfinished job, or a call without invokeImmediately, stores
      // it for end to call.
      if (ended && invokeImmediately) {
        handler.invoke(cause);
      } else {
        this.handler = handler;
      }
    }

    @Override
    public Object getCompleted() {
      return result;
    }

    Job end(Object result, Throwable cause) {
      this.result = result;
      this.cause = cause;
      ended = true;
      if (handler != null) {
        handler.invoke(cause);
      }
      return this;
    }
  }

  @Test
  public void theFutureFollowsTheJob() throws Exception {
    Job job = new Job();
    CompleterFuture later = AppUtils.toListenableFuture(job);
    assertFalse(later.isDone());
    job.end("value", null);
    assertEquals("value", later.get());

    IOException failure = new IOException("failed");
    // These jobs have already ended, so their futures complete only because toListenableFuture
    // registers with invokeImmediately true.
    CompleterFuture failed = AppUtils.toListenableFuture(new Job().end(null, failure));
    // get wraps the job's failure, the very same object, in ExecutionException.
    assertSame(failure, assertThrows(ExecutionException.class, failed::get).getCause());

    CompleterFuture cancelled = AppUtils.toListenableFuture(new Job().end(null, new CancellationException()));
    // A CancellationException cause cancels the future instead of failing it.
    assertTrue(cancelled.isCancelled());
  }

  @Test
  public void aFailedRegistrationFailsTheFuture() {
    IllegalStateException failure = new IllegalStateException("no");
    CompleterFuture future = AppUtils.toListenableFuture(new Job() {
      @Override
      public void invokeOnCompletion(boolean onCancelling, boolean invokeImmediately, CallbackAdapter handler) {
        throw failure;
      }
    });
    // The exception escapes registration, yet it comes out as the future's failure rather than
    // from toListenableFuture.
    assertSame(failure, assertThrows(ExecutionException.class, future::get).getCause());
  }
}
