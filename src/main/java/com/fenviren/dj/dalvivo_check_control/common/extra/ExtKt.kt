/*
 * Collects top-level helpers and extension functions used across the app: device and package
 * queries, LiveDataBus send and observe wrappers, permission, toast and dialog shortcuts, unit
 * conversion, regex validators, BigDecimal rounding and text styling for status labels. Events go
 * through LiveDataBus.get().with(key): the sendBusMsg variants set the value synchronously on the
 * main thread, postBusMsg variants post from any thread, and the getBusMsg variants observe a key
 * bound to a Fragment or Activity lifecycle, so sender and observer must agree on key and payload
 * type. setSpecifiedTextColor builds the span that setCarDeviceStatusColor, showWorkPointsDesc and
 * showUserReserveWorkPointsDesc apply, and textContent supplies the trimmed current text they
 * extend. Compiled patterns live in private top-level vals and are reused on every call.
 */
package com.fenviren.dj.dalvivo_check_control.common.extra

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.Dialog
import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.support.annotation.StringRes
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.telephony.TelephonyManager
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.util.TypedValue
import android.view.Display
import android.view.WindowManager
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.fenviren.dj.dalvivo_check_control.AppApplication
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.bluetooth.BleState
import com.fenviren.dj.dalvivo_check_control.common.bus.BusState
import com.fenviren.dj.dalvivo_check_control.common.bus.LatLngBusState
import com.fenviren.dj.dalvivo_check_control.common.bus.LiveDataBus
import com.fenviren.dj.dalvivo_check_control.common.bus.StringBusState
import com.fenviren.dj.dalvivo_check_control.common.util.ToastUtils
import com.fenviren.dj.dalvivo_check_control.widget.dialog.TipsDialog
import com.yanzhenjie.permission.AndPermission
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.concurrent.CancellationException
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Returns the AppApplication singleton, so it works where no Context is passed in; getXMLString
 * depends on it.
 */
fun getApplicationContext(): Context {
    return AppApplication.instance()
}


/**
 * MissingPermission is suppressed, so the caller must already hold the phone-state permission;
 * deviceId can be null, hence the nullable return.
 */
@SuppressLint("MissingPermission", "HardwareIds")
fun Context.getDeviceId(): String? {
    val tm = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    return tm.deviceId
}

/**
 * Reads this app's own package info with flags 0; an empty string means the package lookup threw
 * NameNotFoundException.
 */
fun Context.getAppVersionName(): String {
    return try {
        packageManager.getPackageInfo(packageName, 0).versionName
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
        ""
    }
}

/**
 * From API 28 reads longVersionCode, otherwise the int versionCode; either way the number is
 * returned as text, or empty when the lookup fails.
 */
fun Context.getAppVersionCode(): String {
    return try {
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        if (Build.VERSION.SDK_INT >= 28) {
            packageInfo.longVersionCode.toString()
        } else {
            packageInfo.versionCode.toString()
        }
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
        ""
    }
}


/**
 * 本地调试log
 */
fun logd(tag: String, content: String?) {
    // Everything is written under the fixed tag DALVIVO_WORK_LOG, so filtering logcat by that tag
    // shows all messages from this helper.
    Log.d("DALVIVO_WORK_LOG", content)
}

/**
 * 本地调试log
 */
fun loge(content: String?) {
}
/**
 * livedata send
 * @param msgKey String
 */
fun BleState.sendBusMsg(msgKey: String = "bleInfo") {
    // Setting value dispatches synchronously and LiveData allows it only on the main thread; the
    // key defaults to bleInfo, so observers must use that key to receive BleState.
    LiveDataBus.get().with(msgKey).value = this
}

fun BleState.postBusMsg(msgKey: String = "bleInfo") {
    // postValue may be called from any thread; each post reaches the main thread in turn.
    // sendBusMsg's value setter must be called on the main thread.
    LiveDataBus.get().with(msgKey).postValue(this)
}

/**
 * livedata send
 * @param msgKey String
 */
fun BusState.sendBusMsg(msgKey: String = "busKey") {
    // Same synchronous main-thread dispatch, keyed by default on busKey, which is also the default
    // key of both getBusMsg observers.
    LiveDataBus.get().with(msgKey).value = this
}

/**
 * livedata send
 * @param msgKey String
 */
