package com.garvatia.aino.kmp.ui.screen.dashboard.document

import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.bold.Check
import com.adamglin.phosphoricons.regular.Lock
import com.adamglin.phosphoricons.regular.LockOpen
import com.garvatia.aino.data.model.DocumentItemResponse
import com.garvatia.aino.data.model.DocumentType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.RowColumnCheckBoxContent
import com.garvatia.aino.kmp.ui.component.RowColumnIconContent
import com.garvatia.aino.kmp.ui.component.RowColumnLinkContent
import com.garvatia.aino.kmp.ui.component.RowColumnStatusContent
import com.garvatia.aino.kmp.ui.component.RowColumnTextContent
import com.garvatia.aino.kmp.ui.component.RowContent
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.model.columns.DocumentColumn
import com.garvatia.aino.kmp.ui.theme.localColorScheme
import com.garvatia.aino.kmp.ui.utils.getDateFormatCompose
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.utils.DateTimeFormat
import sh.calvin.reorderable.ReorderableCollectionItemScope

// One row of the document table: selection box, order, lock, number, reference, date,
// description, amount, status, manual flag and project cells.
@Composable
private fun ReorderableCollectionItemScope.DocumentContentItemRow(
    selectedIds: SnapshotStateList<Any>,
    item: DocumentItemResponse,
    index: Int,
    onItemClick: (DocumentItemResponse) -> Unit
) {
    // Reading the snapshot list here makes the row recompose whenever the selection changes, and
    // the checkbox and the row highlight both use this one value so they stay in step.
    val isSelected = selectedIds.contains(item.id)
    // Both the row click and the number link call onItemClick, so either opens the item, while the
    // checkbox only changes the selection.
    RowContent(
        selected = isSelected,
        onClick = { onItemClick(item) },
        content = {

            RowColumnCheckBoxContent(
                isChecked = isSelected,
                onCheckedChange = { checked ->
                    documentContentCheckedChange(selectedIds, item, checked)
                },
                column = DocumentColumn.Select
            )

            RowColumnTextContent(
                text = "${index + 1}",
                column = DocumentColumn.Order
            )

            RowColumnIconContent(
                icon = if (item.lock) PhosphorIcons.Regular.Lock else PhosphorIcons.Regular.LockOpen,
                contentColor = if (item.lock) {
                    // Locked rows use the rosewood pair and unlocked rows the navy blue pair; each
                    // "on" colour is drawn on its matching container, so change both branches
                    // together.
                    localColorScheme.current.onRosewoodContainer
                } else localColorScheme.current.onNavyBlueContainer,
                containerColor = if (item.lock) {
                    // Colours are read from localColorScheme at composition, so a theme switch
                    // recolours the icon without other changes.
                    localColorScheme.current.rosewoodContainer
                } else localColorScheme.current.navyBlueContainer,
                column = DocumentColumn.Lock
            )

            RowColumnLinkContent(
                text = "${item.number}",
                onClick = { onItemClick(item) },
                column = DocumentColumn.Number,
            )

            RowColumnTextContent(
                text = "${item.reference}",
                column = DocumentColumn.Reference
            )

            RowColumnTextContent(
                text = item.date.getDateFormatCompose(DateTimeFormat.YYYY_MM_DD),
                column = DocumentColumn.Date
            )

            RowColumnTextContent(
                text = item.description,
                column = DocumentColumn.Description
            )

            RowColumnTextContent(
                text = item.amountPrice.formatCurrency(),
                column = DocumentColumn.AmountPrice
            )

            RowColumnStatusContent(
                text = if (item.isDraft) stringResource(TextKey.draft)
                else stringResource(TextKey.approved),
                textColor = if (item.isDraft) {
                    // The label, text colour and background all branch on isDraft: drafts show
                    // orange and approved documents show olive green, so keep the three branches
                    // matched.
                    localColorScheme.current.onOrangeContainer
                } else localColorScheme.current.onOliveGreenContainer,
                color = if (item.isDraft) {
                    // This container must stay the partner of the text colour above so the label
                    // stays readable.
                    localColorScheme.current.orangeContainer
                } else localColorScheme.current.oliveGreenContainer,
                column = DocumentColumn.Status
            )

            RowColumnIconContent(
                icon = if (item.type == DocumentType.MANUAL) PhosphorIcons.Bold.Check else null,
                contentColor = localColorScheme.current.onRosewoodContainer,
                containerColor = localColorScheme.current.rosewoodContainer,
                column = DocumentColumn.Manual
            )

            RowColumnTextContent(
                text = item.project,
                column = DocumentColumn.Project,
                isLast = true
            )

        }
    )
}
