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
                @Resource("report")
                @Serializable
                class Report(val parent: FinancialYear = FinancialYear()) {
                    @Resource("balance_sheet")
                    @Serializable
                    class BalanceSheet(val parent: Report = Report())

                    @Resource("balance_sheet_export_excel")
                    @Serializable
                    class BalanceSheetExportExcel(val parent: Report = Report())

                    @Resource("balance_sheet_print")
                    @Serializable
                    class BalanceSheetPrint(val parent: Report = Report())
                }
            }
        }
    }
}
