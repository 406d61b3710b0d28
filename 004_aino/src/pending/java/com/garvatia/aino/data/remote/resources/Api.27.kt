package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Serializable
@Resource("/api/{version}")
class Api {

    /**
     * Ktor resources nest paths through the property named parent, and the default value lets any
     * leaf be constructed with no arguments.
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

                    /**
                     * Each segment is appended to its parent's path, giving
                     * /api/{version}/user/business/financial_year/contact/contact_operation_data.
                     */
                    @Serializable
                    @Resource("contact_operation_data")
                    class ContactOperationData(val parent: Contact= Contact())

                    @Serializable
                    @Resource("contact_other_list")
                    class ContactOtherList(val parent: Contact= Contact())
                    @Serializable
                    @Resource("contact_other_account_list")
                    class ContactOtherAccountList(val parent: Contact= Contact())

                }
            }
        }
    }

}
