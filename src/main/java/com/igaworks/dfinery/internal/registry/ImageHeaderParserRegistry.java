/*
 * Collects Glide ImageHeaderParser instances in insertion order behind synchronized add and get;
 * getParsers returns the live list itself, not a copy.
 */
package com.igaworks.dfinery.internal.registry;

import com.bumptech.glide.load.ImageHeaderParser;

import java.util.ArrayList;
import java.util.List;

public final class ImageHeaderParserRegistry {
    public final List<ImageHeaderParser> parsers = new ArrayList();

    public synchronized void add(ImageHeaderParser parser) {
        this.parsers.add(parser);
    }

    public synchronized List<ImageHeaderParser> getParsers() {
        return this.parsers;
    }
}
