package com.garvatia.aino.kmp.ui.screen.user

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.Language
import com.garvatia.aino.kmp.ui.component.FieldStates
import kotlin.text.isBlank
import kotlin.text.trim

fun validateMobilePhone(textFieldData: FieldStates, error: String): Boolean {
    // Whitespace-only text counts as missing. The field gets the error and the focus.
    if (textFieldData.textField.value.text.trim().isBlank()) {
        textFieldData.error.value = error
        textFieldData.focusRequester.requestFocus()
        return false
    } else {
        // Clearing the error on success stops an earlier message from staying visible.
        textFieldData.error.value = ""
        return true
    }
}

fun validateMobilePhoneFormat(
    textFieldData: FieldStates,
    countryCode: String,
    error: String,
): Boolean {
    // Expected number length (without the leading zero) per country calling code
    val pLength = when (countryCode) {
        "98" -> 10
        "93" -> 9
        "964" -> 10
        else -> 10
    }
    // getPhone trims and drops one leading zero, so "09123456789" with code "98" becomes
    // "9123456789", whose length of 10 passes. Only the length is checked.
    if (getPhone(textFieldData).length != pLength) {
        textFieldData.error.value = error
        textFieldData.focusRequester.requestFocus()
        return false
    } else {
        textFieldData.error.value = ""
        return true
    }
}

// Trimmed number with a single leading zero removed
fun getPhone(textFieldData: FieldStates): String {
    var phone = textFieldData.textField.value.text.trim()
    // take(1) gives "" for empty text, so empty input returns "" without throwing. Only one zero
    // is removed, so "00…" keeps one.
    if (phone.take(1) == "0") {
        phone = phone.substring(1)
    }
    return phone
}

@Composable
fun LanguageDropdown(
    selected: Language,
    onSelected: (Language) -> Unit,
    modifier: Modifier = Modifier,
    rounded: Boolean = true,
    showTitle: Boolean = true,
) {
    // remember keeps the open state across recompositions.
    val expanded = remember { mutableStateOf(false) }
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // With a title, only the height is fixed so the width follows the content. Without one, it
        // is a 40dp square.
        FilledTonalButton(
            onClick = { expanded.value = true },
            modifier = if (showTitle) Modifier.clip(if (rounded) CircleShape else MaterialTheme.shapes.large).pointerHoverIcon(PointerIcon.Hand).height(40.dp)
                else Modifier.clip(if (rounded) CircleShape else MaterialTheme.shapes.large).pointerHoverIcon(PointerIcon.Hand).size(40.dp),
            shape = if (rounded) CircleShape else MaterialTheme.shapes.large,
            colors = ButtonDefaults.filledTonalButtonColors(
                containerColor = MaterialTheme.colorScheme.surfaceContainer
            ),
            contentPadding = PaddingValues(0.dp),
        ) {
            LanguageDropdownLambda1_1(showTitle, selected)
        }
        DropdownMenu(
            expanded = expanded.value,
            onDismissRequest = { expanded.value = false },
            modifier = Modifier.clip(MaterialTheme.shapes.medium)
        ) {
            LanguageDropdownLambda1_3(onSelected, expanded)
        }
    }
}
