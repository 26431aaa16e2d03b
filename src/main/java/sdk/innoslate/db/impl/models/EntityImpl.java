/*
 * Holds one model entity's state as Gson-exposed fields and enforces the rules around it: class
 * assignment with type-based attribute defaults, inheritance checks along the schema class parent
 * chain, attribute validation and coercion, and an ordering key derived from the entity number.
 * Schema lookups go through the DatabaseService given to setDatabase plus the project id, so that
 * service must be set before any class, instanceOf or validate call. Attribute, label,
 * relationship, diagram and simulation access is handed to wrapper objects built over this
 * instance.
 */
package sdk.innoslate.db.impl.models;

import com.google.common.base.Splitter;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import sdk.innoslate.db.DatabaseService;
import sdk.innoslate.db.data.ControlBranch;
import sdk.innoslate.db.data.ControlStep;
import sdk.innoslate.db.data.ControlStepType;
import sdk.innoslate.db.data.Diagram;
import sdk.innoslate.db.data.DiagramType;
import sdk.innoslate.db.data.Distribution;
import sdk.innoslate.db.data.Duration;
import sdk.innoslate.db.data.GeoPoint;
import sdk.innoslate.db.data.PropertyType;
import sdk.innoslate.db.data.Quality;
import sdk.innoslate.db.data.Script;
import sdk.innoslate.db.data.UserTeam;
import sdk.innoslate.db.impl.models.entity.EntityAttributesImpl;
import sdk.innoslate.db.impl.models.entity.EntityDiagramsImpl;
import sdk.innoslate.db.impl.models.entity.EntityLabelsImpl;
import sdk.innoslate.db.impl.models.entity.EntityRelationshipsImpl;
import sdk.innoslate.db.impl.models.entity.EntitySimulationImpl;
import sdk.innoslate.db.models.InnoClass;
import sdk.innoslate.db.models.InnoEntity;
import sdk.innoslate.db.models.InnoObject;
import sdk.innoslate.db.models.InnoProperty;

public class EntityImpl extends AbstractProjectObjectImpl<InnoEntity> implements InnoEntity {

	private static final long serialVersionUID = 1L;

	@Expose		public String number;
	@Expose		public HashSet<Integer> labelIds;
	/**
	 * Cached ordering key from createNumberIndex; null means stale, and getSortNumber rebuilds it
	 * on demand.
	 */
	@Expose		public String sortNumber;
	@Expose		public String originId;
	/**
	 * Id of the schema class; setInnoClassByClass updates it and fills attribute defaults when it
	 * changes.
	 */
	@Expose		public int classId;
	@Expose		public int createdIn;
	@Expose		public int modifiedIn;
	@Expose		public String imageId;
	@Expose		public Integer linkedLabelId;
	/**
	 * Relationship equality ignores attrs, so this set holds at most one entry per relation id and
	 * target id pair.
	 */
	@Expose		public HashSet<Relationship> rels;
	/**
	 * Attribute values keyed by property id; validate drops keys the schema does not know and
	 * normalizes the remaining values in place.
	 */
	@Expose		public HashMap<Integer, Object> attrs = new HashMap<Integer, Object>();
	@Expose		public String script;
	@Expose		public ControlStep controlStep;
	@Expose		public ControlStepType controlType;
	@Expose		public ArrayList<ControlBranch> branches;
	@Expose		public Map<DiagramType, Diagram> diagrams;
	@Expose		public HashMap<String, Object> metadata;
	@Expose		public boolean isArchived;
	@Expose		public boolean isLocked;
	@Expose		public String lockedBy;
	@Expose		public Set<String> followers;
	
	/**
	 * Transient, so it is not carried through Java serialization and must be set again with
	 * setDatabase before any schema lookup.
	 */
	transient private DatabaseService ds;
	transient private boolean silenceChanges;
	
