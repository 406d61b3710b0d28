package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/**
 * With the default version, PurchasesByProduct() resolves to
 * /api/v1/user/business/financial_year/report/purchases_by_product, because each nested resource's
 * path is prefixed by its parent's path.
 */
@Serializable
@Resource("/api/{version}")
class Api(val version:String="v1") {
    /**
     * The parent property is what links this resource under /api/{version}, so every level must
     * keep one.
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
        @Resource("report")
        class Report(private val parent: FinancialYear = FinancialYear()) {
            @Serializable
            @Resource("purchases_by_product")
            class PurchasesByProduct(val parent: Report = Report())

            @Serializable
            @Resource("purchases_by_invoice_print")
            class PurchasesByInvoicePrint(val parent: Report = Report())

            @Serializable
            @Resource("purchases_by_invoice_export_excel")
            class PurchasesByInvoiceExportExcel(val parent: Report = Report())
        }
    }
    }
    }
}
