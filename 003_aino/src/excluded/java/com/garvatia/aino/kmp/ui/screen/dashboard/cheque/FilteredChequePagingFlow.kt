/*
 * Re-emits each paging snapshot from upstream, keeping only the received cheques that match the
 * fixed normalized search text, which gives a client-side search. Each collect starts its own
 * collection of upstream and forwards snapshots one-for-one, in order.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.cheque

import androidx.paging.PagingData
import androidx.paging.filter
import com.garvatia.aino.data.model.ChequeItemResponse
import com.garvatia.aino.kmp.ui.component.matchesReceivedChequeDropdownQuery
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A flow of paging data that filters out items not matching the normalized search query.
 * Used for client-side search over received cheques.
 */
internal class FilteredChequePagingFlow(
    private val upstream: Flow<PagingData<ChequeItemResponse>>,
    private val normalizedSearchText: String
) : Flow<PagingData<ChequeItemResponse>> {
    /**
     * Suspends until upstream completes. The search text is fixed at construction, so a new query
     * needs a new instance.
     */
    override suspend fun collect(collector: FlowCollector<PagingData<ChequeItemResponse>>) {
        upstream.collect(
            collector = object : FlowCollector<PagingData<ChequeItemResponse>> {
                override suspend fun emit(
                    value: PagingData<ChequeItemResponse>
                ) {
                    // Filtering is applied per page, so a loaded page can end up short or empty
                    // when few items match.
                    collector.emit(
                        value.filter { receivedCheque ->
                            receivedCheque.matchesReceivedChequeDropdownQuery(
                                normalizedSearchText = normalizedSearchText
                            )
                        }
                    )
                }
            }
        )
    }
}