	// Map used to hold the mapping between attributes and properties
	private HashMap<Integer,Integer> propertyIdToAttributeIdMap;
	/**
	 * Keyed by RelationshipKey so that lookups match on the relation id and target id values, not
	 * on object identity.
	 */
	private HashMap<RelationshipKey,Integer> relationshipKeyIdToIdMap;
	
	// Default constructor
	public EntityImpl() {
		this.rels = new HashSet<Relationship>();
		this.labelIds = new HashSet<Integer>();
		this.branches = new ArrayList<ControlBranch>();
		this.diagrams = new HashMap<DiagramType,Diagram>();
		this.controlType = ControlStepType.SERIAL;
		this.controlStep = null;
		propertyIdToAttributeIdMap = new HashMap<Integer, Integer>();
		relationshipKeyIdToIdMap = new HashMap<RelationshipKey, Integer>();
		followers = new HashSet<String>();
	}
	
	/**
	 * Returns true only when the name was not already present; followers must be non-null, and
	 * setFollowers stores whatever set it is given.
	 */
	public boolean addFollower(String username) {
		boolean contained = followers.contains(username);
		if (! contained) {
			followers.add(username);
			return true;
		} 
		return false;
	}

	public boolean removeFollower(String username) {
		return followers.remove(username);
	}
	
	public InnoEntity setFollowers(Set<String> followers) {
		this.followers = followers;
		return this;
	}
	/*
	 * (non-Javadoc)
	 * @see sdk.innoslate.db.models.InnoEntity#getFollowers()
	 */
	@Override
	public Set<String> getFollowers() {
		return this.followers;
	}
	/*
	 * (non-Javadoc)
	 * @see sdk.innoslate.db.models.InnoEntity#getSafeName()
	 */
	// This is ReadOnly from the SDK so we don't have a Setter
	@Override
	public String getSafeName() {
		// Falls back from name to number, e.g. name "" and number "1.2" gives "1.2"; with neither
		// set it yields "" rather than null.
		return getName() != null && !getName().isEmpty() ? getName() : getNumber() == null ? "" : getNumber() ;
	}
	
	@Override 
	public String getNumber() { 
		return number; 
	}
	/**
	 * Only a changed number clears the cached sort key, and it is rebuilt at once so the key
	 * matches the current number and id.
	 */
	@Override
	public EntityImpl setNumber(String number) {
		if (! Objects.equals(this.number, number)) {
			this.number = number;
			this.sortNumber = null;
			this.getSortNumber();
		}
		return this;
	}

	@Override
	public Integer getLinkedLabelId() {
		return linkedLabelId;
	}

	@Override
	public EntityImpl setLinkedLabelId(Integer linkedLabelId) {
		this.linkedLabelId = linkedLabelId;
		return this;
	}
	
	@Override
	public InnoEntity setInnoClass(String name) {
		return setInnoClassByName(name);
	}

	@Override
	public InnoEntity setInnoClassById(int id) {
		return setInnoClassByClass(this.getSchemaService().classes().getById(id));
	}
	
	@Override
	public InnoEntity setInnoClassByName(String name) {
		return setInnoClassByClass(this.getSchemaService().classes().getByName(name));
	}
	
