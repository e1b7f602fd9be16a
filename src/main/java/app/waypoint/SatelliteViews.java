/*
 * Holds the satellite screen's sky view and list adapter, plus the state its four observers share:
 * the last fix for heading, and the mask angle in declination. resetSkyView puts a new NmeaParser
 * on screen.
 */
package app.waypoint;

import app.gnss.GpsFix;
import app.gnss.NmeaParser;
import app.ui2.SatelliteAdapter;

import jp.garmerix.drgps.view.NonScrollListView;
import jp.garmerix.drgps.view.SkyView;

public final class SatelliteViews {
	public GpsFix lastFix;
	public SatelliteAdapter adapter;
	public SatelliteObserver satelliteObserver;
	public SatelliteObserver fixObserver;
	public SatelliteObserver skyDataObserver;
	public SatelliteObserver signalObserver;
	public float declination;
	public SkyView skyView;
	public NonScrollListView satelliteList;

	/**
	 * Observers by the payload they take: receiver settings (mask angle), signal status list, last
	 * fix (heading) and satellites in view.
	 */
	public SatelliteViews() {
		satelliteObserver = new SatelliteObserver(this, 0);
		skyDataObserver = new SatelliteObserver(this, 1);
		fixObserver = new SatelliteObserver(this, 2);
		signalObserver = new SatelliteObserver(this, 3);
	}

	/**
	 * The constructor does not set adapter and skyView, so they must be assigned before this runs.
	 * The same new parser goes to both so that the list and the sky show the same data.
	 */
	public final void resetSkyView() {
		NmeaParser nmea = new NmeaParser();
		this.adapter.setData(nmea);
		SkyView skyView = this.skyView;
		skyView.satellites = nmea;
		skyView.heading = 0.0f;
		skyView.maskAngle = 0.0f;
		skyView.invalidate();
		try {
			this.adapter.notifyDataSetChanged();
		} catch (Exception ex) {
		}
		this.skyView.invalidate();
	}
}
