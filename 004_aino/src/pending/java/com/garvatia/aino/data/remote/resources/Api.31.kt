package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/**
 * Ktor joins each nested resource's path onto its parent's, so every class below starts at
 * "/api/{version}"; version is "v10" unless an Api is passed.
 */
@Serializable
@Resource("/api/{version}")
class Api(val version: String = "v10") {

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

                    /**
                     * With default parents, ContactViewExportExcel() resolves to
                     * /api/v10/user/business/financial_year/contact/contact_view_export_excel.
                     */
                    @Serializable
                    @Resource("contact_view_export_excel")
                    class ContactViewExportExcel(val parent: Contact = Contact())

                    @Serializable
                    @Resource("contact_transaction_list_export_excel")
                    class ContactTransactionListExportExcel(val parent: Contact = Contact())

                    @Serializable
                    @Resource("contact_transaction_list_print")
                    class ContactTransactionListPrint(val parent: Contact = Contact())
                }
            }
        }
    }

}
