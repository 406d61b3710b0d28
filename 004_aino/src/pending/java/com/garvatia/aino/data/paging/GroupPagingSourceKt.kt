@file:JvmName("GroupPagingSourceKt")

package com.garvatia.aino.data.paging

import com.garvatia.aino.data.model.GroupListRequest

// Tree requests are loaded at once, without paging parameters.
fun GroupListRequest.toPagingRequest(page: Int): GroupListRequest {
    return if (tree) {
        copy(null, null)
    } else {
        // Non-tree requests ask for pages of 20.
        copy(page, 20)
    }
}

fun groupPreviousPageKey(page: Int, request: GroupListRequest): Int? {
    // A tree result is a single page, so null keys stop paging both ways.
    return if (request.tree) {
        null
    } else {
        previousPageKey(page)
    }
}

fun groupNextPageKey(page: Int, loadedItemCount: Int, request: GroupListRequest): Int? {
    return if (request.tree) {
        null
    } else {
        nextPageKey(page, loadedItemCount)
    }
}
