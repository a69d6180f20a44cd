/*
 * Maps three result states to fixed file names: toString gives the name a file is stored under,
 * and getFileName gives the same name plus ".ky", which is the asset it is read from.
 */
package com.telsarix.v3mobileplus.interfaces.legacywebinterface;

public enum ImageName {
        SUCCESS("e54d7064bbea2718beb8bf9f893deb2bfd3b4c5b"),
        INVALID("d8bf1c25339954cccf8d5cada425cec386d2d347"),
        ERROR("15ce3378805a53287a08d15a651bf21d5987194b");

        private final String value;

        ImageName(String value) {
            this.value = value;
        }
        public static ImageName[] getAll() {
            return new ImageName[] { SUCCESS, INVALID, ERROR };
        }

        public String getFileName() {
            return value + ".ky";
        }

        @Override
        public String toString() {
            return value;
        }
}
