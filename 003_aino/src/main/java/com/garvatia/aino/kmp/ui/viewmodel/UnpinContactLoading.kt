/*
 * Sets the view model's unpinContactData to State.Loading to mark an unpin request as loading.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<State<Unit>>.unpinContactLoading(viewModel: ContactViewModel) {
    viewModel.unpinContactData.value = State.Loading
}
