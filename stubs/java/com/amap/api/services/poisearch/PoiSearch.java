// Stand-in for AMap's POI search, answered from the known places (Places): by keyword and city, or
// within a SearchBound nearest first; pages numbered from 0. Results arrive on the main looper, code 0.
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
	private Query query;
	private SearchBound bound;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void setQuery(Query query) {
		this.query = query;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	public void searchPOIAsyn() {
		final Query q = query;
		List<PoiItem> found;
		if (bound != null) {
			// The query's category and the bound's distanceSort flag are ignored here, so places
			// match by keyword alone and bounded results always come nearest first, where AMap
			// filters by category and sorts by distance only when asked.
			found = Places.near(Places.find(q.keyword, ""), bound.center, bound.radius);
		} else {
			found = Places.find(q.keyword, q.city);
		}
		int size = Math.max(1, q.pageSize);
		int from = Math.min(found.size(), q.pageNum * size);
		final PoiResult result = new PoiResult(q,
				new ArrayList<PoiItem>(found.subList(from, Math.min(found.size(), from + size))),
				(found.size() + size - 1) / size);
		final OnPoiSearchListener l = listener;
		Places.deliver(new Runnable() {
			@Override
			public void run() {
				if (l != null) {
					l.onPoiSearched(result, 0);
				}
			}
		});
	}

	public static class Query {
		private final String keyword, type, city;
		private int pageSize = 20, pageNum;

		public Query(String keyword, String type, String city) {
			this.keyword = keyword;
			this.type = type;
			this.city = city;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}

		public String getQueryString() {
			return keyword;
		}

		public String getCategory() {
			return type;
		}

		public String getCity() {
			return city;
		}
	}

	public static class SearchBound {
		private final LatLonPoint center;
		private final int radius;
		private final boolean distanceSort;

		public SearchBound(LatLonPoint center, int radius, boolean distanceSort) {
			this.center = center;
			this.radius = radius;
			this.distanceSort = distanceSort;
		}

		public LatLonPoint getCenter() {
			return center;
		}

		public int getRange() {
			return radius;
		}

		public boolean isDistanceSort() {
			return distanceSort;
		}
	}
}
