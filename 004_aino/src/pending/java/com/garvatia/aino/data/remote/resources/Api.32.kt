package com.garvatia.aino.data.remote.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

// Type-safe Ktor resource routes; each nested class appends its path to its parent's.
@Serializable
@Resource("/api/{version}")
class Api {

    /**
     * The parent property is what Ktor walks to prefix this path, so changing a parent type moves
     * every route nested beneath it.
     */
    @Serializable
    @Resource("user")
    class User(private val parent: Api = Api()) {

        @Serializable
        @Resource("business")
        class Business(private val parent: User = User()) {

            @Serializable
            @Resource("financial_year")
            class FinancialYear(private val parent: Business = Business()) {

                @Serializable
                @Resource("contact")
                class Contact(private val parent: FinancialYear = FinancialYear()) {
                    /**
                     * With every parent defaulted, DeleteContact() alone resolves to
                     * /api/{version}/user/business/financial_year/contact/delete_contact.
                     */
                    @Serializable
                    @Resource("delete_contact")
                    class DeleteContact(val parent: Contact = Contact())

                    @Serializable
                    @Resource("edit_contact")
                    class EditContact(val parent: Contact = Contact())

                    @Serializable
                    @Resource("get_contact_item")
                    class GetContactItem(val parent: Contact = Contact())
                }
            }
        }
    }
}
