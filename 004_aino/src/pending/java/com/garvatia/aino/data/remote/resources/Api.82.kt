package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/**
 * The {version} segment is filled from the version property, so every nested resource built
 * without arguments targets v1.0.
 */
@Serializable
@Resource("/api/{version}")
class Api(val version: String = "v1.0") {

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
                @Resource("report")
                data class Report(val parent: FinancialYear = FinancialYear()) {

                    /**
                     * Ktor joins each parent's path before this segment, so
                     * SalesByInvoiceExportExcel() resolves to
                     * /api/v1.0/user/business/financial_year/report/sales_by_invoice_export_excel.
                     */
                    @Serializable
                    @Resource("sales_by_invoice_export_excel")
                    class SalesByInvoiceExportExcel(val parent: Report = Report())

                    @Serializable
                    @Resource("sales_by_invoice_print")
                    class SalesByInvoicePrint(val parent: Report = Report())

                    @Serializable
                    @Resource("sales_by_product")
                    class SalesByProduct(val parent: Report = Report())
                }
            }
        }
    }
}
