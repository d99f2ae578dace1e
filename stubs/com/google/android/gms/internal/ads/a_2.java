// Stand-in for a string helper of Google's ads library, which this project does not rebuild:
// only the members that AppUtils calls, joining their arguments.
package com.google.android.gms.internal.ads;

public class a_2 {
  public static String m(int value, String text) {
    return text + value;
  }

  public static String p(String a, String b, String c, String d) {
    return a + b + c + d;
  }

  public static StringBuilder t(String a, String b, String c) {
    return new StringBuilder(a).append(b).append(c);
  }
}
