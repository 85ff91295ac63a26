/*
 * Extension helpers for building and launching Intents from key/value pairs, returning a RESULT_OK
 * Intent and finishing, creating and swapping Fragments, showing and hiding the soft keyboard,
 * checking whether an activity is on top of its task, wiring a work list RecyclerView, deciding on
 * a clean-work tip, and resolving an album Uri to a file path. Each helper stands alone; the only
 * shared state read is the clean-work flag in PreferencesUtils.
 */
package com.fenviren.dj.dalvivo_check_control.common.extra

import android.app.Activity
import android.app.ActivityManager
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import com.fenviren.dj.dalvivo_check_control.adapter.CarWorkListAdapter
import com.fenviren.dj.dalvivo_check_control.bean.WorkTypeEnum
import com.fenviren.dj.dalvivo_check_control.common.util.PreferencesUtils
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.BaseViewModel
import com.fenviren.dj.dalvivo_check_control.ui.main.reserve.model.WorkDescInfo

/**
 * 启动Activity
 * @receiver Context
 * @param params Array<out Pair<String, String>>
 */
private inline fun <reified T : Activity> Context.newActivity(vararg params: Pair<String, String>) {
    // The target class comes from the reified type, so a caller writes
    // newActivity<SomeActivity>("key" to "value") and each pair becomes a String extra.
    val intent = Intent(this, T::class.java)

    for (param in params) {
        intent.putExtra(param?.first, param?.second)
    }

    this.startActivity(intent)
}

/**
 * 创建启动Activity的Intent
 * @receiver Context
 * @return Intent
 */
private inline fun <reified T : Activity> Context.newActivityForResult(vararg params: Pair<String, String>): Intent {
    // Builds the same Intent as newActivity but does not start it, leaving the launch for a result
    // to the caller.
    val intent = Intent(this, T::class.java)

    for (param in params) {
        intent.putExtra(param?.first, param?.second)
    }

    return intent
}

private inline fun <reified T : Activity> Context.newActivityBundleForResult(vararg params: Pair<String, Bundle>): Intent {
    val intent = Intent(this, T::class.java)

    for (param in params) {
        // Each Bundle is stored under its key as a nested Bundle extra, not merged into the
        // top-level extras.
        intent.putExtra(param.first, param.second)
    }

    return intent
}

fun Activity.backActivityBundleSetResult(vararg params: Pair<String, Bundle>) {
    val resultIntent = Intent()

    for (param in params) {
        resultIntent.putExtra(param.first, param.second)
    }

    // setResult has to come before finish so that this Intent is what the calling activity
    // receives as the result.
    this.setResult(Activity.RESULT_OK, resultIntent)
    this.finish()
}

fun Activity.backActivitySetResult(vararg params: Pair<String, String>) {
    val resultIntent = Intent()

    for (param in params) {
        resultIntent.putExtra(param?.first, param?.second)
    }

    this.setResult(Activity.RESULT_OK, resultIntent)
    this.finish()
}

fun Activity.startSipCall(phone: String?, workerName: String? = "", userId: String? = "", userName: String? = "", userRole: String, callSource: String) {
    callPhone(phone)
}

private inline fun <reified F : Fragment> Context.newFragment(vararg params: Pair<String, String>): F {
    val bundle = Bundle()

    for (param in params) {
        bundle.putString(param?.first, param?.second)
    }

    // The bundle becomes the fragment's arguments, so the values are read back through arguments,
    // for example with extraDelegate.
    return Fragment.instantiate(this, F::class.java.name, bundle) as F
}

fun AppCompatActivity.replaceFragmentInActivity(fragment: Fragment, frameId: Int) {
    supportFragmentManager.transact {
        // replace removes any fragments already in frameId before adding this one, and transact
        // commits the change.
        this.replace(frameId, fragment)
    }
}

private inline fun <reified T : BaseViewModel> Fragment.initViewModel(): T =
        ViewModelProviders.of(activity!!).let {
            it.get(T::class.java)
        }

private inline fun FragmentManager.transact(action: FragmentTransaction.() -> Unit) {
    beginTransaction().apply {
        action()
    }.commit()
}

