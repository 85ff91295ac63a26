/*
 * Offers a choice between two map apps and hands the stored destination to the chosen one as a
 * route request. On construction, the installed package list is scanned once, and only the two map
 * packages are kept in mArrayMap. Callers pass the destination, travel mode and name through
 * initData before a button is tapped. Each button builds an Intent with a map URI and passes it to
 * tips. tips closes this dialog and either launches the Intent or, if the package was not found
 * during the scan, shows an alert.
 */
package com.fenviren.dj.dalvivo_check_control.widget.dialog

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.support.v4.util.ArrayMap
import com.amap.api.maps.model.LatLng
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.widget.dialog.base.BaseDialog
import kotlinx.android.synthetic.main.dialog_navigation.*

/**
 * 高德/百度 导航选择对话框
 */
class NavigationDialog(private val mContext: Context) : BaseDialog ( mContext ) {

    /**
     * 百度地图包名
     */
    private val BAIDU = "com.baidu.BaiduMap"

    /**
     * 高德地图包名
     */
    private val GAODE = "com.autonavi.minimap"

    // Holds at most two entries, keyed by the package-name constants; tips treats a missing key as
    // the app not being installed.
    private val mArrayMap = ArrayMap<String, PackageInfo>()
    private var mLatLng: LatLng? = null
    private var mType = DRIVING
    private var mParkingName: String? = null

    // Must run before a button is tapped: until then mLatLng and mParkingName are null, and the
    // URIs carry the text "null" in their place.
    fun initData(latLng: LatLng, type: Int, parkingName:String){
        mLatLng = latLng
        mType = type
        mParkingName = parkingName
    }

    override fun initView() {
        setContentView ( layoutInflater.inflate(R.layout.dialog_navigation,null) )
    }

    // Comes after the property declarations because Kotlin runs initializers in order, so BAIDU,
    // GAODE and mArrayMap already exist when the scan runs.
    init {
        initMapData()
    }


    private fun initMapData(){
        val pckManager = mContext.packageManager
        val packageInfoList: List<PackageInfo> = pckManager.getInstalledPackages(0)
        for (packageInfo in packageInfoList) {
            when (packageInfo.packageName) {
                BAIDU -> {
                    mArrayMap[BAIDU] = packageInfo
                }
                GAODE -> {
                    mArrayMap[GAODE] = packageInfo
                }
            }
        }
    }

    override fun initListener() {
        iv_close.clickWithTrigger {
            dismiss()
        }

        // Shared by both click handlers; each tap overwrites all three before calling tips.
        var packageInfo: PackageInfo? = null
        var alertMessage: String? = null
        var intent: Intent? = null

        tv_nav_gd.clickWithTrigger {
            packageInfo = mArrayMap[GAODE]
            alertMessage = "您的手机未安装高德地图！"
            intent = Intent (Intent.ACTION_VIEW)
            intent!!.addCategory ( Intent.CATEGORY_DEFAULT )

            // The t parameter is 2 for DRIVING (1) and 4 for any other mode value, such as WALKING
            // (0).
            val uri = Uri.parse("androidamap://route?sourceApplication=softname" +
                    "&slat=&slon=&sname=我的位置&dlat=${mLatLng?.latitude}" +
                    "&dlon=${mLatLng?.longitude}&dname=${mParkingName}&dev=0&did=BGVIS2" +
                    "&m=2" + "&t=" + if (mType == DRIVING) "2" else "4")
            intent!!.data = uri
            intent!!.setPackage ( GAODE )

            tips (packageInfo, alertMessage, intent)
        }

        tv_nav_bd.clickWithTrigger {
            packageInfo = mArrayMap[BAIDU]
            alertMessage = "您的手机未安装百度地图！"
            var uri = Uri.parse("baidumap://map/direction?origin=我的位置&destination=" +
                    "latlng:${mLatLng?.latitude},${mLatLng?.longitude} |name:$mParkingName" +
                    "&coord_type=gcj02&mode=" + if (mType == DRIVING) "driving" else "walking" + "&src=com.baidu.BaiduMap")
            intent = Intent ()
            intent!!.data = uri
            tips (packageInfo, alertMessage, intent)

        }

    }


    // Dismisses first so the dialog closes in both branches; a null info means the package was
    // absent when the installed list was scanned.
    private fun tips (info : PackageInfo?, alert: String?, intent: Intent?) {
        dismiss()
        if (info == null) {
            AlertDialog.Builder (context)
                .setTitle ( "温馨提示" )
                .setMessage ( alert )
                .create ().show ()
        } else {
            if (intent != null) {
                try{
                    context.startActivity ( intent )
                }catch (e: Exception){

                }
            }
        }
    }

    companion object {
        const val WALKING = 0

        const val DRIVING = 1
    }
}
