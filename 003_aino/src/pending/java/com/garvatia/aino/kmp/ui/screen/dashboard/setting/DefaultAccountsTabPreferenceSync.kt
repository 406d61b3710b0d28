package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.runtime.MutableState
import com.garvatia.aino.data.model.AccountItemResponse
import com.garvatia.aino.data.model.PreferenceItemResponse
import com.garvatia.aino.data.model.PreferenceKey

/**
 * Hands the stored preferences, the account snapshot and eight id/name state pairs to
 * applyPreferenceSelections, then signals a refresh.
 */
@Suppress("FunctionName")
internal class DefaultAccountsTabPreferenceSync(
    private val preferences: Map<PreferenceKey, PreferenceItemResponse>,
    private val accountItemsSnapshot: List<AccountItemResponse>,
    private val saleInvoiceReceiveId: MutableState<Long>,
    private val saleInvoiceReceiveName: MutableState<String>,
    private val saleReturnPaymentId: MutableState<Long>,
    private val saleReturnPaymentName: MutableState<String>,
    private val purchasePaymentId: MutableState<Long>,
    private val purchasePaymentName: MutableState<String>,
    private val purchaseReturnReceiveId: MutableState<Long>,
    private val purchaseReturnReceiveName: MutableState<String>,
    private val receiveFromContactId: MutableState<Long>,
    private val receiveFromContactName: MutableState<String>,
    private val paymentToContactId: MutableState<Long>,
    private val paymentToContactName: MutableState<String>,
    private val serviceSaleReturnId: MutableState<Long>,
    private val serviceSaleReturnName: MutableState<String>,
    private val servicePurchaseReturnId: MutableState<Long>,
    private val servicePurchaseReturnName: MutableState<String>,
    private val preferenceRefreshTrigger: MutableState<Int>
) {
    operator fun invoke() {
        // Each entry ties one preference key to the id and name states it fills, so a key left out
        // here is never synced by this class.
        val accounts = listOf(
            PreferenceSelection(PreferenceKey.DEFAULT_ACCOUNT_SALE_INVOICE_RECEIVE, saleInvoiceReceiveId, saleInvoiceReceiveName),
            PreferenceSelection(PreferenceKey.DEFAULT_ACCOUNT_SALE_RETURN_PAYMENT, saleReturnPaymentId, saleReturnPaymentName),
            PreferenceSelection(PreferenceKey.DEFAULT_ACCOUNT_PURCHASE_PAYMENT, purchasePaymentId, purchasePaymentName),
            PreferenceSelection(PreferenceKey.DEFAULT_ACCOUNT_PURCHASE_RETURN_RECEIVE, purchaseReturnReceiveId, purchaseReturnReceiveName),
            PreferenceSelection(PreferenceKey.DEFAULT_ACCOUNT_RECEIVE_FROM_CONTACT, receiveFromContactId, receiveFromContactName),
            PreferenceSelection(PreferenceKey.DEFAULT_ACCOUNT_PAYMENT_TO_CONTACT, paymentToContactId, paymentToContactName),
            PreferenceSelection(PreferenceKey.DEFAULT_ACCOUNT_SERVICE_SALE_RETURN, serviceSaleReturnId, serviceSaleReturnName),
            PreferenceSelection(PreferenceKey.DEFAULT_ACCOUNT_SERVICE_PURCHASE_RETURN, servicePurchaseReturnId, servicePurchaseReturnName),
        )
        applyPreferenceSelections(preferences, accountItemsSnapshot, accounts)
        // Bumped only after the selections are applied, so observers of the counter see the new
        // values; it changes on every call, even when nothing else did.
        preferenceRefreshTrigger.value++
    }
}

private fun PreferenceSelection(key: PreferenceKey, idState: MutableState<Long>, nameState: MutableState<String>) =
    PreferenceSelection(key, idState.asNullableId(), nameState)

// The id state seen as the MutableState<Long?> that PreferenceSelection and the pickers hold; null
// is kept as 0, the id the save step sends for no account.
internal fun MutableState<Long>.asNullableId(): MutableState<Long?> = MappedState(this, { it }, { it ?: 0L })

// A MutableState that reads and writes another one through two conversions.
internal class MappedState<S, T>(
    private val source: MutableState<S>,
    private val read: (S) -> T,
    private val write: (T) -> S,
) : MutableState<T> {
    override var value: T
        get() = read(source.value)
        set(value) {
            source.value = write(value)
        }

    override fun component1(): T = value

    override fun component2(): (T) -> Unit = { value = it }
}
