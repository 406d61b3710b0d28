/*
 * Runs refreshDetail once; nothing in the body suspends.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.transfer

suspend fun refreshTransferDetail(
    refreshDetail: () -> Unit
) {
    refreshDetail()
}
