/*
 * Carries two Strings across a Parcel: writeToParcel writes uid then weight, and CREATOR rebuilds
 * the object by reading them back in that same order.
 */
package com.privibex.mobile.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 传给 GpsService 的用户信息（uid、体重）
 */
public class ServiceParcel implements Parcelable {

	private String uid;
	private String weight;

	public ServiceParcel(String uid, String weight) {
		this.uid = uid;
		this.weight = weight;
	}

	public String getUid() {
		return uid;
	}

	public String getWeight() {
		return weight;
	}

	@Override
	public int describeContents() {
		// 0 means the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uid);
		dest.writeString(weight);
	}

	public static final Creator<ServiceParcel> CREATOR = new Creator<ServiceParcel>() {
		@Override
		public ServiceParcel createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so the first readString becomes uid and the
			// second weight; changing the write order without changing this would swap them.
			return new ServiceParcel(source.readString(), source.readString());
		}

		@Override
		public ServiceParcel[] newArray(int size) {
			return new ServiceParcel[size];
		}
	};
}
