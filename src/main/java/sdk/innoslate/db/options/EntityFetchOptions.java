package sdk.innoslate.db.options;

import java.util.ArrayList;
import java.util.List;

/**
 * What a find of entities brings back besides the entities asked for.
 */
public class EntityFetchOptions {

    /** How many levels of relationship targets to bring too */
    private int levels;

    /** If archived entities are brought too */
    private boolean includeArchived;

    /** If the children (targets of "decomposed by") are brought too */
    private boolean includeChildren;

    /** If every relationship is brought */
    private boolean includeAllRelations;

    /** The names of the relations whose relationships are brought */
    private List<String> includedRelations = new ArrayList<>();

    /**
     * Gets the default options: the entities alone, not archived ones.
     *
     * @return new default options
     */
    public static EntityFetchOptions withDefaults() {
        // Everything is at the fields' zero values: levels 0, every flag false, an empty relation
        // list.
        return new EntityFetchOptions();
    }

    public int getLevels() {
        return levels;
    }

    /**
     * Counts hops through any relation. With A decomposed by B decomposed by C, levels 1 brings B
     * and levels 2 also brings C.
     */
    public EntityFetchOptions setLevels(int levels) {
        this.levels = levels;
        return this;
    }

    public boolean isIncludeArchived() {
        return includeArchived;
    }

    public EntityFetchOptions setIncludeArchived(boolean includeArchived) {
        this.includeArchived = includeArchived;
        return this;
    }

    public boolean isIncludeChildren() {
        return includeChildren;
    }

    public EntityFetchOptions setIncludeChildren(boolean includeChildren) {
        this.includeChildren = includeChildren;
        return this;
    }

    public boolean isIncludeAllRelations() {
        return includeAllRelations;
    }

    public EntityFetchOptions setIncludeAllRelations(boolean includeAllRelations) {
        this.includeAllRelations = includeAllRelations;
        return this;
    }

    /**
     * Returns the live list, so adding to it changes these options.
     */
    public List<String> getIncludedRelations() {
        return includedRelations;
    }

    /**
     * Keeps the caller's list itself, not a copy.
     */
    public EntityFetchOptions setIncludedRelations(List<String> includedRelations) {
        this.includedRelations = includedRelations;
        return this;
    }
}
