/*
 * Click action that hands its fixed thumbnail index to onSelect.
 */
package com.garvatia.aino.kmp.ui.component

internal class ThumbnailSelectAction(
    private val onSelect: (Int) -> Unit,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        onSelect(index)
    }
}
