/*
 * Scans a code with the zxing CaptureActivity and returns it to the calling screen as
 * "machineCode". The screen adds itself to AppManager in initCreate and removes itself in
 * onDestroy. It sets up the status bar and hides the manual-input and brand hints. A scan is
 * accepted only when it passes isNumber; any other result shows an error toast and calls
 * initResume.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.more.view

import android.view.View
import android.widget.TextView

import com.dalvivo.zxing.android.CaptureActivity
import com.gyf.immersionbar.ImmersionBar
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.backActivitySetResult
import com.fenviren.dj.dalvivo_check_control.common.extra.isNumber
import com.fenviren.dj.dalvivo_check_control.common.extra.loge
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.common.util.AppManager

import me.jessyan.autosize.internal.CustomAdapt

class CaptureMachineCodeActivity : CaptureActivity(), CustomAdapt {

    /** 状态栏实现 */
    private var mBaseImmersionBar: ImmersionBar? = null

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with addActivity in initCreate, so AppManager drops this screen when it is
        // destroyed.
        AppManager.instance.finishActivity(this)
    }

    override fun initCreate() {
        super.initCreate()
        AppManager.instance.addActivity(this)
    }

    override fun handleView() {
        super.handleView()
        setStatusBar(R.color.cB3ffffff, headerBarView)
        tvTitle.text = "扫码"
        tvManualInputTips.visibility = View.GONE
        tvSupportBrand.visibility = View.GONE
    }

    override fun showDecodeResult(result: String?) {
        super.showDecodeResult(result)
        loge("车机编号==$result")
        // A result such as "12345" that passes isNumber goes back as "machineCode" to "12345";
        // null fails here.
        if (result != null && result.isNumber()) backActivitySetResult("machineCode" to result)
        else {
            toast("不合法的车机编号")
            // A rejected code returns nothing to the caller; initResume is called instead of
            // closing the screen.
            initResume()
        }
    }

    /**
     *  设置状态栏颜色及深色字体
     */
    private fun setStatusBar(colorId: Int, viewBar: View? = null) {
        mBaseImmersionBar = ImmersionBar.with(this)
            .statusBarColor(colorId)
            .statusBarDarkFont(true, 0.2f)
        viewBar?.let {
            mBaseImmersionBar?.statusBarView(it)
        }
        // init applies the settings above, so it must be called last.
        mBaseImmersionBar?.init()
    }

    override fun getSizeInDp(): Float {
        //如果不需要横向适配，返回 0
        return 0f
    }

    override fun isBaseOnWidth(): Boolean {
        // 是否使用宽维度进行适配
        return true
    }
}
