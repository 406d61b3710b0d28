/*
 * One write, given by offset and length, followed by a pause and an optional reply to await.
 */
package com.garvatia.aino.printing

internal data class PhomemoTransferStep(val offset: Int, val length: Int, val pauseMs: Int, val reply: PhomemoReply? = null) {
    val awaitReply = reply != null
}
