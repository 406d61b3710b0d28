/*
 * Paper width, defaulting to 80, and optional height; validate rejects any value outside 1 to 190.
 */
package com.garvatia.aino.printing

import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.getString

data class DriverPaper(
    val widthMm: Int = 80,
    val heightMm: Int? = null,
) {
    fun validate() {
        require(
            widthMm in 1..<191 &&
                (heightMm == null || heightMm in 1..<191),
        ) { getString(TextKey.invalid_paper_size) }
    }
}
