// Stand-in for AMap's SupportMapFragment: a support-v4 Fragment showing a MapView.
package com.amap.api.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private MapView mapView;

	public AMap getMap() {
		return mapView().getMap();
	}

	private MapView mapView() {
		if (mapView == null) {
			mapView = new MapView(getActivity());
			mapView.onCreate(null);
		}
		return mapView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only create and destroy reach the MapView here, whereas AMap's fragment also forwards
		// pause and resume.
		MapView v = mapView();
		if (v.getParent() != null) {
			((ViewGroup) v.getParent()).removeView(v);
		}
		return v;
	}

	@Override
	public void onDestroy() {
		if (mapView != null) {
			mapView.onDestroy();
		}
		super.onDestroy();
	}
}
