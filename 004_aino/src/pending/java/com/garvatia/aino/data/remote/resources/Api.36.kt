package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

// Nested resource types for users, businesses, financial years and documents,
// with the document request types that build on them.
@Serializable
@Resource("/api/{version}")
class Api {

    @Serializable
    @Resource("user")
    data class User(val parent: Api) {

        @Serializable
        @Resource("business")
        data class Business(val parent: User) {

            @Serializable
            @Resource("financial_year")
            data class FinancialYear(val parent: Business) {

                /**
                 * The default builds the whole parent chain, so Document() needs no arguments and
                 * resolves under /api/{version}/user/business/financial_year/document.
                 */
                @Serializable
                @Resource("document")
                data class Document(val parent: FinancialYear = FinancialYear(Business(User(Api())))) {

                    /**
                     * Ktor appends each segment to its parent's path, giving
                     * …/document/add_document; the default parent lets callers write
                     * AddDocument().
                     */
                    @Serializable
                    @Resource("add_document")
                    data class AddDocument(val parent: Document = Document())

                    @Serializable
                    @Resource("change_document_lock")
                    data class ChangeDocumentLock(
                        val parent: Document = Document(),
                    )

                    @Serializable
                    @Resource("delete_document")
                    data class DeleteDocument(val parent: Document = Document())

                }
            }
        }
    }
}
