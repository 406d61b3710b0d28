/*
 * Groups the shown number with thousands separators, first giving a bare sign or a leading point a
 * zero.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.text.input.OutputTransformation
import androidx.compose.foundation.text.input.TextFieldBuffer
import androidx.compose.foundation.text.input.insert

object ThousandSeparatorOutputTransformation : OutputTransformation {
    override fun TextFieldBuffer.transformOutput() {
        if (length == 0) return

        val minusOffset = if (charAt(0) == '-') 1 else 0
        // Examples: "-" shows as "-0", ".5" as "0.5" and "-.5" as "-0.5".
        if (minusOffset == length || charAt(minusOffset) == '.') {
            insert(minusOffset, "0")
        }

        insertThousandsSeparators()
    }
}