fun BusState.postBusMsg(msgKey: String = "busKey") {
    // LiveData coalesces posts: if several arrive before the main thread runs them, observers see
    // only the last value.
    LiveDataBus.get().with(msgKey).postValue(this)
}

/**
 * The key is whatever the lambda returns when called with an empty string, e.g. { "busKey" } sends
 * to the same channel as BusState.sendBusMsg(); must run on the main thread.
 */
fun Any.sendBusMsg(msgKey: (String) -> String) {
    LiveDataBus.get().with(msgKey("")).value = this
}

/**
 * livedata send
 * @param msgKey String
 */
fun LatLngBusState.sendLatLngBusMsg(msgKey: String = "latLngKey") {
    // The default key latLngKey pairs with getLatLngBusMsg's default.
    LiveDataBus.get().with(msgKey).value = this
}

/**
 * livedata observe
 * @param T LiveData<T>
 * @param msgKey String
 * @param send Function1<[@kotlin.ParameterName] T, Unit>
 */
inline fun <reified T> Fragment.getBusMsg(
    msgKey: String = "busKey",
    noinline send: (T) -> Unit
) {
    // Observation follows the Fragment lifecycle, so send runs only while it is active; because T
    // is reified the cast is checked, and a value of another type sent on the same key throws
    // ClassCastException.
    LiveDataBus.get()
        .with(msgKey, T::class.java)
        .observe(this, Observer {
            send.invoke(it as T)
        })
}

/**
 * livedata observe
 * @param T LiveData<T>
 * @param msgKey String
 * @param send Function1<[@kotlin.ParameterName] T, Unit>
 */
inline fun <reified T> FragmentActivity.getBusMsg(
    msgKey: String = "busKey",
    noinline send: (T) -> Unit
) {
    // Activity counterpart with the same checked cast; its default key busKey matches
    // BusState.sendBusMsg.
    LiveDataBus.get()
        .with(msgKey, T::class.java)
        .observe(this, Observer {
            send.invoke(it as T)
        })
}

/**
 * livedata observe
 * @param T LiveData<T>
 * @param msgKey String
 * @param send Function1<[@kotlin.ParameterName] T, Unit>
 */
inline fun <reified T> FragmentActivity.getLatLngBusMsg(
    msgKey: String = "latLngKey",
    noinline send: (T) -> Unit
) {
    // Differs from getBusMsg only by the default key latLngKey, matching sendLatLngBusMsg.
    LiveDataBus.get()
        .with(msgKey, T::class.java)
        .observe(this, Observer {
            send.invoke(it as T)
        })
}


/**
 * tryBlock comes last so callers can pass it as a trailing lambda; catchBlock defaults to a no-op,
 * while finallyBlock must always be given.
 */
inline fun tryCatch(
    catchBlock: (Throwable) -> Unit = {},
    finallyBlock: () -> Unit,
    tryBlock: () -> Unit
) {
    // CancellationException is matched first and swallowed without reaching catchBlock; coroutine
    // cancellation uses this same class through a typealias, so it bypasses catchBlock too, and
    // finallyBlock runs in every case.
    try {
        tryBlock()
    } catch (e: CancellationException) {
        // 取消不作处理
    } catch (e: Throwable) {
        catchBlock.invoke(e)
    } finally {
        finallyBlock.invoke()
    }
}


/**
 * 网络
 */
fun Context.isNetWorkConnected(): Boolean {
    // activeNetworkInfo is null when there is no default network, which yields false; otherwise
    // the result is its isConnected flag.
    val connectivityManager =
        getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val mNetWorkInfo = connectivityManager.activeNetworkInfo
    mNetWorkInfo?.apply {
        return mNetWorkInfo.isConnected
    }
    return false
}


/**
 * 权限
 */
fun Context.checkPermissions(
    array: Array<String>,
    onGranted: () -> Unit,
    onDenied: () -> Unit
) {
    // Requests all permissions in array at runtime through AndPermission; onGranted runs when they
    // are granted, onDenied otherwise.
    AndPermission.with(this)
        .runtime()
        .permission(
            array
        )
        .onGranted { onGranted() }
        .onDenied { onDenied() }
        .start()
}


