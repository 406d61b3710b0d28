package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.text.input.OutputTransformation
import androidx.compose.foundation.text.input.TextFieldBuffer
import androidx.compose.foundation.text.input.insert

object LeadingZeroOutputTransformation : OutputTransformation {
    override fun transformOutput(buffer: TextFieldBuffer) {
        // A single non-zero character displays with a leading zero, e.g. "5" shows "05". Empty or
        // longer text is unchanged.
        if (buffer.length == 1 && buffer.charAt(0) != '0') {
            buffer.insert(0, "0")
        }
    }
}
