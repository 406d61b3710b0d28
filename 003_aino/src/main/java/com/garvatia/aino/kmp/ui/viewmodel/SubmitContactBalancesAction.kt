/*
 * Builds a contact balance list request from the debtor flag and items, then collects the
 * repository's submit flow. The start hook sets Loading first, and the collector forwards each
 * later state and fires onSuccess on Success.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.ContactBalanceItemRequest
import com.garvatia.aino.data.model.ContactBalanceListRequest
import com.garvatia.aino.data.model.ContactBalanceRemainType
import com.garvatia.aino.data.model.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.onStart

internal class SubmitContactBalancesAction(
	private val isDebtor: Boolean,
	private val items: List<ContactBalanceItemRequest>,
	private val viewModel: OperationBalanceViewModel,
	private val submitState: MutableStateFlow<State<Unit>>,
	private val onSuccess: () -> Unit,
) : suspend (CoroutineScope) -> Unit {
	override suspend fun invoke(scope: CoroutineScope) {
		// True gives DEBTORS and false gives CREDITORS; the items are passed on as given.
		val body = ContactBalanceListRequest(
			if (isDebtor) ContactBalanceRemainType.DEBTORS else ContactBalanceRemainType.CREDITORS,
			items,
		)
		// onStart runs before the repository flow starts, so Loading is published first. collect
		// suspends the caller until the flow completes.
		viewModel.operationBalanceRepository.setContactBalances(body)
			.onStart(SubmitContactBalancesOnStart(submitState))
			.collect(SubmitContactBalancesCollector(submitState, onSuccess))
	}
}
