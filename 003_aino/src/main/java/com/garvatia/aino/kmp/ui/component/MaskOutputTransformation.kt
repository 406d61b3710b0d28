/*
 * Displays text through a mask. Each '#' shows one typed character, and every other mask character
 * is inserted as a literal.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.text.input.OutputTransformation
import androidx.compose.foundation.text.input.TextFieldBuffer
import androidx.compose.foundation.text.input.delete
import androidx.compose.foundation.text.input.insert

class MaskOutputTransformation(private val mask: String) : OutputTransformation {
    override fun TextFieldBuffer.transformOutput() {
        var lastIndex = 0

        mask.forEach { maskChar ->
            if (lastIndex >= length) return@forEach

            if (maskChar != '#') insert(lastIndex, maskChar.toString())
            lastIndex += 1
        }

        // Text beyond the mask is dropped, so "12345" shows as "12-34".
        if (lastIndex < length) {
            delete(lastIndex, length)
        }
    }
}
