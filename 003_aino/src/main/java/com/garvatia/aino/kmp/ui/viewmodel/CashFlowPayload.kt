/*
 * Bundles a cash flow direction with a list request into one value that compares equal when both
 * fields match.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.CashFlowListRequest

internal data class CashFlowPayload(
    val direction: CashFlowDirection,
    val request: CashFlowListRequest
)
