/*
 * Keeps a loaded notification feed together with the membership, business and financial year it
 * came from, so forBusiness hands out that feed only for a matching business.
 */
package com.garvatia.aino.kmp.notifications

import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.NotificationFeed

internal data class NotificationFeedState(
    val scope: NotificationBusinessScope? = null,
    val feed: NotificationFeed = NotificationFeed(),
) {
    fun belongsTo(business: BusinessValue): Boolean = scope == business.notificationScope

    /**
     * A null scope matches no business, so the default state always yields an empty feed.
     */
    fun forBusiness(business: BusinessValue): NotificationFeed =
        if (belongsTo(business)) feed else NotificationFeed()
}

internal val BusinessValue.notificationScope: NotificationBusinessScope
    get() = NotificationBusinessScope(
        membershipId = accessProfile.membershipId,
        businessId = businessId,
        financialYearId = financialYearId
    )
