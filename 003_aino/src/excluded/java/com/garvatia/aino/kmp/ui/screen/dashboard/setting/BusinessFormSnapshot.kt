/*
 * Bundles an edit-business request with a numeric image name into one serializable value.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import com.garvatia.aino.data.model.EditBusinessRequest

import kotlinx.serialization.Serializable

@Serializable
private data class BusinessFormSnapshot(
    val request: EditBusinessRequest,
    val imageName: Long,
)
