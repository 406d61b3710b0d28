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
                     * Ktor resolves the path through each parent, so this builds
                     * /api/{version}/user/business/financial_year/report/debtors_creditors.
                     */
                    @Serializable
                    @Resource("debtors_creditors")
                    class DebtorsCreditors(val parent: Report = Report())

                    /**
                     * Sibling of DebtorsCreditors under the same report path, differing only in
                     * the last segment.
                     */
                    @Serializable
                    @Resource("debtors_creditors_export_excel")
                    class DebtorsCreditorsExportExcel(val parent: Report = Report())

                    @Serializable
                    @Resource("debtors_creditors_print")
                    class DebtorsCreditorsPrint(val parent: Report = Report())

                }
            }
        }
    }

}
