/*
 * Carries the country code and phone of a sign-in in progress.
 */
package com.garvatia.aino.utils

data class PendingAuthContext(
    val countryCode: String,
    val phone: String
)
