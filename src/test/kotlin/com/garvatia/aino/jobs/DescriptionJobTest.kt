/*
 * Adds a description through DescriptionViewModel, checks it appears in the paged list, then
 * deletes it and checks it is gone. A presenter is fed by a background collector, and the test
 * only ever reads its snapshot. The refresh trigger links the two halves: the helper calls
 * refresh() only after the trigger has moved past zero, and it then polls until the titles match.
 */
package com.garvatia.aino.jobs

import androidx.paging.PagingDataEvent
import androidx.paging.PagingDataPresenter
import com.garvatia.aino.Program
import com.garvatia.aino.awaitSuccess
import com.garvatia.aino.data.model.DescriptionItemResponse
import com.garvatia.aino.kmp.ui.viewmodel.DescriptionViewModel
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.fail
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/** Saved descriptions, as the description field lists, adds and deletes them and refreshes its list on each change. */
class DescriptionJobTest {
    @Test
    fun descriptionIsAddedListedAndDeleted() {
        Program.business
        val descriptions = Program.get<DescriptionViewModel>()
        // A presenter that ignores every event. Only its snapshot() is read, so it acts as a
        // window on whatever the pager currently holds.
        val shown = object : PagingDataPresenter<DescriptionItemResponse>(Dispatchers.Main) {
            override suspend fun presentPagingDataEvent(event: PagingDataEvent<DescriptionItemResponse>) {}
        }
        val scope = CoroutineScope(Dispatchers.Default)
        // collectLatest abandons an older PagingData once a newer one arrives, so the presenter
        // always collects from the newest stream.
        scope.launch { descriptions.descriptionDataPaging.collectLatest { shown.collectFrom(it) } }
        fun titlesAfterRefresh(until: (List<String>) -> Boolean) {
            if (descriptions.descriptionRefreshTrigger.value > 0) shown.refresh()
            // Polls every 20 ms for up to 20 seconds, then fails and reports the items of the last
            // snapshot.
            val end = System.currentTimeMillis() + 20_000
            while (!until(shown.snapshot().items.map { it.title })) {
                if (System.currentTimeMillis() > end) fail("list never matched: ${shown.snapshot().items}")
                Thread.sleep(20)
            }
        }
        // The text is sent with spaces around it, and the check below expects the trimmed title.
        // One add is expected to move the refresh trigger from 0 to 1.
        val id = awaitSuccess({ descriptions.addDescriptionData.value }) { descriptions.addDescription("  Monthly rent ") }!!.id!!
        assertEquals(1, descriptions.descriptionRefreshTrigger.value)
        titlesAfterRefresh { "Monthly rent" in it }
        awaitSuccess({ descriptions.deleteDescriptionData.value }) { descriptions.deleteDescription(id) }
        titlesAfterRefresh { "Monthly rent" !in it }
        scope.cancel()
    }
}
