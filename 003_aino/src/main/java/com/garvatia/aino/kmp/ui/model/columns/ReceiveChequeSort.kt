/*
 * Lists the sortable fields of the received-cheque table, each constant giving a header label plus
 * the ascending and descending ChequeOrderColumn values that a TableSort user switches between.
 * All constants except FollowUpPriority reuse the titleKey of the same-named ReceiveChequeColumn,
 * so a column header and its sort option show identical text.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.ChequeOrderColumn
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.TableSort
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * Every constant must supply both sortASC and sortDESC, so adding a sortable field means adding
 * both order values to ChequeOrderColumn.
 */
enum class ReceiveChequeSort(
    override val titleKey: @Composable () -> String,
    override val sortASC: OrderColumn,
    override val sortDESC: OrderColumn,
) : TableSort {
    /**
     * FollowUpPriority takes its label straight from a text key rather than from a
     * ReceiveChequeColumn constant.
     */
    FollowUpPriority(
        titleKey = { stringResource(TextKey.follow_up_priority) },
        sortASC = ChequeOrderColumn.FOLLOW_UP_PRIORITY_ASC,
        sortDESC = ChequeOrderColumn.FOLLOW_UP_PRIORITY_DESC,
    ),
    /**
     * Because the label is shared with ReceiveChequeColumn.Number, changing that column's title
     * also renames this sort option.
     */
    Number(
        titleKey = ReceiveChequeColumn.Number.titleKey,
        sortASC = ChequeOrderColumn.NUMBER_ASC,
        sortDESC = ChequeOrderColumn.NUMBER_DESC,
    ),

    SayyadNumber(
        titleKey = ReceiveChequeColumn.SayyadNumber.titleKey,
        sortASC = ChequeOrderColumn.SAYYAD_NUMBER_ASC,
        sortDESC = ChequeOrderColumn.SAYYAD_NUMBER_DESC,
    ),

    Date(
        titleKey = ReceiveChequeColumn.Date.titleKey,
        sortASC = ChequeOrderColumn.DATE_ASC,
        sortDESC = ChequeOrderColumn.DATE_DESC,
    ),

    AmountPrice(
        titleKey = ReceiveChequeColumn.AmountPrice.titleKey,
        sortASC = ChequeOrderColumn.AMOUNT_PRICE_ASC,
        sortDESC = ChequeOrderColumn.AMOUNT_PRICE_DESC,
    ),

    ContactName(
        titleKey = ReceiveChequeColumn.ContactName.titleKey,
        sortASC = ChequeOrderColumn.CONTACT_NAME_ASC,
        sortDESC = ChequeOrderColumn.CONTACT_NAME_DESC,
    ),

    Bank(
        titleKey = ReceiveChequeColumn.Bank.titleKey,
        sortASC = ChequeOrderColumn.BANK_ASC,
        sortDESC = ChequeOrderColumn.BANK_DESC
    ),
    Branch(
        titleKey = ReceiveChequeColumn.Branch.titleKey,
        sortASC = ChequeOrderColumn.BRANCH_ASC,
        sortDESC = ChequeOrderColumn.BRANCH_DESC
    ),
    Status(
        titleKey = ReceiveChequeColumn.Status.titleKey,
        sortASC = ChequeOrderColumn.STATUS_ASC,
        sortDESC = ChequeOrderColumn.STATUS_DESC
    ),
    /**
     * RecordDate sorts on RECORD_DATE_* and Date on DATE_*, so the two sort by different columns
     * despite the similar names.
     */
    RecordDate(
        titleKey = ReceiveChequeColumn.RecordDate.titleKey,
        sortASC = ChequeOrderColumn.RECORD_DATE_ASC,
        sortDESC = ChequeOrderColumn.RECORD_DATE_DESC
    ),
    Project(
        titleKey = ReceiveChequeColumn.Project.titleKey,
        sortASC = ChequeOrderColumn.PROJECT_ASC,
        sortDESC = ChequeOrderColumn.PROJECT_DESC
    ),

    }
