/*
 * Uses a filter helper that sets only value and secondValue, so the filter type keeps the
 * FilterMutableItem default. Enum filters are matched by name, and an unknown group type throws.
 * Source transactions take their dates and project from SourceDetailFilterState as a BETWEEN
 * range, and the source id is passed in.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import androidx.compose.runtime.mutableStateOf
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.data.model.GroupType
import com.garvatia.aino.data.model.SourceTransactionOrderColumn
import com.garvatia.aino.data.model.SourceType
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.columns.GroupFilter
import com.garvatia.aino.kmp.ui.model.columns.ProjectFilter
import com.garvatia.aino.kmp.ui.model.columns.SourceFilter
import com.garvatia.aino.kmp.ui.model.columns.SourceTransactionFilter
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlinx.datetime.LocalDate

/** The group, source, project and source-transaction lists' filters, mapped to the requests they send. */
class MasterDataRequestMappingTest {
    /**
     * The filter type is not set here, so it keeps its default.
     */
    private fun filter(value: String?, second: String? = null) = FilterMutableItem(value = mutableStateOf(value), secondValue = mutableStateOf(second))

    @Test
    fun listFiltersBecomeTheRequestFields() {
        val group = mapOf(GroupFilter.GroupType to filter("CONTACT"), GroupFilter.Name to filter("vip")).getGroupRequest(rootOnly = true)
        // tree comes back true although no filter sets it, and rootOnly follows the argument.
        assertEquals(listOf(GroupType.CONTACT, "vip", true, true), listOf(group.groupType, group.name, group.tree, group.rootOnly))
        // Without rootOnly the default applies, and NOPE fails the group type parse.
        assertFailsWith<IllegalArgumentException> { mapOf(GroupFilter.GroupType to filter("NOPE")).getGroupRequest() }
        val source = mapOf(SourceFilter.Name to filter("city"), SourceFilter.SourceType to filter("WALLET")).getSourceRequest()
        assertEquals("city" to SourceType.WALLET, source.name to source.sourceType)
        // includeWithoutProjectOption passes straight through from the argument.
        val project = mapOf(ProjectFilter.Name to filter("north")).getProjectRequest(includeWithoutProjectOption = true)
        assertEquals("north" to true, project.name to project.includeWithoutProjectOption)
    }

    @Test
    fun sourceTransactionsTakeDatesFromTheDetailFiltersAndListNewestFirstByDefault() {
        val detail = SourceDetailFilterState(LocalDate(2026, 3, 21), LocalDate(2026, 4, 20), projectId = 7)
        val request = mapOf(
            SourceTransactionFilter.OrderColumn to filter(null),
            SourceTransactionFilter.DocumentNumber to FilterMutableItem(mutableStateOf(FilterType.BETWEEN), mutableStateOf("3"), mutableStateOf("9")),
        ).getSourceTransactionRequest(5, detail)
        // A null order value falls back to DATE_DESC, newest first.
        assertEquals(SourceTransactionOrderColumn.DATE_DESC, request.orderColumn)
        // The dates come from the detail state as a BETWEEN range, though no date filter is in the
        // map.
        assertEquals(listOf(5L, 7L, detail.startDate, detail.endDate, FilterType.BETWEEN), listOf(request.sourceId, request.projectId, request.date, request.secondDate, request.dateFilterType))
        // Document numbers "3" and "9" parse to Long and keep their BETWEEN type.
        assertEquals(Triple(3L, 9L, FilterType.BETWEEN), Triple(request.documentNumber, request.secondDocumentNumber, request.documentNumberFilterType))
    }
}
