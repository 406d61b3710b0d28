/*
 * Builds a suspend predicate that is true once the count exceeds lastIndex; for example, lastIndex
 * 4 needs 5.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

private fun operationInvoiceContentScrollToBottomLastIndexPredicate(lastIndex: Int): suspend (Int) -> Boolean =
    { totalItemsCount ->
        totalItemsCount > lastIndex
    }
