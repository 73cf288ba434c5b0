// Stand-in for the Baidu search SDK (a server with a world gazetteer, which this machine lacks): it
// answers from the place list of the system property "baidu.places" (records as for "baidu.location",
// separated by ";"), on the main looper. A geocode finds the place of the option's city whose district or
// address is the option's address, or the city's first place when the address is the city itself; a
// reverse geocode finds the place nearest to the option's location. Without a match: "no result"
// (RESULT_NOT_FOUND).
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.Places;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener mListener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	/**
	 * Exact string matches only in this stub; Baidu resolves addresses it holds no exact record
	 * for.
	 */
	public boolean geocode(GeoCodeOption option) {
		BDLocation found = null;
		for (BDLocation place : Places.read("baidu.places")) {
			if (place.getCity().equals(option.city) && (option.address.equals(option.city)
					|| option.address.equals(place.getDistrict()) || option.address.equals(place.getAddrStr()))) {
				found = place;
				break;
			}
		}
		final GeoCodeResult result = found == null ? new GeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND)
				: new GeoCodeResult(new LatLng(found.getLatitude(), found.getLongitude()));
		final OnGetGeoCoderResultListener listener = mListener;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	/**
	 * Any distance counts here: a far point still gets the nearest listed place, not its own
	 * address.
	 */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		BDLocation nearest = null;
		double best = Double.MAX_VALUE;
		for (BDLocation place : Places.read("baidu.places")) {
			double dLat = place.getLatitude() - option.location.latitude;
			double dLng = (place.getLongitude() - option.location.longitude) * Math.cos(Math.toRadians(place.getLatitude()));
			if (dLat * dLat + dLng * dLng < best) {
				best = dLat * dLat + dLng * dLng;
				nearest = place;
			}
		}
		final ReverseGeoCodeResult result = nearest == null
				? new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND) : new ReverseGeoCodeResult(nearest);
		final OnGetGeoCoderResultListener listener = mListener;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}
}
