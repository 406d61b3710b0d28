/*
 * The files that the stand-in's print and Excel export routes answer: a PDF drawn with PDFBox and an
 * .xlsx workbook written with Apache POI, each a table of the same rows that the list or
 * report route serves, under the file name and content type the client saves.
 */
package com.garvatia.aino.stub.server

import io.ktor.http.ContentDisposition
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.header
import io.ktor.server.response.respondBytes
import io.ktor.server.routing.Route
import java.io.ByteArrayOutputStream
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.JsonObject
import com.garvatia.aino.printing.MonochromeRaster
import com.garvatia.aino.printing.THERMAL_CONTENT_TYPE
import com.garvatia.aino.printing.THERMAL_MAGIC
import com.garvatia.aino.printing.ThermalEncoder
import com.garvatia.aino.printing.ThermalOptions
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDFont
import org.apache.pdfbox.pdmodel.font.PDType0Font
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import com.garvatia.aino.utils.DateTimeFormat
import com.garvatia.aino.data.model.PageType
import org.apache.pdfbox.rendering.ImageType
import org.apache.pdfbox.rendering.PDFRenderer
import com.garvatia.aino.i18n.Strings
import com.garvatia.aino.utils.getDateFormat
import kotlinx.datetime.LocalDate
import org.apache.poi.ss.util.WorkbookUtil
import org.apache.poi.xssf.usermodel.XSSFWorkbook

/**
 * A table: its title, column titles and rows of cell text, each column of a field (for how its
 * values show); a document's print adds lines above and below its rows and its signatures at
 * their places (one to five across the page), on the paper of the request's page_type.
 */
class Table(
    val title: String, val columns: List<String>, val rows: List<List<String>>, val fields: List<String> = columns,
    val head: List<String> = emptyList(), val foot: List<String> = emptyList(), val signatures: Map<Int, String> = emptyMap(), val paper: String = "",
)

/** The code's string of a key in the business's language, else the key itself. */
fun Caller.text(key: String): String = runCatching { Strings.text(key, inBusiness.info.language) }.getOrDefault(key)

/**
 * A list's print or export as the request asks: its print_column_list's visible columns under
 * their titles, column id n being the field fields[n] ("#" the row's number), on its page_type;
 * with no columns asked, each of fields, else every plain field. A field is "name" or
 * "name=key", key naming the code's string that titles it when the request gives no title (keys
 * joined by "-" title it "first - second"); so is the list's name ("file=key", the file's name
 * and its title). A column group of the print sheet is its fields joined by "|", each titled
 * "group title - its last key's string". A report's total (its fields' sums, the code's "total"
 * under one of them, else in the first cell) closes the rows as the screen's totals row does. A row's lines (its "lines", as a
 * view shows an entry's invoice rows under it) follow it under the same columns, unnumbered. Each cell shows as the screens
 * show it (cell). A request that leaves page_type out asks for A4 landscape: the client leaves out
 * a value equal to its model's default, and that of every print request that has one is A4_LANDSCAPE.
 */
fun Caller.table(name: String, items: List<JsonObject>, req: JsonObject, fields: List<String>, total: JsonObject? = null): Table {
    val asked = req.list("print_column_list").filter { it.bool("visibility") }
        .mapNotNull { c -> fields.getOrNull(c.int("id") ?: -1)?.takeIf { it.isNotEmpty() }?.let { it to c.str("title") } }
    val all = fields.ifEmpty { items.flatMap { item -> item.filterValues { it is JsonPrimitive }.keys }.distinct() }.filter { it.isNotEmpty() }
    val columns = asked.ifEmpty { all.map { it to "" } }.flatMap { (group, title) ->
        group.split('|').map { field ->
            field.substringBefore('=') to when {
                title.isBlank() -> if (field == "#") "#" else field.substringAfter('=').split('-').joinToString(" - ") { text(it) }
                '|' in group -> "$title - ${text(field.substringAfterLast('-'))}"
                else -> title
            }
        }
    }
    val sums = total?.let { t -> columns.map { (field, _) -> if (field == "#") "" else cell(field, t.str(field)) } }
        ?.let { cells -> if (text("total") in cells || cells.first().isNotEmpty()) cells else listOf(text("total")) + cells.drop(1) }
    val rows = items.flatMapIndexed { n, item -> (listOf(item) + item.list("lines")).map { row -> columns.map { (field, _) -> if (field != "#") cell(field, row.str(field)) else if (row === item) "${n + 1}" else "" } } } + listOfNotNull(sums)
    val paper = if ("page_type" in req) req.str("page_type") else PageType.A4_LANDSCAPE.name
    return Table(text(name.substringAfter('=')), columns.map { it.second }, rows, columns.map { it.first }, paper = paper)
}

