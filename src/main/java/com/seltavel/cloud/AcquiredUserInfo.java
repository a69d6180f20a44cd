/*
 * Immutable record of a user's name, phone number, birthday and auto-connect flag. The constructor
 * rejects a null name, phone number or birthday, so the getters can return their non-null values
 * directly. builder() hands out a mutable companion whose public fields start as null and false
 * and can be printed with toString.
 */
package com.seltavel.cloud;

import androidx.annotation.NonNull;

import java.util.Date;

public class AcquiredUserInfo {

  @NonNull public final String name;
  @NonNull public final String phoneNumber;
  @NonNull public final java.util.Date birthday;
  public final boolean autoConnect;

  /**
   * Checks run in the order name, phone number, birthday, and the first null throws before any
   * field is assigned, so no half-filled object is ever returned.
   */
  public AcquiredUserInfo(@NonNull String name, @NonNull String phoneNumber, @NonNull Date birthday,
      boolean autoConnect) {
    if (name == null) throw new NullPointerException("name is marked non-null but is null");
    if (phoneNumber == null)
      throw new NullPointerException("phoneNumber is marked non-null but is null");
    if (birthday == null)
      throw new NullPointerException("birthday is marked non-null but is null");
    this.name = name;
    this.phoneNumber = phoneNumber;
    this.birthday = birthday;
    this.autoConnect = autoConnect;
  }

  public static AcquiredUserInfoBuilder builder() {
    return new AcquiredUserInfoBuilder();
  }

  @NonNull
  public Date getBirthday() {
    return birthday;
  }

  @NonNull
  public String getName() {
    return name;
  }

  @NonNull
  public String getPhoneNumber() {
    return phoneNumber;
  }

  public boolean isAutoConnect() {
    return autoConnect;
  }

  /**
   * Plain mutable holder with public fields; unset fields stay null, or false for autoConnect.
   */
  public static class AcquiredUserInfoBuilder {
    public String name;
    public String phoneNumber;
    public java.util.Date birthday;
    public boolean autoConnect;

    @Override
    public String toString() {
      return "AcquiredUserInfo.AcquiredUserInfoBuilder(name=" + this.name + ", phoneNumber=" +
          this.phoneNumber + ", birthday=" + this.birthday + ", autoConnect=" + this.autoConnect + ")";
    }
  }
}
