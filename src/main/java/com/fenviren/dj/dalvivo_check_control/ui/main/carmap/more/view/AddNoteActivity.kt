/*
 * Shows a screen where the user types a note for one car and submits it through AddNoteViewModel.
 * The car arrives as a JSON string in the "carInfo" extra, and initData parses it into mCarBean.
 * The upload button reads the note, ignores empty text, and passes the car's carId and plateNum
 * with the note to the view model. The screen shows a toast and closes only when mNoteState emits
 * an AddNoteState. The JSON must be parsed before the button is pressed, or nothing is sent.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.more.view

import android.arch.lifecycle.Observer
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.google.gson.Gson
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.extraDelegate
import com.fenviren.dj.dalvivo_check_control.common.extra.getTextContent
import com.fenviren.dj.dalvivo_check_control.common.extra.hideSoftInput
import com.fenviren.dj.dalvivo_check_control.common.extra.showSoftInput
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseMVVMActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.model.CarInfoBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.more.viewmodel.AddNoteViewModel

class AddNoteActivity : BaseMVVMActivity<AddNoteViewModel>() {

    /**
     * Raw JSON of a CarInfoBean taken from the "carInfo" extra; it may be null.
     */
    private val mCarInfo: String? by extraDelegate("carInfo")
    /**
     * Filled only by initData; while it is null, addCarNote sends nothing.
     */
    private var mCarBean: CarInfoBean? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_add_note
    }

    override fun providerVMClass(): Class<AddNoteViewModel> {
        return AddNoteViewModel::class.java
    }


    override fun loadData() {
    }

    override fun onResume() {
        super.onResume()
        setBDPageStart("添加备注")
    }

    override fun onPause() {
        super.onPause()
        // Closes the keyboard that initData opened, so it does not stay up after the screen is
        // left.
        hideSoftInput()
        setBDPageEnd("添加备注")
    }


    override fun initView() {
        super.initView()
        initStatusBar(android.R.color.white)
    }

    override fun initData() {
        super.initData()
        val mEtNote = findViewById<EditText>(R.id.et_note)
        showSoftInput(mEtNote)
        val mTvTitle = findViewById<TextView>(R.id.tv_title)
        mTvTitle.text = getString(R.string.add_note)
        val mTvTransfer = findViewById<TextView>(R.id.tv_transfer)
        // The shared header's transfer action does not apply to adding a note, so it is hidden.
        mTvTransfer.visibility = View.GONE

        // With no extra, the Gson call is skipped and mCarBean stays null.
        mCarBean = mCarInfo?.let { Gson().fromJson(it, CarInfoBean::class.java) }
    }

    override fun initListener() {
        super.initListener()
        findViewById<Button>(R.id.btn_upload_note).clickWithTrigger {
            val mEtNote = findViewById<EditText>(R.id.et_note)
            val note = mEtNote.getTextContent()
            // Empty text returns early, so no request is made.
            if (note.isEmpty()) return@clickWithTrigger
            addCarNote(mEtNote.getTextContent())
        }
    }

    override fun startObserve() {
        super.startObserve()
        // The observer acts only on an AddNoteState value; any other value leaves the screen open.
        mViewModel?.mNoteState?.observe(this, Observer {
            when (it) {
                is AddNoteViewModel.AddNoteState -> {
                    toast("添加成功")
                    finish()
                }
            }
        })
    }


    private fun addCarNote(note: String) {
        // A missing car bean drops the note silently, with no toast or error.
        mCarBean?.let {
            mViewModel?.addCarNote(it.carId, it.plateNum, note)
        }
    }
}
