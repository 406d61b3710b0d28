package com.garvatia.aino.kmp.ui.screen.dashboard.document

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garvatia.aino.data.model.DocumentItemResponse
import com.garvatia.aino.kmp.ui.component.AutoSizeText
import com.garvatia.aino.kmp.ui.component.ClickBox
import com.garvatia.aino.kmp.ui.component.DropDownMenu
import com.garvatia.aino.kmp.ui.component.IconTitleButton
import com.garvatia.aino.kmp.ui.theme.*
import com.garvatia.aino.kmp.util.toPersianNumbers
import com.garvatia.aino.shared.R

/**
 * Renders one document row. While any id is selected, clicks toggle selection instead of opening
 * the item. Each menu action appears only when its can* flag is true.
 */
@Composable
fun DocumentListItemContent(
    item: DocumentItemResponse,
    selectedIds: SnapshotStateList<Long> = mutableStateListOf(),
    onDeleteClick: (Long) -> Unit = {},
    onEditClick: (DocumentItemResponse) -> Unit = {},
    onCopyClick: (Long) -> Unit = {},
    onLockDocumentClick: (Long, Boolean) -> Unit = { _, _ -> },
    canCopyDocument: Boolean = true,
    canEditDocument: Boolean = true,
    canDeleteDocument: Boolean = true,
    canLockDocument: Boolean = true,
    showActions: Boolean = true,
    onClick: (DocumentItemResponse) -> Unit = {}
) {
    // Keeps the menu open across recompositions. The menu button sets it to true, and dismissing
    // the menu sets it back to false.
    val showMenu = remember { mutableStateOf(false) }

    // Toggles this item's membership in the selection.
    val onCheckBoxClick: () -> Unit = remember(selectedIds, item) {
        {
            // The contains check means an id is never added twice, so one removal always clears
            // this item's selection.
            if (!selectedIds.contains(item.id))
                selectedIds.add(item.id)
            else selectedIds.remove(item.id)
        }
    }
    // While a selection exists, the row gets a shape with three rounded corners and a square
    // bottom-end corner. With no selection, the shape is null.
    ClickBox(
        modifier = Modifier.fillMaxWidth(),
        shape = if (selectedIds.isNotEmpty()) RoundedCornerShape(
            topStart = 22.dp,
            topEnd = 22.dp,
            bottomEnd = 0.dp,
            bottomStart = 22.dp
        ) else null,
        // While a selection exists, a click toggles selection instead of opening the item.
        onClick = remember(selectedIds, onClick, item, onCheckBoxClick) {
            {
                if (selectedIds.isEmpty())
                    onClick(item)
                else onCheckBoxClick.invoke()
            }
        },
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().background(Color.White)
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // This leading icon is for decoration only. It is disabled, its click does
                // nothing, and its content description is empty.
                IconTitleButton(
                    modifier = Modifier.width(36.dp).height(36.dp)
                        .clip(shape = RoundedCornerShape(44.dp))
                        .border(color = KindeSecondary, width = 1.dp, shape = RoundedCornerShape(44.dp)),
                    padding = PaddingValues(7.5.dp),
                    cornerRadius = 44.dp,
                    iconRes = R.drawable.document,
                    iconTintColor = Black,
                    iconContentDescription = "",
                    onClick = {},
                    iconSize = 21.dp,
                    isEnabled = false,
                    backgroundColor = BackgroundLightGray
                )

                Column(
                    modifier = Modifier.weight(1f).offset(x = 4.dp)
                ) {
                    // A null title shows as empty text. The title shrinks from 15sp down to a
                    // minimum of 10sp to stay on a single line.
                    AutoSizeText(
                        text = item.title ?: "",
                        style = TextStyle(
                            fontWeight = FontWeight.W500,
                            textAlign = TextAlign.Start,
                            color = Color(0xff353535)
                        ),
                        fontSize = 15.sp,
                        minSize = 10.sp,
                        singleLine = true,
                        lineHeight = 16.sp
                    )

                    Row {
                        // Both fontSize and minSize are 12sp, so the date and number keep their
                        // size and do not shrink.
                        AutoSizeText(
                            text = item.bodyDate ?: "",
                            modifier = Modifier.padding(end = 5.dp).padding(end = 5.dp),
                            style = TextStyle(
                                fontWeight = FontWeight.W400,
                                textAlign = TextAlign.Start,
                                color = MediumEmphasis
                            ),
                            fontSize = 12.sp,
                            minSize = 12.sp,
                            lineHeight = 15.sp,
                            singleLine = true
                        )

                        // The number is shown with Persian digits, and a null number shows as
                        // empty text.
                        AutoSizeText(
                            text = item.number?.toPersianNumbers() ?: "",
                            modifier = Modifier.padding(start = 5.dp),
                            style = TextStyle(
                                fontWeight = FontWeight.W400,
                                textAlign = TextAlign.Start,
                                color = MediumEmphasis
                            ),
                            fontSize = 12.sp,
                            minSize = 12.sp,
                            lineHeight = 15.sp,
                            singleLine = true
                        )
                    }
                }

                // When showActions is false, the lock switch, the menu button and the dropdown
                // menu are all left out.
                if (showActions) {
                    Row(
                        modifier = Modifier.wrapContentWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Box(
                            modifier = Modifier.padding(vertical = 6.dp)
                                .width(36.dp).height(36.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            // The switch only shows item.lock. It is scaled to 0.6 so it fits
                            // inside the 36dp box.
                            Switch(
                                modifier = Modifier
                                    .scale(0.6f),
                                colors = SwitchDefaults.colors(
                                    checkedThumbColor = Indigo400,
                                    checkedBorderColor = Indigo400,
                                    checkedTrackColor = KindeBackground,
                                    uncheckedThumbColor = Color(color = 0xff707070),
                                    uncheckedBorderColor = Color(color = 0xff707070),
                                    uncheckedTrackColor = Color.Transparent
                                ),
                                checked = item.lock,
                                onCheckedChange = {

                                }
                            )
                        }

                        IconTitleButton(
                            modifier = Modifier.width(38.dp).height(38.dp),
                            padding = PaddingValues(8.5.dp),
                            cornerRadius = 44.dp,
                            iconRes = R.drawable.menu,
                            backgroundDrawable = Color.Transparent,
                            iconTintColor = Color(0xff404040),
                            iconContentDescription = "",
                            onClick = { showMenu.value = true },
                            iconSize = 21.dp,
                            isEnabled = false,
                            backgroundColor = Color.Transparent
                        )
                    }

                    // The menu opens only while showMenu is true. If every can* flag is false, the
                    // item list is empty.
                    DropDownMenu(
                        modifier = Modifier.width(145.dp),
                        expanded = showMenu.value,
                        onDismissRequest = { showMenu.value = false },
                        size = 19.dp,
                        color = Indigo400,
                        items = buildList<Triple<Int, String, () -> Unit>> {
                            // Entries always appear in this order: edit, copy, lock, delete. The
                            // list is built again on every recomposition, so a flag change shows
                            // up the next time the menu is drawn.
                            if (canEditDocument)
                                add(Triple(R.drawable.edit, stringResource(com.garvatia.aino.shared.R.string.edit)) {
                                    onEditClick(item)
                                })
                            if (canCopyDocument)
                                add(Triple(R.drawable.copy, stringResource(com.garvatia.aino.shared.R.string.copy)) {
                                    onCopyClick(item.id)
                                })
                            if (canLockDocument)
                                add(Triple(R.drawable.lock, stringResource(com.garvatia.aino.shared.R.string.lock)) {
                                    // The callback receives the requested new state, not the
                                    // current one. For example, an unlocked item (lock = false)
                                    // sends true.
                                    onLockDocumentClick(item.id, !item.lock)
                                })
                            if (canDeleteDocument)
                                add(Triple(R.drawable.trash, stringResource(com.garvatia.aino.shared.R.string.delete)) {
                                    onDeleteClick(item.id)
                                })
                        }
                    )
                }
            }
        }
    }
}
