/*
 * Keeps the latest parsed payment deep link as observable state. URLs that fail to parse change
 * nothing, and consume clears the state only while it still equals the given event, so a newer
 * link is kept.
 */
package com.garvatia.aino.kmp.navigation

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

object PaymentDeepLinkHandler {
    private val _events = MutableStateFlow<PaymentDeepLink?>(null)
    val events: StateFlow<PaymentDeepLink?> = _events

    fun handle(url: String?) {
        val deepLink = parse(url) ?: return
        _events.value = deepLink
    }

    fun consume(event: PaymentDeepLink) {
        if (_events.value == event) {
            _events.value = null
        }
    }
}
