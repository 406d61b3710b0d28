package com.garvatia.aino.kmp.ui.screen.dashboard.choose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.garvatia.aino.data.model.BankName
import com.garvatia.aino.kmp.ui.model.BankDetails

/**
 * Holds one shared lambda; remember keeps the no-op handler the same object across recompositions.
 */
internal object BankScreenComposableSingletons {
    // Bank list with default data and a click handler that does nothing.
    val bankContentLambda: @Composable () -> Unit = {
        BankContent(
            onItemClick = remember { { _: BankName, _: BankDetails -> } }
        )
    }
}
