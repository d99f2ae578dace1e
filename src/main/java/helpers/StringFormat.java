package helpers;

public class StringFormat {
  public static String concatNumber(String text, long number) {
    return text + number;
  }

  public static String concat(String first, String second, String third) {
    return first + second + third;
  }

  /** n plus the length of s: a builder capacity grown by one more piece. */
  public static int addLength(int n, String s) {
    return n + s.length();
  }

  public static StringBuilder appendAll(int capacity, String a, String b, String c, String d) {
    return new StringBuilder(capacity).append(a).append(b).append(c).append(d);
  }
}
