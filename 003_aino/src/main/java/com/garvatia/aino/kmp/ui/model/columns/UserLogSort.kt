/*
 * Maps each sortable user-log column to the two order values used for ascending and descending
 * sorting, exposed through the TableSort interface. Titles are taken from the matching
 * UserLogColumn entries, so a sort option shows the same heading as its column.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable

import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.data.model.UserLogOrderColumn
import com.garvatia.aino.kmp.ui.model.TableSort

/**
 * Each entry holds both directions at once; the enum does not record which one is active, so the
 * caller must pick sortASC or sortDESC itself.
 */
enum class UserLogSort(
    override val titleKey: @Composable () -> String,
    override val sortASC: OrderColumn,
    override val sortDESC: OrderColumn
) : TableSort {
    /**
     * The ASC and DESC values of an entry must name the same field, or switching direction would
     * also change the sorted field.
     */
    Date(
        titleKey = UserLogColumn.Date.titleKey,
        sortASC = UserLogOrderColumn.DATE_ASC,
        sortDESC = UserLogOrderColumn.DATE_DESC,
    ),
    User(
        titleKey = UserLogColumn.User.titleKey,
        sortASC = UserLogOrderColumn.USER_ASC,
        sortDESC = UserLogOrderColumn.USER_DESC,
    ),
    Operation(
        titleKey = UserLogColumn.Operation.titleKey,
        sortASC = UserLogOrderColumn.OPERATION_ASC,
        sortDESC = UserLogOrderColumn.OPERATION_DESC,
    ),
    Title(
        titleKey = UserLogColumn.Title.titleKey,
        sortASC = UserLogOrderColumn.TITLE_ASC,
        sortDESC = UserLogOrderColumn.TITLE_DESC,
    ),
    Description(
        titleKey = UserLogColumn.Description.titleKey,
        sortASC = UserLogOrderColumn.DESCRIPTION_ASC,
        sortDESC = UserLogOrderColumn.DESCRIPTION_DESC,
    )
}
