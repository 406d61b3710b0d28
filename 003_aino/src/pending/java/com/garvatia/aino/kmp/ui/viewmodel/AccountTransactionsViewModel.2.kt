package com.garvatia.aino.kmp.ui.viewmodel

import androidx.compose.runtime.mutableStateOf
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.kmp.ui.model.FilterMutableItem

/**
 * Each call returns a new item with its own state, so no two filters share one.
 */
private fun transactionNumberFilter() = FilterMutableItem(
    filterTypeState = mutableStateOf(FilterType.EQUALS)
)

private fun transactionTextFilter() = FilterMutableItem(
    filterTypeState = mutableStateOf(FilterType.CONTAINS)
)
