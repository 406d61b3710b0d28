/*
 * Pairs a display name with a source type that may be null.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.source

import com.garvatia.aino.data.model.SourceType

data class SourceGroupType(
    val name: String,
    val type: SourceType?,
)
