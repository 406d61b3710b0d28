/*
 * Serializable saved trial-balance filter: an optional type name with up to two optional values.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import kotlinx.serialization.Serializable

@Serializable
data class TrialBalanceSavedFilter(
    val filterType: String? = null,
    val value: String? = null,
    val secondValue: String? = null,
)
