package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/**
 * The {version} segment is filled from the version property.
 */
@Serializable
@Resource("/api/{version}")
class Api(val version: Int = 3) {

    /**
     * Each nested resource's parent property makes Ktor prefix the outer resource's path, and the
     * default parents let callers build any endpoint with no arguments.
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
                @Resource("payment")
                class Payment(val parent: FinancialYear = FinancialYear()) {

                    /**
                     * With all defaults this resolves to
                     * /api/3/user/business/financial_year/payment/cash_flow_list_print.
                     */
                    @Serializable
                    @Resource("cash_flow_list_print")
                    class CashFlowListPrint(val parent: Payment = Payment())

                    @Serializable
                    @Resource("cash_flow_operation_data")
                    class CashFlowOperationData(val parent: Payment = Payment())

                    @Serializable
                    @Resource("cash_flow_transaction_list")
                    class CashFlowTransactionList(val parent: Payment = Payment())
                }
            }
        }
    }
}
