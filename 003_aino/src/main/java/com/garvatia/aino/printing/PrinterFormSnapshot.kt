/*
 * Serializable pair of form name and profile; defaults allow construction with no arguments.
 */
package com.garvatia.aino.printing

import kotlinx.serialization.Serializable

@Serializable
internal data class PrinterFormSnapshot(
    val name: String = "",
    val profile: PrinterProfile = PrinterProfile()
)
