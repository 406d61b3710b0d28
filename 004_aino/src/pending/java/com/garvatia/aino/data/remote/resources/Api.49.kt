package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/**
 * Nesting mirrors the URL, each class taking its enclosing resource as parent, so Ktor joins the
 * segments in order.
 */
@Serializable
@Resource("/api/{version}")
class Api() {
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
                     * Resolves to
                     * /api/{version}/user/business/financial_year/payment/cash_flow_list; the
                     * default parents build the whole chain.
                     */
                    @Serializable
                    @Resource("cash_flow_list")
                    class CashFlowList(val parent: Payment = Payment())
                    
                    @Serializable
                    @Resource("cash_flow_list_export_excel")
                    class CashFlowListExportExcel(val parent: Payment = Payment())

                    @Serializable
                    @Resource("cash_flow_details")
                    class CashFlowDetails(val parent: Payment = Payment())
                }
            }
        }
    }
}
