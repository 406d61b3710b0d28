/*
 * Wraps an argument failure from decoding saved printer settings as a SerializationException that
 * keeps its message and cause, showing invalid_saved_printer.
 */
package com.garvatia.aino.printing

import com.garvatia.aino.i18n.LocalizedFailure
import com.garvatia.aino.i18n.TextKey
import kotlinx.serialization.SerializationException

internal class PrinterSettingsDecodeException(cause: IllegalArgumentException) :
    SerializationException(cause.message, cause), LocalizedFailure {
    override val textKey: TextKey = TextKey.invalid_saved_printer
    override val textArguments: List<Any> = emptyList()
}
