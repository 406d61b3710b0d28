/*
 * Invokes whichever prepare delegate the State holds at call time for the given key.
 */
package com.garvatia.aino.kmp.ui.component.tour

import androidx.compose.runtime.State

private suspend fun guidedTourPrepare(key: String, prepareDelegate: State<suspend (String) -> Unit>) {
    prepareDelegate.value(key)
}
