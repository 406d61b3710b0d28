/*
 * Lists fourteen debtor-creditor report columns, each pairing a title lambda evaluated in
 * composition with a base width. Print defaults to true and no entry overrides it, so every column
 * here is printed. These columns implement TableColumn directly rather than the balance-operation
 * column type.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.kmp.ui.utils.stringResource

enum class DebtorCreditorReportColumn(
    override val titleKey: @Composable () -> String,
    override val width: Int,
    override val increaseWidth: Boolean = false,
    override val print: Boolean = true
) : TableColumn {
    /**
     * Order's title is a literal "#", so it needs no resource lookup.
     */
    Order({ "#" }, 65),
    Code({ stringResource(TextKey.code) }, 90),
    Category({ stringResource(TextKey.category) }, 130),
    /**
     * Name is the only column here with increaseWidth set.
     */
    Name({ stringResource(TextKey.name) }, 210, true),
    Phone({ stringResource(TextKey.phone) }, 130),
    Mobile({ stringResource(TextKey.mobile) }, 130),
    Supplier({ stringResource(TextKey.supplier) }, 110),
    Customer({ stringResource(TextKey.customer) }, 100),
    Shareholder({ stringResource(TextKey.shareholder) }, 100),
    Employee({ stringResource(TextKey.employee) }, 90),
    /**
     * Debtor and Creditor take their titles from the debit and credit text keys.
     */
    Debtor({ stringResource(TextKey.debit) }, 145),
    Creditor({ stringResource(TextKey.credit) }, 145),
    Balance({ stringResource(TextKey.balance) }, 145),
    Diagnosis({ stringResource(TextKey.recognition) }, 85);
}
