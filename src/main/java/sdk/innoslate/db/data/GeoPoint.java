/*
 * Stores a latitude and longitude as strings, compares them field by field with two nulls treated
 * as equal, and renders them as a comma-separated pair.
 */
package sdk.innoslate.db.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A geographic point given by latitude and longitude.
 */

public class GeoPoint implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Kept as text, so 1.0 and 1.00 are different points under equals.
	 */
	@Expose
	private String latitude;
	
	@Expose
	private String longitude;
	
	public GeoPoint() {
		
	}
	
	public GeoPoint(String latitude, String longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
	
	public String getLongitude() {
		return longitude;
	}
	
	public GeoPoint setLongitude(String longitude) {
		this.longitude = longitude;
		return this;
	}
	
	public String getLatitude() {
		return latitude;
	}
	
	public GeoPoint setLatitude(String latitude) {
		this.latitude = latitude;
		return this;
	}
	
	@Override
	public boolean equals(Object o)
	{
		if (o == this)
		{
			return true;
		}
		
		if (!(o instanceof GeoPoint))
		{
			return false;
		}
		
		GeoPoint other = (GeoPoint)o;
		
		if (this.latitude == null ? other.latitude != null : !this.latitude.equals(other.latitude) )
		{
			return false;
		}
		
		if (this.longitude == null ? other.longitude != null : !this.longitude.equals(other.longitude) )
		{
			return false;
		}
		
		return true;
	}
	
	@Override
	public int hashCode()
	{
		int PRIME = 31;
		int result = 1;
		
		// A null field hashes as 0, matching equals, which treats two nulls as equal.
		result = result * PRIME + (this.latitude == null ? 0 : this.latitude.hashCode());
		result = result * PRIME + (this.longitude == null ? 0 : this.longitude.hashCode());
		
		return result;
	}
	
	@Override
	public String toString()
	{
		String geoPointString = "";
		// Prints an empty string unless both coordinates are set; latitude 40.1 and longitude
		// -75.2 give 40.1, -75.2.
		if (this.latitude != null && this.longitude != null)
		{
			geoPointString = this.latitude + ", " + this.longitude;
		}
		
		return geoPointString;
	}
	
}
