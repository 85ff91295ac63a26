package com.fenviren.dj.dalvivo_check_control.common.bus

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer

/**
 * 消息总线: one MutableLiveData per key. An observer gets the values set after it started
 * observing, not the one the channel already held, so an old message is not handed to a screen
 * opened later.
 * @name LiveDataBus
 */
class LiveDataBus private constructor() {

    private val mBus = HashMap<String, BusMutableLiveData<Any>>()

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T> with(key: String, type: Class<T>): MutableLiveData<T> {
        return mBus.getOrPut(key) { BusMutableLiveData() } as MutableLiveData<T>
    }

    fun with(key: String): MutableLiveData<Any> = with(key, Any::class.java)

    private class BusMutableLiveData<T> : MutableLiveData<T>() {

        // Count of values set on this channel
        private var mVersion = 0

        override fun setValue(value: T) {
            mVersion++
            super.setValue(value)
        }

        override fun observe(owner: LifecycleOwner, observer: Observer<T>) {
            val startVersion = mVersion
            super.observe(owner, Observer {
                if (mVersion > startVersion) observer.onChanged(it)
            })
        }
    }

    companion object {
        private val mInstance by lazy { LiveDataBus() }

        fun get(): LiveDataBus = mInstance
    }
}