fun Context.openSetting(onComeback: () -> Unit) {
    // Opens the app's permission settings screen; onComeback runs when the user returns, a point
    // where permissions can be checked again with checkPermissions.
    AndPermission.with(this)
        .runtime()
        .setting()
        .onComeback { onComeback() }
        .start()
}


/**
 * toast
 * @receiver Context
 * @param content String
 */
fun Context.toast(content: String?) {
    // Null or empty text is dropped, so no blank toast appears.
    if (content.isNullOrEmpty()) return
    ToastUtils.showToast(this, content)
}

/**
 * toast
 * @receiver Context
 * @param id Int
 */
fun Context.toast(@StringRes id: Int) {
    // Resolves the resource and goes through the String overload, so an empty string resource is
    // skipped as well.
    toast(getString(id))
}


/**
 * popupwindow
 * @receiver PopupWindow
 */
fun PopupWindow.dismissPop() {
    // Checking isShowing first makes repeated calls a no-op.
    if (isShowing) dismiss()
}

/**
 * dialog
 * @receiver Dialog?
 */
fun Dialog?.dismissDialog() {
    // A null receiver is allowed, so callers need no null check of their own; nothing happens
    // unless the dialog is showing.
    if (this != null) {
        if (isShowing) {
            dismiss()
        }
    }
}

/**
 * Needs at least two arguments, title then content; fewer throws ArrayIndexOutOfBoundsException
 * and extras are ignored. A null dialog does nothing.
 */
fun TipsDialog?.showCenterSingleDialog(vararg arg: String) {
    if (this != null) {
        setSingleBtn(true)
        setTitleAndContent(arg[0], arg[1])
        show()
    }
}

/**
 * Same argument rules as showCenterSingleDialog, but passes false to setSingleBtn.
 */
fun TipsDialog?.showDoubleDialog(vararg arg: String) {
    if (this != null) {
        setSingleBtn(false)
        setTitleAndContent(arg[0], arg[1])
        show()
    }
}

/**
 * dp2、px
 * @receiver Context
 * @param value Float
 * @return Int
 */
fun Context.dp2px(value: Float): Int {
    // Adding 0.5 before truncating rounds positive values to nearest: 10dp at density 2.75 gives
    // 27.5 + 0.5 = 28.
    val scale = resources.displayMetrics.density
    return (value * scale + 0.5f).toInt()
}

/**
 * dp2、px
 * @receiver Context
 * @param value Int
 * @return Int
 */
fun Context.dp2px(value: Int): Int {
    // Same rounding for Int input: 16 at density 1.5 gives 24 + 0.5 = 24.5, truncated to 24.
    val scale = resources.displayMetrics.density
    return (value * scale + 0.5f).toInt()
}


val Context.screenWidth: Int
    get() = resources.displayMetrics.widthPixels

/**
 * Takes the width from the Activity's default Display, so it needs an Activity, whereas
 * screenWidth works on any Context.
 */
fun getScreenWidth(context: Activity): Int {
    val wm: WindowManager = context.windowManager
    val display: Display = wm.defaultDisplay
    return display.width
}

val Context.screenHeight: Int
    get() = resources.displayMetrics.heightPixels

/**
 * TextSize
 * @param textView TextView
 * @param size Float
 */
fun initTextSize(textView: TextView, size: Float) {
    // The size is in sp, so it follows the user's font-scale setting.
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
}


/**
 * TextColor
 * @receiver Context
 * @param carStatus TextView
 * @param carStatusTwo TextView?
 * @param color Int
 */
fun Context.initTextColor(carStatus: TextView, carStatusTwo: TextView?, color: Int) {
    // color is a color resource id resolved through ContextCompat, not an ARGB value; the second
    // view is skipped when null.
    carStatus.setTextColor(ContextCompat.getColor(this, color))
    carStatusTwo?.setTextColor(ContextCompat.getColor(this, color))
}

/**
 * TextColor
 * @receiver Context
 * @param textView TextView
 * @param color Int
 */
fun Context.initTextColor(textView: TextView, color: Int) {
    textView.setTextColor(ContextCompat.getColor(this, color))
}

/**
 * EditText
 * @receiver EditText
 * @return String
 */
fun EditText.getContent(): String = this.text.toString().trim()

/**
 * Both getContent overloads trim surrounding whitespace, so "  12 " yields "12".
 */
fun TextView.getContent(): String = this.text.toString().trim()


