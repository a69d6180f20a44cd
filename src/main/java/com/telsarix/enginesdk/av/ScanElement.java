/*
 * Declares an abstract fluent builder whose setters each return the builder, so calls chain until
 * build() produces a ScanElement.
 */
package com.telsarix.enginesdk.av;

public abstract class ScanElement {

    public static abstract class Builder {
        public abstract Builder setName(String packageName);

        public abstract Builder setCount(int count);

        public abstract Builder setSize(int fileSize);

        public abstract Builder setPriority(int priority);

        public abstract Builder setLevel(int level);

        public abstract ScanElement build();
    }
}
