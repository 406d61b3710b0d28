/*
 * Decides whether a sale invoice can be settled, then builds a receive request that pays off its
 * whole remaining price in one item. buildInvoiceSettlementRequest checks canSettleInvoice itself,
 * so callers should test it first to avoid an exception.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

import com.garvatia.aino.data.model.AddReceiveRequest
import com.garvatia.aino.data.model.CashFlowTransactionType
import com.garvatia.aino.data.model.CashFlowType
import com.garvatia.aino.data.model.InvoiceDetailResponse
import com.garvatia.aino.data.model.InvoiceStatus
import com.garvatia.aino.data.model.InvoiceType
import com.garvatia.aino.data.model.ReceiveItemRequest
import com.garvatia.aino.data.model.SourceType
import com.garvatia.aino.utils.toDecimal

import io.github.kormium.decimal.Decimal

import kotlinx.datetime.LocalDateTime

/**
 * The remaining price must be finite and strictly above 0.000001, so a leftover of 0.0000005
 * counts as settled and returns false.
 */
fun canSettleInvoice(invoice: InvoiceDetailResponse): Boolean {
    return invoice.type == InvoiceType.SALE &&
            invoice.status != InvoiceStatus.DRAFT &&
            invoice.remainingPrice.isFinite() &&
            invoice.remainingPrice > Decimal.parse("0.000001")
}

fun buildInvoiceSettlementRequest(
    invoice: InvoiceDetailResponse,
    sourceType: SourceType,
    sourceId: Long,
    date: LocalDateTime
): AddReceiveRequest {
    // Both checks throw IllegalArgumentException on failure, including any sourceId of zero or
    // below.
    require(canSettleInvoice(invoice))
    require(sourceId > 0L)

    // Arguments are positional, so their order must match AddReceiveRequest's constructor.
    return AddReceiveRequest(
        CashFlowType.CONTACT,
        null,
        null,
        invoice.id,
        invoice.projectId,
        null,
        date,
        "",
        mutableListOf(),
        mutableListOf(
            ReceiveItemRequest(
                subReceiveId = null,
                type = when (sourceType) {
                    // The when has no else branch, so it must cover every SourceType value.
                    SourceType.CASH -> CashFlowTransactionType.CASH
                    SourceType.BANK -> CashFlowTransactionType.BANK
                    SourceType.WALLET -> CashFlowTransactionType.WALLET
                },
                contactId = null,
                sourceId = sourceId,
                price = invoice.remainingPrice.toDecimal(),
                description = "",
                wagePrice = Decimal.ZERO,
                reference = "",
                chequeContactId = null,
                chequeDate = null,
                chequeNo = "",
                chequeSayyadNumber = "",
                chequeBankName = "",
                chequeBankBranch = "",
                chequeBankImage = null
            )
        )
    )
}
