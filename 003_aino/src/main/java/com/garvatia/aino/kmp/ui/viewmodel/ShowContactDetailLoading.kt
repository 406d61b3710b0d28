/*
 * Marks contactDetailData as Loading, replacing any earlier success or error it held.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

private suspend fun ContactViewModel.showContactDetailLoading() {
    contactDetailData.value = State.Loading
}
