/*
 * Checks that FAStrings has exactly ENStrings' keys and that every Persian text repeats the
 * English positional placeholders in the same order.
 */
package com.garvatia.aino.i18n

import kotlin.test.Test
import kotlin.test.assertEquals

class FAStringsTest {
    private val placeholder = Regex("""%\d+\$[sd]""")

    private fun placeholders(text: String) = placeholder.findAll(text).map { it.value }.toList()

    @Test
    fun persianTableHoldsEveryEnglishKeyWithTheSamePlaceholders() {
        assertEquals(ENStrings.values.keys, FAStrings.values.keys)
        for ((key, english) in ENStrings.values) {
            // Stops at the first mismatch and reports its key.
            assertEquals(placeholders(english), placeholders(FAStrings.values.getValue(key)), key)
        }
    }
}
