package common;

import java.util.Arrays;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import parsing.Mp4Reader;

public class InflaterUtil {
  /**
   * Inflates input from its position to its limit into output, growing output's array as needed;
   * output ends at position 0 with its limit at the inflated length. False when the input is
   * empty, not valid deflate data or cut short. The caller ends the inflater.
   */
  public static boolean inflate(Mp4Reader input, Mp4Reader output, Inflater inflater) {
    if (input.limit <= input.position) {
      return false;
    }
    inflater.setInput(input.data, input.position, input.limit - input.position);
    int length = 0;
    try {
      while (true) {
        if (length == output.data.length) {
          output.data = Arrays.copyOf(output.data, length * 2 + 16);
        }
        length += inflater.inflate(output.data, length, output.data.length - length);
        if (inflater.finished()) {
          output.position = 0;
          output.limit = length;
          return true;
        }
        if (inflater.needsInput() || inflater.needsDictionary()) {
          return false;
        }
      }
    } catch (DataFormatException e) {
      return false;
    }
  }
}
