package views;

import java.util.WeakHashMap;

/** State kept per view; entries go with their views. */
public class ViewStateHolder {
  public static final WeakHashMap<Object, Object> stateMap = new WeakHashMap<>();
}
