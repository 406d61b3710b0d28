package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.PreferenceImageUpload
import com.garvatia.aino.data.model.ProductBarcodeRequest
import com.garvatia.aino.data.model.ProductListRequest
import com.garvatia.aino.data.model.extension
import com.garvatia.aino.data.remote.resources.Api
import io.ktor.client.HttpClient
import io.ktor.client.plugins.resources.get
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.accept
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.http.ContentDisposition
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.append
import io.ktor.http.contentType

/**
 * Every call sends the business and financial year as "BusinessId" and "FinancialId" headers, not
 * in the path, so the server picks the data scope from them.
 */
class BusinessApiService(private val client: HttpClient) {

    /*
     * Settings
     * */

    suspend fun updateContactCashFlowDocuments(businessId: Long, financialYearId: Long) =
        client.post(Api.User.Business.FinancialYear.Setting.UpdateContactCashFlowDocuments()) {
            // This call waits on a server-side recalculation, so it uses a longer timeout than the
            // client default.
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
        }

    suspend fun getBusinessLogo(businessId: Long, financialYearId: Long) =
        client.get(Api.User.Business.FinancialYear.Setting.BusinessLogo()) {
            // No contentType is set because this GET sends no body; any image type is accepted
            // back.
            accept(ContentType.Image.Any)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
        }

    suspend fun editBusinessLogo(
        businessId: Long,
        financialYearId: Long,
        image: PreferenceImageUpload?
    ) =
        client.post(Api.User.Business.FinancialYear.Setting.EditBusinessLogo()) {
            accept(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(
                MultiPartFormDataContent(
                    formData {
                        // A null image still posts a multipart body, just with no parts, so the
                        // request goes out without an "image" field.
                        if (image != null)
                            append("image", image.bytes, Headers.build {
                                // The filename is "logo." plus the extension of image.format, so
                                // the part's type and name follow the same format.
                                append(HttpHeaders.ContentType, image.format.toContentType())
                                append(
                                    HttpHeaders.ContentDisposition,
                                    ContentDisposition.File.withParameter(
                                        "filename",
                                        "logo.${image.format.extension()}"
                                    )
                                )
                            })
                    }
                )
            )
        }

    /*
     * Products
     * */
    suspend fun getProductData(businessId: Long, financialYearId: Long, productListRequest: ProductListRequest) =
        client.post(Api.User.Business.FinancialYear.Product.ProductList()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(productListRequest)
        }

    /**
     * This lookup is a POST because the barcode goes in a JSON body rather than the URL.
     */
    suspend fun getProductByBarcode(businessId: Long, financialYearId: Long, request: ProductBarcodeRequest) =
        client.post(Api.User.Business.FinancialYear.Product.GetProductByBarcode()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
}
