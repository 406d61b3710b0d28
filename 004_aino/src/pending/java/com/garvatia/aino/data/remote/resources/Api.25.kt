package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/**
 * Nested classes take this path as a prefix, so every route below resolves under /api/{version}.
 */
@Resource("/api/{version}")
@Serializable
class Api() {
    @Resource("user")
    @Serializable
    class User(
        private val parent: Api = Api()
    ) {
        @Resource("business")
        @Serializable
        class Business(
            private val parent: User = User()
        ) {
            @Resource("financial_year")
            @Serializable
            class FinancialYear(private val parent: Business = Business()) {
                @Resource("contact")
                @Serializable
                class Contact(private val parent: FinancialYear = FinancialYear()) {
                    /**
                     * With default parents this resolves to
                     * /api/{version}/user/business/financial_year/contact/contact_draft_list.
                     */
                    @Resource("contact_draft_list")
                    @Serializable
                    class ContactDraftList(val parent: Contact = Contact())

                    @Resource("contact_draft_list_export_excel")
                    @Serializable
                    class ContactDraftListExportExcel(val parent: Contact = Contact())

                    @Resource("contact_draft_list_print")
                    @Serializable
                    class ContactDraftListPrint(val parent: Contact = Contact())
                }
            }
        }
    }
}
