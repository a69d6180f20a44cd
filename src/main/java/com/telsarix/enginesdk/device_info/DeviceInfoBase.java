/*
 * Declares an empty abstract base type with no fields or methods.
 */
package com.telsarix.enginesdk.device_info;

abstract public class DeviceInfoBase {}
