/*
 * Holds a boolean flag and a list of suggestion strings, with equality over both and a text form
 * that shows only the flag.
 */
package sdk.innoslate.db.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A quality flag together with a list of suggestions.
 */
public class Quality implements Serializable {

	private static final long serialVersionUID = 1L;
	
	@Expose
	private boolean value;

	@Expose
	private List<String> suggestions;
	
	public Quality() {
		suggestions = new ArrayList<>();
	}
	
	public Quality(boolean value, List<String> suggestions)
	{
		this.value = value;
		// Keeps the given list itself, so later changes by the caller show through; a null list
		// stays null.
		this.suggestions = suggestions;
	}
	
	public boolean isValue()
	{
		return value;
	}
	
	public List<String> getSuggestions()
	{
		return suggestions;
	}
	
	/**
	 * An ArrayList argument binds to this overload as the more specific type; both overloads just
	 * store the list.
	 */
	public Quality setSuggestions(ArrayList<String> suggestions)
	{
		this.suggestions = suggestions;
		return this;
	}
	
	public Quality setValue(boolean value)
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
		
		if (!(o instanceof Quality))
		{
			return false;
		}
		
		Quality other = (Quality)o;
		
		if (this.suggestions == null ? other.suggestions != null : !this.suggestions.equals(other.suggestions) )
		{
			return false;
		}
		
		if (this.value != other.value)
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
		
		result = result * PRIME + Boolean.hashCode(this.value);
		// A null list leaves only the flag's part in the hash; equals still tells a null list from
		// an empty one.
		if (this.suggestions != null)
		{
			result = result * PRIME + this.suggestions.hashCode();
		}
		
		return result;
	}
	
	@Override
	public String toString()
	{
		return Boolean.toString(value);
	}

	public Quality setSuggestions(List<String> suggestions)
	{
		this.suggestions = suggestions;
		return this;
	}
}
