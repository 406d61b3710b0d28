/*
 * Enum listing three file kinds: PDF, image or plain text.
 */
package com.garvatia.aino.data.model

enum class FileType {
    PDF,
    IMAGE,
    TEXT;
}
