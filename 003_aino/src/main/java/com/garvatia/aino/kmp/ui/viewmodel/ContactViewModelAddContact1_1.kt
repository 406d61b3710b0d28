/*
 * Marks the add-contact result as in progress by setting addContactData to State.Loading.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

internal suspend fun ContactViewModel.setAddContactLoading() {
    addContactData.value = State.Loading
}
