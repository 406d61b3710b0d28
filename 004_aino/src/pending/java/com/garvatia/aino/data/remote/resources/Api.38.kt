package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

// Type-safe Ktor resource tree for the API routes below a financial year's documents.
@Resource("/api/{version}")
@Serializable
class Api {

    /**
     * Each default parent lets a leaf be built with no arguments: Document.DocumentListPrint()
     * appends user/business/financial_year/document/document_list_print under /api/{version}.
     */
    @Resource("user")
    @Serializable
    class User(val parent: Api = Api()) {

        @Resource("business")
        @Serializable
        class Business(val parent: User = User()) {

            @Resource("financial_year")
            @Serializable
            class FinancialYear(val parent: Business = Business()) {

                @Resource("document")
                @Serializable
                class Document(val parent: FinancialYear = FinancialYear()) {

                    /**
                     * The three leaves are siblings, each one segment below document.
                     */
                    @Resource("document_list_print")
                    @Serializable
                    class DocumentListPrint(val parent: Document = Document())

                    @Resource("document_transaction_list")
                    @Serializable
                    class DocumentTransactionList(val parent: Document = Document())

                    @Resource("document_operation_data")
                    @Serializable
                    class DocumentOperationData(val parent: Document = Document())
                }
            }
        }
    }
}
