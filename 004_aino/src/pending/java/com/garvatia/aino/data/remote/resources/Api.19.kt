package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

// Typed ktor resources; each nested resource links to its parent to build the full path.
@Serializable
@Resource("/api/{version}")
class Api(val version: String = "v1") {
    /**
     * Every descendant inherits the version through its parent chain, so one non-default Api
     * changes all child paths.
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
                     * Default parents make SetSourceBalances() resolve to
                     * /api/v1/user/business/financial_year/balance/set_source_balances.
                     */
                    @Serializable
                    @Resource("set_source_balances")
                    class SetSourceBalances(val parent: Balance = Balance())
                }

                @Serializable
                @Resource("cheque")
                class Cheque(val parent: FinancialYear = FinancialYear()) {
                    /**
                     * ChequeDetails() resolves to
                     * /api/v1/user/business/financial_year/cheque/cheque_details.
                     */
                    @Serializable
                    @Resource("cheque_details")
                    class ChequeDetails(val parent: Cheque = Cheque())
                }
            }
        }
    }
}
