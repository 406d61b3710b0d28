package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Serializable
@Resource("/api/{version}")
class Api {

    /**
     * Each default parent lets a leaf resource be built with no arguments, since every ancestor is
     * constructed from its own default.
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
                     * Ktor follows the parent chain to build the path:
                     * user/business/financial_year/balance/collecting_documents_transactions under
                     * /api/{version}.
                     */
                    @Serializable
                    @Resource("collecting_documents_transactions")
                    class CollectingDocumentsTransactions(val parent: Balance = Balance())
                    @Serializable
                    @Resource("edit_collecting_cheque_balance")
                    class EditCollectingChequeBalance(val parent: Balance = Balance())
                    @Serializable
                    @Resource("edit_paid_cheque_balance")
                    class EditPaidChequeBalance(val parent: Balance = Balance())
                }

            }

        }

    }

}