/**
 * @ktx 显示输入法
 * @param editText EditText
 */
fun Activity.showSoftInput(editText: EditText) {
    with(editText) {
        // Focus is taken first so that the keyboard opened by the window flag attaches to this
        // field.
        isFocusable = true
        isFocusableInTouchMode = true
        requestFocus()
    }

    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
}

/**
 * @ktx 隐藏键盘
 */
fun Activity.hideSoftInput() {
    // With no focused view there is no window token to hide against, so the call does nothing.
    val view = currentFocus
    if (view != null) {
        (this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }
}

/**
 * 判断当前页面是否前台
 * @return Boolean true表示前台
 */
fun Activity.isForeground(): Boolean {
    return isForeground(this, javaClass.name)
}

/**
 * @param context Context
 * *
 * @param className 完整包名的类名
 * *
 * @return 若className位于栈顶则返回true，否则返回false
 */
private fun isForeground(context: Context?, className: String): Boolean {
    if (context == null || className.isEmpty()) {
        return false
    }
    val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // get the info from the currently running task
    val taskInfo = am.getRunningTasks(1)
    if (taskInfo != null && taskInfo.size > 0) {
        val componentInfo = taskInfo[0].topActivity
        if (className == componentInfo.className) {
            return true
        }
    }
    return false
}

fun Context.setCarWorkListView(recyclerView: RecyclerView, workDescList: List<WorkDescInfo>?, gridType: Boolean? = false) {
    val adapter = CarWorkListAdapter(this, workDescList)
    var layoutManager: LinearLayoutManager

    // A null gridType counts as false; true gives a two-column grid, and anything else gives one
    // horizontal row.
    if (gridType == true) {
        layoutManager = GridLayoutManager(this, 2)
    } else {
        layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
    }

    recyclerView.visibility = View.VISIBLE
    recyclerView.layoutManager = layoutManager
    recyclerView.adapter = adapter
}

fun RecyclerView.interceptOnTouchListener(itemView: View) {
    // The lambda returns the result of itemView.onTouchEvent, so when itemView consumes an event,
    // the RecyclerView's own touch handling, including scrolling, is skipped.
    setOnTouchListener { v, event ->
        itemView.onTouchEvent(event)
    }
}

/**
 * 配置中存在清洁工单且工单多于一个时，判断列表中是否含有清洁工单
 * @receiver Activity
 * @return Boolean true-含有清洁工单；false-不含清洁工单
 */
fun Activity.showCleanWorkTips(listTaskInfoDesc: List<WorkDescInfo>?): Boolean {
    // Returns false without scanning when the config flag is off, the list is null, or the list
    // holds fewer than two items.
    if (!PreferencesUtils.mConfigExistCleanWork || listTaskInfoDesc == null || listTaskInfoDesc?.size!! < 2) {
        return false
    }

    // For example, three items with one whose childTaskType equals WorkTypeEnum.CLEAN.typeKey give
    // true, and three items with none give false.
    return listTaskInfoDesc.find { it.childTaskType == WorkTypeEnum.CLEAN.typeKey } != null
}

/**
 * 从相册获取图片路径
 */
fun Activity.getAlbumImagePath(uri: Uri?): String? {
    if (uri == null) {
        return null
    }
    // Starts from the Uri path, which is returned unchanged for a non-content scheme, a null
    // cursor, or an exception during the query.
    var imagePath = uri?.path
    var cursor: Cursor? = null
    try {
        if (uri.scheme == "content") {
            val proj = arrayOf(MediaStore.Images.Media.DATA)
            cursor = contentResolver?.query(uri, proj, null, null, null)
            if (cursor != null) {
                // Only the first row is read; on an empty cursor getString throws, the catch takes
                // it, and the Uri path is returned.
                cursor.moveToFirst()
                val columnIndex = cursor.getColumnIndexOrThrow(proj[0])
                imagePath = cursor.getString(columnIndex)
            }
        }
    } catch (e: Exception) {

    } finally {
        // The cursor is closed whether the query succeeded or threw.
        if (cursor != null && !cursor.isClosed) {
            cursor.close()
        }
    }
    return imagePath
}
