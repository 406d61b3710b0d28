package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

// Nested resource types for users, businesses, financial years and contacts,
// and the contact action resources that sit under a contact.
@Serializable
@Resource("/api/{version}")
public class Api {
    /**
     * Each default parent builds the whole chain up to Api, so any nested resource can be created
     * with no arguments.
     */
    @Serializable
    @Resource("user")
    public class User(private val parent: Api = Api()) {
        @Serializable
        @Resource("business")
        public class Business(private val parent: User = User()) {
            @Serializable
            @Resource("financial_year")
            public class FinancialYear(private val parent: Business = Business()) {
                @Serializable
                @Resource("contact")
                public class Contact(private val parent: FinancialYear = FinancialYear()) {

                    /**
                     * Ktor prefixes each parent resource's path, so HideContact() resolves to
                     * /api/{version}/user/business/financial_year/contact/hide_contact; the two
                     * sibling actions differ only in the last segment.
                     */
                    @Serializable
                    @Resource("hide_contact")
                    public class HideContact(public val parent: Contact = Contact())

                    @Serializable
                    @Resource("merge_contact_transactions")
                    public class MergeContactTransactions(public val parent: Contact = Contact())

                    @Serializable
                    @Resource("pin_contact")
                    public class PinContact(public val parent: Contact = Contact())
                }
            }
        }
    }
}
