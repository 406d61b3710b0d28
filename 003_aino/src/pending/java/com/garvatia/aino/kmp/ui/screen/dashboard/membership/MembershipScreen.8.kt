package com.garvatia.aino.kmp.ui.screen.dashboard.membership

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.DotsThreeOutline
import com.adamglin.phosphoricons.regular.PencilSimple
import com.adamglin.phosphoricons.regular.Phone
import com.adamglin.phosphoricons.regular.Trash
import com.garvatia.aino.data.model.MembershipItemResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.ListItemInfoFlowRow
import com.garvatia.aino.kmp.ui.component.ListItemInfoSegment
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.component.SquareIconButton
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.utils.getDateFormatCompose
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.utils.DateTimeFormat

// Content of a membership list item: title, info segments, last activity and the edit/delete menu.
@Composable
private fun BoxScope.membershipListItemBox(
    canEdit: Boolean,
    item: MembershipItemResponse,
    displayPhone: String,
    showStatusSegments: Boolean,
    onEditClick: (MembershipItemResponse) -> Unit,
    onDeleteClick: (MembershipItemResponse) -> Unit,
    showMenu: MutableState<Boolean>
) {
    // The outer Box lets the menu button overlay the column instead of being laid out in it.
    Box(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Text(
                text = when {
                    // The title falls back from name to formatted phone to raw phone, and shows
                    // "-" only when all three are blank, so it is never empty.
                    item.name.isNotBlank() -> item.name
                    displayPhone.isNotBlank() -> displayPhone
                    item.phone.isNotBlank() -> item.phone
                    else -> "-"
                },
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 15.sp,
                style = MaterialTheme.typography.titleMedium
            )

            val segments = buildList {
                add(
                    ListItemInfoSegment(
                        text = businessMembershipTypeName(item.type),
                        textColor = MaterialTheme.colorScheme.onSecondaryContainer,
                        backgroundColor = MaterialTheme.colorScheme.secondaryContainer,
                    ),
                )
                // This uses the same phone fallback without the name, so when the name is blank
                // the title and this segment show the same phone.
                add(
                    ListItemInfoSegment(
                        text = displayPhone.ifBlank { item.phone.ifBlank { "-" } },
                        icon = PhosphorIcons.Regular.Phone,
                    ),
                )
                // The type and phone segments are always added. With this flag the row has four
                // segments, otherwise two.
                if (showStatusSegments) {
                    add(enabledStatusSegment(item.isEnabled))
                    add(invitationStatusSegment(item.accept))
                }
            }
            ListItemInfoFlowRow(segments = segments)

            // If the formatted date comes back blank, "-" is shown after the label instead of an
            // empty value.
            Text(
                text = "${stringResource(TextKey.last_activity)}: ${
                    getDateFormatCompose(item.lastActiveDate, DateTimeFormat.DN_DD_MN_YYYY_HH_MM).ifBlank { "-" }
                }",
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }

        // Without edit rights neither the button nor the popup is composed, so nothing here sets
        // showMenu to true.
        if (canEdit) {
            // This sits over the bottom-right corner of the column, beside the last-activity line,
            // rather than taking a row of its own.
            Box(modifier = Modifier.align(Alignment.BottomEnd)) {
                SquareIconButton(
                    modifier = Modifier.offset(x = (-4).dp),
                    imageVector = PhosphorIcons.Regular.DotsThreeOutline,
                    buttonSize = 40.dp,
                    iconSize = 22.dp,
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    onClick = { showMenu.value = true }
                )
                // Each menu action resets showMenu before calling its callback, so the popup
                // closes whichever item is chosen. Dismissing outside also resets it.
                MyPopupMenu(
                    items = listOf(
                        PopUpMenuItem(
                            id = 1,
                            popUpItem = PopUpItem.EDIT,
                            title = stringResource(TextKey.edit),
                            leadingIcon = PhosphorIcons.Regular.PencilSimple,
                            leadingIconColor = MaterialTheme.colorScheme.onSurface,
                            titleColor = MaterialTheme.colorScheme.onSurface,
                            onClick = {
                                showMenu.value = false
                                onEditClick(item)
                            },
                        ),
                        PopUpMenuItem(
                            id = 2,
                            popUpItem = PopUpItem.DELETE,
                            title = stringResource(TextKey.delete),
                            leadingIcon = PhosphorIcons.Regular.Trash,
                            leadingIconColor = MaterialTheme.colorScheme.error,
                            titleColor = MaterialTheme.colorScheme.error,
                            onClick = {
                                showMenu.value = false
                                onDeleteClick(item)
                            },
                        ),
                    ),
                    showPopUpMenu = showMenu.value,
                    onDismissRequest = { showMenu.value = false }
                )
            }
        }
    }
}
