/*
 * Click handler object: invoking it passes the wrapped item's id to the callback.
 */
package com.garvatia.aino.kmp.ui.screen.dialog

import com.garvatia.aino.kmp.ui.model.SimpleListItem

class ChooseListItemClick(
    private val onItemClick :(Long) -> Unit,
    private val item: SimpleListItem,
):  () -> Unit {
    override fun invoke() {
        onItemClick(item.id)
    }
}
