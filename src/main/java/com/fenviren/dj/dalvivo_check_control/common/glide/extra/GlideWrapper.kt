/*
 * Holds the settings for one image load: a resource id, the target view, placeholder and error
 * resources, and an optional bitmap transformation.
 */
package com.fenviren.dj.dalvivo_check_control.common.glide.extra

import android.graphics.Bitmap
import android.widget.ImageView

import com.bumptech.glide.load.Transformation
import com.fenviren.dj.dalvivo_check_control.R

class GlideWrapper {
    var url: Int? = null
    var image: ImageView? = null
    var placeholder = R.mipmap.ic_photo
    var error = R.mipmap.ic_photo
    var transform: Transformation<Bitmap>? = null
}
