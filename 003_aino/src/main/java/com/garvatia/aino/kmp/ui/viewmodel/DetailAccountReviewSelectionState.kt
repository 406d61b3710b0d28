/*
 * Holds one detail selection; the ids stay null until set, and the type defaults to CONTACT.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.DetailType

data class DetailAccountReviewSelectionState(
    val detailType: DetailType = DetailType.CONTACT,
    val detailId: Long? = null,
    val detailName: String = "",
    val accountId: Long? = null,
)
