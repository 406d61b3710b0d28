package com.garvatia.aino.jobs

import com.garvatia.aino.Program
import com.garvatia.aino.awaitSuccess
import com.garvatia.aino.data.model.AccountKey
import com.garvatia.aino.data.model.OperationBalanceItemResponse
import com.garvatia.aino.data.model.SourceOperationRequest
import com.garvatia.aino.kmp.ui.screen.dashboard.balance.BalanceItemKey
import com.garvatia.aino.kmp.ui.viewmodel.AccountBalanceViewModel
import com.garvatia.aino.kmp.ui.viewmodel.OperationBalanceViewModel
import com.garvatia.aino.kmp.ui.viewmodel.SourceViewModel
import com.garvatia.aino.stub.server.jsonOf
import com.garvatia.aino.stub.server.shaped
import io.github.kormium.decimal.Decimal
import kotlin.test.Test
import kotlin.test.assertEquals

/** Opening balances: a bank row entered on the bank section, saved, and summed on the balance overview. */
class OpeningBalanceJobTest {
    @Test
    fun bankOpeningBalanceIsSavedAndSummed() {
        Program.business
        val sources = Program.get<SourceViewModel>()
        val bank = awaitSuccess({ sources.addSourceData.value }) { sources.addSource(shaped<SourceOperationRequest>(jsonOf("type" to "BANK", "name" to "City bank"))) }!!.id!!
        val balances = Program.get<OperationBalanceViewModel>()
        awaitSuccess({ balances.bankTransactionsState.value }) { balances.loadBankTransactions() }
        balances.upsertBalanceItem(BalanceItemKey.BANK, OperationBalanceItemResponse(-1, bank, "City bank", null, Decimal.of(500)))
        val rows = awaitSuccess({ balances.bankTransactionsState.value }) { balances.setBalances(BalanceItemKey.BANK) }!!.list
        assertEquals(listOf(bank to Decimal.of(500)), rows.map { it.detailId to it.amount })
        val overview = Program.get<AccountBalanceViewModel>()
        val total = awaitSuccess({ overview.accountBalanceData.value }) { overview.loadAccountBalance() }!!.list
            .single { it.accountKey == AccountKey.BANK_ACCOUNTS && !it.isOther }.totalBalance
        assertEquals(Decimal.of(500), total)
    }
}
