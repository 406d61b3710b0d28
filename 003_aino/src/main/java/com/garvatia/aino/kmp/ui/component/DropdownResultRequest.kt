package com.garvatia.aino.kmp.ui.component

import kotlinx.serialization.Serializable

/**
 * type is encoded by its enum constant name, so renaming a DropdownType constant changes the
 * serialized form.
 */
@Serializable
data class DropdownResultRequest(
    val resultKey: String,
    val type: DropdownType,
)
