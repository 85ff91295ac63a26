/*
 * Collects and submits an oil-fee or parking-fee report for the car supplied by ReportActivity,
 * switching between two ViewStub forms through a collapsible type picker. Form fields are read
 * from the views on demand, while the three voucher photo slots live in mChargePhotoMap, keyed 1
 * to 3. Photo picks reach the shared ReportViewModel, and its mReportState LiveData is observed
 * from onActivityCreated; map updates and album paths trigger uploadPhoto, and upload results go
 * to showChargePhoto. Each report button validates its form locally before calling the view model,
 * and a successful report closes the activity. A fee-repeat query, made only when the car has a
 * work number, disables buttons for fees already reported.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.report.view

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.getTextContent
import com.fenviren.dj.dalvivo_check_control.common.extra.isStartWithNumber
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.common.util.DecimalDigitsInputFilter
import com.fenviren.dj.dalvivo_check_control.ui.base.fragment.BaseFragment
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.model.CarInfoBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.report.model.FeeRepeatBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.report.viewmodel.ReportViewModel

class ReportChargeFragment : BaseFragment(), View.OnClickListener {

    companion object {
        const val REQUEST_CODE_ALBUM = 17
        const val REQUEST_CODE_TAKE_PHOTO = 18
        const val PHOTO_FIRST = 1
        const val PHOTO_SECOND = 2
        const val PHOTO_THIRD = 3
        /**
         * Slot keys walked when resetting the photo map; they are also the keys used in both photo
         * maps.
         */
        val mPhotoArray = intArrayOf(PHOTO_FIRST, PHOTO_SECOND, PHOTO_THIRD)
        val mChargeType = arrayOf("parkingFee", "chargeParkingFee")
    }

    /**
     * Resolved on first access and then cached; needs the fragment view to exist, since view!!
     * throws otherwise. Making a ViewStub visible inflates its layout the first time.
     */
    internal val viewStubOil by lazy { view!!.findViewById<ViewStub>(R.id.view_stub_oil) }
    internal val viewStubParking by lazy { view!!.findViewById<ViewStub>(R.id.view_stub_parking) }

    /**
     * Custom getters re-read the field on every access, so validation and reporting always see the
     * current text.
     */
    private val mOilMoney get() = view!!.findViewById<EditText>(R.id.et_oil_money).getTextContent()
    private val mOilMass get() = view!!.findViewById<EditText>(R.id.et_oil_mass).getTextContent()
    private val mOilNote get() = view!!.findViewById<EditText>(R.id.et_oil_note).getTextContent()
    private val mParkingMoney get() = view!!.findViewById<EditText>(R.id.et_parking_money).getTextContent()
    private val mParkingName get() = view!!.findViewById<TextView>(R.id.et_parking_name).getTextContent()
    private val mParkingNote get() = view!!.findViewById<EditText>(R.id.et_parking_note).getTextContent()
    /**
     * Null until a selection is made; the oil report button refuses to submit while either value
     * is null.
     */
    internal var mOilNumber: String? = null
    internal var mOilOperator: String? = null
    /**
     * Must be set before a parking report is sent.
     */
    internal var mParkingChargeType: String? = null
    internal var mCarBean: CarInfoBean? = null
    /**
     * Latest fee-repeat result, stored when FeeRepeatState arrives.
     */
    internal var mFeeRepeatBean: FeeRepeatBean? = null
    private var mViewModel: ReportViewModel? = null
    /**
     * Slot 1..3 to value: null when empty, the placeholder "http#", a local path, or a value
     * beginning with http, which the report checks count as uploaded.
     */
    internal var mChargePhotoMap = hashMapOf<Int, Any?>()
    /**
     * Keeps each slot's value that does not start with http, captured when an upload starts.
     */
    internal var mChargePhotoLocalMap = hashMapOf<Int, Any?>()
    /**
     * Slot that the next AlbumPhotoState path is written into; set by onClick before the album
     * opens.
     */
    private var mClickAlbumIndex = PHOTO_FIRST

    override fun getLayoutId() = R.layout.fragment_report_charge

    override fun initView() {
        initChargeOilView()
        initChargeParkingView()
    }

    override fun initData() {
        // Scoped to the activity, so this fragment shares the view model and its state stream with
        // the activity.
        mViewModel = ViewModelProviders.of(activity!!).get(ReportViewModel::class.java)
        initCarInfo()
        initChargePhotoMap()
        //小数位数限制
        view!!.findViewById<EditText>(R.id.et_oil_money).filters = arrayOf(DecimalDigitsInputFilter(2))
        //小数位数限制
        view!!.findViewById<EditText>(R.id.et_oil_mass).filters = arrayOf(DecimalDigitsInputFilter(2))
    }

    override fun initListener() {
        super.initListener()
        // Tapping the current-type label expands the list of charge types.
        view!!.findViewById<TextView>(R.id.tv_current).clickWithTrigger {
            view!!.findViewById<TextView>(R.id.tv_current).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.ll_charge).visibility = View.VISIBLE
        }
        //停车费点击
        view!!.findViewById<TextView>(R.id.tv_parking_charge).clickWithTrigger {
            view!!.findViewById<TextView>(R.id.tv_current).visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.ll_charge).visibility = View.GONE
            // Choosing the type already shown only collapses the list; the form and the photo map
            // are reset only on a real switch, so entered data survives a repeat tap.
            if (view!!.findViewById<TextView>(R.id.tv_current).text != it.text) {
                viewStubOil.visibility = View.GONE
                viewStubParking.visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.tv_current).text = it.text
                initChargeParkingViewData()
                initChargePhotoMap()
            }
        }
        //油费点击
        view!!.findViewById<TextView>(R.id.tv_oil_charge).clickWithTrigger {
            view!!.findViewById<TextView>(R.id.tv_current).visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.ll_charge).visibility = View.GONE
            if (view!!.findViewById<TextView>(R.id.tv_current).text != it.text) {
                viewStubOil.visibility = View.VISIBLE
                viewStubParking.visibility = View.GONE
                view!!.findViewById<TextView>(R.id.tv_current).text = it.text
                initChargeOilViewData()
                initChargePhotoMap()
            }
        }
        //油费上报
        view!!.findViewById<Button>(R.id.btn_oil_report).clickWithTrigger {
            // Amount must be non-empty, start with a digit and be below 1000, so 999.99 passes and
            // 1000 fails; the mass check below applies the same rule with a limit of 100.
            if (mOilMoney.isEmpty() || !mOilMoney.isStartWithNumber() || mOilMoney.toDouble()>=1000) {
                requireContext().toast("请按提示文字输入范围内金额")
                return@clickWithTrigger
            }
            if (mOilMass.isEmpty() || !mOilMass.isStartWithNumber() || mOilMass.toDouble()>=100) {
                requireContext().toast("请按提示文字输入范围内油量")
                return@clickWithTrigger
            }
            if (mOilNumber == null) {
                requireContext().toast("请选择油号")
                return@clickWithTrigger
            }
            if (mOilOperator == null) {
                requireContext().toast("请选择运营")
                return@clickWithTrigger
            }
            // At least one slot must hold a value starting with http; the placeholder "http#" also
            // passes this test.
            if (mChargePhotoMap.filter { it.value.toString().startsWith("http") }.isEmpty()) {
                requireContext().toast("请上传凭证")
                return@clickWithTrigger
            }
            reportOilCharge()
        }
        //停车费上报
        view!!.findViewById<Button>(R.id.btn_parking_report).clickWithTrigger {
            if (mParkingMoney.isEmpty() || !mParkingMoney.isStartWithNumber()) {
                requireContext().toast("请输入金额")
                return@clickWithTrigger
            }
            if (mParkingChargeType == null) {
                requireContext().toast("请选择类型")
                return@clickWithTrigger
            }
            // Here "http#" is excluded, so all three slots need real http values; right after a
            // switch to parking, slots 1 and 2 hold "http#" and slot 3 is null, giving a count of
            // 0.
            if (mChargePhotoMap.filter { it.value.toString().startsWith("http") && !it.value.toString().startsWith("http#") }.size < 3) {
                requireContext().toast("请上传3张凭证")
                return@clickWithTrigger
            }
            reportParkingCharge()
        }
        initChargeOilViewListener()
        initChargeParkingViewListener()
        initEditTextListener()
    }

    private fun startObserve() {
        // Every result the view model posts on mReportState is handled here, tied to this
        // fragment's lifecycle.
        mViewModel?.mReportState?.observe(this, Observer {
            when (it) {
                is ReportViewModel.ReportCommonParamsState -> {
                }
                is ReportViewModel.PhotoInfoMapState -> {
                    // HashMap equality compares contents, so a map equal to the current one
                    // triggers no upload and resetNullValueView runs instead.
                    if (it.hashMap != mChargePhotoMap) {
                        mChargePhotoMap = it.hashMap
                        uploadChargePhoto()
                    } else resetNullValueView()
                }
                is ReportViewModel.AlbumPhotoState -> {
                    // The album path goes into the slot chosen in onClick, then all three slots
                    // are sent again.
                    mChargePhotoMap[mClickAlbumIndex] = it.path
                    uploadChargePhoto()
                }
                is ReportViewModel.UploadChargePhotoState -> {
                    showChargePhoto(it.chargePhotoBean)
                }
                is ReportViewModel.ReportOilChargeState -> {
                    requireContext().toast("上报成功")
                    activity?.finish()
                }
                is ReportViewModel.ReportParkingChargeState -> {
                    requireContext().toast("上报成功")
                    activity?.finish()
                }
                is ReportViewModel.FeeRepeatState -> {
                    it.feeRepeatBean?.apply {
                        // A null flag counts as not repeated; the parking button is disabled only
                        // when both parking flags are true, so one repeated parking type alone
                        // leaves it enabled.
                        view!!.findViewById<Button>(R.id.btn_oil_report).isEnabled = oilFeeRepeat!=true
                        if(chargeParkingFeeRepeat==true && parkingFeeRepeat==true){
                            view!!.findViewById<Button>(R.id.btn_parking_report).isEnabled = false
                        }
                        mFeeRepeatBean = this
                    }
                }
            }
        })
    }

    private fun initCarInfo() {
        // Assumes the host is ReportActivity; the cast throws otherwise.
        mCarBean = (activity as ReportActivity).getCarInfo()
        mCarBean?.apply {
            view!!.findViewById<TextView>(R.id.et_parking_name).text = parkingName
            // Without a work number both reports are blocked and no fee-repeat query is made.
            if (workNo.isNullOrEmpty()) {
                view!!.findViewById<Button>(R.id.btn_oil_report).isEnabled = false
                view!!.findViewById<Button>(R.id.btn_parking_report).isEnabled = false
            } else getFeeRepeat()
        }
    }

    private fun initChargePhotoMap() {
        mPhotoArray.forEach {
            // In parking mode slots 1 and 2 get the "http#" placeholder and slot 3 null; in any
            // other mode all three become null.
            if (view!!.findViewById<TextView>(R.id.tv_current).text == view!!.findViewById<TextView>(R.id.tv_parking_charge).text) {
                if(it == PHOTO_THIRD) mChargePhotoMap[it] = null else mChargePhotoMap[it] = "http#"
            } else {
                mChargePhotoMap[it] = null
            }
        }
    }

    private fun uploadChargePhoto() {
        // toString turns a null slot into the text "null", so an empty slot is sent and recorded
        // as that text.
        val file1 = mChargePhotoMap[PHOTO_FIRST].toString()
        val file2 = mChargePhotoMap[PHOTO_SECOND].toString()
        val file3 = mChargePhotoMap[PHOTO_THIRD].toString()
        // For example, a camera path in slot 2 is copied into the local map, while an http value
        // in slot 1 leaves that slot's local entry unchanged.
        if (!file1.startsWith("http")) mChargePhotoLocalMap[PHOTO_FIRST] = file1
        if (!file2.startsWith("http")) mChargePhotoLocalMap[PHOTO_SECOND] = file2
        if (!file3.startsWith("http")) mChargePhotoLocalMap[PHOTO_THIRD] = file3
        // No upload happens while mCarBean is null.
        mCarBean?.apply { mViewModel?.uploadPhoto(carId, file1, file2, file3) }
    }

    private fun reportOilCharge() {
        // The !! operators rely on the null checks in the oil button handler; a missing work
        // number is sent as an empty string.
        mCarBean?.apply { mViewModel?.reportOilCharge(workNo ?: "", carId, mOilMoney, mOilMass, mOilNumber!!, mOilOperator!!, mOilNote, mChargePhotoMap[PHOTO_FIRST].toString(), mChargePhotoMap[PHOTO_SECOND].toString(), mChargePhotoMap[PHOTO_THIRD].toString()) }
    }

    private fun reportParkingCharge() {
        // The !! on the charge type relies on the parking button handler's null check.
        mCarBean?.apply { mViewModel?.reportParkingCharge(workNo ?: "", carId, mParkingMoney, mParkingName, mParkingChargeType!!, mParkingNote, mChargePhotoMap[PHOTO_FIRST].toString(), mChargePhotoMap[PHOTO_SECOND].toString(), mChargePhotoMap[PHOTO_THIRD].toString()) }
    }

    private fun getFeeRepeat() {
        mCarBean?.apply { mViewModel?.getFeeRepeat(carId) }
    }

    override fun onClick(v: View) {
        // Repeat views of slots 1 and 2 reopen the album; other ids start the camera for a slot.
        if (v.id == R.id.iv_oil_repeat_1 || v.id == R.id.iv_parking_repeat_1) {
            mClickAlbumIndex = PHOTO_FIRST
            openAlbum()
        } else if (v.id == R.id.iv_oil_repeat_2 || v.id == R.id.iv_parking_repeat_2) {
            mClickAlbumIndex = PHOTO_SECOND
            openAlbum()
        } else {
            // The first and second photo views (and their hint texts) map to slots 1 and 2; any
            // id not listed here falls through to slot 3.
            val index = when (v.id) {
                R.id.iv_oil_addImg_1, R.id.iv_oil_photo_first, R.id.iv_parking_photo_first, R.id.tv_pay_photo -> PHOTO_FIRST
                R.id.iv_oil_addImg_2, R.id.iv_oil_repeat_2, R.id.iv_oil_photo_second, R.id.iv_parking_photo_second, R.id.tv_plate_photo -> PHOTO_SECOND
                else -> PHOTO_THIRD
            }
            startTakePhoto(index)
        }
    }

    override fun loadData() {}

    override fun showLoading(tips: String) {}

    override fun dismissLoading() {}

    override fun onDestroyView() {
        super.onDestroyView()
        // Only the photo maps are cleared; the chosen oil number, operator, parking type and car
        // stay set.
        mChargePhotoMap.clear()
        mChargePhotoLocalMap.clear()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Observing here means mReportState results are handled only once the activity has been
        // created.
        startObserve()
    }
}
