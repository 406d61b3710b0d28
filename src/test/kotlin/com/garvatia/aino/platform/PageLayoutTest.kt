package com.garvatia.aino.platform

import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.printing.ThermalLabelLayout
import com.garvatia.aino.printing.ThermalOptions
import kotlin.test.Test
import kotlin.test.assertEquals

class PageLayoutTest {
    @Test
    fun pageSizesInPointsAndMils() {
        assertEquals(842 to 595, PageType.A4_LANDSCAPE.printPageSizePoints())
        assertEquals(227 to 567, PageType.EIGHT_CM.printPageSizePoints())
        // 595 pt = 8263.9 mils, rounded to the nearest mil, never below 1
        assertEquals(8264, pdfPointsToMils(595))
        assertEquals(1, pdfPointsToMils(0))
    }

    @Test
    fun labelMarginsSplitThePaperOutsideThePrintWidth() {
        // 576 dots at 203 dpi is about 72.07 mm of an 80 mm roll: 4 mm each side
        assertEquals(ThermalLabelLayout(72, 4), ThermalOptions().labelLayout())
        // 384 dots at 203 dpi is about 48.05 mm of a 58 mm roll: ceil(4.98) = 5 mm each side
        assertEquals(ThermalLabelLayout(48, 5), ThermalOptions(widthDots = 384, paperWidthMm = 58).labelLayout())
    }
}
