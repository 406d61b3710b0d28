/*
 * Holds each contact form field as a plain string and derives two flags that tell whether any
 * address field or any phone, web or email field has real text.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.content

internal data class PickedContactFormValues(
    val nickname: String,
    val title: String,
    val firstName: String,
    val lastName: String,
    val company: String,
    val description: String,
    val country: String,
    val province: String,
    val city: String,
    val postalCode: String,
    val address: String,
    val phone: String,
    val mobile: String,
    val fax: String,
    val phone1: String,
    val phone2: String,
    val phone3: String,
    val website: String,
    val email: String
) {
    /**
     * True as soon as one of the five location fields has a non-whitespace character, so fields
     * that are empty or hold only spaces give false.
     */
    val hasAddress: Boolean
        get() = listOf(address, country, province, city, postalCode).any { it.isNotBlank() }

    /**
     * Works the same way over the eight phone, web and email fields, so an email alone makes this
     * true.
     */
    val hasContactInformation: Boolean
        get() = listOf(
            phone,
            mobile,
            fax,
            phone1,
            phone2,
            phone3,
            website,
            email
        ).any { it.isNotBlank() }
}
