package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/**
 * Every nested resource below chains up to this root through its parent property, so this segment
 * prefixes all of their paths.
 */
@Serializable
@Resource("/api/{version}")
class Api {

    @Serializable
    @Resource("user")
    class User(private val parent: Api = Api()) {

        @Serializable
        @Resource("business")
        class Business(private val parent: User = User()) {

            @Serializable
            @Resource("financial_year")
            class FinancialYear(private val parent: Business = Business()) {

                @Serializable
                @Resource("balance")
                class Balance(private val parent: FinancialYear = FinancialYear()) {

                    /**
                     * The parent chain is defaulted at every level, so a no-argument constructor
                     * call resolves to user/business/financial_year/balance plus this leaf's
                     * segment.
                     */
                    @Serializable
                    @Resource("edit_received_cheque_balance")
                    class EditReceivedChequeBalance(val parent: Balance = Balance())

                    @Serializable
                    @Resource("inventory_transactions")
                    class InventoryTransactions(val parent: Balance = Balance())

                    @Serializable
                    @Resource("legal_reserve_retained_earnings_opening_transactions")
                    class LegalReserveRetainedEarningsOpeningTransactions(val parent: Balance = Balance())
                }
            }
        }
    }

}
