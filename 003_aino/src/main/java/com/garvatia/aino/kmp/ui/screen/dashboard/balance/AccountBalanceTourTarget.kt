/*
 * Links each tour target to its balance item and grid column, and builds its tour key.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.balance

enum class AccountBalanceTourTarget(
    val itemKey: BalanceItemKey,
    val gridIndex: Int,
) {
    OpeningPeriod(BalanceItemKey.BANK, 0),
    Inventory(BalanceItemKey.INVENTORY, 0),
    Debtors(BalanceItemKey.DEBTORS, 0),
    ReceivableDocuments(BalanceItemKey.DOCUMENTS_RECEIVABLE, 0),
    CollectingDocuments(BalanceItemKey.COLLECTING_DOCUMENTS, 0),
    Creditors(BalanceItemKey.CREDITORS, 1),
    PayableDocuments(BalanceItemKey.PAYABLE_DOCUMENTS, 1);

    /**
     * Built from the enum name; for example, Creditors gives account-balance.Creditors.
     */
    val key: String
        get() = "account-balance.$name"

    companion object {
        /**
         * Returns the first entry with a matching item key, or null if no target uses it.
         */
        fun fromItemKey(itemKey: BalanceItemKey): AccountBalanceTourTarget? = entries.firstOrNull {
            it.itemKey == itemKey
        }
    }
}
