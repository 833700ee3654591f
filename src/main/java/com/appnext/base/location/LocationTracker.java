/*
 * Obtains one location fix through the Play services fused provider and hands it, or an error
 * message, to a registered callback. init() checks permission, then builds and connects a
 * GoogleApiClient. onConnected checks the settings for a high-accuracy request, and success there
 * leads to a request for updates. The first fix removes updates and is dispatched, while a failed
 * settings or request status, a suspension or a failed connection tears down through
 * removeLocationUpdates() and reports an error. Every step runs under the tracker's monitor and
 * re-reads stopRequested, so a stop() between asynchronous steps turns the next step into
 * teardown.
 */
package com.appnext.base.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.appnext.base.LogUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

public class LocationTracker {
	protected static final String TAG = LocationTracker.class.getSimpleName();
	private boolean stopRequested; // Set by stop(); pending steps then
									// remove updates instead of continuing

	private static final long updateIntervalMs = 1000;
	/**
	 * Both intervals are in milliseconds: updates are asked for every 1000 ms but may be accepted
	 * as often as every 500 ms.
	 */
	private static final long fastestIntervalMs = 500;

	/**
	 * Built anew by each init() and set to null once teardown finishes; null means no session is
	 * open.
	 */
	private GoogleApiClient apiClient;
	private LocationSettingsRequest settingsRequest;
	private ApiConnectionCallbacks connectionCallbacks;
	/**
	 * Non-null from the moment updates are requested, which tells stop() and
	 * removeLocationUpdates() that a removal call to the fused provider is needed.
	 */
	private LocationUpdateListener locationListener;
	/**
	 * May be null, in which case results and errors are silently dropped.
	 */
	private LocationCallback callback;

	public void setCallback(LocationCallback callback) {
		this.callback = callback;
	}

	/**
	 * Without fine or coarse permission the error is reported at once and no client is built.
	 * stopRequested is cleared so an earlier stop() does not cancel this run.
	 */
	public void init() {
		synchronized (this) {
			if (!hasPermission()) {
				notifyError("no location permissions");
			} else {
				stopRequested = false;
				connectApi();
			}
		}
	}

	/**
	 * Before updates are requested the listener is null and nothing is torn down here; the next
	 * pending callback sees the flag and calls removeLocationUpdates() instead.
	 */
	public void stop() {
		synchronized (this) {
			stopRequested = true;
			if (locationListener != null) {
				removeLocationUpdates();
			}
		}
	}

	/**
	 * Returns null without permission, when no enabled provider has a cached fix, or when anything
	 * throws. A smaller getAccuracy() is a tighter radius, so a 5 m fix replaces a 40 m one.
	 */
	public static Location getLastKnownLocation() {
		Location bestResult = null;
		try {
			if (!hasPermission()) {
				return bestResult;
			}
			LocationManager locMgr = (LocationManager) ContextHolder 
					.getContext().getSystemService(
							Context.LOCATION_SERVICE);
			for (String provider : locMgr.getProviders(true)) {
				Location result = locMgr.getLastKnownLocation(provider);
				if (result == null) {
					continue;
				}

				if (bestResult == null
						|| result.getAccuracy() < bestResult
								.getAccuracy()) {
					bestResult = result;
				}
			}
		} catch (Throwable e) {
			bestResult = null;
		}
		return bestResult;
	}

	/**
	 * connect() returns before connecting, and the flow resumes in ApiConnectionCallbacks.
	 */
	private void connectApi() {
		if (buildApiClient()) {
			apiClient.connect();
		} else {
			notifyError(TAG + "  Google Api LocationServices not available");
		}
	}

	private boolean buildApiClient() {
		try {
			connectionCallbacks = new ApiConnectionCallbacks();
			apiClient = new GoogleApiClient.Builder(ContextHolder.getContext())
					.addConnectionCallbacks(connectionCallbacks)
					.addOnConnectionFailedListener(connectionCallbacks)
					.addApi(LocationServices.API).build();
			return true;
		} catch (Throwable e) {
			LogUtils.logThrowable(e);
			return false;
		}
	}
	
	/**
	 * A fresh request is built on each call, so the settings check and the update request use the
	 * same parameters.
	 */
	private static LocationRequest createLocationRequest() {
		LocationRequest req = new LocationRequest();
		req.setInterval(updateIntervalMs);
		req.setFastestInterval(fastestIntervalMs);
		req.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		return req;
	}
	
	private void buildSettingsRequest() {
		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
		builder.addLocationRequest(createLocationRequest());
		settingsRequest = builder.build();
	}
	
