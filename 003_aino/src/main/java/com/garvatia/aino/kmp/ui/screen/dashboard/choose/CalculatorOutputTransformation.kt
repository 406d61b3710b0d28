/*
 * Formats only the displayed text of a calculator field, leaving its stored value unchanged. It
 * inserts thousands separators, styles all text at 16sp in the theme's onSurface color, then
 * restyles each character that isCalculatorOperator accepts in the custom green at 14sp.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.choose

import androidx.compose.foundation.text.input.OutputTransformation
import androidx.compose.foundation.text.input.TextFieldBuffer
import androidx.compose.material3.ColorScheme
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.unit.sp

import com.garvatia.aino.kmp.ui.component.insertThousandsSeparators
import com.garvatia.aino.kmp.ui.theme.CustomColor

class CalculatorOutputTransformation(
    private val customColorScheme: CustomColor,
    private val color: ColorScheme
) : OutputTransformation {
    override fun TextFieldBuffer.transformOutput() {
        // Separators go in first, so length and the indices below refer to the final displayed
        // characters.
        insertThousandsSeparators()
        addStyle(SpanStyle(color = color.onSurface, fontSize = 16.sp), 0, length)
        for (index in 0 until length) {
            if (charAt(index).isCalculatorOperator()) {
                addStyle(
                    SpanStyle(color = customColorScheme.green, fontSize = 14.sp),
                    index,
                    index + 1
                )
            }
        }
    }
}
