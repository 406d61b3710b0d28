package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/**
 * Nested resources hold their parent as a property, so Ktor prepends the parent's path; with
 * default arguments every level uses BuildConfig.API_VERSION.
 */
@Serializable
@Resource("/api/{version}")
class Api(val version: String = BuildConfig.API_VERSION) {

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
                     * With default parents, this resolves to
                     * /api/{version}/user/business/financial_year/payment/print_cash_flow_receipts.
                     */
                    @Serializable
                    @Resource("print_cash_flow_receipts")
                    class PrintCashFlowReceipts(val parent: Payment = Payment())

                    @Serializable
                    @Resource("delete_cash_flow")
                    class DeleteCashFlow(val parent: Payment = Payment())

                    @Serializable
                    @Resource("edit_payment")
                    class EditPayment(val parent: Payment = Payment())
                }

                @Serializable
                @Resource("product")
                class Product(val parent: FinancialYear = FinancialYear())
            }
        }
    }
}
