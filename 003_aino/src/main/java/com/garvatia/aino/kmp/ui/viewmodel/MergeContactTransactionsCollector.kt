/*
 * Stores each State of the merge-transactions operation, which carries a String result, into the
 * view model's mergeContactTransactionsData unchanged.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

private class MergeContactTransactionsCollector(
    private val viewModel: ContactViewModel
) : FlowCollector<State<String>> {
    override suspend fun emit(value: State<String>) {
        viewModel.mergeContactTransactionsData.value = value
    }
}
