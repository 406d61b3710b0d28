package com.garvatia.aino.kmp.ui.screen.dashboard.source

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.tooling.preview.Preview
import com.garvatia.aino.data.model.BankAccountResponse
import com.garvatia.aino.data.model.SourceItemResponse
import com.garvatia.aino.data.model.SourceLightResponse
import com.garvatia.aino.data.model.SourceResponse
import com.garvatia.aino.data.model.SourceType
import com.garvatia.aino.data.model.State
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import com.garvatia.aino.kmp.ui.utils.stringResource

// Groups a 16-digit card number into blocks of four; anything else is returned unchanged.
fun String.formatCard(): String {
    // Non-digits such as spaces or dashes are dropped before the length check, so
    // "6363-1234-5678-1234" becomes "6363 1234 5678 1234".
    val digitsOnly = filter { it.isDigit() }
    // When the digit count isn't 16, the original string comes back with its separators intact,
    // not the filtered digits.
    return if (digitsOnly.length == 16) digitsOnly.chunked(4).joinToString(" ") else this
}

@Composable
fun getSourceGroupList(): List<SourceGroupType> = listOf(
    SourceGroupType(stringResource(TextKey.all), null),
    SourceGroupType(stringResource(TextKey.bank), SourceType.BANK),
    SourceGroupType(stringResource(TextKey.cashbox), SourceType.CASH),
    SourceGroupType(stringResource(TextKey.wallet), SourceType.WALLET)
)

@Preview
@Composable
private fun Preview() {
    AinoTheme {
        // The sheet-visibility and selection flags are held with remember, so they survive
        // recomposition inside the preview.
        SourcePayBottomSheetSection(
            sourceWalletState = State(
                data = SourceResponse(
                    totalBalance = 1200.0,
                    debtCash = 15.0,
                    unusedBalance = 1100.0
                )
            ),
            sourceBankAccountState = State(
                data = listOf(
                    BankAccountResponse(
                        id = 1,
                        name = null,
                        accountNumber = "1234567890",
                        cardNumber = "6363123456781234",
                        shebaNumber = "IR000000000000000000000000",
                        balance = 22.0,
                        debt = null,
                        isDefault = true,
                        bank = SourceItemResponse(
                            id = 1,
                            fullName = "سامان"
                        )
                    ),
                    BankAccountResponse(
                        id = 1,
                        name = null,
                        accountNumber = "1234567890",
                        cardNumber = "6363123456781232",
                        shebaNumber = "IR000000000000000000000000",
                        balance = 35.0,
                        debt = null,
                        isDefault = true,
                        bank = SourceItemResponse(
                            id = 1,
                            fullName = "ملی"
                        )
                    )
                )
            ),
            sourceCashBoxState = State(
                data = SourceLightResponse(balance = 65.0)
            ),
            showPosBottomSheet = remember { mutableStateOf(false) },
            showCashBoxBottomSheet = remember { mutableStateOf(false) },
            onWalletRowClick = {},
            onPosRowClick = {},
            onCashRowClick = {},
            onPosItemClick = {},
            isSelf = true,
            selectedSourceType = remember { mutableStateOf(null) },
            onSelfCardClick = {}
        )
    }
}
