package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.garvatia.aino.kmp.ui.component.CustomTextField

// Text field for widget settings that keeps its own TextFieldValue state.
@Composable
fun WidgetTextField(
    value: String,
    onChange: (String) -> Unit,
    label: String? = null,
    placeholder: String? = null,
    icon: ImageVector? = null,
    maxLength: Int = 200,
    singleLine: Boolean = true
) {
    // The state holds a TextFieldValue rather than a String so the selection survives
    // recomposition. Being unkeyed, it reads value only once, so the effect below handles later
    // changes.
    var field by remember { mutableStateOf(TextFieldValue(value)) }
    // Re-sync the local field when the value changes from outside.
    LaunchedEffect(value) {
        // Skipping equal text keeps the caret and selection when the parent echoes back the text
        // this field just reported. A fresh TextFieldValue would reset them.
        if (field.text != value) field = TextFieldValue(value)
    }
    CustomTextField(
        Modifier.fillMaxWidth(),
        if (singleLine) Modifier else Modifier.heightIn(min = 140.dp),
        value = field,
        onValueChange = { updated ->
            field = updated
            onChange(updated.text)
        },
        onValueChangeFinished = { updated ->
            field = updated
            onChange(updated.text)
        },
        label = label,
        singleLine = singleLine,
        placeholder = placeholder,
        maxLength = maxLength,
        prefixIcon = icon
    )
}
