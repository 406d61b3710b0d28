/*
 * Draws one row of a print-column list, switching between a display mode and a title-editing mode.
 * The mode comes from comparing the shared editId state with item.id. Display mode shows an
 * optional drag handle, a visibility checkbox and the title, plus edit and width controls when the
 * column is visible. Edit mode shows a title field with save and cancel buttons. Click and change
 * handlers are separate callable action objects, each remembered against its inputs and handed the
 * shared state (editId, printColumns, index, titleTextField) it works on.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.choose

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.duotone.CheckCircle
import com.adamglin.phosphoricons.duotone.PencilSimple
import com.adamglin.phosphoricons.duotone.XCircle
import com.adamglin.phosphoricons.regular.DotsSixVertical
import com.adamglin.phosphoricons.regular.MinusCircle
import com.adamglin.phosphoricons.regular.PlusCircle
import com.garvatia.aino.data.model.PrintColumn
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.SquareIconButton
import com.garvatia.aino.kmp.ui.theme.LocalColorScheme
import com.garvatia.aino.kmp.ui.utils.stringResource
import kotlinx.coroutines.CoroutineScope
import sh.calvin.reorderable.ReorderableCollectionItemScope

/**
 * Holds everything one row needs, so the row is drawn by calling an instance. editId and
 * printColumns are shared state passed in from outside, so changes made through them show up
 * beyond this row. index travels with printColumns into the checkbox, width and save actions.
 */
