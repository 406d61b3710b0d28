/*
 * The files that the stand-in's print and Excel export routes answer: a PDF drawn with PDFBox and an
 * .xlsx workbook (the Office Open XML parts, zipped), each a table of the same rows that the list or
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
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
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

/** A workbook of one sheet: the column names, then a row each, as inline strings (numbers as numbers). */
fun xlsx(table: Table): ByteArray {
    fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
    fun cell(value: String) = if (value.toBigDecimalOrNull() != null && value.length < 16) "<c t=\"n\"><v>$value</v></c>"
    else "<c t=\"inlineStr\"><is><t xml:space=\"preserve\">${esc(value)}</t></is></c>"
    val sheet = buildString {
        append("""<?xml version="1.0" encoding="UTF-8" standalone="yes"?><worksheet xmlns="http://schemas.openxmlformats.org/spreadsheetml/2006/main"><sheetData>""")
        (listOf(table.columns) + table.rows).forEach { row -> append("<row>"); row.forEach { append(cell(it)) }; append("</row>") }
        append("</sheetData></worksheet>")
    }
    val parts = linkedMapOf(
        "[Content_Types].xml" to """<?xml version="1.0" encoding="UTF-8" standalone="yes"?><Types xmlns="http://schemas.openxmlformats.org/package/2006/content-types"><Default Extension="rels" ContentType="application/vnd.openxmlformats-package.relationships+xml"/><Default Extension="xml" ContentType="application/xml"/><Override PartName="/xl/workbook.xml" ContentType="application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml"/><Override PartName="/xl/worksheets/sheet1.xml" ContentType="application/vnd.openxmlformats-officedocument.spreadsheetml.worksheet+xml"/></Types>""",
        "_rels/.rels" to """<?xml version="1.0" encoding="UTF-8" standalone="yes"?><Relationships xmlns="http://schemas.openxmlformats.org/package/2006/relationships"><Relationship Id="rId1" Type="http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument" Target="xl/workbook.xml"/></Relationships>""",
        "xl/workbook.xml" to """<?xml version="1.0" encoding="UTF-8" standalone="yes"?><workbook xmlns="http://schemas.openxmlformats.org/spreadsheetml/2006/main" xmlns:r="http://schemas.openxmlformats.org/officeDocument/2006/relationships"><sheets><sheet name="${esc(table.title.take(31))}" sheetId="1" r:id="rId1"/></sheets></workbook>""",
        "xl/_rels/workbook.xml.rels" to """<?xml version="1.0" encoding="UTF-8" standalone="yes"?><Relationships xmlns="http://schemas.openxmlformats.org/package/2006/relationships"><Relationship Id="rId1" Type="http://schemas.openxmlformats.org/officeDocument/2006/relationships/worksheet" Target="worksheets/sheet1.xml"/></Relationships>""",
        "xl/worksheets/sheet1.xml" to sheet,
    )
    val out = ByteArrayOutputStream()
    ZipOutputStream(out).use { zip -> parts.forEach { (name, text) -> zip.putNextEntry(ZipEntry(name)); zip.write(text.toByteArray()); zip.closeEntry() } }
    return out.toByteArray()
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
