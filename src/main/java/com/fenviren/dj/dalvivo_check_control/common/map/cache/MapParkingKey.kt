/*
 * Identifies a parking-marker icon by the values it is drawn from, so equal values share one
 * cached icon in the map bitmap cache. Callers set values through the chained Builder methods and
 * then call build(). build() copies six of them into the key once, and the key has no setters
 * after that. equals and hashCode compare those six fields, and the LruCache uses them to find an
 * existing entry.
 */
package com.fenviren.dj.dalvivo_check_control.common.map.cache

import com.bumptech.glide.load.Key

import java.security.MessageDigest

class MapParkingKey(builder: Builder) : Key {
    private var mCarCount: String? = null
    private var mParkingUseType: Int? = null
    private var mParkingSupplyType: Int? = null
    private var mHasTagCheckTask = false
    private var mCheckParking = false
    private var mColorType: Int? = null

    init {
        mHasTagCheckTask = false
        mCheckParking = false
        mCarCount = builder.carCount
        mParkingUseType = builder.parkingUseType
        mParkingSupplyType = builder.parkingSupplyType
        mHasTagCheckTask = builder.hasTagCheckTask
        mCheckParking = builder.checkParking
        mColorType = builder.colorType
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
    }

    /**
     * Requires the exact same runtime class, then compares the six fields in order. Nullable Ints
     * compare by value, so null matches only null. For example, two keys with parkingUseType null
     * and carCount "3" that agree on every other field are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (javaClass != other?.javaClass) {
            return false
        }
        other as MapParkingKey
        if (mCarCount != other.mCarCount) {
            return false
        }
        if (mParkingUseType != other.mParkingUseType) {
            return false
        }
        if (mParkingSupplyType != other.mParkingSupplyType) {
            return false
        }
        if (mHasTagCheckTask != other.mHasTagCheckTask) {
            return false
        }
        if (mCheckParking != other.mCheckParking) {
            return false
        }
        if (mColorType != other.mColorType) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // Uses the 31-multiplier scheme over the same six fields that equals checks, so equal keys
        // always get equal hashes. A null carCount hashes to 0 through Kotlin's nullable hashCode,
        // and a null Int counts as 0. So parkingUseType null and parkingUseType 0 give the same
        // hash but are still unequal in equals.
        var result = mCarCount.hashCode()
        result = 31 * result + (mParkingUseType?:0)
        result = 31 * result + (mParkingSupplyType?:0)
        result = 31 * result + (mHasTagCheckTask.hashCode())
        result = 31 * result + (mCheckParking.hashCode())
        result = 31 * result + (mColorType?:0)
        return result
    }

    /**
     * Every field starts as null or false, so a field left unset still takes part in key equality
     * with that default value.
     */
    class Builder {
        var carCount: String? = null
        var parkingUseType: Int? = null
        var parkingSupplyType: Int? = null
        var hasTagCheckTask = false
        var checkParking = false
        var colorType: Int? = null
        var showWorkNum = false

        fun withShowWorkNum(showWorkNum: Boolean): Builder {
            this.showWorkNum = showWorkNum
            return this
        }

        fun withParkingUseType(parkingUseType: Int?): Builder {
            this.parkingUseType = parkingUseType
            return this
        }

        fun withCarCount(carCount: String): Builder {
            this.carCount = carCount
            return this
        }

        fun withParkingSupplyType(parkingSupplyType: Int?): Builder {
            this.parkingSupplyType = parkingSupplyType
            return this
        }

        fun withHasTagCheckTask(hasTagCheckTask: Boolean): Builder {
            this.hasTagCheckTask = hasTagCheckTask
            return this
        }

        fun withCheckParking(checkParking: Boolean): Builder {
            this.checkParking = checkParking
            return this
        }

        fun withColorType(colorType: Int?): Builder {
            this.colorType = colorType
            return this
        }

        fun build(): MapParkingKey {
            return MapParkingKey(this)
        }
    }
}
