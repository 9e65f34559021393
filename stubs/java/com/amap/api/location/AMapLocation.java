// Stand-in for AMap's AMapLocation: an Android Location with the city, codes and address of the
// nearest known place (com.amap.api.services.core.Places), and the city code in extras "citycode".
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

public class AMapLocation extends Location {
	private String city = "", cityCode = "", adCode = "", address = "";

	public AMapLocation(Location location) {
		super(location);
		PoiItem p = Places.nearest(new LatLonPoint(location.getLatitude(), location.getLongitude()));
		if (p != null) {
			city = p.getCityName();
			cityCode = p.getCityCode();
			adCode = p.getAdCode();
			address = p.getSnippet();
		}
		Bundle extras = location.getExtras() != null ? new Bundle(location.getExtras()) : new Bundle();
		extras.putString("citycode", cityCode);
		extras.putString("desc", address);
		setExtras(extras);
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getAdCode() {
		return adCode;
	}

	public String getAddress() {
		return address;
	}

	/** The known places carry no province or district. */
	public String getProvince() {
		return "";
	}

	public String getDistrict() {
		return "";
	}
}
