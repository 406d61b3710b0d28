package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/**
 * The default version gives "/api/v1", which every nested resource inherits through its chain of
 * default parents.
 */
@Serializable
@Resource("/api/{version}")
class Api(val version: String = "v1") {

    /**
     * The enclosing resource must be a constructor parameter so that Ktor prefixes this segment
     * with the parent's path.
     */
    @Serializable
    @Resource("user")
    class User(private val parent : Api = Api()) {

        @Serializable
        @Resource("business")
        class Business(private val parent : User = User()) {

            @Serializable
            @Resource("financial_year")
            class FinancialYear(private val parent : Business = Business()) {

                @Serializable
                @Resource("document")
                class Document(private val parent : FinancialYear = FinancialYear() ) {

                    /**
                     * With every parent at its default, this resolves to
                     * "/api/v1/user/business/financial_year/document/document_list".
                     */
                    @Serializable
                    @Resource("document_list")
                    class DocumentList(val parent : Document = Document())

                    @Serializable
                    @Resource("document_details")
                    class DocumentDetails(val parent : Document = Document())

                    @Serializable
                    @Resource("document_list_export_excel")
                    class DocumentListExportExcel(val parent : Document = Document())

                }
            }
        }
    }
}
