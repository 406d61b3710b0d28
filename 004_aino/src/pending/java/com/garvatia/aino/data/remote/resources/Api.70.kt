package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/**
 * Ktor builds each nested resource's URL by prefixing its parent's path, so every class below
 * resolves under this root segment.
 */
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
                     * Resolves to
                     * /api/{version}/user/business/financial_year/report/capital_statement.
                     */
                    @Serializable
                    @Resource("capital_statement")
                    class CapitalStatement(val parent: Report = Report())

                    @Serializable
                    @Resource("capital_statement_print")
                    class CapitalStatementPrint(val parent: Report = Report())

                    @Serializable
                    @Resource("capital_statement_export_excel")
                    class CapitalStatementExportExcel(val parent: Report = Report())
                }
            }
        }
    }
}
