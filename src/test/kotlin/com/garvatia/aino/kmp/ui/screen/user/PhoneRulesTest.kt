/*
 * Checks the phone helpers. getPhone trims the text and drops one leading zero.
 * validateMobilePhoneFormat checks the digit count for a country code and clears the field's error
 * when the check passes. resolveEnabledCountryCode keeps only listed codes.
 */
package com.garvatia.aino.kmp.ui.screen.user

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.input.TextFieldValue
import com.garvatia.aino.kmp.ui.component.FieldStates
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class PhoneRulesTest {
    /**
     * The error starts as "old error", so a passing check shows up as that error turning empty.
     */
    private fun field(text: String) = FieldStates(
        mutableStateOf(TextFieldValue(text)), mutableStateOf("old error"), mutableStateOf(""), FocusRequester()
    )

    @Test
    fun aNumberLosesOneLeadingZeroAndIsCheckedByItsCountryLength() {
        assertEquals("9123456789", getPhone(field(" 09123456789 ")))
        // Only one zero is dropped, so "00912" keeps "0912".
        assertEquals("0912", getPhone(field("00912")))
        // 10 digits for 98, 9 for 93; a passing check clears the field's error
        val iran = field("09123456789")
        // The leading zero goes before counting, so the 11 typed digits count as 10.
        assertTrue(validateMobilePhoneFormat(iran, "98", "wrong length"))
        assertEquals("", iran.error.value)
        assertTrue(validateMobilePhoneFormat(field("0701234567"), "93", "wrong length"))
    }

    @Test
    fun onlyListedCountryCodesAreEnabled() {
        // Spaces and the leading plus are stripped before the code is looked up.
        assertEquals("98", resolveEnabledCountryCode(" +98"))
        // 964 is not in the list, so the first listed code stands
        assertEquals("98", resolveEnabledCountryCode("964"))
    }
}
