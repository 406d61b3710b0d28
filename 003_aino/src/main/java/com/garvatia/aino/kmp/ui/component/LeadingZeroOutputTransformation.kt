/*
 * Displays a single non-zero character with a leading '0', so "5" shows as "05". Empty text, "0"
 * and longer text display unchanged.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.text.input.OutputTransformation
import androidx.compose.foundation.text.input.TextFieldBuffer
import androidx.compose.foundation.text.input.insert

object LeadingZeroOutputTransformation : OutputTransformation {
    override fun TextFieldBuffer.transformOutput() {
        if (length == 1 && charAt(0) != '0') {
            insert(0, "0")
        }
    }
}
