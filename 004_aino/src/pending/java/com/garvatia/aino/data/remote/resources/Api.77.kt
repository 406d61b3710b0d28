package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

// Type-safe Ktor resource hierarchy; each nested resource appends its path to its parent's.
@Serializable
@Resource("/api/{version}")
class Api(val version: String = "v1") {
    /**
     * Each default parent lets a leaf be built with no arguments, starting from Api's "v1".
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
                     * With all defaults this resolves to
                     * "/api/v1/user/business/financial_year/report/journal_print"; another version
                     * needs an Api passed down the parent chain.
                     */
                    @Serializable
                    @Resource("journal_print")
                    class JournalPrint(val parent: Report = Report())

                    @Serializable
                    @Resource("journal_export_excel")
                    class JournalExportExcel(val parent: Report = Report())

                    @Serializable
                    @Resource("ledger")
                    class Ledger(val parent: Report = Report())
                }
            }
        }
    }
}
