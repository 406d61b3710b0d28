/*
 * Serializable row holding a Long id plus lists of value and image strings.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.balance

import kotlinx.serialization.Serializable

@Serializable
internal data class BalanceRowBaseline(
    val id: Long,
    val values: List<String>,
    val bankImages: List<String>,
)
