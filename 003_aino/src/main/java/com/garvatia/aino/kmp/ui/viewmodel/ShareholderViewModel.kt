/*
 * Keeps an editable shareholder list for the UI. It loads the list from the repository, changes it
 * in memory through upsert and remove, and sends the whole list back in a single save request.
 * Load status, save status and the current list are exposed as separate state flows. A private
 * baseline copy of the last loaded or saved list lets hasUnsavedChanges detect edits. After a
 * successful save the caller must call markSaved, because submitChanges does not move the
 * baseline.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garvatia.aino.data.model.EditShareholderRequest
import com.garvatia.aino.data.model.ShareholderItemRequest
import com.garvatia.aino.data.model.ShareholderListDataResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.data.repository.ShareholderRepository
import com.garvatia.aino.utils.toDecimal
import com.garvatia.aino.utils.toRateScale
import io.github.kormium.decimal.Decimal
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

class ShareholderViewModel(
    private val shareholderRepository: ShareholderRepository
) : ViewModel() {

    private val _loadState = MutableStateFlow<State<ShareholderListDataResponse>>(State.Empty)
    val loadState: StateFlow<State<ShareholderListDataResponse>> = _loadState.asStateFlow()

    private val _saveState = MutableStateFlow<State<String>>(State.Empty)
    val saveState: StateFlow<State<String>> = _saveState.asStateFlow()

    private val _shareholders = MutableStateFlow<List<ShareholderUiItem>>(emptyList())
    val shareholders: StateFlow<List<ShareholderUiItem>> = _shareholders.asStateFlow()

    private var baseline: List<ShareholderUiItem> = emptyList()

    fun loadShareholders() {
        viewModelScope.launch {
            shareholderRepository.getShareholderList()
                .onStart { _loadState.value = State.Loading }
                .collect { state ->
                    _loadState.value = state

                    // Loading, empty and failed states only update loadState. The list and the
                    // baseline keep their previous values.
                    if (state !is State.Success) {
                        return@collect
                    }

                    val items = state.data?.list.orEmpty().map { shareholder ->
                        ShareholderUiItem(
                            contactId = shareholder.contactId,
                            accountingCode = shareholder.accountingCode,
                            name = shareholder.name.trim(),
                            percent = shareholder.percent.roundToTwoDecimals()
                        )
                    }

                    _shareholders.value = items
                    // Each successful load resets the baseline, so edits made before a reload no
                    // longer count as unsaved.
                    baseline = items.snapshot()
                }
        }
    }

    /**
     * A null originalContactId means an add, and a non-null one means an edit of that entry. For
     * example, with ids 1 and 2 in the list, editing 1 into id 2 is a duplicate. Editing 1 while
     * keeping id 1 is not, because the entry being edited is excluded from the check.
     */
    fun upsertShareholder(item: ShareholderUiItem, originalContactId: Long?): ShareholderUpdateResult {
        val normalizedItem = item.normalized()
        val isDuplicate = _shareholders.value.any { existing ->
            val isOriginalItem = originalContactId != null && existing.contactId == originalContactId
            existing.contactId == normalizedItem.contactId && !isOriginalItem
        }

        if (isDuplicate) {
            return ShareholderUpdateResult.Duplicate
        }

        val updatedList = _shareholders.value.toMutableList()
        // If originalContactId is missing from the list, the index is -1 and the item is appended
        // instead of replaced.
        val index = originalContactId?.let { originalId ->
            updatedList.indexOfFirst { it.contactId == originalId }
        } ?: -1

        if (index >= 0) {
            updatedList[index] = normalizedItem
        } else {
            updatedList.add(normalizedItem)
        }

        _shareholders.value = updatedList
        return ShareholderUpdateResult.Success
    }

    fun removeShareholder(contactId: Long) {
        _shareholders.value = _shareholders.value.filterNot { it.contactId == contactId }
    }

    /**
     * The comparison is by position, so a reordered list counts as changed. Removing an item and
     * adding it back appends it at the end, which also counts as changed unless it was already
     * last.
     */
    fun hasUnsavedChanges(): Boolean {
        val currentItems = _shareholders.value
        if (currentItems.size != baseline.size) return true

        return currentItems.indices.any { index ->
            !isContentEqual(currentItems[index], baseline[index])
        }
    }

    /**
     * The current list is sent as it is, and accountingCode is not part of the payload.
     */
    fun submitChanges() {
        val payload = _shareholders.value.map {
            ShareholderItemRequest(
                contactId = it.contactId,
                name = it.name,
                percent = it.percent.toDecimal()
            )
        }.toMutableList()

        val request = EditShareholderRequest(list = payload)

        viewModelScope.launch {
            shareholderRepository.editShareholders(request)
                .onStart { _saveState.value = State.Loading }
                .collect { state -> _saveState.value = state }
        }
    }

    fun markSaved() {
        baseline = _shareholders.value.snapshot()
    }

    fun clearSaveState() {
        _saveState.value = State.Empty
    }

    /**
     * Each item is copied, so later replacements in the list do not alter the baseline.
     */
    private fun List<ShareholderUiItem>.snapshot(): List<ShareholderUiItem> {
        return map { it.copy() }
    }

    private fun ShareholderUiItem.normalized(): ShareholderUiItem {
        return copy(
            name = name.trim(),
            percent = percent.roundToTwoDecimals()
        )
    }

    private fun isContentEqual(
        first: ShareholderUiItem,
        second: ShareholderUiItem
    ): Boolean {
        // Percents that differ by less than 0.01 count as equal. For example, a difference of
        // 0.005 passes, but a difference of 0.01 does not.
        val percentDiff = first.percent.toDecimal() - second.percent.toDecimal()
        return first.contactId == second.contactId &&
            first.accountingCode == second.accountingCode &&
            first.name == second.name &&
            percentDiff.abs() < Decimal.parse("0.01")
    }

    /**
     * The same scaling is applied on load and on upsert, so the values stay consistent with the
     * baseline comparison.
     */
    private fun Decimal.roundToTwoDecimals(): Decimal {
        return toDecimal().toRateScale()
    }
}
