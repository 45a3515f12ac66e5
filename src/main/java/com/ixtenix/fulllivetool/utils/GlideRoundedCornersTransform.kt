package com.ixtenix.fulllivetool.utils

/** Rounded corners of [radius] dp, as GlideRoundTransform draws them. */
class GlideRoundedCornersTransform(radius: Float) : GlideRoundTransform(radius) {
    constructor(radius: Int) : this(radius.toFloat())
}
