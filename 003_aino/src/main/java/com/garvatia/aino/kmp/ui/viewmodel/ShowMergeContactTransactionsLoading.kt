/*
 * Sets mergeContactTransactionsData to Loading, replacing whatever state it held.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

private suspend fun ContactViewModel.showMergeContactTransactionsLoading() {
    mergeContactTransactionsData.value = State.Loading
}
