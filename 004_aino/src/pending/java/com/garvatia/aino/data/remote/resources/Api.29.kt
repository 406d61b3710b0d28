package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/**
 * Ktor builds each nested resource's path by prefixing its parent's path, so with the default
 * version every route below starts with "/api/6".
 */
@Serializable
@Resource("/api/{version}")
class Api(val version: Int = 6) {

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
                    @Resource("contact_product_trade_list_export_excel")
                    class ContactProductTradeListExportExcel(val parent: Contact = Contact())

                    @Serializable
                    @Resource("contact_product_trade_list_print")
                    class ContactProductTradeListPrint(val parent: Contact = Contact())

                    /**
                     * With all defaults this resolves to
                     * "/api/6/user/business/financial_year/contact/contact_transaction_details_list".
                     */
                    @Serializable
                    @Resource("contact_transaction_details_list")
                    class ContactTransactionDetailsList(val parent: Contact = Contact())
                }

            }
        }
    }
}