	/**
	 * The class id is updated before the loop so that attributes() and the instanceOf("Action")
	 * check see the new class. Defaults go only to properties with no value yet, so values kept
	 * from the old class survive; property types not listed below get no default. Passing the
	 * current class does nothing.
	 */
	@Override
	public InnoEntity setInnoClassByClass(InnoClass clazz) {
		if(clazz == null) {
			throw new IllegalArgumentException("A schema class must be set for every element. It cannot be NULL.");
		}
		if(clazz.getId() != this.classId) {
			this.classId = clazz.getId();
			EntityAttributes attributes = this.attributes();
			for(InnoProperty property : clazz.getProperties()) {
				if (attributes.getByProperty(property) == null) {
					// Set the defaults if it isn't already set
					if (property.getType().equals(PropertyType.QUALITY)) {
						attributes.setByProperty(property, new Quality(false, new ArrayList<String>(0)));
					} else if (property.getType().equals(PropertyType.BOOLEAN)) {
						attributes.setByProperty(property, false);
					} else if (property.getType().equals(PropertyType.NUMBER) || property.getType().equals(PropertyType.PERCENT)) {
						attributes.setByProperty(property, 0);
					} else if (property.getType().equals(PropertyType.TEXT) || property.getType().equals(PropertyType.BIG_TEXT) || property.getType().equals(PropertyType.HTML)) {
						attributes.setByProperty(property, "");
					} else if (property.getType().equals(PropertyType.DURATION)) {
						// Durations default to one hour for entities whose class is Action or
						// descends from it, and to zero hours otherwise.
						if (this.instanceOf("Action")) {
							attributes.setByProperty(property, new Duration(Integer.valueOf(1), Duration.DurationUnits.HOURS));
						} else {
							attributes.setByProperty(property, new Duration(Integer.valueOf(0), Duration.DurationUnits.HOURS));
						}
					}
				}
			}
		}
		return this;
	}
	
	@Override
	public InnoClass getInnoClass() {
		return this.getSchemaService().classes().getById(this.classId);
	}
	/**
	 * Each call builds a new wrapper over this entity, so the state lives in the entity's fields
	 * rather than in the wrapper.
	 */
	@Override
	public EntityAttributes attributes() {
		return new EntityAttributesImpl(this);
	}

	@Override
	public EntityLabels labels() {
		return new EntityLabelsImpl(this);
	}
	
	@Override
	public EntityRelationships relationships() {
		return new EntityRelationshipsImpl(this);
	}
	
	@Override
	public EntityDiagrams diagrams() {
		return new EntityDiagramsImpl(this);
	}

	@Override
	public String toString() {
		return "EntityImpl [id=" + id + ", number=" + number + ", labelIds=" + labelIds + ", classId=" + classId
				+ ", imageId=" + imageId + ", rels=" + rels + ", attrs=" + attrs + ", script=" + script
				+ ", controlStep=" + controlStep + ", controlType=" + controlType + ", branches=" + branches
				+ ", diagrams=" + diagrams + ", versionNumber=" + version + "]";
	}
	
	@Override
	public EntitySimulation simulation() {
		return new EntitySimulationImpl(this);
	}

	/**
	 * Serializable relationship record: relation id, target entity id, its own attribute values,
	 * and a property-to-attribute id map that the public constructor stores as given.
	 */
	public static class Relationship implements Serializable {

		private static final long serialVersionUID = 1L;

		@Expose		public int relationId;
		@Expose		public int targetId;
		@Expose		public HashMap<Integer, Object> attrs;
	
		// Map used to hold the mapping between attributes and properties
		private HashMap<Integer,Integer> propertyIdToAttributeIdMap;
		
		// Default constructor for Gson
		@SuppressWarnings("unused")
		private Relationship() {
			attrs = new HashMap<Integer, Object>();
			propertyIdToAttributeIdMap = new HashMap<Integer, Integer>();
		}
		
		public Relationship(int relationId, int targetId, HashMap<Integer, Object> attributes, HashMap<Integer,Integer> propertyIdToAttributeIdMap) {
			this.relationId = relationId;
			this.targetId = targetId;
			this.attrs = attributes;
			this.propertyIdToAttributeIdMap = propertyIdToAttributeIdMap;
		}
		
		/**
		 * Check hasAttributeId first, since unboxing an absent entry throws NullPointerException.
		 */
		public int getAttributeId(int propertyId) {
			return this.propertyIdToAttributeIdMap.get(propertyId);
		}
		
		public void setAttributeId(int propertyId, int attributeId) {
			this.propertyIdToAttributeIdMap.put(propertyId, attributeId);
		}
		
		public boolean hasAttributeId(int propertyId) {
			return propertyIdToAttributeIdMap.containsKey(propertyId);
		}
		
