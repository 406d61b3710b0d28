package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Serializable
@Resource("/api/{version}")
class Api(val version: String = "v1") {

    /**
     * Each nested resource takes its path prefix from its parent property.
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
                     * With every default parent, this resolves to
                     * /api/v1/user/business/financial_year/balance/set_contact_balances.
                     */
                    @Serializable
                    @Resource("set_contact_balances")
                    class SetContactBalances(val parent: Balance = Balance())

                    @Serializable
                    @Resource("set_legal_reserve_retained_earnings_balances")
                    class SetLegalReserveRetainedEarningsBalances(val parent: Balance = Balance())

                    @Serializable
                    @Resource("set_other_balances")
                    class SetOtherBalances(val parent: Balance = Balance())

                }

            }

        }

    }

}