/**
 * A document's print under the print settings of its group (DOCUMENT, RECEIVE, PAYMENT,
 * SALE_INVOICE, DRAFT_INVOICE): their title (else the code's string of titleKey) and subtitle,
 * and, when shown, their signatures at their places.
 */
fun Caller.document(group: String, titleKey: String, head: List<String>, columns: List<String>, rows: List<JsonObject>, foot: List<String>, paper: String): Table {
    val settings = store.locked { inYear.preferences.values.mapKeys { it.key.name } }
    fun setting(name: String) = settings["${group}_PRINT_$name"].orEmpty()
    val signatures = if (setting("SHOW_SIGNATURE").toBoolean()) (1..5).associateWith { setting("SIGNATURE_$it") }.filterValues { it.isNotBlank() } else emptyMap()
    val list = table(titleKey, rows, JsonObject(emptyMap()), columns)
    return Table(setting("TITLE").ifBlank { text(titleKey) }, list.columns, list.rows, list.fields, listOf(setting("SUBTITLE")).filter { it.isNotBlank() } + head, foot, signatures, paper)
}

/** The shown, non-blank values as "title: value" on one line, each under the code's string of its key. */
fun Caller.labelled(vararg values: Pair<Boolean, Pair<String, String>>): String =
    values.filter { (show, v) -> show && v.second.isNotBlank() }.joinToString("   ") { (_, v) -> "${text(v.first)}: ${v.second}" }

/** What a print or export shows of a date (with or without its time): the day in the business's calendar, as the lists show it (1405/09/25). */
fun Caller.plain(value: String): String = Regex("""(\d{4}-\d{2}-\d{2})(T[\d:.]*Z?)?""").matchEntire(value)
    ?.let { m -> runCatching { LocalDate.parse(m.groupValues[1]).getDateFormat(DateTimeFormat.YYYY_MM_DD, inBusiness.info.calendar) }.getOrNull() } ?: value

/** The code's words for the raw values the screens show as words: a row's, source's or entry's type, a balance's side, a status. */
private val words = mapOf(
    "BANK" to "bank", "CASH" to "cashbox", "WALLET" to "wallet", "CONTACT" to "contact", "CHEQUE" to "check", "CHEQUE_SPENT" to "endorsed_check",
    "ACCOUNT" to "account", "MANUAL" to "manual", "AUTOMATIC" to "automatic", "DEBTOR" to "dr", "CREDITOR" to "cr", "PRODUCT" to "product", "SERVICE" to "service",
    "DRAFT" to "draft", "CONFIRMED" to "approved", "CHECKOUT" to "settled", "INCOMPLETELY_CHECKOUT" to "partially_settled", "RETURNED" to "returned",
    "REGULAR" to "normal", "IN_COLLECTION" to "in_collection", "COLLECTED" to "collected", "SPENT" to "endorsed",
    "SALE" to "sales_invoices", "PURCHASE" to "purchase_invoices", "RETURN_FROM_SALE" to "sales_return_invoices",
    "RETURN_FROM_PURCHASE" to "purchase_return_invoices", "WASTE" to "waste_invoices", "INVENTORY" to "waste_invoices",
)

/** The words of a flag where the screens show one: a record active or not, an entry a draft or approved; any other flag yes or no. */
private val flags = mapOf("is_active" to ("active" to "inactive"), "is_draft" to ("draft" to "approved"))

