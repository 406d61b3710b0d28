package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

/** A request addressed to a single salary. */
@Serializable
data class SalaryIdRequest(val salaryId: Long? = null)
