// Stand-in for AMap's map controller (no tiles are drawn): keeps the markers, polylines and circles
// added to it in lists a test can read, the camera, the listeners and "my location" from the
// LocationSource; info windows are views shown inside the MapView. Tests may click the map or a
// marker with performMapClick / performMarkerClick.
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	public static final float MIN_ZOOM = 3, MAX_ZOOM = 19;
	public static final int LOCATION_TYPE_LOCATE = 1, LOCATION_TYPE_MAP_FOLLOW = 2, LOCATION_TYPE_MAP_ROTATE = 3;

	private final MapView view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private final List<Circle> circles = new ArrayList<Circle>();
	private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
	private LocationSource locationSource;
	private boolean myLocationEnabled, located;
	private int myLocationType = LOCATION_TYPE_LOCATE;
	private Location myLocation;
	private int mapTextZIndex;
	private Marker infoMarker;
	private View infoView;

	private InfoWindowAdapter infoWindowAdapter;
	private OnMarkerClickListener onMarkerClickListener;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private OnMapClickListener onMapClickListener;
	private OnMapLoadedListener onMapLoadedListener;
	private OnCameraChangeListener onCameraChangeListener;
	private OnMapTouchListener onMapTouchListener;

	private final Marker.Host markerHost = new Marker.Host() {
		@Override
		public boolean showInfoWindow(Marker marker) {
			return showInfoWindowOf(marker);
		}

		@Override
		public void hideInfoWindow(Marker marker) {
			if (infoMarker == marker) {
				view.removeView(infoView);
				infoMarker = null;
				infoView = null;
			}
		}

		@Override
		public void remove(Marker marker) {
			markers.remove(marker);
		}
	};

	private final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			myLocation = location;
			// No location dot is drawn here, unlike AMap, which shows one; the fix is only kept
			// for getMyLocation and may move the camera.
			if (location != null && (myLocationType != LOCATION_TYPE_LOCATE || !located)) {
				located = true;
				moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
			}
		}
	};

	AMap(MapView view) {
		this.view = view;
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnMapScreenShotListener {
		void onMapScreenShot(Bitmap bitmap);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Projection getProjection() {
		return new Projection(camera, width(), height());
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	/** Metres per screen pixel at the current zoom. */
	public float getScalePerPixel() {
		return (float) (Projection.degreesPerPixel(camera.zoom) * 111319.49);
	}

	public void setMapTextZIndex(int zIndex) {
		mapTextZIndex = zIndex;
	}

	public int getMapTextZIndex() {
		return mapTextZIndex;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.apply(camera, width(), height());
		final CameraPosition position = camera;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (onCameraChangeListener != null) {
					onCameraChangeListener.onCameraChange(position);
					onCameraChangeListener.onCameraChangeFinish(position);
				}
			}
		});
	}

	/**
	 * The camera jumps here, where AMap animates it over time; the change callbacks are still
	 * posted to the main looper, so a test must run that looper to see them.
	 */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(markerHost, options);
		markers.add(marker);
		return marker;
	}

	public ArrayList<Marker> addMarkers(List<MarkerOptions> options, boolean moveToCenter) {
		ArrayList<Marker> added = new ArrayList<Marker>();
		for (MarkerOptions o : options) {
			added.add(addMarker(o));
		}
		if (moveToCenter && !added.isEmpty()) {
			com.amap.api.maps.model.LatLngBounds.Builder b = new com.amap.api.maps.model.LatLngBounds.Builder();
			for (Marker m : added) {
				if (m.getPosition() != null) {
					b.include(m.getPosition());
				}
			}
			try {
				moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 0));
			} catch (IllegalStateException noPositions) {
				// markers without positions: the camera stays
			}
		}
		return added;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline line = new Polyline(polylines, options);
		polylines.add(line);
		return line;
	}

	public Circle addCircle(CircleOptions options) {
		Circle circle = new Circle(circles, options);
		circles.add(circle);
		return circle;
	}

	public void clear() {
		if (infoMarker != null) {
			infoMarker.hideInfoWindow();
		}
		markers.clear();
		polylines.clear();
		circles.clear();
	}

	/** The markers on the map, for tests. */
	public List<Marker> getMarkers() {
		return markers;
	}

	/** The polylines on the map, for tests. */
	public List<Polyline> getPolylines() {
		return polylines;
	}

	/** The circles on the map, for tests. */
	public List<Circle> getCircles() {
		return circles;
	}

	public void setLocationSource(LocationSource source) {
		if (locationSource != null && myLocationEnabled) {
			locationSource.deactivate();
		}
		locationSource = source;
		if (source != null && myLocationEnabled) {
			source.activate(myLocationListener);
		}
	}

	public void setMyLocationEnabled(boolean enabled) {
		if (enabled == myLocationEnabled) {
			return;
		}
		myLocationEnabled = enabled;
		if (locationSource != null) {
			if (enabled) {
				locationSource.activate(myLocationListener);
			} else {
				locationSource.deactivate();
			}
		}
	}

	public void setMyLocationType(int type) {
		myLocationType = type;
	}

	/** The last fix the LocationSource handed to the map. */
	public Location getMyLocation() {
		return myLocation;
	}

	public void getMapScreenShot(final OnMapScreenShotListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Only the MapView's child views, such as an open info window, are drawn onto a
				// blank bitmap, since no tiles, markers or lines are ever drawn; a view with no
				// laid-out size gives a blank shot at display size.
				Bitmap bitmap = Bitmap.createBitmap(width(), height(), Bitmap.Config.ARGB_8888);
				if (view.getWidth() > 0 && view.getHeight() > 0) {
					view.draw(new Canvas(bitmap));
				}
				listener.onMapScreenShot(bitmap);
			}
		});
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		onMapLoadedListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		onMapTouchListener = listener;
	}

	/** A tap on the map at this point, as a user's. */
	public void performMapClick(LatLng point) {
		if (infoMarker != null) {
			infoMarker.hideInfoWindow();
		}
		if (onMapClickListener != null) {
			onMapClickListener.onMapClick(point);
		}
	}

	/** A tap on a marker, as a user's: the listener first, else the marker's info window opens. */
	public boolean performMarkerClick(Marker marker) {
		if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
			return true;
		}
		marker.showInfoWindow();
		return false;
	}

	void onLoaded() {
		if (onMapLoadedListener != null) {
			onMapLoadedListener.onMapLoaded();
		}
	}

	void onTouch(MotionEvent event) {
		if (onMapTouchListener != null) {
			onMapTouchListener.onTouch(event);
		}
	}

	void onDestroy() {
		if (locationSource != null && myLocationEnabled) {
			locationSource.deactivate();
		}
		myLocationEnabled = false;
	}

	private boolean showInfoWindowOf(final Marker marker) {
		View v = null;
		if (infoWindowAdapter != null) {
			v = infoWindowAdapter.getInfoWindow(marker);
			if (v == null) {
				v = infoWindowAdapter.getInfoContents(marker);
			}
		}
		if (v == null) {
			if (TextUtils.isEmpty(marker.getTitle())) {
				return false;
			}
			TextView text = new TextView(view.getContext());
			text.setText(TextUtils.isEmpty(marker.getSnippet()) ? marker.getTitle()
					: marker.getTitle() + "\n" + marker.getSnippet());
			text.setBackgroundColor(0xffffffff);
			v = text;
		}
		if (infoMarker != null) {
			infoMarker.hideInfoWindow();
		}
		if (!v.hasOnClickListeners()) {
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clicked) {
					if (onInfoWindowClickListener != null) {
						onInfoWindowClickListener.onInfoWindowClick(marker);
					}
				}
			});
		}
		// The window's top-left corner sits on the marker's screen point, clamped to the view's
		// top and left edges, not above the marker as AMap places it.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		if (marker.getPosition() != null) {
			Point p = getProjection().toScreenLocation(marker.getPosition());
			lp.leftMargin = Math.max(0, p.x);
			lp.topMargin = Math.max(0, p.y);
		}
		if (v.getParent() != null) {
			((android.view.ViewGroup) v.getParent()).removeView(v);
		}
		view.addView(v, lp);
		infoMarker = marker;
		infoView = v;
		return true;
	}

	private int width() {
		return view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
	}

	private int height() {
		return view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
	}
}
