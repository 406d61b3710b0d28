package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Resource("/api/{version}")
@Serializable
class Api {
    @Resource("user")
    @Serializable
    class User(val parent: Api = Api()) {
        @Resource("business")
        @Serializable
        class Business(val parent: User = User()) {
            @Resource("financial_year")
            @Serializable
            class FinancialYear(val parent: Business = Business()) {
                @Resource("invoice")
                @Serializable
                class Invoice(val parent: FinancialYear = FinancialYear()) {
                    @Resource("change_invoice_return")
                    @Serializable
                    class ChangeInvoiceReturn(
                        val parent: Invoice = Invoice()
                    )

                    @Resource("change_invoice_checkout")
                    @Serializable
                    class ChangeInvoiceCheckout(
                        val parent: Invoice = Invoice()
                    )

                    /**
                     * Each nested resource appends its path to its parent's, so this resolves to
                     * /api/{version}/user/business/financial_year/invoice/contact_product_invoice_list.
                     */
                    @Resource("contact_product_invoice_list")
                    @Serializable
                    class ContactProductInvoiceList(
                        val parent: Invoice = Invoice()
                    )
                }
            }

        }
    }
}
