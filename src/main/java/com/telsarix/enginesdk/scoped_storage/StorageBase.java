package com.telsarix.enginesdk.scoped_storage;

/**
 * No members; subclasses share only the type.
 */
public abstract class StorageBase {
}