/**
 * Reading trims but writing does not: assigning " a " and reading back gives "a". A receiver typed
 * as EditText uses this property rather than the TextView one.
 */
var EditText.textContent: String
    get() = this.text.toString().trim()
    @SuppressLint("SetTextI18n")
    set(value) {
        this.setText(value)
    }

/**
 * TextView version assigns text directly; same trim-on-read rule.
 */
var TextView.textContent: String
    get() = this.text.toString().trim()
    @SuppressLint("SetTextI18n")
    set(value) {
        this.text = value
    }

/**
 * 正则
 */
/**
 *手机
 */
private val p: Pattern = Pattern.compile("^[1][3,4,5,6,8,7,9][0-9]{9}$")
/**
 * matches() covers the whole string: 11 digits starting with 1, e.g. 13800000000 passes and any
 * 12-digit string fails.
 */
fun String.isMobile(): Boolean {
    val matcher: Matcher = p.matcher(this)
    return matcher.matches()
}

/**
 * This matches 1 to 6 characters, each a CJK ideograph or a word character (letter, digit,
 * underscore). It returns true when the text is acceptable.
 */
private val pattern: Pattern = Pattern.compile("^([\\u4e00-\\u9fa5]|\\w){1,6}$")
/**
 * \w is ASCII-only here because no Unicode flag is set, so letters of other scripts fail;
 * "abcdefg" fails on length 7.
 */
fun String.isLegal(): Boolean {
    val matcher: Matcher = pattern.matcher(this)
    return matcher.matches()
}

/**
 * Same character classes as isLegal but allows 1 to 20 characters; an empty string fails both.
 */
private val pattern1: Pattern = Pattern.compile("^([\\u4e00-\\u9fa5]|\\w){1,20}$")
fun String.isLegalReserve(): Boolean {
    val matcher: Matcher = pattern1.matcher(this)
    return matcher.matches()
}

private val patternNumber: Pattern = Pattern.compile("[^0-9]")
/**
 * Removes every non-digit, e.g. "A12-3 b" becomes "123"; text without digits yields an empty
 * string.
 */
fun String.getNumber(): String {
    val matcher: Matcher = patternNumber.matcher(this)
    return matcher.replaceAll("").trim()
}

/**
 * 机器编号(5-30)
 */
private val patternMachineCode: Pattern = Pattern.compile("^[0-9]{5,30}$")
/**
 * Accepts only 5 to 30 digits: "12345" passes, while "1234", "12a45" and "1.5" fail.
 */
fun String.isNumber(): Boolean {
    val matcher: Matcher = patternMachineCode.matcher(this)
    return matcher.matches()
}

/**
 * 品牌编码
 */
private val patternBrandCode: Pattern = Pattern.compile("^[0-9a-zA-Z]{5,50}$")
/**
 * ASCII letters and digits only, 5 to 50 of them.
 */
fun String.isLegalBrandCode(): Boolean {
    val matcher: Matcher = patternBrandCode.matcher(this)
    return matcher.matches()
}

/**
 * 是否以数字开头
 */
private val patternStartWithNumber: Pattern = Pattern.compile("[0-9].*")
/**
 * Only the first character is tested; first() throws NoSuchElementException on an empty string, so
 * callers must pass non-empty text.
 */
fun String.isStartWithNumber(): Boolean {
    val matcher: Matcher = patternStartWithNumber.matcher(this.first().toString())
    return matcher.matches()
}

/**
 * String
 * @param id Int
 * @return String
 */
fun getXMLString(id: Int): String {
    // Resolves through the application context, so it works from code that holds no Context.
    return getApplicationContext().getString(id)
}

/**
 * 数值处理
 * @receiver Double
 * @return String
 */
fun Double.formatDouble4(): String {
    // BigDecimal(double) keeps the exact binary value, so 2.675, stored slightly below, rounds
    // HALF_UP to 2.67; Double.toString then gives "1.5" rather than "1.50". NaN or infinite input
    // throws NumberFormatException.
    val bigDecimal = BigDecimal(this).setScale(2, RoundingMode.HALF_UP)
    return bigDecimal.toDouble().toString()
}

/**
 * 数值处理
 * @receiver Double
 * @return Double
 */
