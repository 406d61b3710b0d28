/*
 * Exposes the view model's placeGrid as a layout callback, and as a data class, wrappers of the
 * same view model compare equal.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

import com.garvatia.aino.data.model.DashboardGridLayout
import com.garvatia.aino.kmp.ui.viewmodel.DashboardWidgetsViewModel

private data class DashboardWidgetPlaceGrid(
    private val viewModel: DashboardWidgetsViewModel,
) : (DashboardGridLayout) -> Unit by viewModel::placeGrid
