/*
 * Holds the settings for a diagnostic run as an immutable value object built through Builder.
 * Builder starts with defaults (purpose 1, style 0, service number -1) and takes values through
 * chained setters or its public fields. build checks the purpose and service number, then copies
 * every field into a new DiagnosticOptions.
 */
package com.telsarix.enginesdk;

public class DiagnosticOptions {
   public final int diagnosticStyle;
   public final int extraFlags;
   public final int engineVersion;
   public final int purpose;
   public final int extraMode;
   public final int extraType;
   public final int extraLevel;
   public final long timestamp;
   public final int extraCode;
   public final String applicationName;
   public final String extraInfo;
   public final String logTag;
   public final long serviceNumber;

   public DiagnosticOptions(int diagnosticStyle, int extraFlags, int engineVersion, int purpose, int extraMode, int extraType, int extraLevel, long timestamp, int extraCode, String applicationName, String extraInfo, String logTag, long serviceNumber) {
      this.diagnosticStyle = diagnosticStyle;
      this.extraFlags = extraFlags;
      this.engineVersion = engineVersion;
      this.purpose = purpose;
      this.extraMode = extraMode;
      this.extraType = extraType;
      this.extraLevel = extraLevel;
      this.timestamp = timestamp;
      this.extraCode = extraCode;
      this.applicationName = applicationName;
      this.extraInfo = extraInfo;
      this.logTag = logTag;
      this.serviceNumber = serviceNumber;
   }

   /**
    * build writes the style default back into the builder, so a builder reused after build keeps
    * style 5.
    */
   public static final class Builder {
      public int diagnosticStyle = 0;
      public int extraFlags;
      public int engineVersion;
      public int purpose = 1;
      public int extraMode;
      public int extraType;
      public int extraLevel;
      public long timestamp;
      public int extraCode = 0;
      public String applicationName;
      public String extraInfo;
      public String logTag;
      /**
       * The default of -1 fails the purpose-2 check until a positive value is assigned.
       */
      public long serviceNumber = -1L;

      /**
       * Only purposes 1 and 2 are accepted, and purpose 2 also needs serviceNumber above 0. A
       * style of 0 becomes 5, so calling setScanStyle(0) still gives 5 in the result.
       */
      public DiagnosticOptions build() {
         int currentPurpose = this.purpose;
         DiagnosticOptions options;
         if (currentPurpose >= 1 && currentPurpose <= 2) {
            if (currentPurpose == 2 && this.serviceNumber <= 0L) {
               throw new IllegalArgumentException("Purpose is threat dashboard but service number not set");
            } else {
               if (this.diagnosticStyle == 0) {
                  this.diagnosticStyle = 5;
               }

               options = new DiagnosticOptions(this.diagnosticStyle, this.extraFlags, this.engineVersion, currentPurpose, this.extraMode, this.extraType, this.extraLevel, this.timestamp, this.extraCode, this.applicationName, this.extraInfo, this.logTag, this.serviceNumber);
               return options;
            }
         } else {
            throw new IllegalArgumentException("Unknown purpose");
         }
      }

      public DiagnosticOptions.Builder setApplicationName(String applicationName) {
         this.applicationName = applicationName;
         return this;
      }

      public DiagnosticOptions.Builder setExtraCode(int extraCode) {
         this.extraCode = extraCode;
         return this;
      }

      public DiagnosticOptions.Builder setExtraType(int extraType) {
         this.extraType = extraType;
         return this;
      }

      public DiagnosticOptions.Builder setExtraInfo(String extraInfo) {
         this.extraInfo = extraInfo;
         return this;
      }

      public DiagnosticOptions.Builder setEngineVersion(int engineVersion) {
         this.engineVersion = engineVersion;
         return this;
      }

      public DiagnosticOptions.Builder setLogTag(String logTag) {
         this.logTag = logTag;
         return this;
      }

      public DiagnosticOptions.Builder setScanStyle(int style) {
         // Any value outside 0 to 1024 inclusive is rejected, so only values from 0 to 1024
         // are stored.
         if (style < 0 || style > 1024) {
            throw new IllegalArgumentException("Invalid diagnostic style value");
         } else {
            this.diagnosticStyle = style;
            return this;
         }
      }

      public DiagnosticOptions.Builder setTimestamp(long timestamp) {
         this.timestamp = timestamp;
         return this;
      }
   }
}