fun Double.formatDouble(): Double {
    // Same two-place HALF_UP rounding but returns the Double, e.g. 3.14159 becomes 3.14.
    val bigDecimal = BigDecimal(this)
        .setScale(2, RoundingMode.HALF_UP)
    return bigDecimal.toDouble()
}

/**
 * 数值处理
 * @receiver Double
 * @return Int
 */
fun Double.formatTimeDouble4(): Int {
    // Rounds to a whole number HALF_UP, e.g. 2.5 gives 3 and -2.5 gives -3; toInt then saturates
    // for values beyond Int range.
    val bigDecimal = BigDecimal(this)
        .setScale(0, RoundingMode.HALF_UP)
    return bigDecimal.toDouble().toInt()
}

/**
 * addDouble
 * @receiver Double
 * @param other Double
 * @return Double
 */
fun Double.addDouble(other: Double): Double {
    // Building from toString adds decimal values, so 0.1 + 0.2 yields 0.3 instead of
    // 0.30000000000000004.
    val bigDecimal1 = BigDecimal(this.toString())
    val bigDecimal2 = BigDecimal(other.toString())
    val result = bigDecimal1.add(bigDecimal2).toDouble()

    return result

}


fun Double.divideInt(other: Int): Double {
    // The division runs in double first and the BigDecimal only rounds to two places; dividing by
    // zero gives Infinity or NaN, which the constructor rejects with NumberFormatException.
    return BigDecimal(this / other.toDouble()).setScale(2, RoundingMode.HALF_UP).toDouble()
}

fun Double.formatDistance(): String {
    // Below 1000 the value stays in metres, otherwise it is shown in kilometres, each rounded to
    // two places: 850.456 gives "850.46m", 1234.0 gives "1.23km".
    return if (this < 1000.0) {
        "${this.formatDouble4()}m"
    } else {
        "${(this / 1000.0).formatDouble4()}km"
    }
}


/**
 * 检查外部存储是否可用
 */
fun checkSDCardAvailable(): Boolean {
    // Also true when primary external storage is not removable, whatever its mounted state.
    return (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
            || !Environment.isExternalStorageRemovable())
}

fun Context.callPhone(phoneNumber: String?) {
    // A null number returns without starting anything.
    phoneNumber ?: return

    // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
    // needed; startActivity throws ActivityNotFoundException if no app handles it.
    val intent = Intent(Intent.ACTION_DIAL)
    val data = Uri.parse("tel:$phoneNumber")
    intent.data = data
    startActivity(intent)
}

fun SmartRefreshLayout.initRefreshLayoutStatus() {
    // Ends any refresh and load-more in progress, then re-enables both gestures.
    finishRefresh()
    finishLoadMore()
    setEnableRefresh(true)
    setEnableLoadMore(true)
}

fun SmartRefreshLayout.initRefreshStatus() {
    // Touches only pull-to-refresh; load-more state is left as it is.
    finishRefresh()
    setEnableRefresh(true)
}


