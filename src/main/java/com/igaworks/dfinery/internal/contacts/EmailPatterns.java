package com.igaworks.dfinery.internal.contacts;

import java.util.regex.Pattern;

/**
 * The patterns EmailExtractor works with. EMAIL_PATTERN finds web addresses in message text (with
 * or without a scheme, host labels may hold Hangul; a path does not take the sentence's closing
 * punctuation); the platform e-mail matcher then takes out
 * the pieces of real e-mail addresses. HOST_PATTERN tells whether a host holding Hangul is a
 * well-formed domain name.
 */
final class EmailPatterns {
    /**
     * One domain label of 1 to 63 letters, digits or Hangul syllables. Hyphens are allowed only
     * inside, so "a-b" passes but "-ab" does not.
     */
    private static final String LABEL = "[a-z0-9\uac00-\ud7a3](?:[a-z0-9\uac00-\ud7a3-]{0,61}[a-z0-9\uac00-\ud7a3])?";

    static final Pattern EMAIL_PATTERN = Pattern.compile(
            "(?:https?://)?(?:" + LABEL + "\\.)+[a-z\uac00-\ud7a3]{2,63}(?::\\d{1,5})?(?:[/?#](?:[^\\s]*[^\\s.,;:!?'\")\\]])?)?",
            Pattern.CASE_INSENSITIVE);

    /**
     * Anchored to the whole host. The last label is either 2 to 63 ASCII letters or at least two
     * Hangul syllables, never a mix.
     */
    static final Pattern HOST_PATTERN = Pattern.compile(
            "^(?:" + LABEL + "\\.)+(?:[a-z]{2,63}|[\uac00-\ud7a3]{2,})$",
            Pattern.CASE_INSENSITIVE);

    private EmailPatterns() {
    }
}
