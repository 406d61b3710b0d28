/*
 * Serializable model of one account item in a review response, holding its id, name, path,
 * transaction count, balance and diagnosis text.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The balance field is read and written through DecimalSerializer, and the JSON key
 * transaction_count maps to transactionCount.
 */
@Serializable
data class DetailAccountReviewAccountItemResponse(
	val id: Long,
	val name: String,
	val path: String,
	@SerialName("transaction_count")
	val transactionCount: Int,
	@Serializable(with = DecimalSerializer::class)
	val balance: Decimal,
	val diagnosis: String,
)
