/*
 * Key arithmetic shared by the server paging sources, where keys are 1-based page numbers and null
 * means there is no page on that side.
 */
package com.garvatia.aino.data.paging

const val SERVER_PAGE_SIZE = 20

fun previousPageKey(currentPage: Int): Int? {
    return if (currentPage <= 1) null else currentPage - 1
}

fun nextPageKey(
    currentPage: Int,
    loadedItemCount: Int,
    totalCount: Int? = null,
    pageSize: Int = SERVER_PAGE_SIZE,
): Int? {
    if (currentPage < 1 || pageSize < 1 || loadedItemCount < pageSize) return null

    return when {
        // The product is computed as a Long to avoid overflow; page 3 of size 20 with a total of
        // 60 reaches 60, so there is no next page.
        totalCount != null && currentPage.toLong() * pageSize >= totalCount -> null
        currentPage == Int.MAX_VALUE -> null
        else -> currentPage + 1
    }
}
