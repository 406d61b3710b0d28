package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Serializable
@Resource(path = "/api/{version}")
class Api() {

    @Serializable
    @Resource(path = "user")
    class User(val parent: Api = Api()) {

        @Serializable
        @Resource(path = "business")
        class Business(val parent: User = User()) {

            @Serializable
            @Resource(path = "financial_year")
            class FinancialYear(val parent: Business = Business()) {

                @Serializable
                @Resource(path = "contact")
                class Contact(val parent: FinancialYear = FinancialYear()) {

                    /**
                     * The default parents let a caller write ContactList() and get the
                     * user/business/financial_year/contact/contact_list path under the Api root.
                     */
                    @Serializable
                    @Resource(path = "contact_list")
                    class ContactList(val parent: Contact = Contact())

                    @Serializable
                    @Resource(path = "contact_list_export_excel")
                    class ContactListExportExcel(val parent: Contact = Contact())

                    @Serializable
                    @Resource(path = "contact_list_print")
                    class ContactListPrint(val parent: Contact = Contact())
                }
            }
        }
    }
}
