/*
 * Converts between comma-separated text and a list of strings, keeping no state between calls.
 */
package com.igaworks.dfinery.internal.codec2;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class StringListCodec {
    public final List split(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        // Case-sensitive with limit 0 (no limit): "a,,b" gives ["a", "", "b"], and an empty input
        // gives one empty string.
        Iterable parts = StringsKt.split(value, new String[]{","}, false, 0);
        ArrayList list = new ArrayList(CollectionsKt.collectionSizeOrDefault(parts, 10));
        Iterator it = parts.iterator();
        while (it.hasNext()) {
            list.add((String) it.next());
        }
        return list;
    }

    public final String join(List data) {
        if (data == null) {
            // A null list yields an empty string instead of throwing.
            return "";
        }
        // Limit -1 means no truncation, so "..." never appears; ["a", ""] joins to "a," and then
        // becomes "a", dropping the trailing empty item.
        return StringsKt.removeSuffix(CollectionsKt.joinToString(data, ",", "", "", -1, "...", null), ",");
    }
}
