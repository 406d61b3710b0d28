package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/**
 * Every nested resource defaults its parent back to this class, so this version string lands in
 * every path, and changing it moves all endpoints at once.
 */
@Serializable
@Resource("/api/{version}")
class Api(val version: String = "V9.4.0") {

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
                @Resource("group")
                class Group(val parent: FinancialYear = FinancialYear())

                /**
                 * Paths join along the parent chain, so Document() resolves to
                 * /api/V9.4.0/user/business/financial_year/document.
                 */
                @Serializable
                @Resource("document")
                class Document(val parent: FinancialYear = FinancialYear()) {
                    @Serializable
                    @Resource("edit_document")
                    class EditDocument(val parent: Document = Document())

                    @Serializable
                    @Resource("document_view_details")
                    class DocumentViewDetails(val parent: Document = Document())

                    @Serializable
                    @Resource("print_accounting_documents")
                    class PrintAccountingDocuments(val parent: Document = Document())
                }
            }
        }
    }

}
