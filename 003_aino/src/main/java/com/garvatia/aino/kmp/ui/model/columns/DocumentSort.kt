/*
 * Maps each sortable document column to the DocumentOrderColumn values that order it ascending and
 * descending, plus a composable lambda that yields its header text. Every entry except Lock reuses
 * the title lambda of the same-named DocumentColumn entry. A column's header and its sort option
 * therefore read their label from one shared source.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.DocumentOrderColumn
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.TableSort
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * titleKey is a composable lambda rather than a string, so the text is resolved through
 * stringResource only when it is invoked during composition.
 */
enum class DocumentSort(
    override val titleKey: @Composable () -> String,
    override val sortASC: OrderColumn,
    override val sortDESC: OrderColumn
) : TableSort {
    /**
     * Lock has no DocumentColumn counterpart to borrow from, so it builds its own title from
     * TextKey.lock.
     */
    Lock(
        titleKey = { stringResource(TextKey.lock) },
        sortASC = DocumentOrderColumn.LOCK_ASC,
        sortDESC = DocumentOrderColumn.LOCK_DESC,
    ),
    /**
     * From here on each entry references a DocumentColumn entry's titleKey. Renaming or removing
     * that DocumentColumn entry therefore breaks the matching sort entry at compile time.
     */
    Number(
        titleKey = DocumentColumn.Number.titleKey,
        sortASC = DocumentOrderColumn.NUMBER_ASC,
        sortDESC = DocumentOrderColumn.NUMBER_DESC,
    ),
    Reference(
        titleKey = DocumentColumn.Reference.titleKey,
        sortASC = DocumentOrderColumn.REFERENCE_ASC,
        sortDESC = DocumentOrderColumn.REFERENCE_DESC,
    ),
    Date(
        titleKey = DocumentColumn.Date.titleKey,
        sortASC = DocumentOrderColumn.DATE_ASC,
        sortDESC = DocumentOrderColumn.DATE_DESC,
    ),
    Description(
        titleKey = DocumentColumn.Description.titleKey,
        sortASC = DocumentOrderColumn.DESCRIPTION_ASC,
        sortDESC = DocumentOrderColumn.DESCRIPTION_DESC,
    ),
    AmountPrice(
        titleKey = DocumentColumn.AmountPrice.titleKey,
        sortASC = DocumentOrderColumn.AMOUNT_PRICE_ASC,
        sortDESC = DocumentOrderColumn.AMOUNT_PRICE_DESC,
    ),
    Status(
        titleKey = DocumentColumn.Status.titleKey,
        sortASC = DocumentOrderColumn.STATUS_ASC,
        sortDESC = DocumentOrderColumn.STATUS_DESC,
    ),
    Manual(
        titleKey = DocumentColumn.Manual.titleKey,
        sortASC = DocumentOrderColumn.MANUAL_ASC,
        sortDESC = DocumentOrderColumn.MANUAL_DESC,
    ),
    Project(
        titleKey = DocumentColumn.Project.titleKey,
        sortASC = DocumentOrderColumn.PROJECT_ASC,
        sortDESC = DocumentOrderColumn.PROJECT_DESC,
    ),
}
