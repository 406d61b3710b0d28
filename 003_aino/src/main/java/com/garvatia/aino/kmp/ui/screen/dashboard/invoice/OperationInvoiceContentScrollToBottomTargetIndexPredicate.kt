/*
 * Builds a suspend predicate that is true once the count exceeds targetIndex; for example,
 * targetIndex 2 needs 3.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

private fun operationInvoiceContentScrollToBottomTargetIndexPredicate(targetIndex: Int): suspend (Int) -> Boolean =
    { totalItemsCount ->
        totalItemsCount > targetIndex
    }
