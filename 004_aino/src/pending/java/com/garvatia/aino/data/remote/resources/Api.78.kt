package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

// Nested report resources under Api.User.Business.FinancialYear.Report. Each one keeps
// a parent Report and defaults it to a new Report.
@Serializable
@Resource("/api/{version}")
class Api(val version: String? = null) {
    /**
     * Ktor resources use the parent property to put the enclosing segment first, so a default
     * Api() supplies the version.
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
                @Resource("report")
                class Report(val parent: FinancialYear = FinancialYear()) {
                    /**
                     * Each leaf's URL is its parent chain joined, e.g.
                     * /api/{version}/user/business/financial_year/report/ledger_print.
                     */
                    @Serializable @Resource("ledger_export_excel") class LedgerExportExcel(val parent: Report = Report())
                    @Serializable @Resource("ledger_print") class LedgerPrint(val parent: Report = Report())
                    @Serializable @Resource("profit_loss") class ProfitLoss(val parent: Report = Report())
                }
            }
        }
    }

}
