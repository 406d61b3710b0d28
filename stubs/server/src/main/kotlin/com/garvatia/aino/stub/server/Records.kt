/*
 * Records of the stand-in server's parts 2 and 3: what add and edit send, stored per financial year as
 * the JSON of the client's own request model, with ids issued in order. Answers are built from them
 * in the shape of the client's response model: each field takes the stored value of the same name,
 * or a value the route computes, or the empty value of its type (zero, "", false, an empty list).
 */
package com.garvatia.aino.stub.server

import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.data.model.StatusResponse
import java.math.BigDecimal
import kotlinx.serialization.descriptors.PolymorphicKind
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.serializer

typealias Rows = LinkedHashMap<Long, JsonObject>

/** The caller's year's records of one kind, by id; a year's chart of accounts starts as the default one. Use under store.locked { }. */
fun Caller.records(kind: String): Rows =
    inYear.parts.part("records:$kind") { if (kind == "account") defaultAccounts() else Rows() }

/** A snapshot of the records of one kind, in id order. */
fun Caller.all(kind: String): List<JsonObject> = store.locked { records(kind).values.toList() }

fun Caller.find(kind: String, id: Long?): JsonObject =
    store.locked { records(kind)[id] } ?: refuse(StatusResponse.BadRequest)

/** The request body decoded as the client's model B (or BadRequest), as JSON with every field. */
suspend inline fun <reified B : Any> Caller.request(): JsonObject = serverJson.encodeToJsonElement(body<B>()).jsonObject

/** Stores a new record under the next id of its kind; the id stands in "id" and in idKey. */
fun Caller.insert(kind: String, record: JsonObject, idKey: String, counter: String = kind): Long {
    val id = store.nextId(counter)
    store.locked { records(kind)[id] = JsonObject(record + mapOf("id" to JsonPrimitive(id), idKey to JsonPrimitive(id))) }
    return id
}

/** Replaces the record named by idKey, keeping what the edit does not send. */
fun Caller.update(kind: String, record: JsonObject, idKey: String): Long {
    val id = record.long(idKey) ?: refuse(StatusResponse.BadRequest)
    store.locked {
        val old = records(kind)[id] ?: refuse(StatusResponse.BadRequest)
        records(kind)[id] = JsonObject(old + record.filterValues { it != JsonNull } + mapOf("id" to JsonPrimitive(id)))
    }
    return id
}

/** Changes the given fields of a stored record. */
fun Caller.change(kind: String, id: Long?, vararg fields: Pair<String, Any?>) = store.locked {
    val old = records(kind)[id] ?: refuse(StatusResponse.BadRequest)
    records(kind)[id!!] = JsonObject(old + jsonOf(*fields))
}

fun Caller.delete(kind: String, ids: List<Long>) = store.locked {
    if (ids.any { it !in records(kind) }) refuse(StatusResponse.BadRequest)
    ids.forEach { records(kind).remove(it) }
}

/** A record's or status change's date (its day) must fall within the caller's financial year, as the backend refuses otherwise. */
fun Caller.dated(record: JsonObject): JsonObject {
    val day = record.day().ifEmpty { return record }
    val (start, end) = store.locked { inYear.startDate?.date?.toString() to inYear.endDate?.date?.toString() }
    if ((start != null && day < start) || (end != null && day > end)) refuse(StatusResponse.FinancialYearDateOutOfRange)
    return record
}

/** A record of the kind must not be left with an empty required field. */
fun JsonObject.require(vararg keys: String): JsonObject {
    if (keys.any { str(it).isBlank() }) refuse(StatusResponse.BadRequest)
    return this
}

// ── reading JSON ──

fun JsonObject.str(key: String): String = (this[key] as? JsonPrimitive)?.contentOrNull ?: ""
fun JsonObject.long(key: String): Long? = (this[key] as? JsonPrimitive)?.contentOrNull?.toBigDecimalOrNull()?.toLong()
fun JsonObject.int(key: String): Int? = long(key)?.toInt()
fun JsonObject.bool(key: String): Boolean = (this[key] as? JsonPrimitive)?.booleanOrNull ?: false
fun JsonObject.dec(key: String): BigDecimal = (this[key] as? JsonPrimitive)?.contentOrNull?.toBigDecimalOrNull() ?: BigDecimal.ZERO
fun JsonObject.list(key: String): List<JsonObject> = (this[key] as? JsonArray)?.mapNotNull { it as? JsonObject } ?: emptyList()
fun JsonObject.ids(key: String): List<Long> = (this[key] as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull?.toLongOrNull() } ?: emptyList()

/** The date part (yyyy-MM-dd) of a stored date, for comparing with a requested range. */
fun JsonObject.day(key: String = "date"): String = str(key).take(10)

