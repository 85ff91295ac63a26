/*
 * Picks and caches a marker view holder for each marker layout, and fills a marker view with a
 * parking spot's count, distance and tag icon. A single process-wide instance comes from with().
 * It lazily creates one holder of each type on first request and returns that same holder
 * afterwards, so every marker using a given layout shares one holder. initMarkerViewHolder maps a
 * layout resource to its holder. setMarkerInfo binds a MapParkingBean into whatever view it is
 * given and skips any field whose view is absent from that layout.
 */
package com.fenviren.dj.dalvivo_check_control.common.map

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.bean.ParkingTagEnum
import com.fenviren.dj.dalvivo_check_control.common.map.marker.BaseMarkerViewHolder
import com.fenviren.dj.dalvivo_check_control.common.map.marker.BlueMarkerViewHolder
import com.fenviren.dj.dalvivo_check_control.common.map.marker.BlueTriangleMarkerViewHolder
import com.fenviren.dj.dalvivo_check_control.common.map.marker.NormalMarkerViewHolder
import com.fenviren.dj.dalvivo_check_control.common.map.marker.RedMarkerViewHolder
import com.fenviren.dj.dalvivo_check_control.common.map.marker.RedTriangleMarkerViewHolder
import com.fenviren.dj.dalvivo_check_control.common.map.marker.RescueMarkerViewHolder
import com.fenviren.dj.dalvivo_check_control.common.map.marker.RewardMarkerViewHolder
import com.fenviren.dj.dalvivo_check_control.common.map.marker.SelectedMarkerViewHolder
import com.fenviren.dj.dalvivo_check_control.common.map.marker.YellowMarkerViewHolder
import com.fenviren.dj.dalvivo_check_control.common.map.marker.ZeroMarkerViewHolder
import com.fenviren.dj.dalvivo_check_control.common.map.marker.ZeroTriangleMarkerViewHolder
import com.fenviren.dj.dalvivo_check_control.ui.main.map.model.MapParkingBean

class MarkerViewHolderUtils {

    /**
     * Cached holders, one per layout. Each stays null until its getter is first called and is then
     * kept for the life of the singleton.
     */
    private var mNormalMarkerViewHolder: NormalMarkerViewHolder? = null

    private var mRedMarkerViewHolder: RedMarkerViewHolder? = null

    private var mBlueMarkerViewHolder: BlueMarkerViewHolder? = null

    private var mYellowMarkerViewHolder: YellowMarkerViewHolder? = null

    private var mZeroMarkerViewHolder: ZeroMarkerViewHolder? = null

    private var mSelectedMarkerViewHolder: SelectedMarkerViewHolder? = null

    private var mRescueMarkerViewHolder: RescueMarkerViewHolder? = null

    private var mRewardMarkerViewHolder: RewardMarkerViewHolder? = null

    private var mRedTriangleMarkerViewHolder: RedTriangleMarkerViewHolder? = null

    private var mBlueTriangleMarkerViewHolder: BlueTriangleMarkerViewHolder? = null

    private var mZeroTriangleMarkerViewHolder: ZeroTriangleMarkerViewHolder? = null

    companion object {
        /**
         * Kept for the life of the process. It is built under a class-level lock with a second
         * null check, so concurrent first calls create only one instance.
         */
        private var INSTANCE: MarkerViewHolderUtils? = null

        fun with(): MarkerViewHolderUtils {
            return INSTANCE ?: synchronized(MarkerViewHolderUtils::class.java) {
                INSTANCE ?: MarkerViewHolderUtils().also { INSTANCE = it }
            }
        }
    }

    /**
     * Each getter returns the cached holder, or builds one from the passed context and stores it.
     * Only the context of the first call is used; later contexts are ignored.
     */
    private fun getNormalMarkerViewHolder(context: Context): NormalMarkerViewHolder {
        return mNormalMarkerViewHolder ?: NormalMarkerViewHolder(context).also { mNormalMarkerViewHolder = it }
    }

    private fun getRedMarkerViewHolder(context: Context): RedMarkerViewHolder {
        return mRedMarkerViewHolder ?: RedMarkerViewHolder(context).also { mRedMarkerViewHolder = it }
    }

    private fun getBlueMarkerViewHolder(context: Context): BlueMarkerViewHolder {
        return mBlueMarkerViewHolder ?: BlueMarkerViewHolder(context).also { mBlueMarkerViewHolder = it }
    }

    private fun getZeroMarkerViewHolder(context: Context): ZeroMarkerViewHolder {
        return mZeroMarkerViewHolder ?: ZeroMarkerViewHolder(context).also { mZeroMarkerViewHolder = it }
    }

    private fun getSelectedMarkerViewHolder(context: Context): SelectedMarkerViewHolder {
        return mSelectedMarkerViewHolder ?: SelectedMarkerViewHolder(context).also { mSelectedMarkerViewHolder = it }
    }

    private fun getRescueMarkerViewHolder(context: Context): RescueMarkerViewHolder {
        return mRescueMarkerViewHolder ?: RescueMarkerViewHolder(context).also { mRescueMarkerViewHolder = it }
    }

    private fun getRewardMarkerViewHolder(context: Context): RewardMarkerViewHolder {
        return mRewardMarkerViewHolder ?: RewardMarkerViewHolder(context).also { mRewardMarkerViewHolder = it }
    }

    private fun getYellowMarkerViewHolder(context: Context): YellowMarkerViewHolder {
        return mYellowMarkerViewHolder ?: YellowMarkerViewHolder(context).also { mYellowMarkerViewHolder = it }
    }

