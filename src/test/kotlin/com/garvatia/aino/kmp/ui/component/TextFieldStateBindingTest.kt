package com.garvatia.aino.kmp.ui.component

import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import kotlin.test.Test
import kotlin.test.assertEquals

class TextFieldStateBindingTest {
    @Test
    fun aValueBuiltAnewFromTheTypedTextKeepsTheCursorAtTheEnd() {
        val binding = TextFieldStateBinding(TextFieldValue(""))
        fun type(text: String) {
            binding.state.edit { append(text) }
            binding.shouldNotify(binding.state.asTextFieldValue())
        }
        type("78")
        // The caller stores the typed text again as a fresh value, its cursor at the start.
        binding.updateExternalValue(TextFieldValue("78"))
        assertEquals(TextRange(2), binding.state.selection)
        // The caller stores it reformatted (an amount in its direction marks).
        binding.updateExternalValue(TextFieldValue("\u206678\u2069"))
        assertEquals("\u206678\u2069" to TextRange(4), binding.state.text.toString() to binding.state.selection)
        type("9")
        assertEquals(TextRange(5), binding.state.selection)
    }
}
