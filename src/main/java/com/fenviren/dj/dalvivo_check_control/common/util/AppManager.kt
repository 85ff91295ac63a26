/*
 * Keeps a shared stack of registered Activity instances so that any screen can look up, finish or
 * clear the others, and exitApp can close them all and end the process. The stack lives in the
 * companion object, so every caller of instance sees the same list. It is created on the first
 * addActivity, and until then lookups return null and finish calls do nothing. Finishing an
 * activity by instance or by class also removes its entry from the stack.
 */
package com.fenviren.dj.dalvivo_check_control.common.util

import android.app.Activity
import android.content.Context
import java.util.Stack

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 */
class AppManager private constructor() {

    /**
     * 添加Activity到堆栈
     * @param activity 要添加的界面
     */
    fun addActivity(activity: Activity) {
        if (activityStack == null) {
            activityStack = Stack()
        }
        activityStack!!.add(activity)
    }

    /**
     * 获取指定的Activity
     */
    fun getActivity(cls: Class<*>): Activity? {
        if (activityStack != null) {
            // Compares exact runtime classes, so a subclass of cls does not match; Stack iterates
            // oldest first, so the earliest registered match is returned.
            for (activity in activityStack!!) {
                if (activity.javaClass == cls) {
                    return activity
                }
            }
        }
        return null
    }

    /**
     * 获取当前Activity（堆栈中最后一个压入的）
     * @return 当前界面
     */
    fun currentActivity(): Activity? {
        return if (activityStack != null && !activityStack!!.empty()) {
            activityStack?.lastElement()
        } else null
    }

    /**
     * 结束当前Activity（堆栈中最后一个压入的）
     */
    fun finishActivity() {
        // Takes the newest entry; once the stack exists it must hold at least one activity,
        // because lastElement throws on an empty Stack.
        val activity = activityStack?.lastElement()
        finishActivity(activity)
    }

    /**
     * 结束指定的Activity
     * @param activity 要结束的Activity信息
     */
    fun finishActivity(activity: Activity?) {
        if (activity != null) {
            activityStack?.remove(activity)
            // Avoids calling finish again on an activity that is already closing.
            if (!activity.isFinishing) {
                activity.finish()
            }
        }
    }

    /**
     * 结束指定类名的Activity
     * @param cls 要结束的Activity的类信息
     */
    fun finishActivity(cls: Class<*>) {
        if (activityStack != null) {
            val iterator = activityStack!!.iterator()
            while (iterator.hasNext()) {
                val activity = iterator.next()
                if (activity.javaClass == cls) {
                    // Removing through the iterator keeps the loop valid, and the break means only
                    // the first registered instance of cls is finished.
                    iterator.remove()
                    if (!activity.isFinishing) {
                        activity.finish()
                    }
                    break
                }
            }
        }
    }

    /**
     * 结束所有的Activity
     */
    private fun finishAllActivity() {
        if (activityStack != null && activityStack!!.size > 0) {
            val it = activityStack!!.iterator()
            while (it.hasNext()) {
                it.next().finish()
                it.remove()
            }
            activityStack!!.clear()
        }
    }

    /**
     * 结束所有的Activity，退出应用程序
     */
    fun exitApp(context: Context) {
        try {
            finishAllActivity()
            android.os.Process.killProcess(android.os.Process.myPid())
            System.exit(0)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    companion object {
        private var singleton: AppManager? = null
        private var activityStack: Stack<Activity>? = null

        /** 单例模式  */
        val instance: AppManager
            get() {
                if (singleton == null) {
                    synchronized(AppManager::class.java) {
                        // The second check under the lock keeps two threads from both creating an
                        // instance.
                        if (singleton == null) {
                            singleton = AppManager()
                        }
                    }
                }
                return singleton!!
            }
    }
}
