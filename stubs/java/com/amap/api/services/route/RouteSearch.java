// Stand-in for AMap's route search: the route is the straight path from the start through the
// passed-by points to the end, one step per leg named "直行". Answers arrive on the main looper, code 0.
package com.amap.api.services.route;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RouteSearch {
	private static final String STRAIGHT = "直行";
	private OnRouteSearchListener listener;

	public RouteSearch(Context context) {
	}

	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int rCode);

		void onDriveRouteSearched(DriveRouteResult result, int rCode);

		void onWalkRouteSearched(WalkRouteResult result, int rCode);
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	public void calculateDriveRouteAsyn(DriveRouteQuery query) {
		List<LatLonPoint> points = points(query.fromAndTo, query.passedBy);
		List<DriveStep> steps = new ArrayList<DriveStep>();
		float total = 0;
		for (int i = 1; i < points.size(); i++) {
			float d = Places.distance(points.get(i - 1), points.get(i));
			total += d;
			steps.add(new DriveStep(STRAIGHT, d, Arrays.asList(points.get(i - 1), points.get(i))));
		}
		List<DrivePath> paths = new ArrayList<DrivePath>();
		// Duration assumes a steady 40 km/h (about 11.1 m/s), so a 1000 m route takes 90 s; the
		// query's mode is ignored, whereas AMap times the route along roads for the chosen
		// strategy.
		paths.add(new DrivePath(total, Math.round(total / (40 / 3.6)), steps));
		final DriveRouteResult result = new DriveRouteResult(query.fromAndTo, paths);
		final OnRouteSearchListener l = listener;
		Places.deliver(new Runnable() {
			@Override
			public void run() {
				l.onDriveRouteSearched(result, 0);
			}
		});
	}

	public void calculateWalkRouteAsyn(WalkRouteQuery query) {
		List<LatLonPoint> points = points(query.fromAndTo, null);
		float d = Places.distance(points.get(0), points.get(1));
		List<WalkStep> steps = new ArrayList<WalkStep>();
		steps.add(new WalkStep(STRAIGHT, d, points));
		List<WalkPath> paths = new ArrayList<WalkPath>();
		// Walking is timed at 5 km/h (about 1.39 m/s), so 1000 m takes 720 s.
		paths.add(new WalkPath(d, Math.round(d / (5 / 3.6)), steps));
		final WalkRouteResult result = new WalkRouteResult(query.fromAndTo, paths);
		final OnRouteSearchListener l = listener;
		Places.deliver(new Runnable() {
			@Override
			public void run() {
				l.onWalkRouteSearched(result, 0);
			}
		});
	}

	private static List<LatLonPoint> points(FromAndTo fromAndTo, List<LatLonPoint> passedBy) {
		List<LatLonPoint> points = new ArrayList<LatLonPoint>();
		points.add(fromAndTo.from);
		if (passedBy != null) {
			points.addAll(passedBy);
		}
		points.add(fromAndTo.to);
		return points;
	}

	public static class FromAndTo {
		private final LatLonPoint from, to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}

		public LatLonPoint getFrom() {
			return from;
		}

		public LatLonPoint getTo() {
			return to;
		}
	}

	public static class DriveRouteQuery {
		private final FromAndTo fromAndTo;
		private final int mode;
		private final List<LatLonPoint> passedBy;

		/** Areas and roads to avoid are not kept: the route is straight. */
		public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedBy,
				List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
			this.fromAndTo = fromAndTo;
			this.mode = mode;
			this.passedBy = passedBy;
		}

		public int getMode() {
			return mode;
		}
	}

	public static class WalkRouteQuery {
		private final FromAndTo fromAndTo;
		private final int mode;

		public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
			this.fromAndTo = fromAndTo;
			this.mode = mode;
		}

		public int getMode() {
			return mode;
		}
	}
}
