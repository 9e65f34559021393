// Stand-in for AMap's Marker: a point kept in its map's marker list; the info window is a view that
// the map's InfoWindowAdapter makes and the MapView shows.
package com.amap.api.maps.model;

public class Marker {
	/** What the map does for a marker (show/hide its info window, drop it from its list). */
	public interface Host {
		boolean showInfoWindow(Marker marker);

		void hideInfoWindow(Marker marker);

		void remove(Marker marker);
	}

	private final Host host;
	private LatLng position;
	private String title;
	private String snippet;
	private BitmapDescriptor icon;
	private boolean infoWindowShown;
	private Object object;

	public Marker(Host host, MarkerOptions options) {
		this.host = host;
		position = options.position;
		title = options.title;
		snippet = options.snippet;
		icon = options.icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public void showInfoWindow() {
		infoWindowShown = host.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		if (infoWindowShown) {
			infoWindowShown = false;
			host.hideInfoWindow(this);
		}
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	public void remove() {
		hideInfoWindow();
		host.remove(this);
	}
}
