/*
 * Rebuilds RouteSearch.FromAndTo objects from a Parcel for Android's Parcelable machinery. The two
 * overridden Creator methods only forward to public helpers: one calls the FromAndTo Parcel
 * constructor and the other allocates a typed array of the requested size.
 */
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 从 Parcel 创建 RouteSearch.FromAndTo 的 Creator。
 */

final class FromAndToCreator implements Parcelable.Creator<RouteSearch.FromAndTo> {

    @Override
    public RouteSearch.FromAndTo createFromParcel(Parcel parcel) {
        return createFromAndTo(parcel);
    }

    @Override
    public RouteSearch.FromAndTo[] newArray(int size) {
        return newFromAndToArray(size);
    }

    public RouteSearch.FromAndTo createFromAndTo(Parcel parcel) {
        return new RouteSearch.FromAndTo(parcel);
    }

    public RouteSearch.FromAndTo[] newFromAndToArray(int size) {
        return new RouteSearch.FromAndTo[size];
    }

}
