/*
 * Represents a URL and the named events it is subscribed to, stored as a set of strings; identity
 * in sets and maps rests on the URL alone.
 */
package sdk.innoslate.db.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * A hook: a URL together with the set of event names it is registered for.
 */
public class Hook implements Serializable {
	
	private static final long serialVersionUID = 1L;

	@Expose
	private String url;
	
	@Expose
	private Set<String> events;
	
	public Hook() {
		this.events = new HashSet<String>();
	}

	public Hook(String url, boolean everything) {
		// Passing true subscribes to all six events, false to none.
		this(url, everything, everything, everything, everything, everything, everything);
	}
	
	public Hook(String url, boolean create, boolean update, boolean delete, boolean comment, boolean schema,
			boolean shared) {
		this.url = url;
		this.events = new HashSet<String>();
		if (create) events.add("create");
		if (update) events.add("update");
		if (delete) events.add("delete");
		if (comment) events.add("comment");
		if (schema) events.add("schema");
		if (shared) events.add("shared");
	}
	
	@Override
	public int hashCode() {
		int PRIME = 31;
		int result = 1;

		// Only the URL is hashed and compared, so two hooks with one URL but different events are
		// equal and a HashSet keeps just one; a null URL on this hook throws NullPointerException
		// here and in equals.
		result = PRIME * result + this.url.hashCode();
		
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		boolean result = false;

		if(obj instanceof Hook) {
			Hook c = (Hook)obj;
			result = this.url.equals(c.url);
		}
		
		return result;
	}
	

	@Override
	public String toString() {
	    return this.url;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getUrl() {
		return url;
	}

	public boolean hasEvent(String event) {
		return events.contains(event);
	}
	
	public boolean removeEvent(String event) {
		return events.remove(event);
	}
	
	/**
	 * Returns false when the event was already present; any string is accepted, not only the six
	 * names the constructor uses.
	 */
	public boolean addEvent(String event) {
		return events.add(event);
	}
}
