package com.garvatia.aino.kmp.ui.screen.dashboard.projects

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.DotsThreeOutline
import com.adamglin.phosphoricons.regular.PencilSimple
import com.adamglin.phosphoricons.regular.Trash
import com.garvatia.aino.data.model.ProjectItemResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.ClickBox
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.component.SquareIconButton
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.utils.stringResource

// A project list row: the project name and, outside the select screen,
// an options button that opens a menu with edit and delete entries.
@Composable
fun ProjectListItemContent(
    item: ProjectItemResponse,
    isSelectScreen: Boolean,
    canEditProject: Boolean,
    onEditClick: (ProjectItemResponse) -> Unit,
    canDeleteProject: Boolean,
    onDeleteClick: (Long) -> Unit,
    onItemClick: (ProjectItemResponse) -> Unit,
) {
    // Kept per row and starts closed. It survives recomposition, but resets to closed when the row
    // leaves composition, such as when it is scrolled out of a lazy list.
    val showMenu = remember { mutableStateOf(false) }
    ClickBox(
        onClick = { onItemClick(item) },
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 10.dp, vertical = 15.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The weight makes the name take the leftover width, keeping the options button at
                // the end even for long names.
                Text(
                    modifier = Modifier
                        .padding(start = 5.dp, top = 5.dp, bottom = 5.dp)
                        .weight(1f),
                    text = item.name,
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.titleMedium,
                    fontSize = 15.sp,
                )
                // On the select screen, the row shows no options button or menu and only reports
                // the tap through onItemClick.
                if (!isSelectScreen) {
                    // The menu shares this Box with the button, so it is laid out relative to the
                    // button rather than the whole row.
                    Box(
                        contentAlignment = Alignment.TopStart,
                    ) {
                        SquareIconButton(
                            icon = PhosphorIcons.Regular.DotsThreeOutline,
                            iconColor = MaterialTheme.colorScheme.onSurface,
                            size = 40.dp,
                            iconSize = 22.dp,
                        ) {
                            showMenu.value = true
                        }
                        // Rebuilt on every recomposition, so titles, colours and the permission
                        // flags always match the current inputs. Each entry clears showMenu before
                        // running its callback, so the menu is closed even if the callback leaves
                        // the screen. Edit receives the whole item; delete receives only its id.
                        val popupMenuItemList =
                            mutableListOf(
                                PopUpMenuItem(
                                    id = 1,
                                    popUpItem = PopUpItem.EDIT,
                                    popUpTitle = stringResource(TextKey.edit),
                                    popUpIcon = PhosphorIcons.Regular.PencilSimple,
                                    popUpTitleColor = MaterialTheme.colorScheme.onSurface,
                                    popUpIconColor = MaterialTheme.colorScheme.onSurface,
                                    shouldEditOrDelete = canEditProject,
                                    onItemClick = {
                                        showMenu.value = false
                                        onEditClick.invoke(item)
                                    },
                                ),
                                PopUpMenuItem(
                                    id = 2,
                                    popUpItem = PopUpItem.DELETE,
                                    popUpTitle = stringResource(TextKey.delete),
                                    popUpIcon = PhosphorIcons.Regular.Trash,
                                    popUpTitleColor = MaterialTheme.colorScheme.error,
                                    popUpIconColor = MaterialTheme.colorScheme.error,
                                    shouldEditOrDelete = canDeleteProject,
                                    onItemClick = {
                                        showMenu.value = false
                                        onDeleteClick.invoke(item.id)
                                    },
                                ),
                            )
                        // Visibility follows showMenu. A dismiss request, such as a tap outside,
                        // sets it back to false.
                        MyPopupMenu(
                            itemList = popupMenuItemList,
                            expanded = showMenu.value,
                            onDismissRequest = {
                                showMenu.value = false
                            },
                        )
                    }
                }
            }
        }
    }
}