fun jsonOf(vararg fields: Pair<String, Any?>): JsonObject = JsonObject(fields.associate { (k, v) -> k to json(v) })

fun json(value: Any?): JsonElement = when (value) {
    null -> JsonNull
    is JsonElement -> value
    is BigDecimal -> JsonPrimitive(value.stripTrailingZeros().toPlainString())
    is Number -> JsonPrimitive(value)
    is Boolean -> JsonPrimitive(value)
    is Enum<*> -> JsonPrimitive(value.name)
    is List<*> -> JsonArray(value.map(::json))
    else -> JsonPrimitive(value.toString())
}

// ── shaping answers ──

/** The answer T: each field from the first source that holds it, else the empty value of its type. */
inline fun <reified T> shaped(vararg sources: JsonObject?): T =
    serverJson.decodeFromJsonElement(shape(serializer<T>().descriptor, sources.filterNotNull()))

fun shape(d: SerialDescriptor, sources: List<JsonObject>): JsonElement = when (d.kind) {
    StructureKind.CLASS, StructureKind.OBJECT -> buildJsonObject {
        for (i in 0 until d.elementsCount) {
            val name = d.getElementName(i)
            val element = d.getElementDescriptor(i)
            val given = sources.firstNotNullOfOrNull { it[name] }
            when {
                given != null && given != JsonNull -> put(name, fit(element, given))
                given == JsonNull && element.isNullable -> put(name, JsonNull)
                d.isElementOptional(i) -> {}
                element.isNullable -> put(name, JsonNull)
                else -> put(name, empty(element))
            }
        }
    }
    else -> empty(d)
}

/** A stored value made to fit the type the answer expects. */
private fun fit(d: SerialDescriptor, value: JsonElement): JsonElement = when {
    d.kind == StructureKind.CLASS && value is JsonObject -> shape(d, listOf(value))
    d.kind == StructureKind.LIST && value is JsonArray -> JsonArray(value.map { fit(d.getElementDescriptor(0), it) })
    value is JsonPrimitive -> when (d.kind) {
        PrimitiveKind.STRING -> JsonPrimitive(value.content)
        PrimitiveKind.BOOLEAN -> value.booleanOrNull?.let(::JsonPrimitive) ?: empty(d)
        PrimitiveKind.INT, PrimitiveKind.LONG, PrimitiveKind.SHORT, PrimitiveKind.BYTE ->
            value.content.toBigDecimalOrNull()?.let { JsonPrimitive(it.toLong()) } ?: empty(d)
        PrimitiveKind.DOUBLE, PrimitiveKind.FLOAT -> value.content.toBigDecimalOrNull()?.let { JsonPrimitive(it) } ?: empty(d)
        SerialKind.ENUM -> if ((0 until d.elementsCount).any { d.getElementName(it) == value.content }) value else empty(d)
        else -> value
    }
    else -> empty(d)
}

/** The empty value of a type: what a field the stand-in has nothing for answers. */
private fun empty(d: SerialDescriptor): JsonElement = when (d.kind) {
    PrimitiveKind.STRING -> JsonPrimitive(
        when {
            "Decimal" in d.serialName -> "0"
            "LocalDateTime" in d.serialName -> Store.now().toString()
            "LocalDate" in d.serialName -> Store.now().date.toString()
            "Instant" in d.serialName -> java.time.Instant.now().toString()
            else -> ""
        }
    )
    PrimitiveKind.BOOLEAN -> JsonPrimitive(false)
    is PrimitiveKind -> JsonPrimitive(0)
    SerialKind.ENUM -> JsonPrimitive(d.getElementName(0))
    SerialKind.CONTEXTUAL -> JsonPrimitive("0")
    StructureKind.LIST -> JsonArray(emptyList())
    StructureKind.MAP -> JsonObject(emptyMap())
    is PolymorphicKind -> JsonNull
    else -> shape(d, emptyList())
}

/** The name of T's first field that holds a list of objects: where a list answer puts its items. */
fun itemsField(d: SerialDescriptor): String? = (0 until d.elementsCount).firstOrNull {
    val e = d.getElementDescriptor(it)
    e.kind == StructureKind.LIST && e.getElementDescriptor(0).kind == StructureKind.CLASS
}?.let(d::getElementName)

// ── lists ──

/** Items filtered by the request's text search and column filters, ordered by its order column, cut to its page. */
fun JsonObject.slice(items: List<JsonObject>): List<JsonObject> = page(ordered(filtered(searched(items))))

fun JsonObject.searched(items: List<JsonObject>): List<JsonObject> {
    val text = str("search").trim()
    if (text.isEmpty()) return items
    return items.filter { item -> item.values.any { it is JsonPrimitive && it.isString && it.content.contains(text, ignoreCase = true) } }
}

