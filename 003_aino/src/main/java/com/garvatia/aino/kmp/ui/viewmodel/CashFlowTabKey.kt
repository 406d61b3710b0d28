/*
 * Combines direction, type and list type into one key; keys with equal fields are equal and share
 * a hash code.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.CashFlowListType
import com.garvatia.aino.data.model.CashFlowType

internal data class CashFlowTabKey(
    val direction: CashFlowDirection,
    val type: CashFlowType,
    val listType: CashFlowListType
)