		/**
		 * Merges into the existing map, overwriting the attribute ids of properties already
		 * present.
		 */
		public void setAttributeIds(HashMap<Integer,Integer> propertyIdToAttributeIdMap) {
			this.propertyIdToAttributeIdMap.putAll(propertyIdToAttributeIdMap);
		}

		public HashMap<Integer, Integer> getPropertyIdToAttributeIdMap() {
			return propertyIdToAttributeIdMap;
		}
		
		/**
		 * Only relationId and targetId take part, so two relationships with different attrs are
		 * equal; hashCode uses the same two fields to stay consistent.
		 */
		@Override
		public boolean equals(Object o) {
			if (o == this) {
				return true;
			}
			if (!(o instanceof Relationship)) {
				return false;
			}
			Relationship other = (Relationship) o;
			if (this.relationId != other.relationId) {
				return false;
			}
			if (this.targetId != other.targetId) {
				return false;
			}

			return true;
		}

		/**
		 * For relationId 2 and targetId 7: (1 * 31 + 2) * 31 + 7 = 1030.
		 */
		@Override
		public int hashCode() {
			final int PRIME = 31;
			int result = 1;

			result = result * PRIME + Integer.hashCode(this.relationId);
			result = result * PRIME + Integer.hashCode(this.targetId);

			return result;
		}
	}
	
	/**
	 * Identity is the id alone, so two entities with the same id are equal and hash alike whatever
	 * their other fields.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof EntityImpl)) {
			return false;
		}
		EntityImpl other = (EntityImpl)o;
		return this.getId() == other.getId();
	}

	@Override
	public int hashCode() {
		return this.getId();
	}


	@Override
	public int getInnoClassId() {
		return this.classId;
	}


	@Override
	public boolean instanceOf(String name) {
		return this.instanceOfByName(name);
	}


	/**
	 * Walks from the entity's class up through getParent until the id matches or the chain ends,
	 * so a class counts as an instance of itself and of each ancestor.
	 */
	@Override
	public boolean instanceOfById(int id) {
		InnoClass currentClass = this.getInnoClass();
		while (currentClass != null) {
			if (currentClass.getId() == id) {
				return true;
			}
			currentClass = currentClass.getParent();
		}
		return false;
	}

	@Override
	public boolean instanceOfByName(String name) {
		return this.instanceOfByClass(this.getSchemaService().classes().getByName(name));
	}

	/**
	 * clazz must be non-null, so a name passed to instanceOfByName has to resolve to a schema
	 * class.
	 */
	@Override
	public boolean instanceOfByClass(InnoClass clazz) {
		return this.instanceOfById(clazz.getId());
	}

	/**
	 * Clears the cached sort key because the id is its last segment; unlike setNumber it leaves
	 * the rebuild to the next getSortNumber call.
	 */
	@Override
	public InnoEntity setId(int id) {
		this.id = id;
		this.sortNumber = null;
		return this;
	}

	/**
	 * Built lazily; createNumberIndex returns "" for a missing number, so after this call the
	 * field is non-null.
	 */
	@Override
	public String getSortNumber() {
		if (this.sortNumber == null) {
			this.sortNumber = EntityImpl.createNumberIndex(number, this.id);
		}
		return this.sortNumber;
	}
	
	public InnoEntity setSortNumber(String sortNumber) {
		this.sortNumber = sortNumber;
		return this;
	}
	
	public InnoEntity setOriginId(String originId) {
		this.originId = originId;
		return this;
	}
	
	/**
	 * Orders by sort key and breaks ties by id. An entity with no number gets key "", which sorts
	 * before every numbered entity, and two unnumbered entities fall back to id order.
	 */
	@Override
	public int compareTo(InnoObject<InnoEntity> object) {
		int results = 0;
		InnoEntity e = (InnoEntity) object;
		
		if (this.getSortNumber() == null) {
			results = (e.getSortNumber() == null) ? 0 : -1;
		} else {
			results = this.getSortNumber().compareTo(e.getSortNumber());
		}
		if (results == 0) {
			return Integer.valueOf(this.getId()).compareTo(e.getId());
		}
		return results;
	}
	
