package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import com.garvatia.aino.data.model.PreferenceKey
import com.garvatia.aino.i18n.TextKey

// Labels for the five signature positions, in display order.
private val signatureLabelResources: List<TextKey> = listOf(
    TextKey.first_position,
    TextKey.second_position,
    TextKey.third_position,
    TextKey.fourth_position,
    TextKey.fifth_position
)

// Preference keys backing the print settings of each printable document type.
private val printSectionConfigs: List<PrintSectionConfig> = listOf(
    PrintSectionConfig(
        titleResource = TextKey.accounting_journal_entry,
        titlePreferenceKey = PreferenceKey.DOCUMENT_PRINT_TITLE,
        subtitlePreferenceKey = PreferenceKey.DOCUMENT_PRINT_SUBTITLE,
        showSignaturePreferenceKey = PreferenceKey.DOCUMENT_PRINT_SHOW_SIGNATURE,
        positionPreferenceKeys = listOf(
            PreferenceKey.DOCUMENT_PRINT_SIGNATURE_1,
            PreferenceKey.DOCUMENT_PRINT_SIGNATURE_2,
            PreferenceKey.DOCUMENT_PRINT_SIGNATURE_3,
            PreferenceKey.DOCUMENT_PRINT_SIGNATURE_4,
            PreferenceKey.DOCUMENT_PRINT_SIGNATURE_5
        ),
        signImagePreferenceKeys = listOf(
            PreferenceKey.DOCUMENT_PRINT_SIGNATURE_IMAGE_1,
            PreferenceKey.DOCUMENT_PRINT_SIGNATURE_IMAGE_2,
            PreferenceKey.DOCUMENT_PRINT_SIGNATURE_IMAGE_3,
            PreferenceKey.DOCUMENT_PRINT_SIGNATURE_IMAGE_4,
            PreferenceKey.DOCUMENT_PRINT_SIGNATURE_IMAGE_5
        ),
        stampImagePreferenceKeys = listOf(
            PreferenceKey.DOCUMENT_PRINT_STAMP_IMAGE_1,
            PreferenceKey.DOCUMENT_PRINT_STAMP_IMAGE_2,
            PreferenceKey.DOCUMENT_PRINT_STAMP_IMAGE_3,
            PreferenceKey.DOCUMENT_PRINT_STAMP_IMAGE_4,
            PreferenceKey.DOCUMENT_PRINT_STAMP_IMAGE_5
        )
    ),
    PrintSectionConfig(
        titleResource = TextKey.receipt_voucher,
        titlePreferenceKey = PreferenceKey.RECEIVE_PRINT_TITLE,
        subtitlePreferenceKey = PreferenceKey.RECEIVE_PRINT_SUBTITLE,
        showSignaturePreferenceKey = PreferenceKey.RECEIVE_PRINT_SHOW_SIGNATURE,
        positionPreferenceKeys = listOf(
            PreferenceKey.RECEIVE_PRINT_SIGNATURE_1,
            PreferenceKey.RECEIVE_PRINT_SIGNATURE_2,
            PreferenceKey.RECEIVE_PRINT_SIGNATURE_3,
            PreferenceKey.RECEIVE_PRINT_SIGNATURE_4,
            PreferenceKey.RECEIVE_PRINT_SIGNATURE_5
        ),
        signImagePreferenceKeys = listOf(
            PreferenceKey.RECEIVE_PRINT_SIGNATURE_IMAGE_1,
            PreferenceKey.RECEIVE_PRINT_SIGNATURE_IMAGE_2,
            PreferenceKey.RECEIVE_PRINT_SIGNATURE_IMAGE_3,
            PreferenceKey.RECEIVE_PRINT_SIGNATURE_IMAGE_4,
            PreferenceKey.RECEIVE_PRINT_SIGNATURE_IMAGE_5
        ),
        stampImagePreferenceKeys = listOf(
            PreferenceKey.RECEIVE_PRINT_STAMP_IMAGE_1,
            PreferenceKey.RECEIVE_PRINT_STAMP_IMAGE_2,
            PreferenceKey.RECEIVE_PRINT_STAMP_IMAGE_3,
            PreferenceKey.RECEIVE_PRINT_STAMP_IMAGE_4,
            PreferenceKey.RECEIVE_PRINT_STAMP_IMAGE_5
        )
    ),
    PrintSectionConfig(
        titleResource = TextKey.payment_voucher,
        titlePreferenceKey = PreferenceKey.PAYMENT_PRINT_TITLE,
        subtitlePreferenceKey = PreferenceKey.PAYMENT_PRINT_SUBTITLE,
        showSignaturePreferenceKey = PreferenceKey.PAYMENT_PRINT_SHOW_SIGNATURE,
        positionPreferenceKeys = listOf(
            PreferenceKey.PAYMENT_PRINT_SIGNATURE_1,
            PreferenceKey.PAYMENT_PRINT_SIGNATURE_2,
            PreferenceKey.PAYMENT_PRINT_SIGNATURE_3,
            PreferenceKey.PAYMENT_PRINT_SIGNATURE_4,
            PreferenceKey.PAYMENT_PRINT_SIGNATURE_5
        ),
        signImagePreferenceKeys = listOf(
            PreferenceKey.PAYMENT_PRINT_SIGNATURE_IMAGE_1,
            PreferenceKey.PAYMENT_PRINT_SIGNATURE_IMAGE_2,
            PreferenceKey.PAYMENT_PRINT_SIGNATURE_IMAGE_3,
            PreferenceKey.PAYMENT_PRINT_SIGNATURE_IMAGE_4,
            PreferenceKey.PAYMENT_PRINT_SIGNATURE_IMAGE_5
        ),
        stampImagePreferenceKeys = listOf(
            PreferenceKey.PAYMENT_PRINT_STAMP_IMAGE_1,
            PreferenceKey.PAYMENT_PRINT_STAMP_IMAGE_2,
            PreferenceKey.PAYMENT_PRINT_STAMP_IMAGE_3,
            PreferenceKey.PAYMENT_PRINT_STAMP_IMAGE_4,
            PreferenceKey.PAYMENT_PRINT_STAMP_IMAGE_5
        )
    ),
    PrintSectionConfig(
        titleResource = TextKey.sales_invoice,
        titlePreferenceKey = PreferenceKey.SALE_INVOICE_PRINT_TITLE,
        subtitlePreferenceKey = PreferenceKey.SALE_INVOICE_PRINT_SUBTITLE,
        showSignaturePreferenceKey = PreferenceKey.SALE_INVOICE_PRINT_SHOW_SIGNATURE,
        positionPreferenceKeys = listOf(
            PreferenceKey.SALE_INVOICE_PRINT_SIGNATURE_1,
            PreferenceKey.SALE_INVOICE_PRINT_SIGNATURE_2,
            PreferenceKey.SALE_INVOICE_PRINT_SIGNATURE_3,
            PreferenceKey.SALE_INVOICE_PRINT_SIGNATURE_4,
            PreferenceKey.SALE_INVOICE_PRINT_SIGNATURE_5
        ),
        signImagePreferenceKeys = listOf(
            PreferenceKey.SALE_INVOICE_PRINT_SIGNATURE_IMAGE_1,
            PreferenceKey.SALE_INVOICE_PRINT_SIGNATURE_IMAGE_2,
            PreferenceKey.SALE_INVOICE_PRINT_SIGNATURE_IMAGE_3,
            PreferenceKey.SALE_INVOICE_PRINT_SIGNATURE_IMAGE_4,
            PreferenceKey.SALE_INVOICE_PRINT_SIGNATURE_IMAGE_5
        ),
        stampImagePreferenceKeys = listOf(
            PreferenceKey.SALE_INVOICE_PRINT_STAMP_IMAGE_1,
            PreferenceKey.SALE_INVOICE_PRINT_STAMP_IMAGE_2,
            PreferenceKey.SALE_INVOICE_PRINT_STAMP_IMAGE_3,
            PreferenceKey.SALE_INVOICE_PRINT_STAMP_IMAGE_4,
            PreferenceKey.SALE_INVOICE_PRINT_STAMP_IMAGE_5
        )
    ),
    PrintSectionConfig(
        titleResource = TextKey.temporary_invoice,
        titlePreferenceKey = PreferenceKey.DRAFT_INVOICE_PRINT_TITLE,
        subtitlePreferenceKey = PreferenceKey.DRAFT_INVOICE_PRINT_SUBTITLE,
        showSignaturePreferenceKey = PreferenceKey.DRAFT_INVOICE_PRINT_SHOW_SIGNATURE,
        positionPreferenceKeys = listOf(
            PreferenceKey.DRAFT_INVOICE_PRINT_SIGNATURE_1,
            PreferenceKey.DRAFT_INVOICE_PRINT_SIGNATURE_2,
            PreferenceKey.DRAFT_INVOICE_PRINT_SIGNATURE_3,
            PreferenceKey.DRAFT_INVOICE_PRINT_SIGNATURE_4,
            PreferenceKey.DRAFT_INVOICE_PRINT_SIGNATURE_5
        ),
        signImagePreferenceKeys = listOf(
            PreferenceKey.DRAFT_INVOICE_PRINT_SIGNATURE_IMAGE_1,
            PreferenceKey.DRAFT_INVOICE_PRINT_SIGNATURE_IMAGE_2,
            PreferenceKey.DRAFT_INVOICE_PRINT_SIGNATURE_IMAGE_3,
            PreferenceKey.DRAFT_INVOICE_PRINT_SIGNATURE_IMAGE_4,
            PreferenceKey.DRAFT_INVOICE_PRINT_SIGNATURE_IMAGE_5
        ),
        stampImagePreferenceKeys = listOf(
            PreferenceKey.DRAFT_INVOICE_PRINT_STAMP_IMAGE_1,
            PreferenceKey.DRAFT_INVOICE_PRINT_STAMP_IMAGE_2,
            PreferenceKey.DRAFT_INVOICE_PRINT_STAMP_IMAGE_3,
            PreferenceKey.DRAFT_INVOICE_PRINT_STAMP_IMAGE_4,
            PreferenceKey.DRAFT_INVOICE_PRINT_STAMP_IMAGE_5
        )
    )
)

private data class PrintSectionConfig(
    val titleResource: TextKey,
    val titlePreferenceKey: PreferenceKey,
    val subtitlePreferenceKey: PreferenceKey,
    val showSignaturePreferenceKey: PreferenceKey,
    val positionPreferenceKeys: List<PreferenceKey>,
    val signImagePreferenceKeys: List<PreferenceKey>,
    val stampImagePreferenceKeys: List<PreferenceKey>
)
