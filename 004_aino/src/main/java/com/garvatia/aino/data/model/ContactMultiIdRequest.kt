/*
 * Serializable request body carrying several contact id requests under one list field.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ContactMultiIdRequest(val list: List<ContactIdRequest>)