	/**
	 * Checks the entity's own attributes, then each relationship's, against the project schema,
	 * coercing values in place; the first bad value stops it with IllegalArgumentException,
	 * leaving earlier coercions applied.
	 */
	@Override
	public EntityImpl validate() throws IllegalArgumentException {
		DatabaseService.SchemaService schemaService = this.getDatabase().getSchema(this.getProjectId());
		EntityImpl.validateAttributes(attrs, schemaService);
		for(Relationship rel : rels) {
			EntityImpl.validateAttributes(rel.attrs, schemaService);
		}
		return this;
	}

	/**
	 * Removes through the iterator so dropping unknown property ids does not break the iteration;
	 * null values stay without any check.
	 */
	public static void validateAttributes(HashMap<Integer, Object> attrs, DatabaseService.SchemaService schema) {
		Iterator<Integer> iter = attrs.keySet().iterator();
		while(iter.hasNext()) {
			Integer propertyId = iter.next();
			InnoProperty prop = schema.properties().getById(propertyId);
			Object value = attrs.get(propertyId);
			if(prop == null) {
				iter.remove();
			}else if(value != null) {
				validateAttribute(attrs, prop, value);
			}
		}
	}
	/**
	 * Accepts either the typed value or the raw form it was parsed from, replacing a raw form in
	 * attrs with the typed one; anything else throws IllegalArgumentException. Types without a
	 * case pass unchecked.
	 */
	public static void validateAttribute(HashMap<Integer, Object> attrs, InnoProperty prop, Object value) {
		switch(prop.getType()) {
			case DATETIME:
				// Numbers are taken as milliseconds since the epoch, as the Date(long) constructor
				// expects.
				if(value instanceof Number) {
					attrs.put(prop.getId(), new Date(((Number) value).longValue()));
				}else if(! (value instanceof Date)) {
					throw new IllegalArgumentException("Entity: " + value + " is not a date!");
				}
				break;
			case URI:
				if(value instanceof String) {
					try {
						attrs.put(prop.getId(), new URI((String)value));
					} catch (URISyntaxException e) {
						// The syntax error is wrapped so callers handle only
						// IllegalArgumentException.
						throw new IllegalArgumentException(e);
					}
				}else if(! (value instanceof URI)) {
					throw new IllegalArgumentException("Entity: " + value + " is not a URI!");
				}
				break;
			case GEOPOINT:
				if (value instanceof Map) {
					// Both coordinates must be strings in the map; any other type fails the cast.
					String latitude = (String) ((Map<?, ?>) value).get("latitude");
					String longitude = (String) ((Map<?, ?>) value).get("longitude");
					attrs.put(prop.getId(), new GeoPoint(latitude, longitude));
				} else if (!(value instanceof GeoPoint)) {
					throw new IllegalArgumentException("Entity: " + value + " is not a GeoPoint!");
				}
				break;
			case USER_TEAM:
				if (value instanceof List) {
					boolean extractUserTeam = false;
					List<?> listType = (List<?>)value;
					// Only the first element decides: a list starting with a map is converted
					// whole, one starting with a UserTeam is kept as is, and an empty list stays
					// unchanged.
					if (!listType.isEmpty()) {
						if(listType.get(0) instanceof Map) {
							extractUserTeam = true;
						}else if(! (listType.get(0) instanceof UserTeam)) {
							throw new IllegalArgumentException("Entity: " + value + " is not a UserTeam!");
						}
					}
					if(extractUserTeam) {
						ArrayList<UserTeam> userTeams = new ArrayList<>();
						for(Map<?, ?> map : (List<Map>)listType) {
							userTeams.add(new UserTeam(map.get("id"), (String)map.get("type")));
						}
						attrs.put(prop.getId(), userTeams);
					}
				} else {
					throw new IllegalArgumentException("Entity: " + value + " is not a UserTeam List!");
				}

				break;
			case DURATION:
				if (value instanceof Map) {
					// units must match a DurationUnits constant name exactly or valueOf throws;
					// value goes through validateNumber, so it may be a number, a script or a
					// distribution.
					Duration.DurationUnits units = Duration.DurationUnits.valueOf((String) ((Map<?, ?>) value).get("units"));
					Object v = validateNumber(((Map<?, ?>) value).get("value"));
					attrs.put(prop.getId(), new Duration(v, units));
				} else if (!(value instanceof Duration)) {
					throw new IllegalArgumentException("Entity: " + value + " is not a Duration!");
				}
				break;
			case MULTISELECT:
				if(! (value instanceof List)) {
					throw new IllegalArgumentException("Entity: " + value + " is not a List!");
				}
				break;
			case FILE:
			case ENUMERATION:
			case TEXT:
			case BIG_TEXT:
			case HTML:
			case MULTIPLICITY:
				if(! (value instanceof String)) {
					throw new IllegalArgumentException("Entity: " + value + " is not a String!");
				}
				break;
			case BOOLEAN:
				if(! (value instanceof Boolean)) {
					throw new IllegalArgumentException("Entity: " + value + " is not a Boolean!");
				}
				break;
			case PERCENT:
			case QUALITY_SCORE:
				// Requires exactly a Double; an Integer or Long value fails here instead of being
				// converted as NUMBER values are.
				if(! (value instanceof Double)) {
					throw new IllegalArgumentException("Entity: " + value + " is not a Double! " + value.getClass().getName());
				}
				break;
			case QUALITY:
				if (value instanceof Map) {
					// value must be a Boolean and suggestions a list of strings, and both keys
					// must be present.
					boolean v = (Boolean) ((Map<?, ?>) value).get("value");
					List<?> suggestionsO = (List<?>) ((Map<?, ?>) value).get("suggestions");
					List<String> suggestions = new ArrayList<String>();
					for (Object o : suggestionsO) {
						suggestions.add((String) o);
					}
					attrs.put(prop.getId(), new Quality(v, suggestions));
				} else if (!(value instanceof Quality)) {
					throw new IllegalArgumentException("Entity: " + value + " is not a Double!");
				}
				break;
			case NUMBER:
				// Normalizes rather than only checks: integral numbers become Double, e.g. 3
				// becomes 3.0.
				attrs.put(prop.getId(), validateNumber(value));
				break;
			default:
				// do nothing.
				break;
		}
	}

