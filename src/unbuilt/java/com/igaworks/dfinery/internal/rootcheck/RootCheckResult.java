package com.igaworks.dfinery.internal.rootcheck;

import com.igaworks.dfinery.internal.be.Preconditions;

import org.jetbrains.annotations.NotNull;

/**
 * Immutable pair of two non-null strings; both are checked in the constructor, so equals and
 * hashCode never see null.
 */
public final class RootCheckResult {

    @NotNull
    private final String auth;
    @NotNull
    private final String root;

    public RootCheckResult(
            @NotNull final String auth,
            @NotNull final String root
    ) {
        Preconditions.checkNotNull(auth, "auth");
        Preconditions.checkNotNull(root, "root");
        this.auth = auth;
        this.root = root;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || (other instanceof RootCheckResult
                && Preconditions.areEqual(auth, ((RootCheckResult) other).auth)
                && Preconditions.areEqual(root, ((RootCheckResult) other).root));
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier combination, kept consistent with equals over the same two
        // fields.
        return 31 * auth.hashCode() + root.hashCode();
    }

    @Override
    public String toString() {
        return "RootCheckResult(auth=" + auth + ", root=" + root + ")";
    }
}
