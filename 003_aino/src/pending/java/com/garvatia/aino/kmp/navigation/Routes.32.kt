package com.garvatia.aino.kmp.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// This file shows part of the sealed interface Routes: two of its nested route classes, each carrying
// optional or required navigation arguments. The rest of the interface lives in other parts.
// Used here, declared in other parts:
//   companion object Companion
//   fun serializer(): KSerializer<Routes>
@Serializable
sealed interface Routes {

    /**
     * The serialized key is project_id, and it may be omitted, which decodes to null.
     */
    @Serializable
    data class DialogOperationProjectScreen(
        @SerialName("project_id")
        val projectId: Long? = null
    ) : Routes

    /**
     * group_type has no default, so decoding fails when it is absent, while a missing group_id
     * decodes to null.
     */
    @Serializable
    data class OperationGroupScreen(
        @SerialName("group_id")
        val groupId: Long? = null,
        @SerialName("group_type")
        val groupType: String
    ) : Routes

}
