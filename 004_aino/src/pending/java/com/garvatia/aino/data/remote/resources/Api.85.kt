package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/**
 * Every nested resource defaults its parent chain back to here, so a bare Report.UserLogList()
 * resolves to /api/v34/user/business/financial_year/report/user_log_list.
 */
@Serializable
@Resource("/api/{version}")
class Api(
    val version: Version = Version.v34
) {

    /**
     * Each constant's name is written into the URL as it stands, so renaming one changes the
     * request path.
     */
    enum class Version { v6, v7, v8, v9, v14, v15, v17, v19, v20, v21, v24, v29, v30, v31, v34 }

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

                    @Serializable
                    @Resource("trial_balance_transactions_print")
                    class TrialBalanceTransactionsPrint(val parent: Report = Report())

                    @Serializable
                    @Resource("trial_balance_transactions_export_excel")
                    class TrialBalanceTransactionsExportExcel(val parent: Report = Report())

                    @Serializable
                    @Resource("user_log_list")
                    class UserLogList(val parent: Report = Report())
                }

                @Serializable
                @Resource("salary")
                class Salary(val parent: FinancialYear = FinancialYear())
            }
        }
    }
}
