package com.garvatia.aino.data.model

/**
 * Only two kinds exist; every other format has no value here.
 */
enum class FileType {
    PDF,
    IMAGE;
}
