package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Resource("/api/{version}")
@Serializable
class Api {

    /**
     * Each nested resource appends its path to its parent's, and the default parent values let a
     * leaf be built with no arguments.
     */
    @Resource("user")
    @Serializable
    class User(val parent: Api = Api()) {

        @Resource("business")
        @Serializable
        class Business(val parent: User = User()) {

            @Resource("financial_year")
            @Serializable
            class FinancialYear(val parent: Business = Business()) {

                @Resource("contact")
                @Serializable
                class Contact(val parent: FinancialYear = FinancialYear()) {

                    @Resource("unpin_contact")
                    @Serializable
                    class UnPinContact(val parent: Contact = Contact())

                    @Resource("show_contact")
                    @Serializable
                    class ShowContact(val parent: Contact = Contact())
                }

                @Resource("description")
                @Serializable
                class Description(val parent: FinancialYear = FinancialYear())
            }
        }
    }
}
