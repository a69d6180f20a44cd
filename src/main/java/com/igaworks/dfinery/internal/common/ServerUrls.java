/*
 * Builds the server endpoint URLs. A host is chosen from the value of ChannelSubTypes.getType(1),
 * and a path plus the current service id is appended through StringUtils.concat. There are three
 * host families: the base API host (device connect and disconnect, SDK init, device profile,
 * events, identities, user profile), the CRM event host (click, complete, impression) and the
 * in-app campaign host (campaign and campaign status). Every URL is rebuilt on each call, so a
 * changed type or service id takes effect on the next call.
 */
package com.igaworks.dfinery.internal.common;

import com.igaworks.dfinery.DfineryProperties;
import com.igaworks.dfinery.internal.crm.ChannelSubTypes;

public abstract class ServerUrls {
  /**
   * The value 1 selects dev, 2 selects stage and 3 selects prod. Any other value also falls back
   * to prod.
   */
  public static String getBaseUrl() {
    switch (ChannelSubTypes.getType(1)) {
      case 1:
        // dev
        return "https://sdkapi-dev.service.example";
      case 2:
        // stage
        return "https://sdkapi-stage.service.example";
      case 3:
        // prod
        return "https://sdkapi-prod.service.example";
    }
    return "https://sdkapi-prod.service.example";
  }

  /**
   * The service id is appended after "service_id=" with no encoding. A null id is written as the
   * text "null" by StringBuilder.append.
   */
  public static String getConnectDeviceUrl() {
    return StringUtils.concat(
        getBaseUrl(), "/api/v1/connect-device?service_id=", DfineryProperties.getServiceId());
  }

  /**
   * Starts from the prod event host so that an unmatched type keeps prod. The click, complete and
   * impression URLs differ only in their path.
   */
  public static String getClickUrl() {
    String clickUrl = "https://crm-event-prod.service.example";
    switch (ChannelSubTypes.getType(1)) {
      case 1:
        // dev
        clickUrl = "https://crm-event-dev.service.example";
        break;
      case 2:
        // stage
        clickUrl = "https://crm-event-stage.service.example";
        break;
      case 3:
        // prod
        clickUrl = "https://crm-event-prod.service.example";
        break;
    }

    return StringUtils.concat(
        clickUrl, "/api/v1/click?service_id=", DfineryProperties.getServiceId());
  }

  public static String getCompleteUrl() {
    String completeUrl = "https://crm-event-prod.service.example";
    switch (ChannelSubTypes.getType(1)) {
      case 1:
        // dev
        completeUrl = "https://crm-event-dev.service.example";
        break;
      case 2:
        // stage
        completeUrl = "https://crm-event-stage.service.example";
        break;
      case 3:
        // prod
        completeUrl = "https://crm-event-prod.service.example";
        break;
    }
    return StringUtils.concat(
        completeUrl, "/api/v1/complete?service_id=", DfineryProperties.getServiceId());
  }

  public static String getImpressionUrl() {
    String impressionUrl = "https://crm-event-prod.service.example";
    switch (ChannelSubTypes.getType(1)) {
      case 1:
        // dev
        impressionUrl = "https://crm-event-dev.service.example";
        break;
      case 2:
        // stage
        impressionUrl = "https://crm-event-stage.service.example";
        break;
      case 3:
        // prod
        impressionUrl = "https://crm-event-prod.service.example";
        break;
    }

    return StringUtils.concat(
        impressionUrl, "/api/v1/impression?service_id=", DfineryProperties.getServiceId());
  }

  public static String getDisconnectDeviceUrl() {
    return StringUtils.concat(
        getBaseUrl(), "/api/v1/disconnect-device?service_id=", DfineryProperties.getServiceId());
  }

  /**
   * Same host selection as getClickUrl, but on the campaign host family. The default is prod here
   * as well.
   */
  public static String getCampaignUrl() {
    String iamUrl = "https://iam-prod.service.example";
    switch (ChannelSubTypes.getType(1)) {
      case 1:
        // dev
        iamUrl = "https://iam-dev.service.example";
        break;
      case 2:
        // stage
        iamUrl = "https://iam-stage.service.example";
        break;
      case 3:
        // prod
        iamUrl = "https://iam-prod.service.example";
        break;
    }
    return StringUtils.concat(
        iamUrl, "/api/v1/campaign?service_id=", DfineryProperties.getServiceId());
  }

  /**
   * Uses the campaign host with the "/campaign/status" path.
   */
  public static String getCampaignStatusUrl() {
    String iamUrl = "https://iam-prod.service.example";
    switch (ChannelSubTypes.getType(1)) {
      case 1:
        // dev
        iamUrl = "https://iam-dev.service.example";
        break;
      case 2:
        // stage
        iamUrl = "https://iam-stage.service.example";
        break;
      case 3:
        // prod
        iamUrl = "https://iam-prod.service.example";
        break;
    }
    return StringUtils.concat(
        iamUrl, "/api/v1/campaign/status?service_id=", DfineryProperties.getServiceId());
  }

  /**
   * Like the other base-host URLs, this reuses getBaseUrl, so it follows the same dev/stage/prod
   * choice.
   */
  public static String getSdkInitUrl() {
    return StringUtils.concat(
        getBaseUrl(), "/api/v1/sdk/init?service_id=", DfineryProperties.getServiceId());
  }

  public static String getDeviceProfileUrl() {
    return StringUtils.concat(
        getBaseUrl(), "/api/v1/device-profile?service_id=", DfineryProperties.getServiceId());
  }

  public static String getEventsUrl() {
    return StringUtils.concat(
        getBaseUrl(), "/api/v1/events?service_id=", DfineryProperties.getServiceId());
  }

  public static String getIdentitiesUrl() {
    return StringUtils.concat(
        getBaseUrl(), "/api/v1/identities?service_id=", DfineryProperties.getServiceId());
  }

  public static String getUserProfileUrl() {
    return StringUtils.concat(
        getBaseUrl(), "/api/v1/user-profile?service_id=", DfineryProperties.getServiceId());
  }
}
