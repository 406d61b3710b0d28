/*
 * Checks the column layout helpers against the eleven ReceiveChequeColumn entries. normalizeWidths
 * turns the widths into whole-number percentage shares, calculateColumnWidthSum gives the table's
 * total width, and detailSpecSideWidths fits two side widths into the room given.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.ui.unit.dp
import com.garvatia.aino.kmp.ui.model.columns.ReceiveChequeColumn
import kotlin.test.Test
import kotlin.test.assertEquals

class TableColumnLayoutTest {
    private val columns = ReceiveChequeColumn.entries.toList()

    @Test
    fun sharesAddUpToAHundredWidestFirstWithTheRemainderToTheWidest() {
        val shares = columns.normalizeWidths()
        assertEquals(100, shares.sumOf { it.second })
        assertEquals(shares.map { it.first.width }, shares.map { it.first.width }.sortedDescending())
        // 1130 in all: the floors add up to 93, and the seven points left go to the widest columns.
        assertEquals(listOf(11, 11, 11, 11, 9, 9, 9, 8, 8, 7, 6), shares.map { it.second })
        assertEquals(emptyList(), emptyList<ReceiveChequeColumn>().normalizeWidths())
    }

    @Test
    fun tableWidthAddsHalfADpPerDividerAndTwoOfPadding() {
        // Eleven columns have ten dividers at half a dp each, which makes 5 dp, plus 2 dp of
        // padding; an empty list gets neither.
        assertEquals(1130.dp + 5.dp + 2.dp, calculateColumnWidthSum(columns))
        assertEquals(0.dp, calculateColumnWidthSum(emptyList()))
    }

    @Test
    fun detailSidesKeepTheirWidthsWhenTheyFitElseTheNarrowerKeepsItsOwn() {
        assertEquals(100 to 150, detailSpecSideWidths(100, 150, 300, 40))
        // Here the narrower 100 keeps its width and the other side gets the 200 left of 300. In
        // the next case the narrower 10 is raised to 50 and the other side gets 250. When both
        // sides are too wide, each gets half, 150.
        assertEquals(100 to 200, detailSpecSideWidths(100, 400, 300, 40))
        assertEquals(250 to 50, detailSpecSideWidths(400, 10, 300, 50))
        assertEquals(150 to 150, detailSpecSideWidths(400, 400, 300, 40))
    }
}
