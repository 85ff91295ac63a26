/*
 * Keeps one view-less, retained BleHolderFragment per activity or parent fragment, tagged
 * HOLDER_TAG, so the BleHolderViewModel it holds survives configuration changes. holderFragmentFor
 * returns the holder already in the FragmentManager. Failing that, it returns one whose add is
 * still pending, and otherwise it creates and records a new one. A new holder clears its pending
 * entry in onCreate, and lifecycle callbacks drop and log entries whose owner is destroyed first.
 */
package com.fenviren.dj.dalvivo_check_control.ui.ble.view

import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.annotation.RestrictTo
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.util.Log
import com.fenviren.dj.dalvivo_check_control.bluetooth.BleState
import com.fenviren.dj.dalvivo_check_control.common.bus.LiveDataBus
import com.fenviren.dj.dalvivo_check_control.common.extra.loge
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.State
import com.fenviren.dj.dalvivo_check_control.ui.ble.viewmodel.BleHolderViewModel

/**
 * 存储BleHolderViewModel的Fragment
 * @name BleHolderFragment
 */
class BleHolderFragment : Fragment() {

    /**
     * Stays null until onActivityCreated; it is observed on this fragment's lifecycle from initVM
     * until onDestroy.
     */
    private var mViewModel: BleHolderViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Once the add transaction has run, the pending entry is no longer needed because later
        // lookups find this holder by tag.
        sHolderFragmentManager.holderFragmentCreated(this)
        initData()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initVM()
        startObserve()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        mViewModel?.let {
            lifecycle.removeObserver(it)
        }
        super.onDestroy()
    }

    init {
        // A retained instance keeps this fragment and its ViewModels across activity recreation,
        // so onCreate and onDestroy run once per holder, not per configuration change.
        retainInstance = true
    }

    private fun initVM() {
        // The ViewModel is fetched in onActivityCreated, which runs although the holder, added by
        // tag alone, gets no view.
        mViewModel = ViewModelProviders.of(this).get(BleHolderViewModel::class.java)
        mViewModel?.let {
            lifecycle.addObserver(it)
        }
    }

    private fun startObserve() {

        mViewModel?.mBleHolderSate?.observe(this, Observer<State> {

        })
    }

    @SuppressLint("CheckResult")
    private fun initData() {
        // Logs each BleState posted on the bus channel "bleInfo" while this holder is at least
        // started.
        LiveDataBus.get().with("bleInfo", BleState::class.java).observe(this, Observer {
            loge("BleHolderFragment=$it")
        })
    }


    companion object {
        @SuppressLint("StaticFieldLeak")
        private val sHolderFragmentManager = HolderFragmentManager()
        private var LOG_TAG = "BleHolderFragment"
        @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP) //注意此处
        val HOLDER_TAG = "com.dalvivo.BleHolderFragment"

        @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP) //注意此处
        fun holderFragmentFor(activity: FragmentActivity): BleHolderFragment {
            return sHolderFragmentManager.holderFragmentFor(activity)
        }

        @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP) //注意此处
        fun holderFragmentFor(fragment: Fragment): BleHolderFragment {
            return sHolderFragmentManager.holderFragmentFor(fragment)
        }
    }

    @SuppressLint("RestrictedApi") //注意此处
    class HolderFragmentManager {
        /**
         * Holds holders whose add was committed but not yet executed, keyed by owner.
         * findFragmentByTag cannot see these yet, so without the maps a second holder would be
         * created.
         */
        private val mNotCommittedActivityHolders = HashMap<Activity, BleHolderFragment>()
        private val mNotCommittedFragmentHolders = HashMap<Fragment, BleHolderFragment>()
        /**
         * Guards a one-time registration of mActivityCallbacks on the application.
         */
        private var mActivityCallbacksIsAdded = false

        private val mActivityCallbacks = object : EmptyActivityLifecycleCallbacks() {
            // An entry still present here means the holder never reached onCreate. Removing it
            // stops the map from keeping the destroyed activity.
            override fun onActivityDestroyed(activity: Activity) {
                val bleHolderFragment = mNotCommittedActivityHolders.remove(activity)
                if (bleHolderFragment != null) {
                    Log.e(LOG_TAG, "Failed to save a ViewModel for $activity")
                }
            }
        }

        private val mParentDestroyedCallback = object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentDestroyed(fm: FragmentManager, parentFragment: Fragment) {
                super.onFragmentDestroyed(fm, parentFragment)
                val bleHolderFragment = mNotCommittedFragmentHolders.remove(parentFragment)
                if (bleHolderFragment != null) {
                    Log.e(LOG_TAG, "Failed to save a ViewModel for $parentFragment")
                }
            }
        }

        fun holderFragmentCreated(holderFragment: Fragment) {
            // A holder added through a parent's child manager has a parentFragment; otherwise it
            // belongs to an activity.
            val parentFragment = holderFragment.parentFragment
            if (parentFragment != null) {
                mNotCommittedFragmentHolders.remove(parentFragment)
                parentFragment.fragmentManager?.unregisterFragmentLifecycleCallbacks(mParentDestroyedCallback)
            } else {
                val activity = holderFragment.activity
                if (activity != null) {
                    mNotCommittedActivityHolders.remove(activity)
                }
            }
        }


        private fun findHolderFragment(manager: FragmentManager): BleHolderFragment? {
            // Fails fast rather than adding a holder to a manager that can no longer run
            // transactions.
            if (manager.isDestroyed) {
                throw IllegalStateException("Can't access ViewModels from onDestroy")
            }
            val fragmentByTag = manager.findFragmentByTag(HOLDER_TAG)
            if (fragmentByTag != null && fragmentByTag !is BleHolderFragment) {
                throw IllegalStateException(
                    "Unexpected fragment instance was returned by HOLDER_TAG")
            }
            return fragmentByTag as BleHolderFragment?
        }

        private fun createHolderFragment(fragmentManager: FragmentManager): BleHolderFragment {
            val bleHolderFragment = BleHolderFragment()
            fragmentManager.beginTransaction().add(bleHolderFragment, HOLDER_TAG)
                .commitAllowingStateLoss()
            return bleHolderFragment
        }

        fun holderFragmentFor(activity: FragmentActivity): BleHolderFragment {
            val fragmentManager = activity.supportFragmentManager
            val holder = findHolderFragment(fragmentManager)
            if (holder != null) {
                return holder
            }
            // Two calls before the transaction runs, such as both in one onCreate, get the same
            // pending instance.
            val bleHolderFragment = mNotCommittedActivityHolders[activity]
            if (bleHolderFragment != null) {
                return bleHolderFragment
            }

            if (!mActivityCallbacksIsAdded) {
                mActivityCallbacksIsAdded = true
                activity.application.registerActivityLifecycleCallbacks(mActivityCallbacks)
            }
            val newHolderFragment = createHolderFragment(fragmentManager)
            mNotCommittedActivityHolders[activity] = newHolderFragment
            return newHolderFragment
        }

        fun holderFragmentFor(parentFragment: Fragment): BleHolderFragment {
            val fragmentManager = parentFragment.childFragmentManager
            val holder = findHolderFragment(fragmentManager)
            if (holder != null) {
                return holder
            }
            val bleHolderFragment = mNotCommittedFragmentHolders[parentFragment]
            if (bleHolderFragment != null) {
                return bleHolderFragment
            }

            // Unlike the activity path, this registers for each new child holder;
            // holderFragmentCreated unregisters it again.
            parentFragment.fragmentManager?.registerFragmentLifecycleCallbacks(
                mParentDestroyedCallback,
                false)
            val newHolderFragment = createHolderFragment(fragmentManager)
            mNotCommittedFragmentHolders[parentFragment] = newHolderFragment
            return newHolderFragment
        }
    }


}
