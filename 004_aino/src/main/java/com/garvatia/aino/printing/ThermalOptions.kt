/*
 * Holds thermal printer settings as an immutable, serializable value, checks them before printing,
 * and unwraps packed thermal jobs. The derived properties combine the optional printer model's
 * capabilities with fixed fallbacks for when no model is set. validate() is the base check.
 * validateDirect, validateInvoice, validateLabel and labelLayout all run it first and then add
 * their own rules. Every failed check throws LocalizedException with a text key and an English
 * fallback message.
 */
package com.garvatia.aino.printing

import com.garvatia.aino.i18n.LocalizedException
import com.garvatia.aino.i18n.TextKey
import kotlinx.serialization.KeepGeneratedSerializer
import kotlinx.serialization.Serializable
import kotlin.math.ceil
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtMost

@KeepGeneratedSerializer
@Serializable(ThermalOptionsSerializer::class)
data class ThermalOptions(
    val language: ThermalLanguage = ThermalLanguage.ESC_POS_RASTER,
    val dpi: Int = 203,
    val widthDots: Int = 576,
    val paperWidthMm: Int = 80,
    val threshold: Int = 180,
    val cut: Boolean = false,
    val feedLines: Int = 3,
    val gapMm: Int = 3,
    val copies: Int = 1,
    val model: PrinterModel? = null,
    val phomemoDensity: Int = 4,
    val phomemoFeedDots: Int = 32,
    val phomemoMedia: PhomemoMedia = PhomemoMedia.GAP,
    val woosimBlackMark: Boolean = false,
) {
    val hasModel: Boolean get() = model != null
    val driverOnly: Boolean get() = model?.driverOnly ?: false
    /**
     * With no model, model?.hasCutter is null, which is not false, so the language alone decides.
     * Only a model that reports hasCutter == false blocks cutting.
     */
    val supportsCut: Boolean get() = language.receiptFinishing && model?.hasCutter != false
    val minimumPaperMm: Int get() = model?.minPaperMm ?: 20
    val minimumHeightMm: Int get() = model?.minHeightMm ?: 1
    val maximumHeightMm: Int? get() = model?.maxHeightMm

    /**
     * widthDots is kept unchanged when there is no model or when printableWidth yields null.
     */
    fun withPaperWidth(paperMm: Int): ThermalOptions = copy(
        paperWidthMm = paperMm,
        widthDots = model?.printableWidth(paperMm) ?: widthDots,
    )

    fun labelLayout(): ThermalLabelLayout {
        validate()
        // Side margin in mm: half of the paper not covered by the printable width, at least 1 mm.
        val marginMm = maxOf(1, ceil((paperWidthMm - widthDots * 25.4 / dpi) / 2).toInt())
        // With the defaults, 576 dots at 203 dpi is about 72.07 mm, so (80 - 72.07) / 2 ≈ 3.96
        // rounds up to 4. That gives 72 mm of content and 4 mm margins.
        return ThermalLabelLayout(paperWidthMm - 2 * marginMm, marginMm)
    }

    fun validateDirect() {
        validate()
        // Models marked driverOnly must go through file export or the system driver, so direct
        // printing is refused.
        if (!(!driverOnly)) {
            throw LocalizedException(
                TextKey.unsupported_print_mode,
                emptyList(),
                "Use file export or the system driver for this model",
                null,
            )
        }
    }

    fun validateInvoice() {
        validateDirect()
        if (!(paperWidthMm >= 48)) {
            throw LocalizedException(
                TextKey.invoice_roll_too_narrow,
                emptyList(),
                "This narrow roll cannot produce a readable invoice; choose a wider printer or export the file",
                null,
            )
        }
    }

    fun validateLabel(contentWidthMm: Int, horizontalMarginMm: Int) {
        validateDirect()
        if (!(contentWidthMm > 0 && horizontalMarginMm >= 0 &&
            contentWidthMm + 2L * horizontalMarginMm == paperWidthMm.toLong())) {
            throw LocalizedException(
                TextKey.label_paper_width_mismatch,
                emptyList(),
                "Label width + 2 × horizontal margin must equal printer paper width",
                null,
            )
        }
        // One dot of slack allows for rounding. For example, 72 mm at 203 dpi is 14616 / 25.4 ≈
        // 575.4, which passes against 576 + 1.
        if (!(contentWidthMm * dpi / 25.4 <= widthDots + 1)) {
            throw LocalizedException(
                TextKey.label_exceeds_print_width,
                emptyList(),
                "Label exceeds printable width; increase horizontal margins",
                null,
            )
        }
    }

    fun validate() {
        if (!(dpi in setOf(180, 203, 300, 600))) {
            throw LocalizedException(TextKey.invalid_printer_dpi, emptyList(), "Invalid printer DPI", null)
        }
        // The model's minimum is capped at 20, so a model can only lower the floor. The upper
        // bound is 150 mm inclusive.
        if (!(minimumPaperMm.coerceAtMost(20) <= paperWidthMm && paperWidthMm < 151)) {
            throw LocalizedException(TextKey.invalid_paper_width, emptyList(), "Invalid paper width", null)
        }
        // The minimum is 96 dots for models that accept paper narrower than 20 mm and 128
        // otherwise. The maximum is 4096, and the width must be byte-aligned.
        if (!((if (minimumPaperMm < 20) 96 else 128) <= widthDots && widthDots < 4097 && widthDots % 8 == 0)) {
            throw LocalizedException(
                TextKey.print_width_multiple_eight,
                emptyList(),
                "Invalid print width; use a multiple of 8 dots",
                null,
            )
        }
        // For example, 80 mm at 203 dpi rounds to 639 dots, so widthDots may be at most 647.
        if (!(widthDots <= (paperWidthMm * dpi / 25.4).roundToInt() + 8)) {
            throw LocalizedException(TextKey.print_width_exceeds_paper, emptyList(), "Print width exceeds paper width", null)
        }
        // Accepted ranges are threshold 1–254, feedLines 0–8, gapMm 0–10 and copies 1–20.
        if (!(1 <= threshold && threshold < 255 && 0 <= feedLines && feedLines < 9 &&
            0 <= gapMm && gapMm < 11 && 1 <= copies && copies < 21)) {
            throw LocalizedException(TextKey.invalid_print_options, emptyList(), "Invalid print options", null)
        }
        if (!(!cut || supportsCut)) {
            throw LocalizedException(
                TextKey.auto_cut_unsupported,
                emptyList(),
                "This printer language or model does not support automatic cutting",
                null,
            )
        }
        if (!(language != ThermalLanguage.CPCL || dpi in setOf(203, 300))) {
            throw LocalizedException(TextKey.cpcl_dpi_required, emptyList(), "CPCL requires 203 or 300 DPI", null)
        }
        if (!(language != ThermalLanguage.PHOMEMO ||
            model?.phomemo?.language == ThermalLanguage.PHOMEMO)) {
            throw LocalizedException(TextKey.select_phomemo_model, emptyList(), "Select a Phomemo model", null)
        }
        // Model-specific checks run only after the generic ones have passed.
        model?.validate(this)
        // The brand comparison succeeds only when model is non-null, which allows the smart cast
        // in model.driverOnly.
        if (!(!woosimBlackMark || (model?.brand == PrinterBrand.WOOSIM && !model.driverOnly))) {
            throw LocalizedException(
                TextKey.black_mark_model_required,
                emptyList(),
                "Black-mark feed requires a supported Woosim model",
                null,
            )
        }
    }
}

const val THERMAL_CONTENT_TYPE = "application/vnd.aino.thermal"

const val THERMAL_MAGIC = "AINOPRN1"

/**
 * A job is the 8-byte magic header followed by at least one payload byte, and its total size is
 * capped by ThermalLimits.JOB_BYTES.
 */
fun unpackThermalJob(bytes: ByteArray): ByteArray {
    if (bytes.size !in 9..ThermalLimits.JOB_BYTES) {
        throw LocalizedException(TextKey.invalid_print_job, emptyList(), "Invalid thermal job size")
    }
    // A header mismatch is reported as a server needing an update rather than as a corrupt job.
    if (bytes.copyOfRange(0, 8).decodeToString() != THERMAL_MAGIC) {
        throw LocalizedException(
            TextKey.direct_print_update_required,
            emptyList(),
            "Update the server to enable direct printing",
        )
    }
    // Returns a new array holding only the payload after the header.
    return bytes.copyOfRange(8, bytes.size)
}
