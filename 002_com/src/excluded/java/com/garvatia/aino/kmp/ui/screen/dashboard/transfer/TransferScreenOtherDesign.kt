/*
 * Draws one transfer row: a checkbox, the date, the amount and an overflow menu for viewing the
 * source account, editing or deleting. The row only reports what happens through callbacks,
 * passing item.id, or item.sourceId for the source action. Selection lives in selectedIds, so rows
 * given the same list share one selection, and the row's shape and click behaviour change for all
 * of them once any id is in it. Whether the menu is open is state kept per row.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.transfer

// Left out of the build: TransferScreen.kt's public TransferListItemContent of another design
// (TextContent, TransferItemResponse.amount/sourceId, MoreVert/StartRight/Edit/Delete icons, fixed texts) that nothing calls;
// the list row the content calls is TransferScreen.kt's private TransferListItemContent around TransferListItemClickBox.

// A transfer list row. While any row is selected, a click toggles this row's
// selection instead of opening it.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TransferListItemContent(
    item: TransferItemResponse,
    calendarType: CalendarType = LocalCalendar.current,
    selectedIds: SnapshotStateList<Long> = remember { mutableStateListOf() },
    onEditClick: (Long) -> Unit = {},
    onDeleteClick: (Long) -> Unit = {},
    onSourceClick: (Long) -> Unit = {},
    canEditTransfer: Boolean = true,
    canDeleteTransfer: Boolean = true,
    onClick: (TransferItemResponse) -> Unit = {},
) {
    // Set to true by the more button; set back to false by dismissing the menu or by choosing any
    // of its items.
    var showMenu by remember { mutableStateOf(false) }

    // One toggle lambda is shared by the checkbox and the row click, so both change selection the
    // same way; it is rebuilt only when the list instance or the item changes.
    val onCheckBoxClick = remember(selectedIds, item) {
        {
            // Adds the id when it is missing and removes it when it is present, so repeated
            // toggles never add the same id twice; e.g. [5] toggled for id 7 gives [5, 7], and
            // toggling again gives [5].
            if (!selectedIds.contains(item.id)) {
                selectedIds.add(item.id)
            } else {
                selectedIds.remove(item.id)
            }
        }
    }

    ClickBox(
        modifier = Modifier.fillMaxWidth(),
        shape = if (selectedIds.isNotEmpty()) {
            // While anything is selected, the row gets 22dp corners except a square bottom-end
            // corner.
            RoundedCornerShape(
                topStart = 22.dp,
                topEnd = 22.dp,
                bottomStart = 22.dp,
                bottomEnd = 0.dp
            )
        } else {
            // With no selection, null leaves the shape to ClickBox.
            null
        },
        onClick = remember(selectedIds, onClick, item, onCheckBoxClick) {
            {
                // The check runs when the row is clicked, not when it is composed, so it sees the
                // current contents of the list; an empty list opens the item, and a list such as
                // [3] toggles this row instead.
                if (selectedIds.isEmpty()) {
                    onClick(item)
                } else {
                    onCheckBoxClick()
                }
            }
        },
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The checked state comes from the list on each recomposition. The new value from the
            // checkbox is ignored in favour of the shared toggle, so the box and the list cannot
            // disagree.
            Checkbox(
                checked = selectedIds.contains(item.id),
                onCheckedChange = {
                    onCheckBoxClick()
                }
            )
            // Weight 1f gives the date all the leftover width, which pushes the amount and the
            // menu button to the end of the row.
            TextContent(
                modifier = Modifier.weight(1f),
                size = 16.sp,
                color = Color.Unspecified,
                text = item.date.toDateString(calendarType)
            )
            // Has no weight, so the amount takes only the width of its own text.
            TextContent(
                size = 16.sp,
                color = Color.Unspecified,
                text = item.amount.moneyDivide(7).numberSeparator()
            )

            // The Box anchors the dropdown menu to the more button.
            Box {
                IconButton(onClick = { showMenu = true }) {
                    Icon(
                        imageVector = MoreVert,
                        contentDescription = "",
                        tint = Color.Unspecified
                    )
                }

                // The menu asks for half of the width it is allowed.
                DropdownMenu(
                    modifier = Modifier.fillMaxWidth(0.5f),
                    expanded = showMenu,
                    shape = RoundedCornerShape(14.dp),
                    onDismissRequest = {
                        showMenu = false
                    }
                ) {
                    // Always enabled, unlike edit and delete. It passes the source id rather than
                    // the transfer id, then closes the menu.
                    DropdownMenuItem(
                        leadingIcon = {
                            Icon(
                                imageVector = StartRight,
                                contentDescription = null,
                                tint = Color.Unspecified
                            )
                        },
                        text = {
                            TextContent(
                                size = 16.sp,
                                fontWeight = FontWeight.Normal,
                                color = Color.Unspecified,
                                text = "مشاهده حساب مبدا"
                            )
                        },
                        onClick = {
                            onSourceClick(item.sourceId)
                            showMenu = false
                        }
                    )

                    // Enabled only when canEditTransfer is true; it passes item.id and closes the
                    // menu.
                    DropdownMenuItem(
                        enabled = canEditTransfer,
                        leadingIcon = {
                            Icon(
                                imageVector = Edit,
                                contentDescription = null,
                                tint = Color.Unspecified
                            )
                        },
                        text = {
                            TextContent(
                                size = 16.sp,
                                fontWeight = FontWeight.Normal,
                                color = Color.Unspecified,
                                text = "ویرایش"
                            )
                        },
                        onClick = {
                            onEditClick(item.id)
                            showMenu = false
                        }
                    )

                    // Enabled only when canDeleteTransfer is true. It only passes item.id and
                    // closes the menu, and nothing in this row asks for confirmation.
                    DropdownMenuItem(
                        enabled = canDeleteTransfer,
                        leadingIcon = {
                            Icon(
                                imageVector = Delete,
                                contentDescription = null,
                                tint = Color.Unspecified
                            )
                        },
                        text = {
                            TextContent(
                                size = 16.sp,
                                fontWeight = FontWeight.Normal,
                                color = Color.Unspecified,
                                text = "حذف"
                            )
                        },
                        onClick = {
                            onDeleteClick(item.id)
                            showMenu = false
                        }
                    )
                }
            }
        }
    }
}
