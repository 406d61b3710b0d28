/*
 * Checks that a Jalali date typed as eight digits with no separators reads the same as its slashed
 * form, and is not null.
 */
package com.garvatia.aino.utils

import com.garvatia.aino.data.model.CalendarType
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull

class DateTextTest {
    @Test
    fun aDateTypedAsEightDigitsReadsAsItsSlashedForm() {
        val typed = assertNotNull("14051001".toDateSlash(CalendarType.JALALI))
        assertEquals("1405/10/1".toDateSlash(CalendarType.JALALI), typed)
    }
}
