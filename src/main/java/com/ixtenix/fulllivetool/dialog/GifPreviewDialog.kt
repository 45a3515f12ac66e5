package com.ixtenix.fulllivetool.dialog

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.ImageView
import com.bumptech.glide.Glide
import java.io.File

/** 预览生成的 GIF，点外部关闭。 */
object GifPreviewDialog {
    fun showDialog(context: Context, path: String) {
        val image = ImageView(context).apply { adjustViewBounds = true }
        Glide.with(context).asGif().load(File(path)).into(image)
        Dialog(context).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(image)
            show()
        }
    }
}
