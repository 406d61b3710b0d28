/*
 * Copies each State emitted by a pin flow, whatever its kind, into pinProductData with no
 * filtering.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector

class PinProductCollector(private val viewModel: ProductViewModel) :
    FlowCollector<State<Unit>> {

    override suspend fun emit(value: State<Unit>) {
        viewModel.pinProductData.value = value
    }
}
