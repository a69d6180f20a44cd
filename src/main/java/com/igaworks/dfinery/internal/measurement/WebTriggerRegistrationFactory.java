/*
 * Creates a web trigger registration request builder from a raw List of trigger params and the
 * destination URI; because the List is raw, element types go unchecked at compile time.
 */
package com.igaworks.dfinery.internal.measurement;

import android.adservices.measurement.WebTriggerRegistrationRequest;
import android.net.Uri;

import java.util.List;

public abstract class WebTriggerRegistrationFactory {
    public static WebTriggerRegistrationRequest.Builder create(List list, Uri uri) {
        return new WebTriggerRegistrationRequest.Builder(list, uri);
    }
}
