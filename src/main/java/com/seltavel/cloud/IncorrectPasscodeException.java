package com.seltavel.cloud;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.seltavel.cloud.models.PinFailCount;

import java.util.Arrays;
import java.util.Optional;

/**
 * Checked exception reporting a wrong passcode, holding only the PinFailCount entries whose failed
 * count is nonzero; a null array becomes an empty one.
 */
public class IncorrectPasscodeException extends Exception {

  @NonNull
  public final PinFailCount[] pinFailCounts;

  public IncorrectPasscodeException(@Nullable PinFailCount[] pinFailCounts) {
    this.pinFailCounts = Optional.ofNullable(pinFailCounts)
        .map(pfcs -> Arrays.stream(pfcs).filter(pfc -> pfc.getFailed() != 0)
            .toArray(PinFailCount[]::new)).orElseGet(() -> new PinFailCount[0]);
  }

  @NonNull
  public PinFailCount getPinFailCount() {
    // Requires at least one entry with a nonzero count; if every entry was filtered out, indexing
    // element 0 throws ArrayIndexOutOfBoundsException.
    return pinFailCounts[0];
  }
  
  @Deprecated
  @NonNull
  public PinFailCount[] getPinFailCounts() {
    return pinFailCounts;
  }
}
