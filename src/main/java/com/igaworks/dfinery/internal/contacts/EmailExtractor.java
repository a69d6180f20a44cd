/*
 * Finds email-like strings in text in three passes. A custom pattern gathers candidates. The
 * Android platform email pattern then supplies local and domain parts that remove overlapping
 * candidates. Finally filterUrls drops Hangul-containing survivors that fail to parse to a host,
 * or whose Hangul host fails a second custom pattern. extractEmails is synchronized on the
 * instance; filterUrls reads no fields.
 */
package com.igaworks.dfinery.internal.contacts;

import android.util.Patterns;

import kotlin.text.StringsKt;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;

import kotlin.Pair;
import kotlin.text.Regex;

public final class EmailExtractor {

    /**
     * Null or empty text returns a new empty list without running either pattern or filterUrls.
     */
    public final synchronized List<String> extractEmails(String text) {
        ArrayList matches = new ArrayList();
        if (text != null && text.length() != 0) {
            Matcher matcher = EmailPatterns.EMAIL_PATTERN.matcher(text);
            int count = 0;
            // count is checked before find, so at most 100 candidates are collected; the platform
            // pass below has no cap.
            while (count < 100 && matcher.find()) {
                count++;
                String group = matcher.group();
                matches.add(group);
            }
            Matcher addressMatcher = Patterns.EMAIL_ADDRESS.matcher(text);
            ArrayList addressParts = new ArrayList();
            while (addressMatcher.find()) {
                String address = addressMatcher.group();
                List parts = StringsKt.split(address, new String[]{"@"}, false, 0);
                if (!parts.isEmpty()) {
                    if (parts.size() == 2) {
                        addressParts.add(new Pair(parts.get(0), parts.get(1)));
                    }
                }
            }
            // Drop pattern matches that overlap an address found by the platform matcher
            Iterator pairIterator = addressParts.iterator();
            while (pairIterator.hasNext()) {
                Pair pair = (Pair) pairIterator.next();
                Object localMatch;
                Iterator localIterator = matches.iterator();
                while (true) {
                    if (!localIterator.hasNext()) {
                        localMatch = null;
                        break;
                    } else {
                        localMatch = localIterator.next();
                        if (StringsKt.startsWith((String) localMatch, (String) pair.getFirst(), false)) {
                            break;
                        }
                    }
                }
                if (localMatch != null) {
                    matches.remove(localMatch);
                }
                Object domainMatch;
                Iterator domainIterator = matches.iterator();
                while (true) {
                    if (!domainIterator.hasNext()) {
                        domainMatch = null;
                        break;
                    } else {
                        domainMatch = domainIterator.next();
                        if (StringsKt.endsWith((String) domainMatch, (String) pair.getSecond(), false)) {
                            break;
                        }
                    }
                }
                if (domainMatch != null) {
                    matches.remove(domainMatch);
                }
            }
            return filterUrls(matches);
        }
        return matches;
    }

    /**
     * An empty input is returned as the same instance; otherwise a new list is built. Strings with
     * no Hangul syllable (U+AC00 to U+D7A3) are kept without parsing.
     */
    public final List<String> filterUrls(List<String> list) {
        if (list.isEmpty()) {
            return list;
        }
        ArrayList kept = new ArrayList();
        for (String str : list) {
            if (new Regex("[\uac00-\ud7a3]").containsMatchIn(str)) {
                URL url = null;
                try {
                    URL parsed;
                    try {
                        parsed = new URL(str);
                    } catch (MalformedURLException unused) {
                        parsed = new URL("http://" + str);
                    }
                    url = parsed;
                } catch (Exception unused2) {
                }
                String host = url != null ? url.getHost() : null;
                if (host != null) {
                    // A Hangul host is kept only when the host pattern finds a match in it. A
                    // Hangul-free host keeps the string, so Hangul appearing only before the @
                    // survives.
                    if (new Regex("[\uac00-\ud7a3]").containsMatchIn(host)) {
                        if (EmailPatterns.HOST_PATTERN.matcher(host).find()) {
                            kept.add(str);
                        }
                    } else {
                        kept.add(str);
                    }
                }
            } else {
                kept.add(str);
            }
        }
        return kept;
    }
}
