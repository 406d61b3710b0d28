/*
 * Renders a numeric one-time-code input as a row of separate boxes drawn over an invisible
 * single-line text field. OtpTextField cleans the incoming code and keeps the field's state bound
 * to it. It rejects edits that are not pure digits or are too long, and on mobile it requests
 * focus and the keyboard when enabled. CodeDecorator reads the live field text on each decoration
 * pass and hands it to CodeInputDecoration, which draws one CodeEntry per position with a border
 * colour for its state.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.input.InputTransformation
import androidx.compose.foundation.text.input.TextFieldDecorator
import androidx.compose.foundation.text.input.TextFieldLineLimits
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import com.garvatia.aino.kmp.ui.theme.LocalColorScheme
import com.garvatia.aino.kmp.ui.utils.isMobileUiPlatform
import com.garvatia.aino.platform.getPlatform

@Composable
fun OtpTextField(
    code: String,
    enabled: Boolean = true,
    onValueChange: (String) -> Unit = {},
    focusRequester: FocusRequester = remember { FocusRequester() },
    codeLength: Int = 4,
    error: Boolean = false,
    done: Boolean = false,
    onDone: (String) -> Unit = { },
) {
    // A zero or negative length throws IllegalArgumentException, because the decoration would draw
    // no boxes and no code could ever complete.
    require(codeLength > 0)
    // Truncation happens before filtering, so with codeLength 4 the input "12a45" becomes "12a4"
    // and then "124", leaving a shorter code rather than pulling in the fifth digit.
    val digitsCode = code.take(codeLength).filter { it in '0'..'9' }
    // Keying remember on the callbacks and the length keeps one lambda instance across
    // recompositions until one of them changes; onDone fires whenever a new value reaches exactly
    // codeLength characters.
    val onCodeChange = remember(onValueChange, codeLength, onDone) {
        { newValue: String ->
            onValueChange(newValue)
            if (newValue.length == codeLength)
                onDone(newValue)
        }
    }

    // The state is bound to the cleaned digits, and user edits go out through onCodeChange, not
    // the raw onValueChange.
    val textFieldState = rememberBoundTextFieldState(digitsCode, onCodeChange)
    val transformation = remember(codeLength) {
        InputTransformation {
            val value = asCharSequence()
            // Reject input that is too long or contains anything other than ASCII digits
            val valid = length <= codeLength && value.all { it in '0'..'9' }
            if (!valid) {
                // The whole edit is discarded rather than trimmed, so pasting "12345" into a
                // 4-digit field leaves the previous text unchanged.
                revertAllChanges()
            }
        }
    }
    val keyboardController = LocalSoftwareKeyboardController.current
    // Focus and keyboard are requested automatically only on platforms this check reports as
    // mobile UI.
    val shouldRequestSoftwareKeyboard = isMobileUiPlatform(getPlatform())

    // Reruns only when enabled or the platform flag changes, not on every recomposition.
    LaunchedEffect(enabled, shouldRequestSoftwareKeyboard) {
        if (enabled && shouldRequestSoftwareKeyboard) {
            // The effect body runs after composition, by which point the focusRequester modifier
            // on the field below has been attached, so the request has a target.
            focusRequester.requestFocus()
            keyboardController?.show()
        }
    }

    // Forcing left-to-right keeps box order matching character index in right-to-left locales, so
    // the first digit always appears in the leftmost box.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            // The field itself is never read-only. When enabled it accepts input and, on mobile,
            // takes focus and shows the keyboard.
            BasicTextField(
                state = textFieldState,
                decorator = CodeDecorator(
                    state = textFieldState,
                    codeLength = codeLength,
                    error = error,
                    done = done
                ),
                modifier = Modifier
                    .focusRequester(focusRequester),
                enabled = enabled,
                readOnly = false,
                inputTransformation = transformation,
                textStyle = TextStyle(textDirection = TextDirection.Ltr),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                lineLimits = TextFieldLineLimits.SingleLine,
            )
        }
    }
}

@Composable
internal fun CodeInputDecoration(
    code: String,
    length: Int,
    error: Boolean,
    done: Boolean
) {
    Box(modifier = Modifier.padding(16.dp)) {
        Row {
            repeat(length) { index ->
                val char = code.getOrNull(index)
                CodeEntry(
                    text = char?.toString() ?: "",
                    focus = index == code.length,
                    error = error,
                    done = done
                )
                // Gaps go only between boxes, so 4 boxes get 3 spacers.
                if (index < length - 1) Spacer(Modifier.width(10.dp))
            }
        }
    }
}

@Composable
private fun CodeEntry(
    text: String, focus: Boolean, error: Boolean, done: Boolean
) {
    val modifier = Modifier
        .widthIn(min = 38.dp)
        .heightIn(min = 42.dp)
        .background(
            color = MaterialTheme.colorScheme.surface,
            shape = RoundedCornerShape(10.dp)
        )
        .border(
            border = BorderStroke(
                width = 1.7.dp,
                color = when {
                    // The order sets priority: done wins over error, and error wins over focus, so
                    // a completed code shows green even if error is also set.
                    done -> LocalColorScheme.current.green
                    error -> MaterialTheme.colorScheme.error
                    focus -> MaterialTheme.colorScheme.primary
                    else -> MaterialTheme.colorScheme.outlineVariant
                }
            ),
            shape = RoundedCornerShape(10.dp)
        )
        .padding(horizontal = 4.dp, vertical = 5.dp)
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        Text(
            text = text,
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.titleLarge
        )
    }
}

/**
 * Holds the field state, not a text snapshot, so each Decoration call reads the current text.
 */
private class CodeDecorator(
    private val state: TextFieldState,
    private val codeLength: Int,
    private val error: Boolean,
    private val done: Boolean
) : TextFieldDecorator {
    @Composable
    override fun Decoration(innerTextField: @Composable (() -> Unit)) {
        Box {
            // Drawing from state.text lets the boxes follow typing immediately, without waiting
            // for the caller to pass a new code back in.
            CodeInputDecoration(code = state.text.toString(), length = codeLength, error = error, done = done)
            // The real text field stays invisible on top of the drawn code boxes
            Box(modifier = Modifier.matchParentSize().alpha(0f)) {
                innerTextField()
            }
        }
    }
}

@Preview
@Composable
private fun Preview() {
    AinoTheme {
        Column(Modifier.widthIn(max = 200.dp)) {
            Text("OTP 4 Code")
            Spacer(Modifier.height(8.dp))

            // With code "123" and the default length 4, the preview shows three filled boxes and
            // the fourth with the focus border.
            OtpTextField(
                code = "123",
                enabled = true,
                error = false,
                done = false
            )
        }
    }
}
