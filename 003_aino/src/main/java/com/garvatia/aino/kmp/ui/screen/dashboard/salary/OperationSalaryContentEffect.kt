/*
 * Handles one salary-settings request state inside a Compose DisposableEffect, acting at most once
 * per state object by setting its done flag. On success it copies the returned settings into the
 * operation form, drops row amounts whose field key no longer exists, and passes that form with
 * serializedState to updateOperationSalaryContent. It then closes the settings sheet and sets the
 * view model's saveSalarySettingsData back to Empty. On error it passes the ErrorResponse and
 * message to handleErrorResponse. Empty and Loading do nothing.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.OperationSalaryRequest
import com.garvatia.aino.data.model.SalarySettingsResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.extentions.handleErrorResponse
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.viewmodel.SalaryViewModel

class OperationSalaryContentEffect(
    private val state: State<*>,
    private val error: ErrorResponse,
    private val screenHelper: ScreenHelper,
    private val mainNavController: NavHostController,
    private val mySnackBar: StackedSnakbarHostState,
    private val errorMessage: String,
    private val form: OperationSalaryRequest,
    private val viewModel: SalaryViewModel,
    private val serializedState: MutableState<String>,
    private val settingsSheetState: MutableState<Boolean>
) : (DisposableEffectScope) -> DisposableEffectResult {

    override fun invoke(effectScope: DisposableEffectScope): DisposableEffectResult {
        when (state) {
            is State.Empty -> {
            }

            is State.Loading -> {
            }

            is State.Success<*> -> {
                // The done flag stops the update from repeating when the effect runs again with
                // the same state object. The flag is set even when data is null, so a null success
                // is consumed without changing anything. For example, with settings fields keyed a
                // and b, a row holding amounts for a and c keeps only a.
                if (!state.done) {
                    // Keep only the row amounts whose field still exists in the saved settings
                    (state.data as SalarySettingsResponse?)?.let { salarySettings ->
                        updateOperationSalaryContent(
                            serializedState,
                            form.copy(
                                settings = salarySettings,
                                rows = form.rows.map { row ->
                                    row.copy(amounts = row.amounts.filter { amount ->
                                        salarySettings.fields.any { field -> field.key == amount.fieldKey }
                                    })
                                })
                        )
                        settingsSheetState.value = false
                        viewModel.saveSalarySettingsData.value = State.Empty
                    }
                    state.done = true
                }
            }

            is State.Error -> {
                // The same once-only guard applies here, so the error handling runs once for each
                // error state object.
                if (!state.done) {
                    error.handleErrorResponse(
                        screenHelper = screenHelper,
                        mainNavController = mainNavController,
                        mySnackBar = mySnackBar,
                        message = errorMessage
                    )
                    state.done = true
                }
            }
        }
        // Every branch returns this no-op result, so nothing is undone when the effect leaves
        // composition.
        return object : DisposableEffectResult {
            override fun dispose() = Unit
        }
    }
}
