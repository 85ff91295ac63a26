package com.fenviren.dj.dalvivo_check_control.ui.base.fragment

import android.os.Bundle

/**
 * 懒加载fragment基类: loadData runs once the view is ready and the fragment is first shown to the
 * user (resumed, visible in its pager and not hidden), and again after its view is made anew.
 * @name BaseLazyLoadFragment
 */
abstract class BaseLazyLoadFragment : BaseFragment() {

    // The view exists and init has run
    private var mIsPrepared = false

    // loadData has run for the current view
    private var mIsLoaded = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mIsPrepared = true
    }

    /**
     * The first load waits for resume, so the subclass has finished onActivityCreated (where it
     * starts observing) before any data is requested.
     */
    override fun onResume() {
        super.onResume()
        lazyLoad()
    }

    /**
     * The hint can arrive before the view exists; mIsPrepared holds the load back until then.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        lazyLoad()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        lazyLoad()
    }

    private fun lazyLoad() {
        // mIsLoaded is set before loadData, so a nested lifecycle call during loadData does not
        // load twice.
        if (mIsPrepared && !mIsLoaded && userVisibleHint && !isHidden) {
            mIsLoaded = true
            loadData()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Both reset, so the next view loads again once it is shown.
        mIsPrepared = false
        mIsLoaded = false
    }
}
