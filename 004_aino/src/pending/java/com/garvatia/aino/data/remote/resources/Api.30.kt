package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/**
 * Nested resources append their segment to the parent's path, so ContactTransactionList resolves
 * to "/api/v1/user/business/financial_year/contact/contact_transaction_list" with default
 * arguments.
 */
@Serializable
@Resource("/api/{version}")
class Api(val version: String = "v1") {
    /**
     * The parent property links this class to Api's path; each default parent chain falls back to
     * version "v1".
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
                @Resource("contact")
                class Contact(val parent: FinancialYear = FinancialYear()) {
                    @Serializable
                    @Resource("contact_transaction_list")
                    class ContactTransactionList(val parent: Contact = Contact())

                    @Serializable
                    @Resource("contact_transaction_details_list_export_excel")
                    class ContactTransactionDetailsListExportExcel(val parent: Contact = Contact())

                    @Serializable
                    @Resource("contact_transaction_details_list_print")
                    class ContactTransactionDetailsListPrint(val parent: Contact = Contact())
                }
            }
        }
    }

}
