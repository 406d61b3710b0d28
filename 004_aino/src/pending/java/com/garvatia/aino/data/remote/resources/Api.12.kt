package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Serializable
@Resource("/api/{version}")
class Api {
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
                     * Resolves to .../user/business/financial_year/balance/add_paid_cheque_balance
                     * under the Api root.
                     */
                    @Serializable
                    @Resource("add_paid_cheque_balance")
                    class AddPaidChequeBalance(val parent: Balance = Balance())

                    @Serializable
                    @Resource("add_received_cheque_balance")
                    class AddReceivedChequeBalance(val parent: Balance = Balance())

                    @Serializable
                    @Resource("capital_opening_transactions")
                    class CapitalOpeningTransactions(val parent: Balance = Balance())
                }
            }
        }
    }
}
