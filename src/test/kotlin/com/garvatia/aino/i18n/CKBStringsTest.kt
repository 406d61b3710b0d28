/*
 * Checks that CKBStrings has exactly ENStrings' keys and that every text has the English
 * positional placeholders, such as %2$d, in order.
 */
package com.garvatia.aino.i18n

import kotlin.test.Test
import kotlin.test.assertEquals

class CKBStringsTest {
    private val placeholder = Regex("""%\d+\$[sd]""")

    @Test
    fun holdsEveryEnglishKeyWithTheSamePlaceholders() {
        assertEquals(ENStrings.values.keys, CKBStrings.values.keys)
        ENStrings.values.forEach { (key, english) ->
            assertEquals(
                placeholder.findAll(english).map { it.value }.toList(),
                placeholder.findAll(CKBStrings.values.getValue(key)).map { it.value }.toList(),
                key
            )
        }
    }
}
