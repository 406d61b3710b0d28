package com.garvatia.aino.data.paging

const val SERVER_PAGE_SIZE = 20

fun Int.previousPageKey(): Int? {
    return if (this <= 1) null else this - 1
}

fun Int.nextPageKey(
    loadedItemCount: Int,
    totalCount: Int? = null,
    pageSize: Int = SERVER_PAGE_SIZE,
): Int? {
    // A short page is the last one, so there is no next key.
    if (this < 1 || pageSize < 1 || loadedItemCount < pageSize) return null

    return when {
        // Multiplying as Long avoids overflow; page 3 × 20 ≥ 60 total means no next page.
        totalCount != null && toLong() * pageSize >= totalCount -> null
        this == Int.MAX_VALUE -> null
        else -> this + 1
    }
}
