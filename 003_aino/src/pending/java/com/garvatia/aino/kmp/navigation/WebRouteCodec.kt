package com.garvatia.aino.kmp.navigation

import com.garvatia.aino.data.model.GroupType
import com.garvatia.aino.data.model.SourceType

/**
 * Entry names are kept as sets for membership checks.
 */
private val sourceTypeNames = SourceType.entries.mapTo(mutableSetOf()) { it.name }
private val groupTypeNames = GroupType.entries.mapTo(mutableSetOf()) { it.name }

/**
 * "p12" with prefix "p" is true. "p0", "p-3" and "px" are false.
 */
private fun String.startsWithId(prefix: String): Boolean =
    startsWith(prefix) && removePrefix(prefix).toLongOrNull()?.let { it > 0 } == true

/**
 * A missing prefix is not rejected, so "12" still yields 12.
 */
private fun String.idAfter(prefix: String): Long? =
    removePrefix(prefix).toLongOrNull()?.takeIf { it > 0 }
