/*
 * Names three version kinds, each returning a fixed lowercase label; RULE's label is "bdrule"
 * rather than its constant name.
 */
package com.telsarix.v3mobileplus.utils

enum class VersionType {
    PROFILE {
        override fun getLabel(): String {
            return "profile"
        }
    },

    CUSTOMER {
        override fun getLabel(): String {
            return "customer"
        }
    },

    RULE {
        override fun getLabel(): String {
            return "bdrule"
        }
    };

    abstract fun getLabel(): String

}
