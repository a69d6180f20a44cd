/*
 * String helpers for UTF-8 size, human-readable byte counts, concatenation and null-aware
 * inequality.
 */
package com.igaworks.dfinery.internal.common;

import java.nio.charset.StandardCharsets;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

public abstract class StringUtils {

  /** UTF-8 byte length of the value */
  public static int getUtf8Length(String value) {
    // Null and "" both give 0. Multi-byte characters count every byte, so "é" gives 2.
    if (ObjectUtils.isEmpty(value)) return 0;
    return value.getBytes(StandardCharsets.UTF_8).length;
  }

  /** Convert bytes to kb, mb, gb, tb */
  public static String formatBytes(long bytes) {
    // Math.abs(Long.MIN_VALUE) overflows, so MAX_VALUE stands in for its magnitude.
    long absB = bytes == Long.MIN_VALUE ? Long.MAX_VALUE : Math.abs(bytes);
    if (absB < 1024) {
      return bytes + " B";
    }
    long value = absB;
    CharacterIterator ci = new StringCharacterIterator("KMGTPE");
    // Each pass divides by 1024 and moves to the next unit letter while the size is above that
    // unit's rounding threshold. For example, 1536 never enters the loop: it stays 1536 with unit
    // K and prints "1.5 KiB". The decimal separator follows the default locale.
    for (int i = 40; i >= 0 && absB > 0xfffccccccccccccL >> i; i -= 10) {
      value >>= 10;
      ci.next();
    }
    value *= Long.signum(bytes);
    return String.format("%.1f %ciB", value / 1024.0, ci.current());
  }

  /**
   * Appends each argument's string form in order. A null argument is written as "null".
   */
  public static String concat(Object... str) {
    StringBuilder sb = new StringBuilder();

    for (Object s : str) {
      sb.append(s);
    }

    return sb.toString();
  }

  /** s2 와 기준으로 s1이 변화가 있으면 true, 없으면 false 리턴 */
  public static boolean notEqual(String s1, String s2) {
    // Two nulls are equal. Exactly one null counts as a change.
    if (s1 == null && s2 == null) return false;
    if (s1 == null && s2 != null) return true;
    if (s1 != null && s2 == null) return true;

    return !s1.equals(s2);
  }
}
