/*
 * Serializable record tying an id and a name to a PrinterProfile.
 */
package com.garvatia.aino.printing

import kotlinx.serialization.Serializable

@Serializable data class SavedPrinter(val id: String, val name: String, val profile: PrinterProfile)
