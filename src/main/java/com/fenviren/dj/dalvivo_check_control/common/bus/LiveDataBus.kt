package com.fenviren.dj.dalvivo_check_control.common.bus

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.arch.lifecycle.OnLifecycleEvent
import android.os.Handler
import android.os.Looper

/**
 * 消息总线: one MutableLiveData per key. Every value set or posted goes, in the order sent, to each
 * observer whose screen is not yet destroyed, started or stopped: the screens beneath the one in use
 * act on what it sends them. An observer gets the values set after it started observing, not the one
 * the channel already held, so an old message is not handed to a screen opened later.
 * @name LiveDataBus
 */
class LiveDataBus private constructor() {

    /**
     * A key asked for with another type gets the same channel, cast unchecked to the type asked
     * for.
     */
    private val mBus = HashMap<String, BusMutableLiveData<Any>>()

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T> with(key: String, type: Class<T>): MutableLiveData<T> {
        return mBus.getOrPut(key) { BusMutableLiveData() } as MutableLiveData<T>
    }

    fun with(key: String): MutableLiveData<Any> = with(key, Any::class.java)

    private class BusMutableLiveData<T> : MutableLiveData<T>() {

        private val mObservers = ArrayList<Observer<T>>()

        // Values waiting while an observer's answer sends another on this channel
        private val mQueue = ArrayDeque<T>()

        override fun setValue(value: T) {
            mQueue.addLast(value)
            // A value sent from inside an observer's onChanged waits here and goes out after the
            // current one has reached every observer, so sending order holds.
            if (mQueue.size > 1) return
            while (mQueue.isNotEmpty()) {
                super.setValue(mQueue.first())
                // Iterates over a copy, so an observer added or removed during delivery does not
                // disturb this loop.
                ArrayList(mObservers).forEach { it.onChanged(mQueue.first()) }
                mQueue.removeFirst()
            }
        }

        override fun postValue(value: T) {
            // Each post becomes its own main-thread setValue, so several values posted in a row
            // all arrive, not only the last.
            Handler(Looper.getMainLooper()).post { setValue(value) }
        }

        // super.observe is not called, so the value the channel already holds is never replayed;
        // delivery goes through mObservers alone.
        override fun observe(owner: LifecycleOwner, observer: Observer<T>) {
            // A destroyed owner sends no further ON_DESTROY, so an observer added here would never
            // be removed.
            if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) return
            mObservers.add(observer)
            owner.lifecycle.addObserver(object : LifecycleObserver {
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                fun onDestroy() {
                    mObservers.remove(observer)
                }
            })
        }
    }

    companion object {
        private val mInstance by lazy { LiveDataBus() }

        fun get(): LiveDataBus = mInstance
    }
}