/**
 * Items the request's column filters keep: each `<field>_filter_type` (a FilterType) compares the row's
 * field with `<field>` (and, for BETWEEN, `second_<field>`): numbers as numbers (a row without the field
 * as 0, as the list shows it), dates by their day, other text ignoring case. A filter without a value
 * keeps every row.
 */
fun JsonObject.filtered(items: List<JsonObject>): List<JsonObject> =
    keys.filter { it.endsWith("_filter_type") && str(it).isNotEmpty() }.fold(items) { rows, key ->
        val field = key.removeSuffix("_filter_type")
        val (first, second) = str(field) to str("second_$field")
        if (first.isEmpty()) rows else rows.filter { row -> kept(FilterType.valueOf(str(key)), row.str(filterColumn(row, field)), first, second) }
    }

private fun kept(type: FilterType, value: String, first: String, second: String): Boolean {
    fun compare(bound: String): Int {
        val number = bound.toBigDecimalOrNull()
        return when {
            number != null -> value.ifEmpty { "0" }.toBigDecimalOrNull()?.compareTo(number) ?: value.compareTo(bound, ignoreCase = true)
            Regex("""\d{4}-\d{2}-\d{2}.*""").matches(bound) -> value.take(10).compareTo(bound.take(10))
            else -> value.compareTo(bound, ignoreCase = true)
        }
    }
    return when (type) {
        FilterType.CONTAINS -> value.contains(first, ignoreCase = true)
        FilterType.NOT_CONTAINS -> !value.contains(first, ignoreCase = true)
        FilterType.START_WITH -> value.startsWith(first, ignoreCase = true)
        FilterType.END_WITH -> value.endsWith(first, ignoreCase = true)
        FilterType.EQUALS -> compare(first) == 0
        FilterType.NOT_EQUALS -> compare(first) != 0
        FilterType.LESS_THAN -> compare(first) < 0
        FilterType.GREATER_THAN -> compare(first) > 0
        FilterType.LESS_EQUALS_THAN -> compare(first) <= 0
        FilterType.GREATER_EQUALS_THAN -> compare(first) >= 0
        FilterType.BETWEEN -> compare(first) >= 0 && (second.isEmpty() || compare(second) <= 0)
    }
}

/** Filter columns whose rows hold what the list shows under another name. */
private val filterFields = mapOf(
    "product_code" to "code", "sale_price" to "sales_price", "balance" to "ending_balance", "person" to "contact_name",
    "detail_name" to "contact_name", "from" to "origin", "to" to "destination", "bank" to "bank_name",
    "total_checkout" to "total_checkout_price", "remaining" to "remaining_price", "product" to "product_name", "category" to "group_name",
)

/** The row's field a filter names: the same name (underscores aside), else the field it stands for, else one that ends with it. */
private fun filterColumn(row: JsonObject, name: String): String {
    val column = name.replace("_", "").lowercase()
    return row.keys.firstOrNull { it.replace("_", "").lowercase() == column } ?: filterFields[name]?.takeIf { it in row }
        ?: row.keys.firstOrNull { it.replace("_", "").lowercase().endsWith(column) } ?: name
}

/** Orders by the field the order column names (NICKNAME_DESC orders by nick_name, backwards), a date by its day: the rows of one day keep their order. */
fun JsonObject.ordered(items: List<JsonObject>): List<JsonObject> {
    val order = str("order").ifEmpty { return items }
    val column = order.removeSuffix("_ASC").removeSuffix("_DESC").replace("_", "").lowercase()
    val sample = items.firstOrNull() ?: return items
    val key = sample.keys.firstOrNull { it.replace("_", "").lowercase() == column }
        ?: sample.keys.firstOrNull { it.replace("_", "").lowercase().endsWith(column) } ?: return items
    val sorted = items.sortedWith(compareBy<JsonObject> { it.str(key).toBigDecimalOrNull() }.thenBy { if (key.endsWith("date")) it.day(key) else it.str(key) })
    return if (order.endsWith("_DESC")) sorted.reversed() else sorted
}

fun JsonObject.page(items: List<JsonObject>): List<JsonObject> = items.page(int("page") ?: 1, int("page_size") ?: 0)

/** A list answer T: this page of the items, their total count and whatever sums the route gives. */
inline fun <reified T> JsonObject.listAnswer(items: List<JsonObject>, vararg extra: Pair<String, Any?>): T {
    val d = serializer<T>().descriptor
    val field = itemsField(d) ?: "items"
    val found = ordered(filtered(searched(items)))
    return shaped(jsonOf(field to JsonArray(page(found)), "total_count" to found.size, "count" to found.size, *extra))
}

fun Iterable<JsonObject>.sum(key: String): BigDecimal = fold(BigDecimal.ZERO) { s, it -> s + it.dec(key) }
