/*
 * Builds the single Gson used for the API's JSON. Dates travel as epoch milliseconds, each model
 * interface is read and written through its implementation class, multimaps become objects of
 * arrays, and control steps keep their null fields. createGsonBuilder collects the registrations,
 * and the static field adds the @Expose-only filter and builds the instance once at class load.
 * getGson hands out that same instance, as AuthFactory does when it parses the user JSON.
 */
package sdk.innoslate.db;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.google.common.reflect.TypeParameter;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import sdk.innoslate.db.data.ControlStep;
import sdk.innoslate.db.impl.models.ClassImpl;
import sdk.innoslate.db.impl.models.CommentImpl;
import sdk.innoslate.db.impl.models.EntityImpl;
import sdk.innoslate.db.impl.models.LabelImpl;
import sdk.innoslate.db.impl.models.OrganizationImpl;
import sdk.innoslate.db.impl.models.ProjectImpl;
import sdk.innoslate.db.impl.models.PropertyImpl;
import sdk.innoslate.db.impl.models.RelationImpl;
import sdk.innoslate.db.models.InnoClass;
import sdk.innoslate.db.models.InnoComment;
import sdk.innoslate.db.models.InnoEntity;
import sdk.innoslate.db.models.InnoLabel;
import sdk.innoslate.db.models.InnoOrganization;
import sdk.innoslate.db.models.InnoProject;
import sdk.innoslate.db.models.InnoProperty;
import sdk.innoslate.db.models.InnoRelation;

public class GsonFactory {

    private static final Gson gson = createGsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    /**
     * Returns the same instance on every call; Gson instances are thread-safe, so callers can
     * share it.
     */
    public static Gson getGson() {
        return gson;
    }

