package com.garvatia.aino.kmp.navigation

import kotlinx.serialization.Serializable

// Serializable navigation routes. The salary dialog route carries optional salary ids;
// the business and project screen routes are objects without arguments.
@Serializable
sealed interface Routes {
    /**
     * Both ids default to null, so the route can be built and serialized with no arguments.
     */
    @Serializable
    data class DialogOperationSalary(
        val salaryId: Long? = null,
        val copyFromSalaryId: Long? = null
    ) : Routes

    @Serializable
    data object OperationBusiness : Routes

    @Serializable
    data object DialogOperationBusiness : Routes

    @Serializable
    data object ProjectScreen : Routes
}
