/*
 * Extends the table column contract for balance operation tables with one flag.
 */
package com.garvatia.aino.kmp.ui.model.columns

import com.garvatia.aino.kmp.ui.model.TableColumn

interface BalanceOperationColumn : TableColumn {
    /**
     * Lets a table tell its actions column from its data columns.
     */
    val isActions: Boolean
}
