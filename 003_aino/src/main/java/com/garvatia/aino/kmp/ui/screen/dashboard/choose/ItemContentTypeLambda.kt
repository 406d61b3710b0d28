/*
 * Gives a content type of null for each index it is asked about, after reading that item.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.choose

import com.garvatia.aino.data.model.PrintColumn

class ItemContentTypeLambda(
    private val items: List<PrintColumn>,
) : Function1<Int, Any?> {
    // Items have no content type
    override fun invoke(index: Int): Any? {
        this.items[index]
        return null
    }
}
