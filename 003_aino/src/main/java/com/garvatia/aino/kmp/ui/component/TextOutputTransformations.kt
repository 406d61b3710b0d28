/*
 * Puts a comma before every third digit, counted from the right, in each run of digits in the
 * buffer. Digits after a run's decimal point are left ungrouped.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.text.input.TextFieldBuffer
import androidx.compose.foundation.text.input.insert

internal fun TextFieldBuffer.insertThousandsSeparators() {
    val text = asCharSequence().toString()
    val inserts = mutableListOf<Int>()

    var index = 0
    while (index < text.length) {
        if (!text[index].isDigit()) {
            index += 1
            continue
        }

        val start = index
        while (index < text.length && text[index].isDigit()) index += 1

        val digitsLength = index - start
        // Example: seven digits give 7 % 3 = 1, so commas go at start+1 and start+4, giving
        // "1,234,567".
        val firstGroupLength = if (digitsLength % 3 == 0) 3 else digitsLength % 3
        var cursor = start + firstGroupLength
        while (cursor < index) {
            inserts += cursor
            cursor += 3
        }

        if (text.getOrNull(index) == '.') {
            index += 1
            while (index < text.length && text[index].isDigit()) index += 1
        }
    }

    // Insertion runs from the last index back, so earlier indexes still match the text.
    for (insertIndex in inserts.asReversed()) {
        insert(insertIndex, ",")
    }
}