    private static GsonBuilder createGsonBuilder() {

        GsonBuilder builder = new GsonBuilder();

        // Fields marked @Since above 4.0, or @Until at or below 4.0, are skipped; for example, a
        // field with @Since(5.0) is neither written nor read.
        builder.setVersion(4.0);
        // A date is written as its epoch milliseconds, so a date one second after the epoch
        // becomes the number 1000.
        builder.registerTypeAdapter(Date.class, new JsonSerializer<Date>() {
            @Override
            public JsonElement serialize(Date date, Type type, JsonSerializationContext context) {
                return new JsonPrimitive(date.getTime());
            }
        });
        // Reads the number back with getAsLong, so 1000 becomes one second after the epoch; a
        // string that is not a number fails with NumberFormatException.
        builder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
            @Override
            public Date deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) throws JsonParseException {
                return new Date(jsonElement.getAsLong());
            }
        });
        // Each model interface gets a serializer and deserializer pair that hands the work to its
        // implementation class. Passing the concrete class to the context picks that class's own
        // adapter, so the call does not come back here. On reading, it gives Gson a class it can
        // instantiate instead of an interface.
        builder.registerTypeAdapter(InnoLabel.class, new JsonSerializer<InnoLabel>() {
            @Override
            public JsonElement serialize(InnoLabel label, Type type, JsonSerializationContext context) {
                return context.serialize(label, LabelImpl.class);
            }
        });
        builder.registerTypeAdapter(InnoLabel.class, new JsonDeserializer<InnoLabel>() {
            @Override
            public InnoLabel deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) throws JsonParseException {
                return context.deserialize(jsonElement, LabelImpl.class);
            }
        });
        // Fields declared as InnoEntity use this pair; a field declared as EntityImpl goes
        // straight to the reflective adapter.
        builder.registerTypeAdapter(InnoEntity.class, new JsonSerializer<InnoEntity>() {
            @Override
            public JsonElement serialize(InnoEntity entity, Type type, JsonSerializationContext context) {
                return context.serialize(entity, EntityImpl.class);
            }
        });
        builder.registerTypeAdapter(InnoEntity.class, new JsonDeserializer<InnoEntity>() {
            @Override
            public InnoEntity deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) throws JsonParseException {
                return context.deserialize(jsonElement, EntityImpl.class);
            }
        });
        builder.registerTypeAdapter(InnoClass.class, new JsonSerializer<InnoClass>() {
            @Override
            public JsonElement serialize(InnoClass clazz, Type type, JsonSerializationContext context) {
                return context.serialize(clazz, ClassImpl.class);
            }
        });
        builder.registerTypeAdapter(InnoClass.class, new JsonDeserializer<InnoClass>() {
            @Override
            public InnoClass deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) throws JsonParseException {
                return context.deserialize(jsonElement, ClassImpl.class);
            }
        });
        builder.registerTypeAdapter(InnoRelation.class, new JsonSerializer<InnoRelation>() {
            @Override
            public JsonElement serialize(InnoRelation relation, Type type, JsonSerializationContext context) {
                return context.serialize(relation, RelationImpl.class);
            }
        });
        builder.registerTypeAdapter(InnoRelation.class, new JsonDeserializer<InnoRelation>() {
            @Override
            public InnoRelation deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) throws JsonParseException {
                return context.deserialize(jsonElement, RelationImpl.class);
            }
        });
        builder.registerTypeAdapter(InnoProperty.class, new JsonSerializer<InnoProperty>() {
            @Override
            public JsonElement serialize(InnoProperty property, Type type, JsonSerializationContext context) {
                return context.serialize(property, PropertyImpl.class);
            }
        });
        builder.registerTypeAdapter(InnoProperty.class, new JsonDeserializer<InnoProperty>() {
            @Override
            public InnoProperty deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) throws JsonParseException {
                return context.deserialize(jsonElement, PropertyImpl.class);
            }
        });
        builder.registerTypeAdapter(InnoOrganization.class, new JsonSerializer<InnoOrganization>() {
            @Override
            public JsonElement serialize(InnoOrganization org, Type type, JsonSerializationContext context) {
                return context.serialize(org, OrganizationImpl.class);
            }
        });
        builder.registerTypeAdapter(InnoOrganization.class, new JsonDeserializer<InnoOrganization>() {
            @Override
            public InnoOrganization deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) throws JsonParseException {
                return context.deserialize(jsonElement, OrganizationImpl.class);
            }
        });
        builder.registerTypeAdapter(InnoProject.class, new JsonSerializer<InnoProject>() {
            @Override
            public JsonElement serialize(InnoProject project, Type type, JsonSerializationContext context) {
                return context.serialize(project, ProjectImpl.class);
            }
        });
        builder.registerTypeAdapter(InnoProject.class, new JsonDeserializer<InnoProject>() {
            @Override
            public InnoProject deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) throws JsonParseException {
                return context.deserialize(jsonElement, ProjectImpl.class);
            }
        });
        builder.registerTypeAdapter(InnoComment.class, new JsonSerializer<InnoComment>() {
            @Override
            public JsonElement serialize(InnoComment comment, Type type, JsonSerializationContext context) {
                return context.serialize(comment, CommentImpl.class);
            }
        });
        builder.registerTypeAdapter(InnoComment.class, new JsonDeserializer<InnoComment>() {
            @Override
            public InnoComment deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) throws JsonParseException {
                return context.deserialize(jsonElement, CommentImpl.class);
            }
        });
        // Registered against the raw Multimap class, so a field of any parameterized Multimap type
        // uses this adapter.
        builder.registerTypeAdapter(Multimap.class, new MultimapAdapter());
        // Added as a factory rather than an adapter so it can ask Gson for the adapter it would
        // otherwise use and wrap it.
        builder.registerTypeAdapterFactory(ControlStepTypeAdapter.FACTORY);

        return builder;
    }

    @SuppressWarnings("rawtypes")
    static final class ControlStepTypeAdapter extends TypeAdapter<ControlStep> {

        static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {

            @SuppressWarnings("unchecked")
            @Override
            public <T> TypeAdapter<T> create(Gson gson, com.google.gson.reflect.TypeToken<T> typeToken) {
                // Only the exact ControlStep class matches; for any other type, including a
                // subclass, returning null tells Gson to try its other factories.
                if (typeToken.getRawType() == ControlStep.class) {
                    // getDelegateAdapter skips this factory and returns the adapter Gson would
                    // have chosen without it, so the wrapper does not wrap itself.
                    TypeAdapter<ControlStep> delegate = gson.getDelegateAdapter(this, (com.google.gson.reflect.TypeToken<ControlStep>) typeToken);
                    return (TypeAdapter<T>) new ControlStepTypeAdapter(delegate);
                }
                return null;
            }
        };

        private final TypeAdapter<ControlStep> delegate;

        ControlStepTypeAdapter(TypeAdapter<ControlStep> delegate) {
            this.delegate = delegate;
        }

        @Override
        public void write(JsonWriter out, ControlStep value) throws IOException  {
            // Nulls are forced on for the step, so its null fields are written as explicit nulls
            // instead of being left out, whatever the writer's own setting.
            boolean serializeNulls = out.getSerializeNulls();
            out.setSerializeNulls(true);
            try {
                delegate.write(out, value);
            } finally {
                // The writer's earlier setting is restored in finally, so the rest of the document
                // keeps it even when the delegate throws.
                out.setSerializeNulls(serializeNulls);
            }
        }

        /**
         * Reading needs no special handling and is passed straight to the delegate.
         */
        @Override
        public ControlStep read(JsonReader in) throws IOException  {
            return delegate.read(in);
        }
    }

    /**
     * Converts between a Guava Multimap and a JSON object whose values are arrays.
     */
    static class MultimapAdapter implements JsonDeserializer<Multimap<?, ?>>, JsonSerializer<Multimap<?, ?>> {
        @Override
        public Multimap<Integer, ?> deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            // A HashMultimap keeps each key's values as a set, so duplicates collapse and order is
            // not kept: {"3":[7,7,8]} reads as key 3 with values 7 and 8.
            HashMultimap<Integer, Object> result = HashMultimap.create();

            // The JSON is first read as a map from Integer to a collection of the value type, so
            // keys are always read as integers, whatever key type the field declares.
            Map<Integer, Collection<?>> map = context.deserialize(json, multimapTypeToMapType(type));
            for (Map.Entry<Integer, ?> e : map.entrySet()) {
                Collection<?> value = (Collection<?>) e.getValue();
                result.putAll(e.getKey(), value);
            }
            return result;
        }

        @Override
        public JsonElement serialize(Multimap<?, ?> src, Type type, JsonSerializationContext context) {
            // asMap gives each key with the collection of its values, so key 3 with values 7 and 8
            // is written as {"3":[7,8]}.
            Map<?, ?> map = src.asMap();
            return context.serialize(map);
        }

        private <V> Type multimapTypeToMapType(Type type) {
            // The cast requires a parameterized type, so a raw Multimap type would fail here with
            // ClassCastException; the assert is only checked when assertions are enabled.
            Type[] typeArguments = ((ParameterizedType) type).getActualTypeArguments();
            assert typeArguments.length == 2;
            // Guava's where substitutes V with the multimap's second type argument, so
            // Multimap<Integer, String> becomes Map<Integer, Collection<String>>; the first
            // argument is not used.
            TypeToken<Map<Integer, Collection<V>>> mapTypeToken = new TypeToken<Map<Integer, Collection<V>>>() {}.where(new TypeParameter<V>() {},
                    (TypeToken<V>) TypeToken.of(typeArguments[1]));
            return mapTypeToken.getType();
        }
    }
}
