/*
 * A ViewModel that only receives a preferences repository and helper through its constructor; its
 * body declares nothing that uses them.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import androidx.lifecycle.ViewModel
import com.garvatia.aino.kmp.data.repository.PreferencesRepository
import com.garvatia.aino.platform.PreferencesHelper

class SharedViewModel(
    private val preferencesRepository: PreferencesRepository,
    private val preferencesHelper: PreferencesHelper,
) : ViewModel()
