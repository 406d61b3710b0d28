package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

// Typed Ktor resource routes; each nested resource appends its path to its parent's.
@Serializable
@Resource("/api/{version}")
class Api(val version: String = "v1.1") {
    /**
     * Each default parent lets a route be built with no arguments, so the version path segment
     * stays v1.1 unless an Api is passed down the chain.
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
                     * /api/v1.1/user/business/financial_year/report/invoice_summary_by_contact_export_excel.
                     */
                    @Serializable
                    @Resource("invoice_summary_by_contact_export_excel")
                    class InvoiceSummaryByContactExportExcel(val parent: Report = Report())

                    @Serializable
                    @Resource("invoice_summary_by_contact_print")
                    class InvoiceSummaryByContactPrint(val parent: Report = Report())

                    @Serializable
                    @Resource("journal")
                    class Journal(val parent: Report = Report())
                }
            }
        }
    }
}
