/*
 * Asks the network location provider for updates and hands the first fix to the hooks before,
 * success and error, then unregisters. The hooks are empty here, so a subclass overrides the ones
 * it needs.
 */
package ralnedor.Infobunda.support;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class FindLocation implements LocationListener 
{
	private LocationManager mapLocationManager;
	private Context context;
	
	public FindLocation(Context context)
	{
		this.context = context;
	}
	
	public void start()
    {
		this.before();
		try
		{
			mapLocationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			// Zero minimum time and distance ask for updates as often as they come; only the first
			// is used because onLocationChanged unregisters.
			mapLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
		}
		catch(Exception e)
		{
			// Any failure getting the service or registering, such as a SecurityException without
			// location permission, goes to error.
			this.error("System tidak mendukung.");
		}
    }
	
	public void before()
	{
		  
	}
	
	public void success(double latitude, double longitude, double altitude)
	{
		  
	}
	
	public void error(String message)
	{
		  
	}

	@Override
	public void onLocationChanged(Location location) 
	{
		try
		{
			success(location.getLatitude(), location.getLongitude(), location.getAltitude());
		}
		catch(Exception e)
		{
			this.error("Detail lokasi tidak ditemukan");
		}
		// Runs whether success returned or threw, so updates stop after the first fix is handled.
		mapLocationManager.removeUpdates(this);
	}

	@Override
	public void onProviderDisabled(String provider) 
	{
		this.error("Provider Disable");
	}

	@Override
	public void onProviderEnabled(String provider) 
	{
		  
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) 
	{
		  
	}
	
}