internal class PrintColumnCardContent(
    val groupedHeaders: Boolean,
    val editId: MutableState<Int?>,
    val item: PrintColumn,
    val reorderableScope: ReorderableCollectionItemScope,
    val interactionSource: MutableInteractionSource,
    val titleTextField: FieldStates,
    val coroutineScope: CoroutineScope,
    val printColumns: SnapshotStateList<PrintColumn>,
    val index: Int,
    val visibleColumnCount: State<Int>,
    val enterTitleString: String
) {
    /**
     * As an operator, an instance is invoked like a composable function inside a column. All
     * content goes into a single horizontal Row.
     */
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // Start padding depends on grouping. With groupedHeaders true there is no drag handle, so
        // the row starts at 15dp instead of 5dp.
        Row(
            modifier = Modifier.Companion
                .fillMaxWidth()
                .heightIn(min = 55.dp)
                .padding(start = if (groupedHeaders) 15.dp else 5.dp, end = 5.dp),
            verticalAlignment = Alignment.Companion.CenterVertically
        ) {
            // The row shows display mode unless editId holds exactly this item's id. For example,
            // editId 3 with item.id 5, or editId null, shows display mode; editId 5 switches this
            // row to editing.
            if (editId.value == null || editId.value != item.id) {
                // Drag handle is only available when headers are not grouped
                if (!groupedHeaders) {
                    // draggableHandle is only reachable inside the reorderable item scope, so the
                    // modifier is built with that receiver. The hand hover icon marks it as
                    // grabbable. clearAndSetSemantics then removes the handle's own semantics from
                    // accessibility.
                    val tmp0_modifier = with(reorderableScope) {
                        Modifier.Companion.size(32.dp).pointerHoverIcon(icon = PointerIcon.Companion.Hand)
                            .draggableHandle(interactionSource = interactionSource)
                    }.clearAndSetSemantics { }
                    // The button's onClick does nothing, because dragging comes entirely from the
                    // draggableHandle modifier. The button only provides the icon and its layout.
                    IconButton(
                        content = {
                            Icon(
                                imageVector = PhosphorIcons.Regular.DotsSixVertical,
                                contentDescription = stringResource(TextKey.move),
                                modifier = Modifier.size(24.dp)
                            )
                        },
                        modifier = tmp0_modifier,
                        onClick = {}
                    )
                }
                // Setting the minimum interactive size to Unspecified stops Material from padding
                // the checkbox up to its minimum touch target. This keeps it compact within the
                // row. The content is a PrintColumnCheckbox instance built from the item, list,
                // index and visible count.
                CompositionLocalProvider(
                    LocalMinimumInteractiveComponentSize provides Dp.Companion.Unspecified,
                    content = PrintColumnCheckbox(
                        item,
                        printColumns,
                        index,
                        visibleColumnCount
                    )
                )
                // Weight 1f lets the title take all leftover width, which pushes the edit and
                // width controls to the row's end.
                Text(
                    text = item.title,
                    modifier = Modifier.Companion
                        .weight(weight = 1f)
                        .padding(start = 10.dp)
                )
                // Hidden columns show only the handle, checkbox and title. Editing and width
                // adjustment appear only when item.visibility is true.
                if (item.visibility) {
                    // The pencil button follows the same rule as the drag handle and is omitted
                    // when headers are grouped. The width controls below still appear.
                    if (!groupedHeaders) {
                        val tmp1_modifier = Modifier.Companion.padding(end = 3.dp)
                        // The edit action is rebuilt only when titleTextField, item or
                        // coroutineScope changes. Otherwise the same instance is reused across
                        // recompositions.
                        val tmp3_onClick = remember(
                            titleTextField,
                            item,
                            coroutineScope
                        ) { EditColumnTitleAction(editId, item, titleTextField, coroutineScope) }
                        SquareIconButton(
                            modifier = tmp1_modifier,
                            icon = PhosphorIcons.Duotone.PencilSimple,
                            iconSize = 20.dp,
                            tint = MaterialTheme.colorScheme.onSurface,
                            onClick = tmp3_onClick
                        )
                    }
                    // Column width controls
                    Row(
                        modifier = Modifier.Companion.padding(end = 10.dp),
                        verticalAlignment = Alignment.Companion.CenterVertically
                    ) {
                        // Keyed on printColumns and index, so if this row moves to another
                        // position, a new action targeting the new index is created.
                        val tmp6_onClick = remember(
                            printColumns,
                            index
                        ) { IncreaseColumnWidthAction(printColumns, index) }
                        SquareIconButton(
                            icon = PhosphorIcons.Regular.PlusCircle,
                            size = 28.dp,
                            iconSize = 22.dp,
                            tint = MaterialTheme.colorScheme.onSurface,
                            onClick = tmp6_onClick
                        )
                        // Shows the current item.width through the percent_value text key, between
                        // the plus and minus buttons. The 2dp downward offset aligns it with the
                        // icons.
                        Text(
                            text = stringResource(TextKey.percent_value, item.width),
                            modifier = Modifier.Companion
                                .padding(horizontal = 2.dp)
                                .offset(y = 2.dp),
                            color = MaterialTheme.colorScheme.onSurface,
                            fontSize = 13.sp,
                            textAlign = TextAlign.Companion.Center
                        )
                        // Built the same way as the increase action, with the same keys, so both
                        // width buttons always target the same list entry.
                        val tmp10_onClick = remember(
                            printColumns,
                            index
                        ) { DecreaseColumnWidthAction(printColumns, index) }
                        SquareIconButton(
                            icon = PhosphorIcons.Regular.MinusCircle,
                            size = 28.dp,
                            iconSize = 22.dp,
                            tint = MaterialTheme.colorScheme.onSurface,
                            onClick = tmp10_onClick
                        )
                    }
                }
            } else {
                // Title editing mode
                Column(
                    modifier = Modifier.Companion.weight(weight = 1f).padding(start = 5.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Companion.Start
                ) {
                    // Each argument is computed before the call and then passed to
                    // CustomTextField.
                    val tmp11_title = stringResource(TextKey.title)
                    val tmp12_focusRequester = titleTextField.focusRequester
                    // Text changes go through SetTitleFieldAction, which is rebuilt only when the
                    // titleTextField holder changes.
                    val tmp13_onChange = remember(titleTextField) { SetTitleFieldAction(titleTextField) }
                    // The field reads its text and error from titleTextField state, so whatever
                    // updates that state is reflected here. Input is capped at 50 characters, and
                    // the keyboard offers Done.
                    CustomTextField(
                        modifier = Modifier.Companion.align(alignment = Alignment.Companion.CenterHorizontally),
                        value = titleTextField.textField.value,
                        keyboardType = KeyboardType.Companion.Text,
                        imeAction = ImeAction.Companion.Done,
                        label = tmp11_title,
                        enabled = true,
                        error = titleTextField.error.value,
                        maxLength = 50,
                        focusRequester = tmp12_focusRequester,
                        onValueChange = tmp13_onChange
                    )
                }
                // The save and cancel buttons sit stacked in their own column to the right of the
                // text field. Offsets of +3dp and -3dp pull them slightly apart vertically.
                Column(
                    modifier = Modifier.Companion.padding(start = 10.dp, end = 5.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Companion.Start
                ) {
                    val tmp15_modifier = Modifier.Companion
                        .padding()
                        .offset(y = 3.dp)
                    // Save is rebuilt when any of its five keys changes. editId is passed to it
                    // but is not one of the keys.
                    val tmp17_onClick = remember(
                        titleTextField,
                        enterTitleString,
                        printColumns,
                        index,
                        item
                    ) {
                        SaveTitleAction(
                            titleTextField,
                            enterTitleString,
                            editId,
                            printColumns,
                            index,
                            item
                        )
                    }
                    SquareIconButton(
                        modifier = tmp15_modifier,
                        icon = PhosphorIcons.Duotone.CheckCircle,
                        iconSize = 26.dp,
                        tint = LocalColorScheme.current.green,
                        onClick = tmp17_onClick
                    )
                    val tmp18_modifier = Modifier.Companion
                        .padding()
                        .offset(y = -3.dp)
                    // With no keys, this cancel action is created once and reused for as long as
                    // this row stays in the composition.
                    val tmp20_onClick = remember { ClearEditIdAction(editId) }
                    SquareIconButton(
                        modifier = tmp18_modifier,
                        icon = PhosphorIcons.Duotone.XCircle,
                        iconSize = 26.dp,
                        tint = MaterialTheme.colorScheme.error,
                        onClick = tmp20_onClick
                    )
                }
            }
        }
    }

}