    private fun getRedTriangleMarkerViewHolder(context: Context): RedTriangleMarkerViewHolder {
        return mRedTriangleMarkerViewHolder
                ?: RedTriangleMarkerViewHolder(context).also { mRedTriangleMarkerViewHolder = it }
    }

    private fun getBlueTriangleMarkerViewHolder(context: Context): BlueTriangleMarkerViewHolder {
        return mBlueTriangleMarkerViewHolder
                ?: BlueTriangleMarkerViewHolder(context).also { mBlueTriangleMarkerViewHolder = it }
    }

    private fun getZeroTriangleMarkerViewHolder(context: Context): ZeroTriangleMarkerViewHolder {
        return mZeroTriangleMarkerViewHolder
                ?: ZeroTriangleMarkerViewHolder(context).also { mZeroTriangleMarkerViewHolder = it }
    }


    /**
     * Chooses a holder by layout id. Any id not matched by a branch gets the rescue holder, so an
     * unexpected id still yields a holder instead of failing.
     */
    fun initMarkerViewHolder(context: Context, layoutResource: Int): BaseMarkerViewHolder {
        return when (layoutResource) {
            R.layout.layout_parking_marker -> {
                getNormalMarkerViewHolder(context)
            }
            R.layout.layout_parking_marker_red -> {
                getRedMarkerViewHolder(context)
            }
            R.layout.layout_parking_marker_blue -> {
                getBlueMarkerViewHolder(context)
            }
            R.layout.layout_parking_marker_yellow -> {
                getYellowMarkerViewHolder(context)
            }
            R.layout.layout_parking_marker_zero -> {
                getZeroMarkerViewHolder(context)
            }
            R.layout.layout_parking_marker_selected -> {
                getSelectedMarkerViewHolder(context)
            }
            R.layout.layout_parking_marker_reward -> {
                getRewardMarkerViewHolder(context)
            }
            R.layout.layout_parking_marker_red_triangle -> {
                getRedTriangleMarkerViewHolder(context)
            }
            R.layout.layout_parking_marker_blue_triangle -> {
                getBlueTriangleMarkerViewHolder(context)
            }
            R.layout.layout_parking_marker_zero_triangle -> {
                getZeroTriangleMarkerViewHolder(context)
            }
            else -> {
                getRescueMarkerViewHolder(context)
            }
        }
    }

    /**
     * 绑定数据
     *
     */
    fun setMarkerInfo(view: View, mapParkingBean: MapParkingBean, distance: String? = "", mapType: String? = null) {
        // Each lookup returns null when the layout lacks that id. Every later write uses ?., so a
        // missing view is simply left alone.
        val tvWorkCountView = view.findViewById<TextView>(R.id.tv_work_count)
        val tvDistanceView = view.findViewById<TextView>(R.id.tv_distance)
        val ivParkingTag = view.findViewById<ImageView>(R.id.iv_parking_tag)
        val ivChargeOilTag = view.findViewById<ImageView>(R.id.iv_charge_oil_tag)

        // Any non-null mapType switches the count to the absolute scheduled-car number, with 0
        // when it is absent. For example, a carScheduleNum of -3 shows "3".
        if (mapType != null) {
            tvWorkCountView?.text = "${Math.abs(mapParkingBean.carScheduleNum
                    ?: 0)}"
        } else {
            // Without mapType, supply type 1 shows the shortage text with bonusCarNum. Otherwise,
            // if hintNum is set, the text is empty. If it is not set, the view shows
            // hasTaskCarCount when showWorkNum is true and carCount when it is false.
            if (mapParkingBean.parkingSupplyType == 1) {
                tvWorkCountView?.text = "缺车${mapParkingBean.bonusCarNum}"
            } else if (!mapParkingBean.hintNum) {
                if (mapParkingBean.showWorkNum) {
                    tvWorkCountView?.text = "${mapParkingBean.hasTaskCarCount}"
                } else {
                    tvWorkCountView?.text = "${mapParkingBean.carCount}"
                }
            } else {
                tvWorkCountView?.text = ""
            }
        }



        // The default empty string is non-null, so it takes this branch and renders only the
        // prefix plus the kilometre suffix. Only an explicit null falls back to the bean's own
        // distance. For example, "850米" is shown after the prefix as is, while "1.2" becomes the
        // prefix + "1.2" + "公里".
        if (distance != null) {
            if (distance.contains("米")) {
                tvDistanceView?.text = "距您$distance"
            } else {
                tvDistanceView?.text = "距您${distance}公里"
            }

        } else {
            tvDistanceView?.text = "距您${mapParkingBean.distance}公里"
        }

        // With a mapType and the charge/oil use type, the charge-oil icon is shown and the general
        // tag is hidden. In every other case, the general tag shows for any non-null use type and
        // is hidden for null. The charge-oil view's visibility is left as the layout or an earlier
        // bind set it.
        if (mapType != null && mapParkingBean.parkingUseType == ParkingTagEnum.CHARGE_OIL.tagId) {
            ivChargeOilTag?.visibility = View.VISIBLE
            ivParkingTag?.visibility = View.GONE
            ivChargeOilTag?.setImageResource(ParkingTagEnum.getResId(mapParkingBean.parkingUseType!!))
        } else {
            if (mapParkingBean.parkingUseType == null) {
                ivParkingTag?.visibility = View.GONE
            } else {
                ivParkingTag?.visibility = View.VISIBLE
                ivParkingTag?.setImageResource(ParkingTagEnum.getResId(mapParkingBean.parkingUseType!!))
            }
        }


    }

}
