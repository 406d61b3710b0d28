/*
 * Saves a Decimal into Compose saved state as a plain string and parses it back on restore.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.runtime.saveable.Saver
import com.garvatia.aino.utils.toDecimalOrNull
import io.github.kormium.decimal.Decimal

val decimalSaver = Saver<Decimal, String>(
    save = { it.toPlainString() },
    restore = { it.toDecimalOrNull() },
)
