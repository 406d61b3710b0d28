/*
 * Private function object that removes its captured form state from the shared snapshot list; if
 * that entry is absent, the list is left unchanged.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.runtime.snapshots.SnapshotStateList

private class RemoveBankAccount(
    private val bankAccounts: SnapshotStateList<BankAccountFormState>,
    private val bankAccount: BankAccountFormState
) : () -> Unit {
    override fun invoke() {
        bankAccounts.remove(bankAccount)
    }
}
