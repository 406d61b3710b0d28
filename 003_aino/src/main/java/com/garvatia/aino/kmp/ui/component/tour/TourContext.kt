/*
 * Bundles a reveal scope with a mutable, string-keyed map of tour targets.
 */
package com.garvatia.aino.kmp.ui.component.tour

import com.svenjacobs.reveal.RevealScope

internal class TourContext(
    val revealScope: RevealScope,
    val targets: MutableMap<String, TourTarget>,
)
