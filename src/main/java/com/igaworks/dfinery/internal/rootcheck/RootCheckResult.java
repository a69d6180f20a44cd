/*
 * Immutable value holding two non-null strings, auth and root, with value semantics. equals
 * compares both fields with null-safe equality, hashCode folds them as 31 times auth's hash plus
 * root's hash, and toString prints both.
 */
package com.igaworks.dfinery.internal.rootcheck;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class RootCheckResult {

    @NotNull
    private final String auth;
    @NotNull
    private final String root;

    public RootCheckResult(
            @NotNull final String auth,
            @NotNull final String root
    ) {
        // Fails fast on a null argument, so both fields stay non-null and hashCode can call them
        // directly.
        Intrinsics.checkNotNull(auth, "auth");
        Intrinsics.checkNotNull(root, "root");
        this.auth = auth;
        this.root = root;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || (other instanceof RootCheckResult
                && Intrinsics.areEqual(auth, ((RootCheckResult) other).auth)
                && Intrinsics.areEqual(root, ((RootCheckResult) other).root));
    }

    @Override
    public int hashCode() {
        return 31 * auth.hashCode() + root.hashCode();
    }

    @Override
    public String toString() {
        return "RootCheckResult(auth=" + auth + ", root=" + root + ")";
    }
}
