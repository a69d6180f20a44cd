/*
 * Shows text with every ordinary space swapped for a no-break space, so line breaking can no
 * longer split at the gaps between words and a long line breaks between characters instead. Both
 * constructors only pass their arguments to the base text view.
 */
package com.telsarix.v3mobileplus.qrcode.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CharacterWrapTextView extends AppCompatTextView {
    public CharacterWrapTextView(@NotNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    @Override
    public void setText(@NotNull CharSequence text, @NotNull TextView.BufferType type) {
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(type, "type");

        // Replace spaces with no-break spaces so that lines wrap per character
        super.setText(StringsKt.replace(text.toString(), " ", "\u00A0", false), type);
    }

    public CharacterWrapTextView(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Intrinsics.checkNotNullParameter(context, "context");
    }
}
