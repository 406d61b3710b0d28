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
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDFont
import org.apache.pdfbox.pdmodel.font.PDType0Font
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.apache.poi.ss.util.WorkbookUtil
import org.apache.poi.xssf.usermodel.XSSFWorkbook

/** A table: its title, column names and rows of cell text. */
class Table(val title: String, val columns: List<String>, val rows: List<List<String>>)

/** The rows' plain fields (not lists or objects) as the table's columns. */
fun table(title: String, items: List<JsonObject>): Table {
    val columns = items.flatMap { item -> item.filterValues { it is JsonPrimitive }.keys }.distinct()
    return Table(title, columns, items.map { item -> columns.map { item.str(it) } })
}

suspend fun Caller.answerPdf(name: String, table: Table) =
    answerFile("$name.pdf", ContentType.Application.Pdf, pdf(table))

suspend fun Caller.answerXlsx(name: String, table: Table) =
    answerFile("$name.xlsx", ContentType("application", "vnd.openxmlformats-officedocument.spreadsheetml.sheet"), xlsx(table))

suspend fun Caller.answerFile(fileName: String, type: ContentType, bytes: ByteArray) {
    call.response.header(
        HttpHeaders.ContentDisposition,
        ContentDisposition.Attachment.withParameter(ContentDisposition.Parameters.FileName, fileName).toString(),
    )
    call.respondBytes(bytes, type, HttpStatusCode.OK)
}

private const val FONT = "/composeResources/com.garvatia.aino.generated.resources/font/yekan_bakh_fa_num_regular.ttf"

/** One line of text a row, in columns across A4 landscape pages. */
fun pdf(table: Table): ByteArray = PDDocument().use { doc ->
    val font: PDFont = Table::class.java.getResourceAsStream(FONT)?.use { runCatching { PDType0Font.load(doc, it) }.getOrNull() }
        ?: PDType1Font(Standard14Fonts.FontName.HELVETICA)
    val size = 8f
    val box = PDRectangle(PDRectangle.A4.height, PDRectangle.A4.width)
    val margin = 30f
    val width = (box.width - 2 * margin) / table.columns.size.coerceAtLeast(1)
    val lines = listOf(table.columns) + table.rows
    var stream: PDPageContentStream? = null
    var y = 0f
    fun text(value: String, x: Float, at: Float, cs: PDPageContentStream) {
        val safe = value.filter { c -> runCatching { font.encode(c.toString()) }.isSuccess }
        var cut = safe
        while (cut.isNotEmpty() && font.getStringWidth(cut) / 1000 * size > width - 4) cut = cut.dropLast(1)
        cs.beginText(); cs.newLineAtOffset(x, at); cs.showText(cut); cs.endText()
    }
    lines.forEachIndexed { index, cells ->
        if (stream == null || y < margin) {
            stream?.close()
            val page = PDPage(box).also(doc::addPage)
            stream = PDPageContentStream(doc, page).also { cs ->
                cs.setFont(font, size + 4)
                y = box.height - margin
                text(table.title, margin, y, cs)
                y -= 24
                cs.setFont(font, size)
            }
        }
        val cs = stream!!
        cells.forEachIndexed { c, value -> text(value, margin + c * width, y, cs) }
        if (index == 0) { cs.moveTo(margin, y - 3); cs.lineTo(box.width - margin, y - 3); cs.stroke() }
        y -= size + 6
    }
    stream?.close()
    ByteArrayOutputStream().also { doc.save(it) }.toByteArray()
}

/** A workbook of one sheet (Apache POI): the column names, then a row each, as text cells (numbers as numbers). */
fun xlsx(table: Table): ByteArray = XSSFWorkbook().use { book ->
    val sheet = book.createSheet(WorkbookUtil.createSafeSheetName(table.title))
    (listOf(table.columns) + table.rows).forEachIndexed { r, cells ->
        val row = sheet.createRow(r)
        cells.forEachIndexed { c, value ->
            val number = value.toBigDecimalOrNull()?.takeIf { value.length < 16 }
            if (number != null) row.createCell(c).setCellValue(number.toDouble()) else row.createCell(c).setCellValue(value)
        }
    }
    ByteArrayOutputStream().also { book.write(it) }.toByteArray()
}

/** The list filters a print or export request carries (its own fields, or under "filters"). */
fun JsonObject.filters(): JsonObject = (this["filters"] as? JsonObject) ?: this

/** The rows the request selected by id, or all of them when it selected none. */
fun JsonObject.selected(rows: List<JsonObject>): List<JsonObject> =
    ids("selected_ids").takeIf { it.isNotEmpty() }?.let { ids -> rows.filter { it.long("id") in ids } } ?: rows

/** A print route of request B: a PDF of the rows that rows(filters) gives, cut to the selected ids. */
inline fun <reified R : Any, reified B : Any> Route.printOf(store: Store, name: String, noinline rows: Caller.(JsonObject) -> List<JsonObject>) =
    inYear<R>(store) { val req = request<B>(); answerPdf(name, table(name, req.selected(req.filters().ordered(rows(req.filters()))))) }

/** An Excel export route of request B: an .xlsx of the same rows. */
inline fun <reified R : Any, reified B : Any> Route.excelOf(store: Store, name: String, noinline rows: Caller.(JsonObject) -> List<JsonObject>) =
    inYear<R>(store) { val req = request<B>(); answerXlsx(name, table(name, req.selected(req.filters().ordered(rows(req.filters()))))) }