fun setSpecifiedTextColor(
    _text: String,
    _specifiedText: String,
    color: Int,
    firstKeyWord: Boolean? = false
): SpannableStringBuilder {
    // Both strings are upper-cased, so matching ignores case, and the returned builder holds the
    // upper-cased copy, not the original text.
    val text = _text.toUpperCase()
    val specifiedText = _specifiedText.toUpperCase()
    val startList: MutableList<Int> = ArrayList()
    val builder = SpannableStringBuilder(text)
    val localSpecifiedText = specifiedText.length
    var startTrim = 0
    var remainingText = text
    var localStartText1: Int
    // 依次查找关键字在原文中的所有起始位置
    do {
        // indexOf searches the remaining suffix, so startTrim shifts the hit back to a position in
        // text, and the next search starts after the match, so matches never overlap: "ABAB" with
        // "AB" gives starts 0 and 2.
        localStartText1 = remainingText.indexOf(specifiedText)
        if (localStartText1 != -1) {
            localStartText1 += startTrim
            startList.add(localStartText1)
            startTrim = localStartText1 + localSpecifiedText
            remainingText = text.substring(startTrim)
        }
    } while (localStartText1 != -1)
    // Each start gets its own ForegroundColorSpan, since one span object can be attached at one
    // place only; with firstKeyWord true only the first occurrence is colored.
    for (key in startList) {
        builder.setSpan(
            ForegroundColorSpan(color),
            key,
            key + localSpecifiedText,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        if (firstKeyWord == true) break
    }
    return builder
}

/**
 * energy 1 selects the electric label and appends % unless one is present; any other value, null
 * included, selects the fuel label with the litre character added the same way, e.g. "80" with
 * energy 1 gives the electric label plus "80%".
 */
fun String.getPowerName(energy: Int?): String {
    return if (energy == 1) {
        val levelStr = if (this.contains("%")) {
            this
        } else {
            "$this%"
        }
        getXMLString(R.string.car_power_ele) + levelStr
    } else {
        val levelStr = if (this.contains("升")) {
            this
        } else {
            "${this}升"
        }
        getXMLString(R.string.car_power_oil) + levelStr
    }
}


/**
 * 车辆运营中属性变化
 */
fun TextView.setOperatingPowerName(power: Int, energy: Int?) {
    if (energy == 1) {
        // Electric levels below 30 use the low background, and fuel below 40 uses the low one.
        if (power >= 30) {
            this.setBackgroundResource(R.mipmap.ic_electric_quantity)
        } else {
            this.setBackgroundResource(R.mipmap.ic_electric_low)
        }
        // At 100 the percent sign is left out, so 100 shows "100" while 99 shows "99%".
        text = if (power == 100) {
            power.toString()
        } else "$power%"
    } else {
        if (power >= 40) {
            this.setBackgroundResource(R.mipmap.ic_oil_quantity)
        } else {
            this.setBackgroundResource(R.mipmap.ic_oil_low)
        }
        // Fuel gets an L suffix with no upper bound, e.g. 35 shows "35L" on the low background.
        text = "${power}L"
    }
}

fun Pair<Int, Int>.getCarCount(): Pair<Int, Int> {
    // Returns (min(first, second), surplus of first over second): (5, 3) gives (3, 2) and (2, 7)
    // gives (2, 0).
    val count = if (first - second > 0) {
        second
    } else {
        first
    }

    val num = if (first - second > 0) {
        first - second
    } else {
        0
    }
    return Pair(count, num)
}

fun division(value1: Long, value2: Long): String {
    // DecimalFormat rounds to one place HALF_EVEN in the default locale, so 1 and 3 give "0.3"; 0
    // divided by 0 formats as NaN, which the contains check turns into "0.0".
    val result = DecimalFormat("0.0").format(value1.toFloat() / value2)
    return if (result.contains("N")) {
        "0.0"
    } else {
        result
    }
}

/**
 * 字体颜色
 */
fun TextView.setCarStatusColor() {
    // The first matching branch decides the color, and text matching none of the listed states
    // gets the else color.
    val nameStatua: String = this.textContent
    when {
        nameStatua.contains("待租") -> {
            setTextColor(ContextCompat.getColor(context, R.color.c14db4d))
        }
        nameStatua.contains("服务中") || nameStatua.contains("已预定") -> {
            setTextColor(ContextCompat.getColor(context, R.color.c494949))
        }
        else -> {
            setTextColor(ContextCompat.getColor(context, R.color.cA1216C))
        }
    }
}

/**
 * 字体颜色（设备状态）
 * @receiver TextView
 */
fun TextView.setCarDeviceStatusColor(statusName: String? = "") {
    // Colors only the first occurrence of statusName in the current text, and only when it
    // contains the offline marker; since setSpecifiedTextColor upper-cases, the shown text also
    // becomes upper case.
    if (statusName != null && statusName.contains("离线")) {
        setText(
            setSpecifiedTextColor(
                this.textContent,
                statusName,
                ContextCompat.getColor(context, R.color.cff0400),
                true
            )
        )
    }
}

// 收藏
fun TextView.setCollectStatus(collect: Boolean) {
    // isSelected drives both the label and any selector drawable, so they stay in step.
    this.isSelected = collect
    if (isSelected) {
        this.setText(R.string.cancel_collected)
    } else {
        this.setText(R.string.collect)
    }
}

/**
 * 收藏状态
 * @receiver TextView
 */
fun TextView.sendCollectMsg() {
    // The tag is the payload and nothing is sent without one; the event is the opposite of the
    // current state, so an unselected view sends collectParking and a selected one
    // cancelCollectParking.
    this.tag?.apply {
        if (!this@sendCollectMsg.isSelected) {
            StringBusState("collectParking", this).sendBusMsg()
        } else {
            StringBusState("cancelCollectParking", this).sendBusMsg()
        }
    }
}


fun String?.isLegalDecode(): Boolean? {
    // A null receiver gives null rather than false, so callers must treat null as not matched.
    return this?.startsWith("hlht://")
}

fun String?.handleXXDecode(): String? {
    // Removes the fixed URL prefix through replace, leaving the remainder; other strings and null
    // are returned unchanged.
    return if (this != null && this.startsWith("https://qrcode.starcharge.com/#/")) {
        this.replace("https://qrcode.starcharge.com/#/", "")
    } else {
        this
    }
}

fun String?.handleDecode(): String? {
    return if (this != null && this.startsWith("hlht://")) {
        this.replace("hlht://", "").replace("/", "")
    } else {
        this
    }
}


/**
 *
 * @receiver TextView
 * @param workPoints String?
 */
fun TextView.showWorkPointsDesc(workPoints: String?) {

    // Only the exact strings "0" and "0.0" count as zero; otherwise e.g. "12" appends "/12" with
    // the unit, colored, and each call appends again.
    if (!workPoints.isNullOrEmpty() && workPoints != "0" && workPoints != "0.0") {
        val workPointsText = "${workPoints}工分"
        val name = "${this@showWorkPointsDesc.textContent}/$workPointsText"
        this.setText(
            setSpecifiedTextColor(
                name,
                workPointsText,
                ContextCompat.getColor(context, R.color.cff5a1f)
            )
        )
    }
}

/**
 *
 * @receiver TextView
 * @param workPoints Double?
 * @param cleanWorkPoints Double?
 */
fun TextView.showUserReserveWorkPointsDesc(workPoints: Double?, cleanWorkPoints: Double?) {
    // Both zero keeps the current trimmed text, only clean points appends the uncolored
    // clean-score note, and nonzero work points appends the colored work-points part, followed by
    // the note when clean points are nonzero.
    val processUserWorkPoints = workPoints ?: 0.0
    val cleanPoints = cleanWorkPoints ?: 0.0
    if (processUserWorkPoints == 0.0) {
        val name =
            "${this@showUserReserveWorkPointsDesc.textContent}(包含${cleanPoints}分打扫分）"

        if (cleanPoints == 0.0)
            this.setText(this@showUserReserveWorkPointsDesc.textContent)
        else
            this.setText(name)
    } else {
        val workPointsText = "${processUserWorkPoints}工分"

        val name = if (cleanPoints == 0.0) {
            "${this@showUserReserveWorkPointsDesc.textContent}/$workPointsText"
        } else {
            "${this@showUserReserveWorkPointsDesc.textContent}/$workPointsText(包含${cleanPoints}分打扫分）"
        }
        this.setText(
            setSpecifiedTextColor(
                name,
                workPointsText,
                ContextCompat.getColor(context, R.color.cff5a1f)
            )
        )
    }
}


/**
 *
 * @receiver Context
 * @return String?
 */
fun Context.getProcessName(): String? {
    // Looks for the running process entry whose pid equals this process's pid; null when the
    // service or list is missing or no entry matches.
    val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
    val procs = am?.runningAppProcesses
    if (procs != null) {
        for (proc in procs) {
            if (proc.pid == android.os.Process.myPid()) {
                if (proc.processName != null) {
                    return proc.processName
                }
            }
        }
    }
    return null
}


/**
 * 将含 % 的图片 uri 转为 media uri
 * @receiver Uri
 * @return Uri
 */
fun Uri.handleUri(): Uri {
    // Only URIs whose text contains a percent sign are rewritten: the path is cut from external/
    // up to /ACTUAL and the authority set to media, e.g. "/x/external/images/media/12/ACTUAL/34"
    // becomes "external/images/media/12"; a missing marker makes substring throw
    // StringIndexOutOfBoundsException.
    val uriStr = this.toString()
    var processUri = this
    if (uriStr.contains("%")) {
        this.path?.apply {
            val startIter = indexOf("external/")
            val endIter = indexOf("/ACTUAL")
            val path = substring(startIter, endIter)
            processUri =
                buildUpon().path(path).authority("media").build()
        }
    }
    return processUri
}