/** A cell as the screens show it: an accounting code (a report's "code") with its zeros (000002), a raw value as its word, a date in the business's calendar. */
fun Caller.cell(field: String, value: String): String = when {
    (field.endsWith("accounting_code") || field == "code") && value.isNotEmpty() && value.all { it.isDigit() } -> value.padStart(6, '0')
    (field.endsWith("type") || field.endsWith("diagnosis") || field.endsWith("status")) && value in words -> text(words.getValue(value))
    field.endsWith("diagnosis") && value in setOf("NONE", "ZERO") -> "-"
    value == "true" || value == "false" -> (flags[field] ?: ("yes" to "no")).let { text(if (value == "true") it.first else it.second) }
    else -> plain(value)
}

/** Fields whose values are codes or numbers to read as written (phone numbers, codes, ids), never amounts. */
private val codeFields = Regex("code|phone|mobile|fax|national_id|postal|sheba|card|account_no|barcode|number|(^|_)id$|^#$")

/** An amount as the client shows it, with its thousands grouped; anything else as it is. */
fun shown(field: String, value: String): String =
    value.toBigDecimalOrNull()?.takeIf { !codeFields.containsMatchIn(field) }?.let { java.text.DecimalFormat("#,##0.####").format(it) } ?: value

suspend fun Caller.answerPdf(name: String, vararg tables: Table) =
    answerFile("$name.pdf", ContentType.Application.Pdf, pdf(*tables))

/**
 * A direct print (the request's thermal options): each page of the tables' PDF (or of a PDF's
 * pages) drawn at the printer's dot width, its dark dots black, cut below its last printed row
 * unless kept whole (a label as tall as its page) and encoded in the printer's language, the
 * pages one after another behind the job's magic, the whole run once for each copy the options ask.
 */
suspend fun Caller.answerThermal(name: String, options: ThermalOptions, vararg tables: Table) = answerThermal(name, options, pdf(*tables), cut = true)

suspend fun Caller.answerThermal(name: String, options: ThermalOptions, pdf: ByteArray, cut: Boolean) {
    val pages = Loader.loadPDF(pdf).use { doc ->
        (0 until doc.numberOfPages).map { n ->
            val image = PDFRenderer(doc).renderImage(n, options.widthDots / doc.getPage(n).mediaBox.width, ImageType.GRAY)
            val width = minOf(image.width, options.widthDots)
            val stride = (options.widthDots + 7) / 8
            val dark = { x: Int, y: Int -> image.raster.getSample(x, y, 0) < 128 }
            val height = if (!cut) image.height else ((0 until image.height).lastOrNull { y -> (0 until width).any { x -> dark(x, y) } } ?: 0) + 24
            val bytes = ByteArray(stride * height)
            for (y in 0 until minOf(height, image.height)) for (x in 0 until width) {
                if (dark(x, y)) bytes[y * stride + x / 8] = (bytes[y * stride + x / 8].toInt() or (128 ushr (x % 8))).toByte()
            }
            ThermalEncoder.encode(MonochromeRaster(options.widthDots, height, bytes), options)
        }
    }
    answerFile("$name.prn", ContentType.parse(THERMAL_CONTENT_TYPE), List(options.copies) { pages }.flatten().fold(THERMAL_MAGIC.encodeToByteArray(), ByteArray::plus))
}

suspend fun Caller.answerXlsx(name: String, vararg tables: Table) =
    answerFile("$name.xlsx", ContentType("application", "vnd.openxmlformats-officedocument.spreadsheetml.sheet"), xlsx(*tables))

suspend fun Caller.answerFile(fileName: String, type: ContentType, bytes: ByteArray) {
    call.response.header(
        HttpHeaders.ContentDisposition,
        ContentDisposition.Attachment.withParameter(ContentDisposition.Parameters.FileName, fileName).toString(),
    )
    call.respondBytes(bytes, type, HttpStatusCode.OK)
}

private const val FONT = "/composeResources/com.garvatia.aino.generated.resources/font/yekan_bakh_fa_num_regular.ttf"

