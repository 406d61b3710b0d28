/*
 * Collects nullable strings and passes each one that converts to a result on to the handler; null
 * or unconvertible values are ignored.
 */
package com.garvatia.aino.kmp.ui.component

import kotlinx.coroutines.flow.FlowCollector

internal class DropdownNewItemCollector(
    private val handleNewItemResult: (DropdownNewItemResult) -> Unit,
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        value?.toDropdownNewItemResultOrNull()?.let(handleNewItemResult)
    }
}
