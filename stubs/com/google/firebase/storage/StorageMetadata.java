/*
 * Stand-in for Cloud Storage's StorageMetadata (see FirebaseStorage): the stand-in keeps no
 * metadata with the files it stores.
 */
package com.google.firebase.storage;

public class StorageMetadata {

    public static class Builder {

        public Builder setContentType(String contentType) {
            return this;
        }

        public StorageMetadata build() {
            return new StorageMetadata();
        }
    }
}
