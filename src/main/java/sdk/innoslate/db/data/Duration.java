/*
 * Pairs a value of any type with a time unit, with null-safe value equality and a short text form.
 */
package sdk.innoslate.db.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A duration value with its time units.
 */
public class Duration implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public enum DurationUnits{
		SECONDS,
		MINUTES,
		HOURS,
		DAYS,
		WEEKS,
		MONTHS,
		YEARS
	}
	
	@Expose
	private DurationUnits units;
	
	/**
	 * Typed as Object, so equality relies on the stored value's own equals; a boxed Integer 2 and
	 * Double 2.0 are different durations.
	 */
	@Expose
	private Object value;
	
	public Duration()
	{
		
	}
	
	public Duration(Object value, DurationUnits units)
	{
		this.value = value;
		this.units = units;
	}
	
	public DurationUnits getUnits() {
		return units;
	}
	
	public Duration setUnits(DurationUnits units) {
		this.units = units;
		return this;
	}
	
	public Object getValue()
	{
		return value;
	}
	
	public Duration setValue(Object value)
	{
		this.value = value;
		return this;
	}
	
	@Override
	public boolean equals(Object o)
	{
		if (o == this)
		{
			return true;
		}
		
		if (!(o instanceof Duration))
		{
			return false;
		}
		
		Duration other = (Duration)o;
		
		if (this.units == null ? other.units != null : !this.units.equals(other.units) )
		{
			return false;
		}
		
		if (this.value == null ? other.value != null : !this.value.equals(other.value) )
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
		
		result = result * PRIME + (this.units == null ? 0 : this.units.hashCode());
		result = result * PRIME + (this.value == null ? 0 : this.value.hashCode());
		
		return result;
	}
	
	@Override
	public String toString()
	{
	    // For value 3 and HOURS this gives 3 hours; with no units it gives just 3, and with no
	    // value it returns null.
	    String durationString = null;
		if (value != null)
		{
			durationString = this.value.toString();
			if (this.units != null)
			{
                String durationUnits = this.units.toString();
				durationString += " " + durationUnits.toLowerCase();
			}
		}
		
		return durationString;
	}
}
