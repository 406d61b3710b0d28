package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Serializable
@Resource("/api/{version}")
class Api {
    @Serializable
    @Resource("user")
    class User(private val parent: Api = Api()) {
        @Serializable
        @Resource("business")
        class Business(private val parent: User = User()) {
            @Serializable
            @Resource("financial_year")
            class FinancialYear(private val parent: Business = Business()) {
                @Serializable
                @Resource("transfer")
                class Transfer(val parent: FinancialYear = FinancialYear())
                @Serializable
                @Resource("source")
                class Source(private val parent: FinancialYear = FinancialYear()) {
                    /**
                     * Default parents chain up to Api, so SourceTransactionList() alone maps to
                     * .../financial_year/source/source_transaction_list.
                     */
                    @Serializable
                    @Resource("source_transaction_list")
                    class SourceTransactionList(val parent: Source = Source())
                    @Serializable
                    @Resource("source_transaction_list_print")
                    class SourceTransactionListPrint(val parent: Source = Source())
                    @Serializable
                    @Resource("source_transaction_list_export_excel")
                    class SourceTransactionListExportExcel(val parent: Source = Source())
                }
            }
        }
    }
}
