/*
 * Checks that ARStrings has exactly ENStrings' keys and that every Arabic text has the English
 * text's positional placeholders, such as %1$s, in the same order.
 */
package com.garvatia.aino.i18n

import kotlin.test.Test
import kotlin.test.assertEquals

class ARStringsTest {
    private val placeholder = Regex("""%\d+\$[sd]""")

    private fun placeholders(text: String) = placeholder.findAll(text).map { it.value }.toList()

    @Test
    fun arabicTableHoldsEveryEnglishKeyWithTheSamePlaceholders() {
        assertEquals(ENStrings.values.keys, ARStrings.values.keys)
        val differing = ENStrings.values.filter { (key, english) ->
            placeholders(english) != placeholders(ARStrings.values.getValue(key))
        }.keys
        // The set names every key that differs, not only the first.
        assertEquals(emptySet(), differing)
    }
}
