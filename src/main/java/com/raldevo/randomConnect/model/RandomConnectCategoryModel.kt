/*
 * Holds a category option with a nullable id and image, a name, and a mutable isSelected flag.
 */
package com.raldevo.randomConnect.model

import androidx.annotation.Keep

@Keep
class RandomConnectCategoryModel(
    var id: Int?,
    var name: String,
    var image: Int?,
    var isSelected: Boolean
) {

}
