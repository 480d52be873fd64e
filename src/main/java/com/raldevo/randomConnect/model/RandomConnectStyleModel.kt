/*
 * Holds a style option with a non-null id, a name, a nullable image, and a mutable isSelected
 * flag.
 */
package com.raldevo.randomConnect.model

import androidx.annotation.Keep

@Keep
class RandomConnectStyleModel(
    var id: Int,
    var name: String,
    var image: Int?,
    var isSelected: Boolean
) {

}
