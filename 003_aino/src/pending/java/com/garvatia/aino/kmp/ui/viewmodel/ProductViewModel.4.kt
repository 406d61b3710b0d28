package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.ProductIdRequest
import com.garvatia.aino.data.model.ProductMultiIdRequest

/**
 * Duplicate ids are dropped, keeping first-seen order; an empty collection passes an empty list to
 * the request.
 */
fun Collection<Long>.toProductMultiIdRequest(): ProductMultiIdRequest =
    ProductMultiIdRequest(distinct().map { id -> ProductIdRequest(id = id) }.toMutableList())

// Parses a comma-separated string into distinct positive ids, or null when none remain.
private fun String?.toProductIdList(): List<Long>? =
    this
        ?.split(",")
        ?.mapNotNull { value -> value.trim().toLongOrNull() }
        ?.filter { it > 0L }
        ?.distinct()
        ?.takeIf { it.isNotEmpty() }
