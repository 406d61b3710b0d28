/*
 * Checks that the ledger report and the detail account review give an empty first page while their
 * selection is incomplete. It also checks that a general ledger selection keeps only ids that are
 * in the loaded account list.
 */
package com.garvatia.aino.jobs

import com.garvatia.aino.Program
import com.garvatia.aino.kmp.ui.viewmodel.DetailAccountReviewViewModel
import com.garvatia.aino.kmp.ui.viewmodel.GeneralLedgerReportViewModel
import com.garvatia.aino.kmp.ui.viewmodel.LedgerReportViewModel
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** What the account reports show before the user has chosen what they need, and a choice the books no longer hold. */
class ReportSelectionRulesTest {
    @Test
    fun reportsWaitForTheirChoiceAndAGeneralLedgerDropsAccountsNoLongerListed() {
        Program.business
        Books.document
        val ledger = Program.get<LedgerReportViewModel>()
        assertTrue(firstPage(ledger.reportPaging).isEmpty())
        val review = Program.get<DetailAccountReviewViewModel>()
        // Choosing only an account still leaves the review's first page empty.
        review.selectAccount(Books.office)
        assertTrue(firstPage(review.reportPaging).isEmpty())
        val general = Program.get<GeneralLedgerReportViewModel>()
        // -1 is not in the account list, so loading the list should drop it.
        general.toggleAccount(-1)
        general.toggleAccount(Books.owner)
        // Loading the account list's first page drops selections it does not hold; the page itself
        // is not checked.
        firstPage(general.accountDataPaging)
        assertEquals(setOf(Books.owner), general.selectedAccountIds.value)
    }
}
