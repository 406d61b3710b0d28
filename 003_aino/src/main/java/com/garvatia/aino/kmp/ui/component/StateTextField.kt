package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.text.BasicSecureTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.input.InputTransformation
import androidx.compose.foundation.text.input.OutputTransformation
import androidx.compose.foundation.text.input.TextFieldBuffer
import androidx.compose.foundation.text.input.TextFieldDecorator
import androidx.compose.foundation.text.input.TextFieldLineLimits
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.foundation.text.input.TextObfuscationMode
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TextFieldLabelScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.TextFieldValue

@Composable
fun rememberBoundTextFieldState(value: TextFieldValue, onValueChange: (TextFieldValue) -> Unit): TextFieldState =
    rememberTextFieldBinding(value, syncSelection = true, onValueChange)

@Composable
fun rememberBoundTextFieldState(value: String, onValueChange: (String) -> Unit): TextFieldState {
    // The String overload builds a value with the cursor at the end and disables selection
    // syncing; its callback receives only the edited text.
    val rich = TextFieldValue(value, TextRange(value.length))
    return rememberTextFieldBinding(rich, syncSelection = false) { onValueChange(it.text) }
}

@Composable
private fun rememberTextFieldBinding(
    value: TextFieldValue,
    syncSelection: Boolean,
    onValueChange: (TextFieldValue) -> Unit,
): TextFieldState {
    // With no remember keys, the initial value and syncSelection are captured once, and later
    // changes reach the binding only through updateExternalValue.
    val binding = remember { TextFieldStateBinding(value, syncSelection) }
    // The long-running collector below reads the newest callback through this delegate, so a new
    // lambda does not restart collection.
    val currentOnValueChange by rememberUpdatedState(onValueChange)
    // SideEffect runs after every successful recomposition, so the binding sees the value the
    // caller committed.
    SideEffect { binding.updateExternalValue(value) }
    LaunchedEffect(binding) { // one collector, stable for the composition
        // snapshotFlow re-reads text, selection and composition, and emits when the resulting
        // TextFieldValue changes.
        snapshotFlow { binding.state.asTextFieldValue() }.collect { edited ->
            if (binding.shouldNotify(edited)) currentOnValueChange(edited)
        }
    }
    return binding.state
}

/**
 * Text is copied into a String, while the selection and composition ranges are kept as they are.
 */
fun TextFieldState.asTextFieldValue(): TextFieldValue = TextFieldValue(text.toString(), selection, composition)

/**
 * Rewrites the buffer to text by replacing only the span between the common prefix and suffix. For
 * example, "abcd" to "abXd" gives prefix 2, oldEnd 3 and newEnd 3, so the call is replace(2, 3,
 * "X").
 */
fun TextFieldBuffer.setFilteredText(text: String) {
    val current = asCharSequence().toString()
    // Equal text returns early, so an unchanged buffer gets no replace call.
    if (current == text) return
    var prefix = 0
    while (prefix < current.length && prefix < text.length && current[prefix] == text[prefix]) prefix++
    var oldEnd = current.length
    var newEnd = text.length
    // Bounding both ends by prefix stops the suffix from overlapping the prefix. For example, "aa"
    // to "aaa" gives prefix 2 and skips this loop, so the call is replace(2, 2, "a").
    while (oldEnd > prefix && newEnd > prefix && current[oldEnd - 1] == text[newEnd - 1]) {
        oldEnd--
        newEnd--
    }
    replace(prefix, oldEnd, text.substring(prefix, newEnd))
}

@Composable
fun StateTextField(
    state: TextFieldState,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    textStyle: TextStyle = TextStyle.Default,
    label: @Composable (TextFieldLabelScope.() -> Unit)? = null,
    placeholder: @Composable (() -> Unit)? = null,
    leadingIcon: @Composable (() -> Unit)? = null,
    trailingIcon: @Composable (() -> Unit)? = null,
    suffix: @Composable (() -> Unit)? = null,
    inputTransformation: InputTransformation? = null,
    outputTransformation: OutputTransformation? = null,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    lineLimits: TextFieldLineLimits = TextFieldLineLimits.Default,
    colors: TextFieldColors = TextFieldDefaults.colors(),
    textObfuscationMode: TextObfuscationMode? = null,
) {
    // Safe IME action handler
    val keyboardActionHandler = rememberSafeKeyboardActionHandler()

    // A null mode selects the plain Material field; any non-null mode selects the secure field
    // below.
    if (textObfuscationMode == null) {
        TextField(
            state = state,
            modifier = modifier,
            enabled = enabled,
            readOnly = readOnly,
            textStyle = textStyle,
            label = label,
            placeholder = placeholder,
            leadingIcon = leadingIcon,
            trailingIcon = trailingIcon,
            suffix = suffix,
            inputTransformation = inputTransformation,
            outputTransformation = outputTransformation,
            keyboardOptions = keyboardOptions,
            onKeyboardAction = keyboardActionHandler,
            lineLimits = lineLimits,
            colors = colors,
        )
    } else {
        // The field and its decorator share this source, so the decoration follows the field's
        // focus and press state.
        val interactionSource = remember { MutableInteractionSource() }

        // This applies TextFieldDefaults' minimum width and height on top of the caller's
        // modifier.
        val defaultMinSize = modifier
            .defaultMinSize(
                minWidth = TextFieldDefaults.MinWidth,
                minHeight = TextFieldDefaults.MinHeight,
            )

        // The cursor is painted in the solid cursor color taken from the supplied colors.
        val cursorBrush = SolidColor(colors.cursorColor)

        // The decorator adds Material label, placeholder, icons, suffix and colors around the
        // secure field, and is configured as single line.
        val decorationBox: TextFieldDecorator = TextFieldDefaults.decorator(
            state = state,
            enabled = enabled,
            lineLimits = TextFieldLineLimits.SingleLine,
            outputTransformation = null,
            interactionSource = interactionSource,
            label = label,
            placeholder = placeholder,
            leadingIcon = leadingIcon,
            trailingIcon = trailingIcon,
            suffix = suffix,
            colors = colors,
        )

        BasicSecureTextField(
            state = state,
            modifier = defaultMinSize,
            enabled = enabled,
            readOnly = readOnly,
            inputTransformation = inputTransformation,
            textStyle = textStyle,
            keyboardOptions = keyboardOptions,
            onKeyboardAction = keyboardActionHandler,
            interactionSource = interactionSource,
            cursorBrush = cursorBrush,
            decorator = decorationBox,
            textObfuscationMode = textObfuscationMode,
        )
    }
}
