package com.garvatia.aino.data.model

/**
 * Each sortable column of a product's draft list has one ASC and one DESC constant.
 */
enum class ProductDraftOrderColumn : OrderColumn {
    DATE_ASC,
    DATE_DESC,
    DESCRIPTION_ASC,
    DESCRIPTION_DESC,
    PERSON_ASC,
    PERSON_DESC,
    INPUT_ASC,
    INPUT_DESC,
    OUTPUT_ASC,
    OUTPUT_DESC,
    AMOUNT_ASC,
    AMOUNT_DESC
}
