/*
 * Parses notification URLs and keeps at most one pending link in a state flow for observers.
 * handle replaces it only when the URL parses, and consume clears it only if it still equals the
 * consumed link, so a newer link survives.
 */
package com.garvatia.aino.kmp.notifications

import com.garvatia.aino.data.model.NotificationKind
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

object NotificationLinks {
    private val state = MutableStateFlow<NotificationLink?>(null)
    val pending: StateFlow<NotificationLink?> = state

    fun handle(url: String?) {
        state.value = parse(url) ?: return
    }

    fun consume(link: NotificationLink) {
        if (state.value == link) state.value = null
    }

    // Expected form: <prefix>businessId/financialYearId/kind/entityId/id; anything else yields null.
    fun parse(url: String?): NotificationLink? = runCatching {
        // The length cap limits input before splitting; any failed require, number or enum parse
        // is caught by runCatching and becomes null.
        require(url?.startsWith("com.garvatia.aino://notification/") == true && url.length < 512)
        val parts = url.removePrefix("com.garvatia.aino://notification/").split('/')
        require(parts.size == 5)
        NotificationLink(
            businessId = parts[0].toLong(),
            financialYearId = parts[1].toLong(),
            kind = NotificationKind.valueOf(parts[2]),
            entityId = parts[3].toLong(),
            id = parts[4]
        ).also {
            require(it.businessId > 0L && it.financialYearId > 0L && it.entityId > 0L &&
                it.id.matches(Regex("[A-Za-z0-9:_-]+")))
        }
    }.getOrNull()
}
