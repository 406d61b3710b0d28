package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

// Typed ktor resource routes for the remote API.
@Serializable
@Resource("/api/{version}")
class Api(val version: Int = 1) {

    /**
     * Each nested route holds its enclosing resource as a parent property, so its path is appended
     * to the parent's path. The default Api() puts every route under version 1.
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
                     * For example, AddContact() resolves to
                     * /api/1/user/business/financial_year/contact/add_contact.
                     */
                    @Serializable
                    @Resource("add_contact")
                    class AddContact(val parent: Contact = Contact())

                    @Serializable
                    @Resource("contact_details")
                    class ContactDetails(val parent: Contact = Contact())

                    @Serializable
                    @Resource("contact_cheque_list")
                    class ContactChequeList(val parent: Contact = Contact())
                }

            }
        }
    }
}
