/*
 * Carries two flags, canEdit and canDelete; each stays true unless a caller passes false.
 */
package com.garvatia.aino.kmp.ui.component

internal data class GroupPopupPermissions(
    val canEdit: Boolean = true,
    val canDelete: Boolean = true,
)