/** The program's own font for a PDF, Helvetica where it can't be loaded. */
fun fontOf(doc: PDDocument): PDFont = Table::class.java.getResourceAsStream(FONT)?.use { runCatching { PDType0Font.load(doc, it) }.getOrNull() }
    ?: PDType1Font(Standard14Fonts.FontName.HELVETICA)

/** The page of a page_type: A4 (the default) or A5, turned for _LANDSCAPE; EIGHT_CM an 80 mm roll. */
fun paperOf(type: String): PDRectangle {
    val base = when {
        type.startsWith("A5") -> PDRectangle.A5
        type == "EIGHT_CM" -> PDRectangle(80 / 25.4f * 72, PDRectangle.A4.height)
        else -> PDRectangle.A4
    }
    return if (type.endsWith("LANDSCAPE")) PDRectangle(base.height, base.width) else base
}

/**
 * Each table from a new page of its paper (an 8 cm roll edge to edge, but for a narrow margin): its title, head lines, then
 * its rows in columns (amounts grouped), foot lines and signatures. A line breaks between words only, so a code or an
 * amount stands whole: each column is as wide as its widest word, then as its longest cell as far as the page allows,
 * and the type is made smaller where even the widest words do not fit across the page at 8 points.
 */
fun pdf(vararg tables: Table): ByteArray = PDDocument().use { doc ->
    val font = fontOf(doc)
    for (table in tables) {
        val box = paperOf(table.paper)
        val margin = if (table.paper == "EIGHT_CM") 6f else 30f
        val full = box.width - 2 * margin
        // A text's width at type size s, with half a point of room to the next column for each point of type.
        fun wide(text: String, s: Float) = (font.getStringWidth(text.filter { c -> runCatching { font.encode("$c") }.isSuccess }) / 1000 + 0.5f) * s
        val cells = listOf(table.columns) + table.rows.map { cells -> cells.mapIndexed { c, v -> shown(table.fields[c], v) } }
        val least = table.columns.indices.map { c -> cells.maxOf { row -> row[c].split(' ').maxOf { wide(it, 1f) } } }
        val most = table.columns.indices.map { c -> cells.maxOf { row -> wide(row[c], 1f) } }
        val size = minOf(8f, full / least.sum())
        val lead = size * 1.5f
        val share = ((full / size - least.sum()) / (most.sum() - least.sum())).takeIf { it.isFinite() }?.coerceIn(0f, 1f) ?: 1f
        val widths = least.zip(most) { l, m -> size * (l + (m - l) * share) + maxOf(0f, full - size * most.sum()) / least.size }
        var stream: PDPageContentStream? = null
        var y = 0f
        fun wrap(value: String, room: Float): List<String> = value.filter { c -> runCatching { font.encode("$c") }.isSuccess }.split(' ')
            .fold(mutableListOf("")) { lines, word ->
                val joined = if (lines.last().isEmpty()) word else "${lines.last()} $word"
                if (lines.last().isEmpty() || wide(joined, size) <= room) lines[lines.lastIndex] = joined else lines += word
                lines
            }
        fun show(value: String, x: Float, at: Float, s: Float = size) = stream!!.run { setFont(font, s); beginText(); newLineAtOffset(x, at); showText(value); endText() }
        fun room(height: Float) {
            if (stream != null && y - height >= margin) return
            stream?.close()
            stream = PDPageContentStream(doc, PDPage(box).also(doc::addPage))
            y = box.height - margin - size
            show(table.title, margin, y, size + 4)
            y -= 2 * lead
        }
        fun line(text: String) = wrap(text, full).forEach { room(lead); show(it, margin, y); y -= lead }
        room(lead)
        table.head.forEach(::line)
        cells.forEachIndexed { index, cells ->
            val wrapped = cells.mapIndexed { c, text -> wrap(text, widths[c]) }
            val height = (wrapped.maxOfOrNull { it.size } ?: 1) * lead
            room(height)
            wrapped.forEachIndexed { c, lines -> lines.forEachIndexed { l, text -> show(text, margin + widths.take(c).sum(), y - l * lead) } }
            y -= height
            if (index == 0) stream!!.run { moveTo(margin, y + lead - 3); lineTo(box.width - margin, y + lead - 3); stroke() }
        }
        y -= lead / 2
        table.foot.forEach(::line)
        if (table.signatures.isNotEmpty()) {
            val signed = table.signatures.mapValues { (_, text) -> wrap(text, full / 5) }
            room((3 + signed.maxOf { it.value.size }) * lead)
            y -= 3 * lead
            signed.forEach { (place, lines) -> lines.forEachIndexed { l, text -> show(text, margin + (place - 1) * full / 5, y - l * lead) } }
        }
        stream?.close()
    }
    ByteArrayOutputStream().also { doc.save(it) }.toByteArray()
}

