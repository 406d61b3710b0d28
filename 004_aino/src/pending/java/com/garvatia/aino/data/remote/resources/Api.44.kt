package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

// Typed route resources; each nested class extends its parent's path.
@Serializable
@Resource("/api/{version}")
class Api() {

    /**
     * The default parent argument lets each level be built with no arguments while still keeping
     * the full path prefix.
     */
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
                @Resource("invoice")
                class Invoice(private val parent: FinancialYear = FinancialYear()) {

                    /**
                     * The href of DeleteInvoice() resolves to
                     * "/api/{version}/user/business/financial_year/invoice/delete_invoice"; each
                     * parent segment is prepended in order.
                     */
                    @Serializable
                    @Resource("delete_invoice")
                    class DeleteInvoice(val parent: Invoice = Invoice())

                    @Serializable
                    @Resource("edit_invoice")
                    class EditInvoice(val parent: Invoice = Invoice())

                    @Serializable
                    @Resource("invoice_details")
                    class InvoiceDetails(val parent: Invoice = Invoice())

                }
            }
        }
    }
}
