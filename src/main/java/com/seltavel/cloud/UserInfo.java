package com.seltavel.cloud;

/**
 * Name and phone number pair with no null checks, unlike AcquiredUserInfo, plus a mutable builder
 * holder whose fields start as null and which prints them in toString.
 */
public class UserInfo {
  public final String name;
  public final String phoneNumber;

  public UserInfo(String name, String phoneNumber) {
    this.name = name;
    this.phoneNumber = phoneNumber;
  }

  public static UserInfoBuilder builder() {
    return new UserInfoBuilder();
  }

  public String getName() {
    return name;
  }

  public String getPhoneNumber() {
    return phoneNumber;
  }

  public static class UserInfoBuilder {
    public String name;
    public String phoneNumber;

    @Override
    public String toString() {
      return "UserInfo.UserInfoBuilder(name=" + this.name + ", phoneNumber=" + this.phoneNumber +
          ")";
    }
  }
}