	/**
	 * A map with a script key becomes a Script even if it also has a type; a type map becomes a
	 * Distribution whose parameters are copied into a new HashMap. Any other value, null included,
	 * throws.
	 */
	private static Object validateNumber(Object value) {
		if (value instanceof Number) {
			return (value instanceof Double) ? value : ((Number) value).doubleValue();
		} else if(value instanceof Map) {
			if(((Map) value).containsKey("script")) {
				return new Script((String)((Map) value).get("script"));
			}else if(((Map) value).containsKey("type")) {
				Distribution.DistributionType distributionType = Distribution.DistributionType.valueOf((String)((Map) value).get("type"));
				return new Distribution(distributionType, new HashMap<String, Object>((Map<String,Object>)((Map) value).get("parameters")));
			}
		}
		throw new IllegalArgumentException("Entity: " + value + " is not a number!");
	}

	@Override
	public Integer getCreatedIn() {
		return this.createdIn;
	}

	@Override
	public Integer getModifiedIn() {
		return this.modifiedIn;
	}
	
	@Override
	public DatabaseService getDatabase() {
		return ds;
	}


	public void setDatabase(DatabaseService ds) {
		this.ds = ds;
	}
	public DatabaseService.SchemaService getSchemaService() {
		return this.getDatabase().getSchema(getProjectId());
	}

