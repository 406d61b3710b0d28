package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Resource("/api/{version}")
@Serializable
class Api {
    @Resource("user")
    @Serializable
    class User(private val parent: Api = Api()) {
        @Resource("business")
        @Serializable
        class Business(private val parent: User = User()) {
            @Resource("financial_year")
            @Serializable
            class FinancialYear(val parent: Business = Business()) {
                @Resource("report")
                @Serializable
                class Report(private val parent: FinancialYear = FinancialYear()) {
                    @Resource("profit_loss_export_excel")
                    @Serializable
                    class ProfitLossExportExcel(val parent: Report = Report())

                    @Resource("profit_loss_print")
                    @Serializable
                    class ProfitLossPrint(val parent: Report = Report())

                    @Resource("purchases_by_invoice")
                    @Serializable
                    class PurchasesByInvoice(val parent: Report = Report())
                }

            }
        }
    }
}
