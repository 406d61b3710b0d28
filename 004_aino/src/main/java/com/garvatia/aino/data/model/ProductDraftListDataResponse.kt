/*
 * Models the draft-list reply, which holds the drafts plus their input and output totals as
 * Decimal values.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing total key decodes as Decimal.ZERO, but draft_list has no default, so it must be
 * present.
 */
@Serializable
data class ProductDraftListDataResponse(
    @SerialName("draft_list") val draftList: List<ProductDraftItemResponse>,
    @Serializable(with = DecimalSerializer::class)
    @SerialName("total_input") val totalInput: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class)
    @SerialName("total_output") val totalOutput: Decimal = Decimal.ZERO
)
