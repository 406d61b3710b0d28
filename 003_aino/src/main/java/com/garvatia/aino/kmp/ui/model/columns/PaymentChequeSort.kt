/*
 * Maps each sortable payment-cheque field to a localized title and a pair of ChequeOrderColumn
 * values, one ascending and one descending, exposed through TableSort. Most titles reuse the
 * matching PaymentChequeColumn entry, so a sort option and its column header share one label
 * source.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.ChequeOrderColumn
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.TableSort
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * Both directions live in one entry, so changing direction needs no other entry; a caller reads
 * sortASC or sortDESC.
 */
enum class PaymentChequeSort(
    override val titleKey: @Composable () -> String,
    override val sortASC: OrderColumn,
    override val sortDESC: OrderColumn,
) : TableSort {
    /**
     * The only entry that builds its own title lambda; no PaymentChequeColumn entry is used, so
     * its label comes straight from TextKey.follow_up_priority.
     */
    FollowUpPriority(
        titleKey = { stringResource(TextKey.follow_up_priority) },
        sortASC = ChequeOrderColumn.FOLLOW_UP_PRIORITY_ASC,
        sortDESC = ChequeOrderColumn.FOLLOW_UP_PRIORITY_DESC,
    ),
    /**
     * Passes the column's lambda itself, not its result, so the label is still resolved during
     * composition; removing that column entry breaks this one.
     */
    Number(
        titleKey = PaymentChequeColumn.Number.titleKey,
        sortASC = ChequeOrderColumn.NUMBER_ASC,
        sortDESC = ChequeOrderColumn.NUMBER_DESC,
    ),
    SayyadNumber(
        titleKey = PaymentChequeColumn.SayyadNumber.titleKey,
        sortASC = ChequeOrderColumn.SAYYAD_NUMBER_ASC,
        sortDESC = ChequeOrderColumn.SAYYAD_NUMBER_DESC,
    ),
    Date(
        titleKey = PaymentChequeColumn.Date.titleKey,
        sortASC = ChequeOrderColumn.DATE_ASC,
        sortDESC = ChequeOrderColumn.DATE_DESC,
    ),
    AmountPrice(
        titleKey = PaymentChequeColumn.AmountPrice.titleKey,
        sortASC = ChequeOrderColumn.AMOUNT_PRICE_ASC,
        sortDESC = ChequeOrderColumn.AMOUNT_PRICE_DESC,
    ),
    ContactName(
        titleKey = PaymentChequeColumn.ContactName.titleKey,
        sortASC = ChequeOrderColumn.CONTACT_NAME_ASC,
        sortDESC = ChequeOrderColumn.CONTACT_NAME_DESC,
    ),
    Bank(
        titleKey = PaymentChequeColumn.Bank.titleKey,
        sortASC = ChequeOrderColumn.BANK_ASC,
        sortDESC = ChequeOrderColumn.BANK_DESC,
    ),
    Status(
        titleKey = PaymentChequeColumn.Status.titleKey,
        sortASC = ChequeOrderColumn.STATUS_ASC,
        sortDESC = ChequeOrderColumn.STATUS_DESC,
    ),
    RecordDate(
        titleKey = PaymentChequeColumn.RecordDate.titleKey,
        sortASC = ChequeOrderColumn.RECORD_DATE_ASC,
        sortDESC = ChequeOrderColumn.RECORD_DATE_DESC,
    ),
    Project(
        titleKey = PaymentChequeColumn.Project.titleKey,
        sortASC = ChequeOrderColumn.PROJECT_ASC,
        sortDESC = ChequeOrderColumn.PROJECT_DESC,
    ),
}
