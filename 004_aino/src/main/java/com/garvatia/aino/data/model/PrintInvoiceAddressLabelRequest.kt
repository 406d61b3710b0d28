/*
 * Holds the serializable data for a request to print address labels for a list of invoices: label
 * size and padding, which parts to print, the border, optional thermal settings and the output
 * file type.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.printing.ThermalOptions
import com.garvatia.aino.printing.ThermalOptionsSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each field maps to a snake_case JSON key through SerialName. Only pageType has no default, so
 * every caller must pass it. By default the label is 90 by 60 mm with 10 mm padding on each axis.
 * The thermal field stays null unless set, and ThermalOptionsSerializer handles it.
 */
@Serializable
data class PrintInvoiceAddressLabelRequest(
    @SerialName("invoice_ids")
    val invoiceIds: List<Long> = arrayListOf(),
    @SerialName("page_type")
    val pageType: PageType,

    @SerialName("label_width_mm")
    val labelWidthMm: Int = 90,

    @SerialName("label_height_mm")
    val labelHeightMm: Int = 60,

    @SerialName("horizontal_padding_mm")
    val horizontalPaddingMm: Int = 10,

    @SerialName("vertical_padding_mm")
    val verticalPaddingMm: Int = 10,

    @SerialName("print_receiver")
    val printReceiver: Boolean = true,

    @SerialName("print_sender")
    val printSender: Boolean = true,

    @SerialName("print_invoice_number")
    val printInvoiceNumber: Boolean = true,

    @SerialName("show_border")
    val showBorder: Boolean = true,

    @SerialName("thermal")
    @Serializable(with = ThermalOptionsSerializer::class)
    val thermal: ThermalOptions? = null,

    @SerialName("file_type")
    val fileType: FileType = FileType.PDF
)
