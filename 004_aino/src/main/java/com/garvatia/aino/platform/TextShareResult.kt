package com.garvatia.aino.platform

/**
 * Outcome of Helper.shareText: shared through a share sheet, copied to the clipboard instead,
 * refused until the user acts again, or failed.
 */
enum class TextShareResult {
    COMPLETED,
    COPIED,
    NEEDS_USER_GESTURE,
    FAILED,
}
