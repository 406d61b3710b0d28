/*
 * Builds the ordered list of guided-tour steps for the product or service form. productTourTargets
 * fixes which targets appear and in what order, and productGuidedTourSteps maps each one to a
 * GuidedTourStep with a localized title, a description and an icon. Most texts, and the Name icon,
 * switch on whether the type is SERVICE; every other type gets the product variants. Stock-related
 * targets are added only for PRODUCT.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.runtime.Composable
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Barcode
import com.adamglin.phosphoricons.duotone.Camera
import com.adamglin.phosphoricons.duotone.ChatTeardropText
import com.adamglin.phosphoricons.duotone.CheckSquareOffset
import com.adamglin.phosphoricons.duotone.CurrencyCircleDollar
import com.adamglin.phosphoricons.duotone.Hash
import com.adamglin.phosphoricons.duotone.Intersect
import com.adamglin.phosphoricons.duotone.Package
import com.adamglin.phosphoricons.duotone.Percent
import com.adamglin.phosphoricons.duotone.ShoppingCart
import com.adamglin.phosphoricons.duotone.SquaresFour
import com.adamglin.phosphoricons.duotone.Star
import com.garvatia.aino.data.model.ProductType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.tour.GuidedTourStep
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * The list order is the tour order: twelve targets for PRODUCT and ten for any other type, always
 * starting with AccountingCode and ending with Save.
 */
fun productTourTargets(type: ProductType): List<ProductTourTarget> = buildList {
  add(ProductTourTarget.AccountingCode)
  add(ProductTourTarget.Name)
  add(ProductTourTarget.Group)
  add(ProductTourTarget.Code)
  add(ProductTourTarget.Barcode)
  add(ProductTourTarget.Images)
  add(ProductTourTarget.MultiplePrices)
  add(ProductTourTarget.SalesDescription)
  // Only PRODUCT gets the dual-unit and reorder-point steps, so SERVICE and any other ProductType
  // skip them.
  if (type == ProductType.PRODUCT) {
    add(ProductTourTarget.DualUnit)
    add(ProductTourTarget.ReorderPoint)
  }
  add(ProductTourTarget.Tax)
  add(ProductTourTarget.Save)
}

/**
 * This is composable because each step's title and description come from stringResource during
 * composition.
 */
@Composable
fun productGuidedTourSteps(type: ProductType): List<GuidedTourStep> {
  // isService is true only for SERVICE, so any other type, PRODUCT included, takes the product
  // branch of every text choice below.
  val isService = type == ProductType.SERVICE
  // map keeps the order from productTourTargets, and each step passes target.key as its first
  // argument to tie it to its target.
  return productTourTargets(type).map { target ->
    when (target) {
      ProductTourTarget.AccountingCode -> GuidedTourStep(
        target.key,
        stringResource(TextKey.accounting_code),
        stringResource(
          if (isService) TextKey.service_accounting_code_guide
          else TextKey.product_accounting_code_guide
        ),
        PhosphorIcons.Duotone.Hash,
      )
      // Both title and icon vary here: services show the service_title text with a Star, and
      // products show product_name with a Package.
      ProductTourTarget.Name -> GuidedTourStep(
        target.key,
        stringResource(if (isService) TextKey.service_title else TextKey.product_name),
        stringResource(
          if (isService) TextKey.service_name_guide
          else TextKey.product_name_guide
        ),
        if (isService) PhosphorIcons.Duotone.Star else PhosphorIcons.Duotone.Package,
      )
      ProductTourTarget.Code -> GuidedTourStep(
        target.key,
        stringResource(if (isService) TextKey.service_code else TextKey.product_code),
        stringResource(
          if (isService) TextKey.service_code_guide
          else TextKey.product_code_guide
        ),
        PhosphorIcons.Duotone.Hash,
      )
      ProductTourTarget.Barcode -> GuidedTourStep(
        target.key,
        stringResource(TextKey.barcode),
        stringResource(
          if (isService) TextKey.service_barcode_guide
          else TextKey.product_barcode_guide
        ),
        PhosphorIcons.Duotone.Barcode,
      )
      ProductTourTarget.Group -> GuidedTourStep(
        target.key,
        stringResource(TextKey.group),
        stringResource(
          if (isService) TextKey.service_group_guide
          else TextKey.product_group_guide
        ),
        PhosphorIcons.Duotone.SquaresFour,
      )
      ProductTourTarget.Images -> GuidedTourStep(
        target.key,
        stringResource(if (isService) TextKey.service_images else TextKey.product_images),
        stringResource(
          if (isService) TextKey.service_images_guide
          else TextKey.product_images_guide
        ),
        PhosphorIcons.Duotone.Camera,
      )
      // The title is shared, but services get the rates guide text while products get the prices
      // guide.
      ProductTourTarget.MultiplePrices -> GuidedTourStep(
        target.key,
        stringResource(TextKey.multiple_sales_prices),
        stringResource(
          if (isService) TextKey.service_rates_guide
          else TextKey.product_prices_guide
        ),
        PhosphorIcons.Duotone.CurrencyCircleDollar,
      )
      ProductTourTarget.SalesDescription -> GuidedTourStep(
        target.key,
        stringResource(TextKey.sales_description),
        stringResource(
          if (isService) TextKey.service_description_guide
          else TextKey.product_description_guide
        ),
        PhosphorIcons.Duotone.ChatTeardropText,
      )
      // DualUnit and ReorderPoint use fixed texts with no service branch, since productTourTargets
      // adds them only for PRODUCT.
      ProductTourTarget.DualUnit -> GuidedTourStep(
        target.key,
        stringResource(TextKey.multiple_units),
        stringResource(TextKey.multiple_units_guide),
        PhosphorIcons.Duotone.Intersect,
      )
      ProductTourTarget.ReorderPoint -> GuidedTourStep(
        target.key,
        stringResource(TextKey.reorder_point),
        stringResource(TextKey.reorder_point_guide),
        PhosphorIcons.Duotone.ShoppingCart,
      )
      ProductTourTarget.Tax -> GuidedTourStep(
        target.key,
        stringResource(TextKey.tax),
        stringResource(
          if (isService) TextKey.service_tax_guide
          else TextKey.product_tax_guide
        ),
        PhosphorIcons.Duotone.Percent,
      )
      // Save comes last in the list, so this step closes the tour.
      ProductTourTarget.Save -> GuidedTourStep(
        target.key,
        stringResource(TextKey.save),
        stringResource(
          if (isService) TextKey.save_service_guide
          else TextKey.save_product_guide
        ),
        PhosphorIcons.Duotone.CheckSquareOffset,
      )
    }
  }
}
