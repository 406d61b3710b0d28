/*
 * Holds one serializable notification and derives its display time and a link built from business,
 * year, kind, entity and id.
 */
package com.garvatia.aino.data.model

import kotlinx.datetime.LocalDate
import kotlinx.serialization.Serializable

@Serializable
data class AppNotification(
	val id: String,
	val kind: NotificationKind,
	val entityId: Long,
	val businessId: Long,
	val financialYearId: Long,
	val title: String,
	val description: String,
	val scheduledAt: Long,
	val dueDate: LocalDate? = null,
	val read: Boolean = false,
	val createdAt: Long? = null,
	val language: Language = Language.FA
) {
	/**
	 * Never before scheduledAt: createdAt 500 with scheduledAt 300 gives 500, while a null
	 * createdAt gives scheduledAt.
	 */
	val displayAt: Long
		get() = maxOf(createdAt ?: scheduledAt, scheduledAt)

	/**
	 * Uses the enum constant's name, so renaming a NotificationKind value changes the links.
	 */
	val deepLink: String
		get() = "com.garvatia.aino://notification/$businessId/$financialYearId/${kind.name}/$entityId/$id"
}
