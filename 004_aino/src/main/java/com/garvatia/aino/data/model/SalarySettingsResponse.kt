/*
 * Holds salary settings decoded with kotlinx.serialization: seven optional account ids plus a list
 * of salary fields.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so absent keys decode as null ids or an empty field list.
 */
@Serializable
data class SalarySettingsResponse(
    val debtorAccountId: Long? = null,
    val creditorAccountId: Long? = null,
    val insuranceAccountId: Long? = null,
    val employerInsuranceAccountId: Long? = null,
    val unemploymentInsuranceAccountId: Long? = null,
    val taxAccountId: Long? = null,
    val loanAccountId: Long? = null,
    val fields: List<SalaryField> = emptyList()
)
