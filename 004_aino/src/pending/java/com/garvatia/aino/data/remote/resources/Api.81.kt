package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Resource("/api/{version}")
@Serializable
class Api() {
    @Resource("user")
    @Serializable
    class User(private val parent: Api = Api()) {
        @Resource("business")
        @Serializable
        class Business(private val parent: User = User()) {
            @Resource("financial_year")
            @Serializable
            class FinancialYear(private val parent: Business = Business()) {

                @Resource("report")
                @Serializable
                class Report(private val parent: FinancialYear = FinancialYear()) {
                    /**
                     * Resolves to the full chain, e.g.
                     * user/business/financial_year/report/purchases_by_product_print under the Api
                     * path.
                     */
                    @Resource("purchases_by_product_print")
                    @Serializable
                    class PurchasesByProductPrint(val parent: Report = Report())

                    @Resource("purchases_by_product_export_excel")
                    @Serializable
                    class PurchasesByProductExportExcel(val parent: Report = Report())

                    @Resource("sales_by_invoice")
                    @Serializable
                    class SalesByInvoice(val parent: Report = Report())

                }

            }

        }
    }
}
