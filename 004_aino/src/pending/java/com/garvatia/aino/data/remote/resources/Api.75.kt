package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/**
 * The {version} segment is filled from the version property, so every nested resource resolves
 * under /api/v3 unless an Api with another version is passed down the parent chain.
 */
@Resource("/api/{version}")
@Serializable
data class Api(
    private val version: String = "v3",
) {

    @Resource("user")
    @Serializable
    data class User(
        private val parent: Api = Api(),
    ) {
        @Resource("business")
        @Serializable
        data class Business(
            private val parent: User = User(),
        ) {
            @Resource("financial_year")
            @Serializable
            data class FinancialYear(
                private val parent: Business = Business(),
            ) {
                /**
                 * Each level appends its segment to its parent's path. With all defaults,
                 * InventoryPrint resolves to
                 * /api/v3/user/business/financial_year/report/inventory_print.
                 */
                @Resource("report")
                @Serializable
                data class Report(
                    private val parent: FinancialYear = FinancialYear()
                ) {
                    // Report resources; each one wraps its parent resource and has a default parent.
                    @Resource("inventory_export_excel")
                    @Serializable
                    class InventoryExportExcel(
                        val parent: Report = Report()
                    )

                    @Resource("inventory_print")
                    @Serializable
                    class InventoryPrint(
                        val parent: Report = Report()
                    )

                    @Resource("invoice_summary_by_contact")
                    @Serializable
                    class InvoiceSummaryByContact(
                        val parent: Report = Report()
                    )
                }
            }

        }
    }

}
