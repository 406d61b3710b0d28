/*
 * Callback that stores the transaction debtor and creditor sums into viewTotals, leaving every
 * other total as it was.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import io.github.kormium.decimal.Decimal

internal class ContactViewModelContactTransactionDataPaging2_1(
    private val viewModel: ContactViewModel,
) : (Decimal, Decimal) -> Unit {
    override fun invoke(debtor: Decimal, creditor: Decimal) {
        // Only these two fields change, so the other-data and product-trade sums survive.
        viewModel.viewTotals.value =
            viewModel.viewTotals.value
                .copy(transactionDebtor = debtor, transactionCreditor = creditor)
    }
}
