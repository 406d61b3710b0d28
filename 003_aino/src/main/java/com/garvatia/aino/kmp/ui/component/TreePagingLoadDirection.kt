/*
 * Distinguishes the two directions a tree paging load can run in.
 */
package com.garvatia.aino.kmp.ui.component

internal enum class TreePagingLoadDirection {
    PREPEND,
    APPEND,
}
