package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Serializable
@Resource("/api/{version}")
class Api {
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
                     * For example, TrialBalancePrint() resolves to
                     * /api/{version}/user/business/financial_year/report/trial_balance_print.
                     */
                    @Resource("trial_balance_print")
                    @Serializable
                    class TrialBalancePrint(val parent: Report = Report())
                    @Resource("trial_balance_export_excel")
                    @Serializable
                    class TrialBalanceExportExcel(val parent: Report = Report())
                    @Resource("trial_balance_transactions")
                    @Serializable
                    class TrialBalanceTransactions(val parent: Report = Report())
                }
            }
        }
    }
}
