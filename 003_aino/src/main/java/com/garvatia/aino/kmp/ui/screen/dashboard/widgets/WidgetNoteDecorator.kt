/*
 * Supplies a text field decoration that emits a localized hint in the theme's muted colour before
 * the editable field, only while the widget's stored note is empty.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

import androidx.compose.foundation.text.input.TextFieldDecorator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.DashboardWidget
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.stringResource

// Shows a placeholder hint above the note field while the widget's note is empty.
private class WidgetNoteDecorator(private val widget: DashboardWidget) : TextFieldDecorator {
    @Composable
    override fun Decoration(inner: @Composable (() -> Unit)) {
        // The check reads the note in the widget's settings, not the field's live text.
        if (widget.settings.note.isEmpty())
            Text(
                text = stringResource(TextKey.write_note),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        // The inner field must always be invoked, or no editable text would be drawn.
        inner()
    }
}