	/**
	 * Runs after connection; the settings result arrives later through the callback, which takes
	 * the monitor again before acting.
	 */
	private void checkLocationSettings() {
		if (stopRequested) {
			removeLocationUpdates();
		} else {
			try {
				buildSettingsRequest();
				PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
						.checkLocationSettings(apiClient, settingsRequest);
				result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
					@Override
					public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
						synchronized (LocationTracker.this) {
							handleSettingsStatus(locationSettingsResult.getStatus());
						}
					}
				});
			} catch (Throwable e) {
				LogUtils.logThrowable(e);
				return;
			}
		}
	}

	/**
	 * Only SUCCESS goes on to request updates; every other status code ends the session.
	 */
	private void handleSettingsStatus(Status s) {
		if (stopRequested) {
			removeLocationUpdates();
		} else {
			switch (s.getStatusCode()) {
			case LocationSettingsStatusCodes.SUCCESS:
				requestLocationUpdates();
				break;

			default:
				// Settings are not satisfied: give up and report the status
				removeLocationUpdates();
				notifyError(s.getStatusMessage());
			}
		}
	}

	/**
	 * Requests location updates from the fused location provider and
	 * registers a callback for the request's result.
	 * 
	 * The client needs to be connected when this method is called.
	 */
	@SuppressLint("all")
	private void requestLocationUpdates() {
		if (stopRequested) {
			removeLocationUpdates();
		} else {
			try {
				// The listener is stored before the request so a removal triggered later can name
				// it.
				locationListener = new LocationUpdateListener();
				PendingResult<Status> result = LocationServices.FusedLocationApi
						.requestLocationUpdates(apiClient, createLocationRequest(),
								locationListener);
				result.setResultCallback(new ResultCallback<Status>() {
					@Override
					public void onResult(@NonNull Status status) {
						synchronized (LocationTracker.this) {
							handleLocationUpdateStatus(status);
						}
					}
				});
			} catch (Throwable e) {
				LogUtils.logThrowable(e);
				removeLocationUpdates();
				notifyError(e.toString());
				return;
			}
		}
	}

	/**
	 * A successful status needs no action here, because the fix itself arrives through
	 * LocationUpdateListener.
	 */
	private void handleLocationUpdateStatus(Status s) {
		if (stopRequested) {
			removeLocationUpdates();
		} else {
			if (!s.isSuccess()) {
				removeLocationUpdates();
				notifyError(s.getStatusMessage());
			}
		}
	}

	/**
	 * With a listener, removal is asynchronous, and the disconnect and field clearing wait for its
	 * result. Without one, any client is disconnected and cleared immediately.
	 */
	private void removeLocationUpdates() {
		try {
			if (locationListener != null) {
				// Captured so the result callback disconnects the client that owned these updates,
				// even if apiClient is reassigned before the result comes back.
				final GoogleApiClient client = apiClient;
				PendingResult<Status> result = LocationServices.FusedLocationApi
						.removeLocationUpdates(apiClient, locationListener);

				result.setResultCallback(new ResultCallback<Status>() {
					@Override
					public void onResult(@NonNull Status status) {
						synchronized (LocationTracker.this) {
							try {
								if (client != null && client.isConnected()) {
									client.disconnect();
								}
								// Clearing the fields here means a later removeLocationUpdates()
								// with no client and no listener does nothing. A client that an
								// init() built since then is left to its own session.
								if (apiClient == client) {
									apiClient = null;
									connectionCallbacks = null;
									locationListener = null;
								}
							} catch (Throwable e) {
								LogUtils.logThrowable(e);
							}
						}
					}
				});
			} else {
				if (apiClient != null) {
					apiClient.disconnect();
					apiClient = null;
					connectionCallbacks = null;
				}
			}
		} catch (Throwable e) {
			LogUtils.logThrowable(e);
		}
	}
	
	/**
	 * Either fine or coarse permission is enough.
	 */
	private static boolean hasPermission() {
		return PermissionUtils.hasPermission(ContextHolder.getContext(),
				Manifest.permission.ACCESS_FINE_LOCATION)
				|| PermissionUtils.hasPermission(ContextHolder.getContext(),
						Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/**
	 * Each callback arrives asynchronously and takes the tracker's monitor before touching shared
	 * state.
	 */
	private class ApiConnectionCallbacks implements
			GoogleApiClient.ConnectionCallbacks,
			GoogleApiClient.OnConnectionFailedListener {
		
		// GoogleApiClient.ConnectionCallbacks
		@Override
		@SuppressLint("all")
		public void onConnected(Bundle connectionHint) {
			synchronized (LocationTracker.this) {
				checkLocationSettings();
			}
		}

		@Override
		public void onConnectionSuspended(int cause) {
			synchronized (LocationTracker.this) {
				removeLocationUpdates();
				notifyError("Connection suspended");
			}
		}

		// GoogleApiClient.OnConnectionFailedListener
		@Override
		public void onConnectionFailed(@NonNull ConnectionResult result) {
			// The error code is logged before the lock is taken.
			LogUtils.log("Connection failed: "
					+ "ConnectionResult.getErrorCode() = "
					+ result.getErrorCode());

			synchronized (LocationTracker.this) {
				removeLocationUpdates();
				notifyError(result.getErrorMessage());
			}
		}
	}

	private class LocationUpdateListener implements LocationListener {
		/**
		 * Belongs to one listener, so each request made by a new init() starts with a fresh flag.
		 */
		private boolean handled;

		@Override
		public void onLocationChanged(Location location) {
			synchronized (LocationTracker.this) {
				// The first fix ends tracking: updates are removed before the location is handed
				// to the callback, and fixes that come before the removal completes are dropped,
				// so each init() yields at most one location.
				if (handled) {
					return;
				}
				handled = true;
				removeLocationUpdates();
				dispatchLocation(location);
			}
		}
	}

	private void dispatchLocation(Location location) {
		if (callback != null) {
			callback.onLocation(location);
		}
	}

	private void notifyError(String errMsg) {
		if (callback != null) {
			callback.onError(errMsg);
		}
	}

	/**
	 * Both methods are only called from inside the tracker's synchronized blocks, so an
	 * implementation that calls init() or stop() re-enters the same lock.
	 */
	public interface LocationCallback {
		public void onLocation(Location location);

		public void onError(String error);
	}

}
