/*
 * Holds a distribution kind and a map of named parameter values, with null-safe value equality
 * over both fields and a readable text form.
 */
package sdk.innoslate.db.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A probability distribution type together with its named parameters.
 */
public class Distribution implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum DistributionType{
		BETA,
		BINOMIAL,
		EXPONENTIAL,
		GAMMA,
		LOG_NORMAL,
		NORMAL,
		POISSON,
		TRIANGULAR,
		UNIFORM,
		WEIBULL
	}
	
	@Expose
	public DistributionType type;
	@Expose
	public Map<String, Object> parameters;
	
	public Distribution() {
		
	}
	
	public Distribution(DistributionType type, Map<String, Object> parameters) {
		this.type = type;
		this.parameters = parameters;
	}

	public DistributionType getType() {
		return type;
	}
	
	public Distribution setType(DistributionType type) {
		this.type = type;
		return this;
	}
	
	public Map<String, Object> getParameters() {
		return parameters;
	}
	
	/**
	 * Accepts only a HashMap, though the constructor and getter work with any Map.
	 */
	public Distribution setParameters(HashMap<String, Object> paramMap) {
		this.parameters = paramMap;
		return this;
	}
	
	@Override
	public boolean equals(Object o)
	{
		if (o == this)
		{
			return true;
		}
		
		if (!(o instanceof Distribution))
		{
			return false;
		}
		
		Distribution other = (Distribution)o;
		
		// Null-safe comparison: two null types count as equal.
		if (this.type == null ? other.type != null : !this.type.equals(other.type) )
		{
			return false;
		}
		
		if (this.parameters == null ? other.parameters != null : !this.parameters.equals(other.parameters) )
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
		
		result = result * PRIME + (this.type == null ? 0 : this.type.hashCode());
		result = result * PRIME + (this.parameters == null ? 0 : this.parameters.hashCode());
		
		return result;
	}
	
	@Override
	public String toString()
	{
	    // Stays null when no type is set.
	    String distributionString = null;
		if (this.type != null)
		{
			distributionString = this.type.toString() + " Distribution";
			String parameterString = "";
			boolean validParameter = false;
			if (this.parameters != null && !this.parameters.isEmpty()) {
				if (!this.parameters.keySet().isEmpty())
				{
					parameterString += " -";
					for (String s: this.parameters.keySet())
					{
						// Marks the parameters as worth showing once any value is non-null and not
						// the empty string; entries with empty values are still listed when
						// another value qualifies. For NORMAL with mean 5 and sd empty, the result
						// is NORMAL Distribution - mean:5 sd:, in the map's iteration order.
						validParameter = (this.parameters.get(s) != null && !this.parameters.get(s).equals("") ? true : validParameter);
						parameterString += " " + s + ":" + this.parameters.get(s);
					}
				}
			}
			
			// Parameters are only shown when at least one has a non-empty value
			distributionString = (validParameter ? distributionString + parameterString : distributionString);
		}
		
		return distributionString;
	}
}
