/*
 * Sets contactOtherAccountListData to Loading, replacing its current state.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

private suspend fun ContactViewModel.showContactOtherAccountsLoading() {
    contactOtherAccountListData.value = State.Loading
}
