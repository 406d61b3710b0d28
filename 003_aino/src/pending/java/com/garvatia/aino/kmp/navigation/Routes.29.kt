package com.garvatia.aino.kmp.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed interface Routes {

    /**
     * Serializes its id under key "document_id"; omitted key decodes as null.
     */
    @Serializable
    data class DialogOperationDocument(
        @SerialName("document_id")
        val documentId: Long? = null
    ) : Routes

    @Serializable
    data class OperationSalary(
        val salaryId: Long? = null,
        val copyFromSalaryId: Long? = null
    ) : Routes

}
