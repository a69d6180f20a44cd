/*
 * Formats a millisecond duration as compact text into a StringBuilder, such as "+1d1h1m1s1ms".
 * formatDuration splits the duration into days, hours, minutes, seconds and millis, then calls
 * accumField for each one. Each accumField call writes digits and a suffix into the shared
 * timeBuffer and returns the next write position.
 */
package com.igaworks.dfinery.internal.common;

public abstract class TimeFormatter {

  /**
   * Static buffers shared by every call, so calls must not overlap across threads. The 29-char
   * size bounds the formatted text.
   */
  public static char[] timeBuffer = new char[29];
  public static char[] digitBuffer = new char[29];

  public static final long SECONDS_PER_MINUTE = 60;
  public static final long SECONDS_PER_HOUR = 3600;
  public static final long SECONDS_PER_DAY = 86400;

  // writes amt followed by suffix into formatStr at pos and returns the next position
  public static int accumField(
      char[] formatStr, int amt, char suffix, int pos, boolean always, int zeropad) {
    // Unless always is set, a zero field is skipped entirely.
    if (!always && amt <= 0) {
      return pos;
    }
    // Large amounts are written least-significant digit first into digitBuffer, then copied back
    // in reverse.
    if (amt > 999) {
      int num = 0;
      while (amt != 0 && num < 29) {
        digitBuffer[num] = (char) ((amt % 10) + '0');
        num++;
        amt /= 10;
      }

      while (--num >= 0) {
        formatStr[pos] = digitBuffer[num];
        pos++;
      }
    } else {
      int startPos = pos;
      // Once a hundreds digit is written, the tens digit is forced as well, so 105 gives "105" and
      // not "15".
      if ((always && zeropad >= 3) || amt > 99) {
        int n = amt / 100;
        formatStr[pos] = (char) (n + '0');
        pos++;
        amt -= (n * 100);
      }
      if ((always && zeropad >= 2) || amt > 9 || startPos != pos) {
        int n = amt / 10;
        formatStr[pos] = (char) (n + '0');
        pos++;
        amt -= (n * 10);
      }
      formatStr[pos] = (char) (amt + '0');
      pos++;
    }
    formatStr[pos] = suffix;
    return pos + 1;
  }

  public static long minutesToMillis(int minutes) {
    return secondsToMillis(minutes * 60);
  }

  public static long secondsToMillis(int seconds) {
    return seconds * 1000L;
  }

  public static void formatDuration(long duration, StringBuilder builder) {
    final char sign;

    if (timeBuffer.length < 0) {
      timeBuffer = new char[0];
    }

    char[] formatStr = timeBuffer;
    int pos = 1;

    // Zero gives just "0", with no sign or units.
    if (duration == 0) {
      formatStr[0] = '0';
    } else {
      if (duration > 0) {
        sign = '+';
      } else {
        sign = '-';
        duration = -duration;
      }

      int millis = (int) (duration % 1000);
      int seconds = (int) Math.floor(duration / 1000);
      int days = 0, hours = 0, minutes = 0;

      if (seconds >= SECONDS_PER_DAY) {
        days = seconds / (int) SECONDS_PER_DAY;
        seconds -= (days * SECONDS_PER_DAY);
      }

      if (seconds >= SECONDS_PER_HOUR) {
        hours = seconds / (int) SECONDS_PER_HOUR;
        seconds -= (hours * SECONDS_PER_HOUR);
      }

      if (seconds >= SECONDS_PER_MINUTE) {
        minutes = seconds / (int) SECONDS_PER_MINUTE;
        seconds -= (minutes * SECONDS_PER_MINUTE);
      }

      formatStr[0] = sign;

      // The first non-zero field sets always for every later field, while leading zero fields are
      // dropped. Millis are always written and then completed by the extra 's'. For example, 61000
      // gives "+1m1s0ms", and 90061001 gives "+1d1h1m1s1ms".
      pos = accumField(formatStr, days, 'd', 1, false, 0);
      pos = accumField(formatStr, hours, 'h', pos, pos != 1, 0);
      pos = accumField(formatStr, minutes, 'm', pos, pos != 1, 0);
      pos = accumField(formatStr, seconds, 's', pos, pos != 1, 0);
      pos = accumField(formatStr, millis, 'm', pos, true, 0);

      formatStr[pos] = 's';
      pos = pos + 1;
    }

    builder.append(timeBuffer, 0, pos);
  }
}
