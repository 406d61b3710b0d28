package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

// Type-safe Ktor resources. Each nested resource holds its parent resource as a
// property, so its path is built from the parent's path plus its own segment.
@Serializable
@Resource("/api/{version}")
class Api(val version: String = "v1") {

    /**
     * Default parents chain up to Api("v1"), so targeting another version requires passing parents
     * built from Api(version) explicitly.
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
                     * With every default this resolves to
                     * /api/v1/user/business/financial_year/balance/set_product_inventories; the
                     * two cheque resources differ only in the last segment.
                     */
                    @Serializable
                    @Resource("set_product_inventories")
                    class SetProductInventories(val parent: Balance = Balance())

                    @Serializable
                    @Resource("set_paid_cheque_balances")
                    class SetPaidChequeBalances(val parent: Balance = Balance())

                    @Serializable
                    @Resource("set_received_cheque_balances")
                    class SetReceivedChequeBalances(val parent: Balance = Balance())
                }
            }
        }
    }
}
