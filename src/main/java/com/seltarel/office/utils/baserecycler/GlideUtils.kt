/*
 * Loads a url into an ImageView with Glide's circle crop.
 */
package com.seltarel.office.utils.baserecycler

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

object GlideUtils {
    fun loadCircleImage(imageView: ImageView, url: String?) {
        // Glide.with(imageView) ties the request to the view's lifecycle.
        Glide.with(imageView).load(url).apply(RequestOptions.circleCropTransform()).into(imageView)
    }
}
