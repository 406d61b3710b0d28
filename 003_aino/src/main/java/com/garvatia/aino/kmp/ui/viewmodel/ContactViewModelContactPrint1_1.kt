/*
 * Marks the print result as in progress by setting printData to State.Loading.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

internal suspend fun ContactViewModel.setPrintLoading() {
    printData.value = State.Loading
}