	@Override
	public InnoEntity setMetadata(HashMap<String, Object> metadata) {
		this.metadata = metadata;
		return this;
	}

	@Override
	public HashMap<String, Object> getMetadata() {
		return this.metadata;
	}
	
	/**
	 * omitEmptyStrings makes "1..2" and "1.2." split into the same parts as "1.2".
	 */
	public static final Splitter numSplitter = Splitter.on('.').omitEmptyStrings();

	/**
	 * Builds a fixed-width key so string comparison follows numeric segment order. Up to seven
	 * dot-separated parts are kept, each stripped of characters other than letters, digits, '-'
	 * and '!', then left-padded with zeros; absent parts become zero groups and the unique index
	 * ends the key. For "1.2" and id 5 this gives "000001.00002.0000.000.000.000.000.5", so "2"
	 * sorts before "10" because "000002" < "000010". Parts longer than their width are kept whole.
	 */
	public static String createNumberIndex(String strWithNumber, int uniqueIndex) {
		if (strWithNumber == null || strWithNumber.isEmpty())
			return "";
		List<String> numberParts = numSplitter.splitToList(strWithNumber);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < numberParts.size() && i < 7; i++) {
			String numberPart = numberParts.get(i);
			numberPart = numberPart.replaceAll("[^a-zA-Z0-9-!]+", "");
			// The regex strips spaces, so a leading space from the raw part is put back in front
			// of the stripped text and counts toward the width.
			if (numberParts.get(i).charAt(0) == ' ') {
				numberPart = " " + numberPart;
			}
			// Width shrinks with depth: 6 for the first part, then 5, 4, and 3 from the fourth
			// part on.
			int partLength = Math.max(3, 6 - i);
			if (numberPart.length() < partLength) {
				padNumber(sb, partLength - numberPart.length());
			}
			sb.append(numberPart);
			sb.append(".");
		}
		// Fills the groups of absent parts so shorter numbers still line up, e.g. "1" gets six
		// zero groups.
		for (int i = numberParts.size(); i < 7; i++) {
			int partLength = Math.max(3, 6 - i);
			padNumber(sb, partLength);
			sb.append(".");
		}
		sb.append(uniqueIndex);
		return sb.toString();
	}

	protected static void padNumber(StringBuilder numberBuffer, int padLength) {
		int zeroPad = padLength;
		while (zeroPad > 0) {
			zeroPad--;
			numberBuffer.append("0");
		}
	}
	
	@Override
	public String getImageId() {
		return imageId;
	}
	
	@Override
	public InnoEntity setImageId(String imageId) {
		this.imageId = imageId;
		return this;
	}

	@Override
	public InnoEntity setName(String name) {
		this.name = name;
		return this;
	}

	@Override
	public InnoEntity setDescription(String description) {
		this.description = description;
		return this;
	}

	public void setSilenceChanges(boolean silenceChanges) {
		this.silenceChanges = silenceChanges;
	}
	
	/**
	 * Value key over a relation id and target id, hashed and compared like Relationship but
	 * without attributes; the getClass check keeps subclass instances from equalling it.
	 */
	public static class RelationshipKey {
		int relationId;
		int targetId;
		
		@SuppressWarnings("unused")
		private RelationshipKey() {
		}
		
		public RelationshipKey(int relationId, int targetId) {
			this.relationId = relationId;
			this.targetId = targetId;
		}
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + relationId;
			result = prime * result + targetId;
			return result;
		}
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			RelationshipKey other = (RelationshipKey) obj;
			if (relationId != other.relationId)
				return false;
			if (targetId != other.targetId)
				return false;
			return true;
		}
	}

	@Override
	public boolean isLocked() {
		return isLocked;
	}

	@Override
	public EntityImpl setLocked(boolean locked) {
		this.isLocked = locked;
		return this;
	}
	

}
