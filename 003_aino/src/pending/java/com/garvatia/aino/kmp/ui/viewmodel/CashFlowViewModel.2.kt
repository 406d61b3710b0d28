package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterItem
import com.garvatia.aino.kmp.ui.model.FilterMutableItem

// Snapshots the current values of the mutable filter items and keys the result by the filter's string form.
private fun Map<Filter, FilterMutableItem>.toFilterItems() = mapValues {
    // If two filters print the same string, mapKeys keeps only the last one's values.
    FilterItem(it.value.filterType.value, it.value.value.value, it.value.secondValue.value)
}.mapKeys { it.key.toString() }.toMutableMap()
