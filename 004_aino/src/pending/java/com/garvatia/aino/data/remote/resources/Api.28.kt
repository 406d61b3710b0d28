package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Resource("/api/{version}")
@Serializable
class Api {

    @Resource("user")
    @Serializable
    class User(val parent: Api = Api()) {

        @Resource("business")
        @Serializable
        class Business(val parent: User = User()) {

            @Resource("financial_year")
            @Serializable
            class FinancialYear(
                val parent: Business = Business(),
            ) {

                @Resource("contact")
                @Serializable
                class Contact(val parent: FinancialYear = FinancialYear()) {
                    /**
                     * Each path is its parent's path plus its own segment, so this one ends in
                     * user/business/financial_year/contact/contact_other_list_print.
                     */
                    @Resource("contact_other_list_print")
                    @Serializable
                    class ContactOtherListPrint(val parent: Contact = Contact())

                    @Resource("contact_other_list_export_excel")
                    @Serializable
                    class ContactOtherListExportExcel(val parent: Contact = Contact())

                    @Resource("contact_product_trade_list")
                    @Serializable
                    class ContactProductTradeList(val parent: Contact = Contact())
                }
            }
        }
    }
}
