// Stand-in for the PoiOverlay helper of AMap's samples: the searched places shown over a map.
package com.amap.api.maps.overlay;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.PoiItem;

import java.util.List;

public class PoiOverlay {
	private final List<PoiItem> pois;

	public PoiOverlay(AMap map, List<PoiItem> pois) {
		this.pois = pois;
	}

	public PoiItem getPoiItem(int index) {
		return index < 0 || index >= pois.size() ? null : pois.get(index);
	}
}
