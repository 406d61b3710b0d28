/*
 * Holds the trial balance page's restorable settings, including date range, project, display and
 * level modes, saved filters and per-account expand or collapse choices.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization treats each as optional and fills in the
 * default when input omits it.
 */
@Serializable
data class TrialBalancePageState(
    val dateRangeInitialized: Boolean = false,
    val startDate: String? = null,
    val endDate: String? = null,
    val projectId: Long? = null,
    val projectName: String = "",
    val columnCount: Int = 4,
    val display: String = "ALL",
    val levelMode: String = "ALL",
    val level: Int? = null,
    val filterValues: Map<String, TrialBalanceSavedFilter> = emptyMap(),
    val expandedAccountIds: Set<Long> = emptySet(),
    val collapsedAccountIds: Set<Long> = emptySet(),
)
