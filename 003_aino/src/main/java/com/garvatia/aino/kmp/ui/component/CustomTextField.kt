/*
 * The caller owns the value; the component keeps only a focus flag and the last value the field
 * reported. Each edit passes the length check, is stored as reported, then goes to onValueChange,
 * and the field shows reported whenever the caller's text matches it. Focus drives the icon tint
 * and the label size. The trailing slot shows at most one thing, picked in a fixed order, and with
 * onImeAction set every IME action key calls it.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.XCircle

/**
 * The form text field of the operation and sign-in screens: a rounded, filled field with its label,
 * an optional leading icon, a clear button while it holds text, and the error text below it. Input
 * longer than [maxLength] is refused. A password field passes its [visualTransformation] and a
 * trailing eye icon with [onTrailingIconClick].
 */
@Composable
fun CustomTextField(
    modifier: Modifier = Modifier,
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    label: String = "",
    placeholder: String? = null,
    leadingIcon: ImageVector? = null,
    trailingIcon: ImageVector? = null,
    focusRequester: FocusRequester = remember { FocusRequester() },
    keyboardType: KeyboardType = KeyboardType.Text,
    imeAction: ImeAction = ImeAction.Next,
    maxLength: Int = Int.MAX_VALUE,
    error: String? = null,
    singleLine: Boolean = true,
    readOnly: Boolean = false,
    enabled: Boolean = true,
    textDirection: TextDirection = TextDirection.Content,
    containerColor: Color = MaterialTheme.colorScheme.surfaceContainerLowest,
    onClearClick: (() -> Unit)? = null,
    onImeAction: (() -> Unit)? = null,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    onTrailingIconClick: (() -> Unit)? = null,
) {
    // Set from onFocusChanged on the field; read for the icon tint and the label's font size.
    var isFocused by remember { mutableStateOf(false) }
    val tint = if (isFocused) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface
    // A null or blank error counts as none: no error state and no text below.
    val hasError = !error.isNullOrBlank()
    // A caller that hands back only the text (a value built anew, its cursor at the start) keeps the
    // cursor and selection the field last reported for that text.
    var reported by remember { mutableStateOf(value) }
    // The caller's modifier sizes the column, so field and error text move together; the field's
    // minimum height comes from fieldMinHeight, chosen by whether a label is set.
    Column(modifier = modifier) {
        // Example: the user types "abc" with the cursor at 3 and the caller returns
        // TextFieldValue("abc"), cursor 0; the texts match, so reported with cursor 3 is shown. A
        // caller that changes the text, such as clearing it, is shown as given. An edit longer
        // than maxLength is dropped whole, not cut: neither reported nor the caller sees it, so
        // pasting 10 characters where 5 are left keeps the old text.
        TextField(
            value = if (value.text == reported.text) reported else value,
            onValueChange = { if (it.text.length <= maxLength) { reported = it; onValueChange(it) } },
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = fieldMinHeight(label.isNotEmpty()))
                .clip(RoundedCornerShape(15.dp))
                .focusRequester(focusRequester)
                .onFocusChanged { isFocused = it.isFocused },
            enabled = enabled,
            readOnly = readOnly,
            singleLine = singleLine,
            isError = hasError,
            textStyle = MaterialTheme.typography.bodyLarge.copy(
                color = MaterialTheme.colorScheme.onSurface,
                textDirection = textDirection
            ),
            label = if (label.isEmpty()) null else {
                { Text(text = label, fontSize = if (isFocused || value.text.isNotEmpty()) 12.sp else 13.sp) }
            },
            placeholder = placeholder?.let { { Text(text = it) } },
            leadingIcon = leadingIcon?.let { icon ->
                { Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(24.dp), tint = tint) }
            },
            trailingIcon = when {
                // The clear button wins while there is text and the field is editable, so a field
                // with both onClearClick and a trailing icon shows the icon only when empty,
                // disabled or read-only.
                onClearClick != null && value.text.isNotEmpty() && enabled && !readOnly -> {
                    {
                        // onClearClick is only called; the text is not cleared here, so the caller
                        // has to set the new value.
                        IconButton(onClick = onClearClick) {
                            Icon(imageVector = PhosphorIcons.Regular.XCircle, contentDescription = null, tint = tint)
                        }
                    }
                }
                // A trailing icon with a handler becomes a button, such as a password field's eye
                // toggle.
                trailingIcon != null && onTrailingIconClick != null -> {
                    {
                        IconButton(onClick = onTrailingIconClick) {
                            Icon(imageVector = trailingIcon, contentDescription = null, modifier = Modifier.size(24.dp), tint = tint)
                        }
                    }
                }
                // Without a handler the icon is only drawn and takes no clicks.
                trailingIcon != null -> {
                    { Icon(imageVector = trailingIcon, contentDescription = null, modifier = Modifier.size(24.dp), tint = tint) }
                }
                else -> null
            },
            visualTransformation = visualTransformation,
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = imeAction),
            keyboardActions = if (onImeAction == null) KeyboardActions.Default else KeyboardActions(
                onDone = { onImeAction() },
                onNext = { onImeAction() },
                onSearch = { onImeAction() },
                onGo = { onImeAction() },
                onSend = { onImeAction() },
            ),
            colors = TextFieldDefaults.colors(
                focusedContainerColor = containerColor,
                unfocusedContainerColor = containerColor,
                disabledContainerColor = containerColor,
                errorContainerColor = containerColor,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
                disabledIndicatorColor = Color.Transparent,
                errorIndicatorColor = Color.Transparent,
            )
        )
        // The error text sits in the column under the field, so showing it makes the whole
        // component taller.
        if (hasError) {
            // orEmpty only satisfies the nullable type; hasError already ensures a non-blank
            // error.
            Text(
                text = error.orEmpty(),
                modifier = Modifier.padding(start = 8.dp, top = 4.dp),
                color = MaterialTheme.colorScheme.error,
                fontSize = 11.sp,
            )
        }
    }
}
