/*
 * Maps short language codes to enum constants; fromCode returns null unless some constant's code
 * matches exactly.
 */
package com.telsarix.msgclient.data

enum class MSGLanguageCode(val code: String) {
    EN("en"),
    KR("kr");

    companion object {
        fun fromCode(str: String): MSGLanguageCode? {
            return values().find { it.code == str }
        }
    }
}
