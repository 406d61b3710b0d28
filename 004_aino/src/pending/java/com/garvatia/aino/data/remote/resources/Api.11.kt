package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Serializable
@Resource("/api/{version}")
class Api {

    /**
     * The default parent lets a leaf resource be built with no arguments, since the whole chain up
     * to Api fills itself in.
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
                     * Ktor nests each resource path under its parent's, so this resolves to
                     * /api/{version}/user/business/financial_year/balance/account_balance_data.
                     */
                    @Serializable
                    @Resource("account_balance_data")
                    class AccountBalanceData(val parent: Balance = Balance())

                    @Serializable
                    @Resource("add_collecting_cheque_balance")
                    class AddCollectingChequeBalance(val parent: Balance = Balance())
                }
            }
        }
    }
}
