/*
 * Writes image bytes or bitmaps to JPEG files, and most variants first stamp a watermark with the
 * current time and a stored address. The watermark path draws the source onto a new ARGB_8888
 * bitmap and compresses it at quality 100. bitmap2Filex first downsamples through compressBitmap,
 * which does a bounds-only decode to choose inSampleSize. The other helpers copy a map style asset
 * to external storage, open asset descriptors and build timestamped image file names. IOExceptions
 * are printed and swallowed, so callers get no failure signal.
 */
package com.fenviren.dj.dalvivo_check_control.common.util

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Environment
import com.dalvivo.ble.util.DateUtil
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

object FileUtils {

    /**
     * Decodes the full-size bytes; if decoding yields null, addWaterMark returns null, nothing is
     * compressed and the file is left empty.
     */
    fun byte2Filex(buf: ByteArray, f: File) {
        var out: BufferedOutputStream? = null
        val bitmap = BitmapFactory.decodeByteArray(buf, 0, buf.size)
        try {
            out = BufferedOutputStream(FileOutputStream(f))
            addWaterMark(bitmap)?.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out.flush()
            out.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    fun bitmap2Filex(buf: ByteArray, f: File?) {

        if (f == null) {
            return
        }
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(f)
            // Compresses into memory first, then writes the whole JPEG in one call.
            val baos = ByteArrayOutputStream()

            // Downsamples toward a 100x100 target before stamping the watermark.
            val bit = addWaterMark(compressBitmap(buf, 100, 100))
            bit?.compress(Bitmap.CompressFormat.JPEG, 100, baos)
            fos.write(baos.toByteArray())
            fos.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    fun bitmap2File(picture: Bitmap, f: File?) {

        if (f == null) {
            return
        }
        var out: BufferedOutputStream? = null
        try {
            out = BufferedOutputStream(FileOutputStream(f))
            addWaterMark(picture)?.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out.flush()
            out.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    /**
     * Writes the raw bytes unchanged, with no decoding or watermark; closing the buffered wrapper
     * also closes the underlying file stream.
     */
    fun byte2File(buf: ByteArray, f: File) {
        var outfStream: FileOutputStream? = null
        var out: BufferedOutputStream? = null
        try {
            outfStream = FileOutputStream(f)
            out = BufferedOutputStream(outfStream)
            outfStream.write(buf)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                out?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Returns a new bitmap with red, half-transparent bold text centered horizontally at 50%
     * width: the time on a baseline at 85% height and the address 100 px lower. For a 1000x800
     * image these are x 500 with y 680 and 780. PreferencesUtils.mAddress must be non-null, or the
     * !! throws.
     */
    private fun addWaterMark(picture: Bitmap?): Bitmap? {

        if (picture != null) {
            val ww = picture.width
            val hh = picture.height
            val newb = Bitmap.createBitmap(ww, hh, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(newb)
            canvas.drawBitmap(picture, 0f, 0f, null)
            canvas.save()

            val paint = Paint()
            paint.color = Color.RED
            paint.textSize = 50f
            paint.alpha = 128
            paint.typeface = Typeface.create("宋体", Typeface.BOLD)
            paint.textAlign = Paint.Align.CENTER

            // Integer arithmetic truncates, so a width of 333 gives x 166.
            val textW = ww * 50 / 100
            val textH = hh * 85 / 100

            val time = DateUtil.formatTime(System.currentTimeMillis())
            canvas.drawText(time, textW.toFloat(), textH.toFloat(), paint)
            canvas.drawText(PreferencesUtils.mAddress!!, textW.toFloat(), (textH + 100).toFloat(), paint)
            canvas.restore()
            return newb
        } else return picture
    }

    /**
     * 根据宽高压缩图片
     * @param bts 图片数据
     * @param reqsW 目标宽度
     * @param reqsH 目标高度
     * @return 压缩后的图片
     */
    private fun compressBitmap(bts: ByteArray, reqsW: Int, reqsH: Int): Bitmap {
        val opt = BitmapFactory.Options()
        opt.inJustDecodeBounds = true

        // With inJustDecodeBounds set this returns no bitmap, but it fills outWidth and outHeight
        // for the sample size calculation.
        BitmapFactory.decodeByteArray(bts, 0, bts.size, opt)
        opt.inSampleSize = caculateInSampleSize(opt, reqsW, reqsH)
        opt.inJustDecodeBounds = false

        return BitmapFactory.decodeByteArray(bts, 0, bts.size, opt)

    }

    /**
     * Picks the smaller of the rounded height and width ratios, so neither side shrinks below
     * about the target. For example, 4000x3000 against 100x100 gives widthRatio 40 and heightRatio
     * 30, so 30 is used, and BitmapFactory rounds that down to a power of two. A zero target
     * returns 1.
     */
    private fun caculateInSampleSize(options: BitmapFactory.Options, rqsW: Int,
                                     rqsH: Int): Int {
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1

        if (rqsW == 0 || rqsH == 0) {
            return 1
        }

        if (height > rqsH || width > rqsW) {

            val heightRatio = Math.round(height.toFloat() / rqsH.toFloat())
            val widthRatio = Math.round(width.toFloat() / rqsW.toFloat())
            inSampleSize = if (heightRatio < widthRatio) heightRatio else widthRatio
        }
        return inSampleSize
    }

    /**
     * Copies the bundled style.data asset to map_style/style.data on external storage, only once,
     * because it returns early when the file already exists. The copy runs one byte at a time.
     */
    fun writeAMapStyleFile(context: Context) {
        try {
            val sdcard = Environment.getExternalStorageDirectory()

            var f = File(sdcard.absoluteFile, "map_style")
            if (!f.exists())
                f.mkdir()
            f = File(f.absoluteFile, "style.data")

            if (f.exists()) {
                return
            }

            val inputStream = context.resources.assets.open("style.data")
            f.createNewFile()
            val outputStream = FileOutputStream(f)
            inputStream.use { input ->
                outputStream.use { output ->
                    var read: Int

                    while (true) {
                        read = input.read()
                        if (read == -1)
                            break
                        output.write(read)
                    }
                }
            }
            outputStream.flush()
            outputStream.close()

        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    @Throws(IOException::class)
    fun getAssetFileDescription(context: Context, filename: String): AssetFileDescriptor {
        // Uses the application context; openFd throws IOException for assets stored compressed.
        val context = context.applicationContext
        return context.assets.openFd(filename)
    }

    /**
     * 在SD卡上创建一个文件
     */
    fun createTempFile(path: String?): File {
        val tempDir = File(Environment.getExternalStorageDirectory(), path)
        if (!tempDir.exists()) {
            tempDir.mkdirs()
        }
        val date = Date(System.currentTimeMillis())
        //SimpleDateFormat的小写y是年
        val format = SimpleDateFormat("\'IMG\'_yyyyMMdd_HHmmss")
        val name = format.format(date) + ".jpg"
        val tempFile = File(tempDir, name)
        return tempFile
    }

}
