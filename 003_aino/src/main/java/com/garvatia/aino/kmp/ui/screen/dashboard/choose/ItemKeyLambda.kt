/*
 * Turns a key function that takes an index and a column into a lookup from index to key over
 * items.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.choose

import com.garvatia.aino.data.model.PrintColumn

class ItemKeyLambda(
    private val key: Function2<Int, PrintColumn, Any>,
    private val items: List<PrintColumn>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key.invoke(index, this.items[index])
    }
}
