package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

// Resource tree for the API's user, business, financial year and balance routes.
// Each nested resource takes its enclosing resource as parent.
@Serializable
@Resource("/api/{version}")
class Api {
    /**
     * Each parent has a default, so any level can be built with no arguments; its path is the
     * ancestors' segments joined in order.
     */
    @Serializable
    @Resource("user")
    class User(val parent: Api = Api()) {
        @Serializable
        @Resource("business")
        class Business(val parent: User = User()) {
            @Serializable
            @Resource("financial_year")
            class FinancialYear(val parent: Business = Business()) {
                @Serializable
                @Resource("balance")
                class Balance(val parent: FinancialYear = FinancialYear()) {
                    /**
                     * For example, PayableDocumentsTransactions() maps to
                     * .../user/business/financial_year/balance/payable_documents_transactions.
                     */
                    @Serializable
                    @Resource("payable_documents_transactions")
                    class PayableDocumentsTransactions(val parent: Balance = Balance())

                    @Serializable
                    @Resource("receivable_documents_transactions")
                    class ReceivableDocumentsTransactions(val parent: Balance = Balance())

                    @Serializable
                    @Resource("set_collecting_cheque_balances")
                    class SetCollectingChequeBalances(val parent: Balance = Balance())
                }
            }
        }
    }
}
