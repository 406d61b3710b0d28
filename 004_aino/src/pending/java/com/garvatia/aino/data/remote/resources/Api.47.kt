package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Serializable
@Resource("/api/{version}")
class Api {

    /**
     * Ktor builds the path by prefixing the enclosing resource's path through a property of its
     * type. The default parent lets a leaf be built with no arguments.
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
                @Resource("invoice")
                class Invoice(val parent: FinancialYear = FinancialYear()) {

                    @Serializable
                    @Resource("invoice_transaction_summary")
                    class InvoiceTransactionSummary(val parent: Invoice = Invoice())

                    /**
                     * The full path is
                     * /api/{version}/user/business/financial_year/invoice/print_invoices.
                     */
                    @Serializable
                    @Resource("print_invoices")
                    class PrintInvoices(val parent: Invoice = Invoice())

                    @Serializable
                    @Resource("print_invoice_address_labels")
                    class PrintInvoiceAddressLabels(val parent: Invoice = Invoice())

                }
            }
        }
    }
}
