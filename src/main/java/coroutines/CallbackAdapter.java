package coroutines;

import helpers.DeferredCompletion;

/** The completion handler handed to a DeferredJob. */
public class CallbackAdapter {
  private final DeferredCompletion completion;

  public CallbackAdapter(DeferredCompletion completion) {
    this.completion = completion;
  }

  public void invoke(Throwable cause) {
    completion.invoke(cause);
  }
}
