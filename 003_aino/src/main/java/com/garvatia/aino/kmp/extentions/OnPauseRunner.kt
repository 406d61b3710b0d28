/*
 * Holds a suspend callback and invokes it once per run call.
 */
package com.garvatia.aino.kmp.extentions

private class OnPauseRunner(
    private val onPause: suspend () -> Unit
) {
    suspend fun run() {
        onPause()
    }
}
