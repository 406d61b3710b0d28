/*
 * Observable Compose state for editing one filter; it starts at EQUALS with both values null.
 */
package com.garvatia.aino.kmp.ui.model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import com.garvatia.aino.data.model.FilterType

/**
 * Default arguments are evaluated on each construction, so items never share state holders unless
 * they are passed in.
 */
data class FilterMutableItem(
    val filterType: MutableState<FilterType> = mutableStateOf(FilterType.EQUALS),
    val value: MutableState<String?> = mutableStateOf(null),
    val secondValue: MutableState<String?> = mutableStateOf(null)
)