/**
 * A workbook of a sheet for each table (Apache POI), named by its title: the column titles, then a row each, amounts as numbers
 * and everything else (codes, phone numbers, dates) as text.
 */
fun xlsx(vararg tables: Table): ByteArray = XSSFWorkbook().use { book ->
    for (table in tables) {
    val sheet = book.createSheet(WorkbookUtil.createSafeSheetName(table.title))
    (listOf(table.columns) + table.rows).forEachIndexed { r, cells ->
        val row = sheet.createRow(r)
        cells.forEachIndexed { c, value ->
            val number = value.toBigDecimalOrNull()?.takeIf { r > 0 && !codeFields.containsMatchIn(table.fields[c]) }
            if (number != null) row.createCell(c).setCellValue(number.toDouble()) else row.createCell(c).setCellValue(value)
        }
    }
    }
    ByteArrayOutputStream().also { book.write(it) }.toByteArray()
}

/** The list filters a print or export request carries (its own fields, or under "filters"). */
fun JsonObject.filters(): JsonObject = (this["filters"] as? JsonObject) ?: this

/** The rows the request selected by id, or all of them when it selected none. */
fun JsonObject.selected(rows: List<JsonObject>): List<JsonObject> =
    ids("selected_ids").takeIf { it.isNotEmpty() }?.let { ids -> rows.filter { it.long("id") in ids } } ?: rows

/** A print route of request B: a PDF of the rows that rows(filters) gives, cut to the selected ids, closed by their total (a report's). */
inline fun <reified R : Any, reified B : Any> Route.printOf(store: Store, name: String, fields: List<String> = emptyList(), noinline total: (Caller.(List<JsonObject>) -> JsonObject)? = null, noinline rows: Caller.(JsonObject) -> List<JsonObject>) =
    inYear<R>(store) { val req = request<B>(); val found = req.selected(req.filters().ordered(rows(req.filters()))); answerPdf(name.substringBefore('='), table(name, found, req, fields, total?.invoke(this, found))) }

/** An Excel export route of request B: an .xlsx of the same rows (and total), under the columns of fields that columns(request) keeps. */
inline fun <reified R : Any, reified B : Any> Route.excelOf(store: Store, name: String, fields: List<String> = emptyList(), noinline total: (Caller.(List<JsonObject>) -> JsonObject)? = null, noinline columns: (JsonObject) -> List<String> = { fields }, noinline rows: Caller.(JsonObject) -> List<JsonObject>) =
    inYear<R>(store) { val req = request<B>(); val found = req.selected(req.filters().ordered(rows(req.filters()))); answerXlsx(name.substringBefore('='), table(name, found, req, columns(req), total?.invoke(this, found))) }

/**
 * A workbook of the business data archive: the rows that rows() gives in each of the business's
 * years, under the columns (fields) of its list's export; none when there are no rows.
 */
fun Store.archived(name: String, fields: List<String>, rows: Caller.() -> List<JsonObject>) = archiveParts.add {
    val found = locked { inBusiness.years.toList() }.flatMap { year = it; rows() }
    found.takeIf { it.isNotEmpty() }?.let { "${name.substringBefore('=')}.xlsx" to xlsx(table(name, it, JsonObject(emptyMap()), fields)) }
}
