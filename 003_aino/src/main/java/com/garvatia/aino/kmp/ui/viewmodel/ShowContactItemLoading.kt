/*
 * Sets the view model's _contactItemData to Loading, replacing its current state.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

private suspend fun ContactViewModel.showContactItemLoading() {
    _contactItemData.value = State.Loading
}
