// A stand-in for the Innoslate server (its REST API api/v4/...), used by the tests and for a
// try by hand. Everything is kept in memory and seeded from stubs/seed.json; it is not part
// of the SDK and not the real server.
package innoslate.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import io.javalin.Javalin;
import io.javalin.http.BadRequestResponse;
import io.javalin.http.Context;
import io.javalin.http.ForbiddenResponse;
import io.javalin.http.Handler;
import io.javalin.http.HandlerType;
import io.javalin.http.NotFoundResponse;
import io.javalin.http.UnauthorizedResponse;
import io.javalin.http.UploadedFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.stream.Collectors;

public class InnoslateStubServer {

    private static final String[] KINDS = {"classes", "relations", "labels", "properties"};

    /** What one organization holds: projects, their schemas (kind -> id -> object), entity versions, files. */
    private static class Org {
        JsonObject info;
        final Map<Integer, JsonObject> projects = new LinkedHashMap<>();
        final Map<Integer, Map<String, Map<Integer, JsonObject>>> schemas = new HashMap<>();
        final Map<Integer, List<JsonObject>> entities = new HashMap<>();
        final Map<String, StoredFile> files = new HashMap<>();
    }

    private record StoredFile(JsonObject meta, byte[] bytes) {
    }

    /** A handler under /api/v4/o/{slug}, called with the organization and the caller's username. */
    private interface OrgHandler {
        void handle(Context ctx, Org org, String username) throws Exception;
    }

    private final JsonObject seed;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, Org> orgs = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private int nextId = 1000;
    private Javalin app;
    private int port;

    private InnoslateStubServer(JsonObject seed) {
        this.seed = seed;
        for (JsonObject user : objects(seed, "users")) {
            users.put(str(user, "username"), user);
        }
        for (JsonObject info : objects(seed, "organizations")) {
            Org org = new Org();
            org.info = info;
            orgs.put(str(info, "slug"), org);
            String owner = users.values().stream().filter(u -> isMember(u, str(info, "slug")))
                    .map(u -> str(u, "username")).findFirst().orElse("admin");
            for (JsonObject project : objects(info, "projects")) {
                createProject(org, project, owner);
            }
        }
    }

    public static InnoslateStubServer start(int port) {
        JsonObject seed;
        try {
            String path = System.getProperty("innoslate.seed", "stubs/seed.json");
            seed = JsonParser.parseString(Files.readString(Path.of(path))).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        InnoslateStubServer server = new InnoslateStubServer(seed);
        server.app = Javalin.create(config -> config.showJavalinBanner = false);
        server.routes();
        server.port = server.app.start("127.0.0.1", port).port();
        return server;
    }

    public int port() {
        return port;
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        app.stop();
    }

    public static void main(String[] args) throws InterruptedException {
        InnoslateStubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Innoslate stand-in server at " + server.url());
        for (JsonObject u : server.users.values()) {
            System.out.println("  user " + str(u, "username") + ": authKey=" + str(u, "authKey")
                    + " apiKey=" + str(u, "apiKey") + " password=" + str(u, "password")
                    + " organizations=" + u.get("organizations"));
        }
        for (Org org : server.orgs.values()) {
            System.out.println("  organization " + str(org.info, "slug") + ", projects: " + org.projects.values()
                    .stream().map(p -> p.get("id") + "=" + p.get("name")).collect(Collectors.joining(", ")));
        }
        Thread.currentThread().join();
    }

    private void routes() {
        app.post("/api/v4/auth/signin", locked(this::signin));
        app.get("/api/v4/user", locked(ctx -> send(ctx, userJson(caller(ctx)))));
        on(HandlerType.GET, "/allocate_ids", this::allocateIds);
        on(HandlerType.GET, "/p", (ctx, org, user) -> send(ctx, array(org.projects.values())));
        on(HandlerType.POST, "/p", (ctx, org, user) ->
                send(ctx, createProject(org, body(ctx).getAsJsonObject(), user)));
        on(HandlerType.PUT, "/p", this::updateProject);
        on(HandlerType.GET, "/p/{id}", (ctx, org, user) -> send(ctx, project(ctx, org)));
        on(HandlerType.DELETE, "/p/{id}", this::deleteProject);
        on(HandlerType.GET, "/p/{id}/schema", (ctx, org, user) ->
                send(ctx, schemaJson(org, intOf(project(ctx, org), "id"))));
        on(HandlerType.POST, "/p/{id}/schema", (ctx, org, user) -> changeSchema(ctx, org, true));
        on(HandlerType.DELETE, "/p/{id}/schema", (ctx, org, user) -> changeSchema(ctx, org, false));
        on(HandlerType.POST, "/entities", (ctx, org, user) -> storeAll(ctx, org, user, objects(body(ctx), null)));
        on(HandlerType.GET, "/entities", this::searchEntities);
        on(HandlerType.GET, "/entities/{ids}", this::findEntities);
        on(HandlerType.DELETE, "/entities/ids", this::archiveEntities);
        on(HandlerType.POST, "/entities/revert", this::revertEntities);
        on(HandlerType.POST, "/p/{id}/files", this::uploadFile);
        on(HandlerType.PUT, "/p/{id}/files", this::updateFiles);
        on(HandlerType.GET, "/files/{key}/serve", this::serveFile);
        on(HandlerType.GET, "/files/{key}", (ctx, org, user) -> send(ctx, fileMeta(file(ctx, org), true)));
    }

    /** One request at a time: the stored maps are plain collections. */
    private Handler locked(Handler handler) {
        return ctx -> {
            synchronized (this) {
                handler.handle(ctx);
            }
        };
    }

    private void on(HandlerType type, String path, OrgHandler handler) {
        app.addHttpHandler(type, "/api/v4/o/{slug}" + path, locked(ctx -> {
            JsonObject user = caller(ctx);
            Org org = orgs.get(ctx.pathParam("slug"));
            if (org == null || !isMember(user, ctx.pathParam("slug"))) {
                throw new ForbiddenResponse("Not a member of this organization");
            }
            handler.handle(ctx, org, str(user, "username"));
        }));
    }

    // ---- users

    private void signin(Context ctx) {
        JsonObject body = body(ctx).getAsJsonObject();
        JsonObject user = users.get(str(body, "username"));
        if (user == null || !str(user, "password").equals(str(body, "password"))) {
            throw new UnauthorizedResponse("Wrong username or password");
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        sessions.put(id, str(user, "username"));
        ctx.header("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
        send(ctx, userJson(user));
    }

    /** The caller, by "Authorization: basic KEY" or else the JSESSIONID cookie; 401 if none. */
    private JsonObject caller(Context ctx) {
        JsonObject user = null;
        String auth = ctx.header("Authorization");
        if (auth != null && auth.regionMatches(true, 0, "basic ", 0, 6)) {
            String key = auth.substring(6).trim();
            user = users.values().stream().filter(u -> key.equals(str(u, "authKey"))).findFirst().orElse(null);
        }
        String cookies = ctx.header("Cookie") == null ? "" : ctx.header("Cookie");
        for (String cookie : cookies.split(";")) {
            if (user == null && cookie.trim().startsWith("JSESSIONID=")) {
                user = users.get(sessions.get(cookie.trim().substring("JSESSIONID=".length())));
            }
        }
        String apiKey = ctx.header("x-api-key");
        if (user == null || (apiKey != null && !apiKey.equals(str(user, "apiKey")))) {
            throw new UnauthorizedResponse("Not authenticated");
        }
        return user;
    }

    private static boolean isMember(JsonObject user, String slug) {
        return user.getAsJsonArray("organizations").contains(new JsonPrimitive(slug));
    }

    private JsonObject userJson(JsonObject user) {
        JsonObject json = new JsonObject();
        for (String field : new String[] {"username", "firstName", "lastName", "email", "company"}) {
            json.add(field, user.get(field));
        }
        json.addProperty("version", user.has("version") ? intOf(user, "version") : 1);
        JsonArray list = new JsonArray();
        for (JsonElement slug : user.getAsJsonArray("organizations")) {
            JsonObject org = new JsonObject();
            org.addProperty("slug", slug.getAsString());
            org.add("name", orgs.get(slug.getAsString()).info.get("name"));
            list.add(org);
        }
        json.add("organizations", list);
        return json;
    }

    private void allocateIds(Context ctx, Org org, String user) {
        JsonArray ids = new JsonArray();
        for (int i = 0; i < intParam(ctx, "count", 1); i++) {
            JsonObject id = new JsonObject();
            id.addProperty("id", nextId++);
            id.addProperty("globalId", UUID.randomUUID().toString());
            ids.add(id);
        }
        send(ctx, ids);
    }

    // ---- projects and schemas

    /** Stores a new project (a sent id of 0, or one in use, gets a new id) with a copy of the default schema. */
    private JsonObject createProject(Org org, JsonObject body, String user) {
        JsonObject project = body.deepCopy();
        int sent = intOf(project, "id");
        int id = sent > 0 && !org.projects.containsKey(sent) ? sent : nextId++;
        long now = System.currentTimeMillis();
        project.addProperty("id", id);
        project.addProperty("version", 1);
        project.addProperty("created", now);
        project.addProperty("modified", now);
        project.addProperty("createdBy", user);
        project.addProperty("modifiedBy", user);
        org.projects.put(id, project);

        Map<String, Map<Integer, JsonObject>> schema = new HashMap<>();
        String defaults = "{\"description\":\"\",\"isHidden\":false,\"isLocked\":false}";
        for (String kind : KINDS) {
            Map<Integer, JsonObject> objects = new LinkedHashMap<>();
            for (JsonObject o : objects(seed.getAsJsonObject("defaultSchema"), kind)) {
                JsonObject copy = JsonParser.parseString(defaults).getAsJsonObject();
                o.entrySet().forEach(field -> copy.add(field.getKey(), field.getValue().deepCopy()));
                copy.addProperty("projectId", id);
                copy.addProperty("globalId", UUID.randomUUID().toString());
                copy.addProperty("version", 1);
                objects(copy, "localTargetRelations").forEach(target -> target.addProperty("projectId", id));
                objects.put(intOf(copy, "id"), copy);
            }
            schema.put(kind, objects);
        }
        org.schemas.put(id, schema);
        return project;
    }

    private JsonObject project(Context ctx, Org org) {
        return found(org.projects.get(Integer.parseInt(ctx.pathParam("id"))), "No such project");
    }

    private void updateProject(Context ctx, Org org, String user) {
        JsonObject project = body(ctx).getAsJsonObject();
        JsonObject old = found(org.projects.get(intOf(project, "id")), "No such project");
        for (String kept : new String[] {"id", "created", "createdBy"}) {
            project.add(kept, old.get(kept));
        }
        project.addProperty("version", intOf(old, "version") + 1);
        project.addProperty("modified", System.currentTimeMillis());
        project.addProperty("modifiedBy", user);
        org.projects.put(intOf(old, "id"), project);
        send(ctx, project);
    }

    private void deleteProject(Context ctx, Org org, String user) {
        int id = intOf(project(ctx, org), "id");
        org.projects.remove(id);
        org.schemas.remove(id);
        send(ctx, new JsonObject());
    }

    private JsonObject schemaJson(Org org, int projectId) {
        Map<String, Map<Integer, JsonObject>> schema = org.schemas.get(projectId);
        JsonObject json = new JsonObject();
        for (String kind : KINDS) {
            json.add(kind, array(schema.get(kind).values()));
        }
        Set<Integer> targeted = new TreeSet<>();
        for (JsonObject c : schema.get("classes").values()) {
            objects(c, "localTargetRelations").forEach(target -> targeted.add(intOf(target, "targetRelationId")));
        }
        JsonArray ids = new JsonArray();
        targeted.forEach(ids::add);
        json.add("targetedRelationIds", ids);
        return json;
    }

    /** Saves (replacing by id with version + 1, or adding with version 1) or removes the schema objects sent. */
    private void changeSchema(Context ctx, Org org, boolean save) {
        int projectId = intOf(project(ctx, org), "id");
        JsonObject body = body(ctx).getAsJsonObject();
        for (String kind : KINDS) {
            Map<Integer, JsonObject> stored = org.schemas.get(projectId).get(kind);
            for (JsonObject o : objects(body, kind)) {
                int id = intOf(o, "id");
                if (save) {
                    o.addProperty("version", stored.containsKey(id) ? intOf(stored.get(id), "version") + 1 : 1);
                    o.addProperty("projectId", projectId);
                    stored.put(id, o);
                } else {
                    stored.remove(id);
                }
            }
        }
        send(ctx, schemaJson(org, projectId));
    }

    // ---- entities

    /** Stores a new version of the entity: the server-set fields overwritten, the rest as sent. */
    private JsonObject store(Org org, JsonObject entity, String user) {
        List<JsonObject> versions = org.entities.computeIfAbsent(intOf(entity, "id"), k -> new ArrayList<>());
        JsonObject v = entity.deepCopy();
        long now = System.currentTimeMillis();
        JsonObject first = versions.isEmpty() ? null : versions.get(0);
        v.addProperty("version", first == null ? 1 : intOf(versions.get(versions.size() - 1), "version") + 1);
        v.addProperty("created", first == null ? now : first.get("created").getAsLong());
        v.addProperty("createdBy", first == null ? user : str(first, "createdBy"));
        v.addProperty("modified", now);
        v.addProperty("modifiedBy", user);
        versions.add(v);
        return v;
    }

    /** The latest version, or null if unknown or archived (unless archived ones are wanted). */
    private static JsonObject latest(Org org, int id, boolean includeArchived) {
        List<JsonObject> versions = org.entities.get(id);
        JsonObject e = versions == null ? null : versions.get(versions.size() - 1);
        return e == null || (!includeArchived && bool(e, "isArchived")) ? null : e;
    }

    private void storeAll(Context ctx, Org org, String user, List<JsonObject> entities) {
        JsonArray out = new JsonArray();
        entities.forEach(e -> out.add(store(org, e, user)));
        send(ctx, out);
    }

    private List<JsonObject> versions(Org org, int id) {
        return found(org.entities.get(id), "No such entity: " + id);
    }

    private void findEntities(Context ctx, Org org, String user) {
        boolean archived = "true".equals(ctx.queryParam("includeArchived"));
        Map<Integer, JsonObject> found = new LinkedHashMap<>();
        for (String id : ctx.pathParam("ids").split(",")) {
            addEntity(org, found, new ArrayList<>(), Integer.parseInt(id.trim()), archived);
        }
        List<JsonObject> level = new ArrayList<>(found.values());
        for (int i = 0; i < intParam(ctx, "levels", 0) && !level.isEmpty(); i++) {
            List<JsonObject> next = new ArrayList<>();
            for (JsonObject e : level) {
                objects(e, "rels").forEach(rel -> addEntity(org, found, next, intOf(rel, "targetId"), archived));
            }
            level = next;
        }
        if ("true".equals(ctx.queryParam("includeChildren"))) {
            for (JsonObject e : new ArrayList<>(found.values())) {
                for (JsonObject rel : objects(e, "rels")) {
                    if ("decomposed by".equals(relationName(org, e, rel))) {
                        addEntity(org, found, new ArrayList<>(), intOf(rel, "targetId"), archived);
                    }
                }
            }
        }
        Set<String> names = includedRelations(ctx);
        JsonArray out = new JsonArray();
        for (JsonObject e : found.values()) {
            if (names != null) {
                e = e.deepCopy();
                JsonArray kept = new JsonArray();
                for (JsonObject rel : objects(e, "rels")) {
                    if (names.contains(relationName(org, e, rel))) {
                        kept.add(rel);
                    }
                }
                e.add("rels", kept);
            }
            out.add(e);
        }
        send(ctx, out);
    }

    /** Adds the entity to found (and to added) when it is there to be returned and not found yet. */
    private static void addEntity(Org org, Map<Integer, JsonObject> found, List<JsonObject> added,
                                  int id, boolean archived) {
        JsonObject e = found.containsKey(id) ? null : latest(org, id, archived);
        if (e != null) {
            found.put(id, e);
            added.add(e);
        }
    }

    private static String relationName(Org org, JsonObject entity, JsonObject rel) {
        Map<String, Map<Integer, JsonObject>> schema = org.schemas.get(intOf(entity, "projectId"));
        JsonObject relation = schema == null ? null : schema.get("relations").get(intOf(rel, "relationId"));
        return relation == null ? null : str(relation, "name");
    }

    /** The relation names asked for by includeRelations (comma-separated, URL-encoded), or null for all. */
    private static Set<String> includedRelations(Context ctx) {
        Set<String> names = null;
        for (String pair : (ctx.queryString() == null ? "" : ctx.queryString()).split("&")) {
            if (pair.startsWith("includeRelations=")) {
                names = names == null ? new HashSet<>() : names;
                for (String name : pair.substring("includeRelations=".length()).split(",")) {
                    names.add(URLDecoder.decode(name, StandardCharsets.UTF_8));
                }
            }
        }
        return names == null || names.contains("all") ? null : names;
    }

    private void searchEntities(Context ctx, Org org, String user) {
        String query = ctx.queryParam("query") == null ? "" : ctx.queryParam("query").toLowerCase();
        List<JsonObject> hits = new ArrayList<>();
        for (int id : new TreeSet<>(org.entities.keySet())) {
            JsonObject e = latest(org, id, false);
            if (e != null && intOf(e, "projectId") == intParam(ctx, "projectId", 0) && (contains(e, "name", query)
                    || contains(e, "number", query) || contains(e, "description", query))) {
                hits.add(e);
            }
        }
        send(ctx, array(hits.stream().skip(intParam(ctx, "offset", 0))
                .limit(Math.max(0, intParam(ctx, "limit", Integer.MAX_VALUE))).toList()));
    }

    private void archiveEntities(Context ctx, Org org, String user) {
        List<JsonObject> archived = new ArrayList<>();
        for (JsonElement id : body(ctx).getAsJsonArray()) {
            List<JsonObject> versions = versions(org, Integer.parseInt(id.getAsString()));
            JsonObject latest = versions.get(versions.size() - 1).deepCopy();
            latest.addProperty("isArchived", true);
            archived.add(latest);
        }
        storeAll(ctx, org, user, archived);
    }

    private void revertEntities(Context ctx, Org org, String user) {
        List<JsonObject> picked = new ArrayList<>();
        for (JsonObject asked : objects(body(ctx), null)) {
            picked.add(found(versions(org, intOf(asked, "id")).stream()
                    .filter(v -> intOf(v, "version") == intOf(asked, "version"))
                    .findFirst().orElse(null), "No such version: " + asked));
        }
        storeAll(ctx, org, user, picked);
    }

    // ---- files

    private void uploadFile(Context ctx, Org org, String user) throws IOException {
        UploadedFile upload = ctx.uploadedFile("upload_file");
        if (upload == null) {
            throw new BadRequestResponse("No upload_file part");
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("key", UUID.randomUUID().toString());
        meta.addProperty("name", upload.filename());
        meta.addProperty("mimeType", upload.contentType());
        meta.addProperty("projectId", Integer.parseInt(ctx.pathParam("id")));
        StoredFile file;
        try (InputStream in = upload.content()) {
            file = new StoredFile(meta, in.readAllBytes());
        }
        org.files.put(str(meta, "key"), file);
        send(ctx, array(List.of(fileMeta(file, false))));
    }

    private void updateFiles(Context ctx, Org org, String user) {
        List<JsonObject> changes = objects(body(ctx), null);
        changes.forEach(change -> found(org.files.get(str(change, "key")), "No such file: " + str(change, "key")));
        JsonArray out = new JsonArray();
        for (JsonObject change : changes) {
            JsonObject meta = org.files.get(str(change, "key")).meta();
            if (str(change, "name") != null) {
                meta.addProperty("name", str(change, "name"));
            }
            StoredFile file = new StoredFile(meta, Base64.getDecoder().decode(str(change, "content")));
            org.files.put(str(meta, "key"), file);
            out.add(fileMeta(file, false));
        }
        send(ctx, out);
    }

    private StoredFile file(Context ctx, Org org) {
        return found(org.files.get(ctx.pathParam("key")), "No such file");
    }

    /** The stored bytes; a preview renderer is not rebuilt, so ?preview=true serves them too. */
    private void serveFile(Context ctx, Org org, String user) {
        StoredFile file = file(ctx, org);
        String mimeType = str(file.meta(), "mimeType");
        ctx.contentType(mimeType == null ? "application/octet-stream" : mimeType).result(file.bytes());
    }

    private static JsonObject fileMeta(StoredFile file, boolean withSize) {
        JsonObject meta = file.meta().deepCopy();
        if (withSize) {
            meta.addProperty("size", file.bytes().length);
        }
        return meta;
    }

    // ---- helpers

    private static <T> T found(T value, String message) {
        if (value == null) {
            throw new NotFoundResponse(message);
        }
        return value;
    }

    private static JsonElement body(Context ctx) {
        return JsonParser.parseString(ctx.body());
    }

    private static void send(Context ctx, JsonElement json) {
        ctx.contentType("application/json").result(json.toString());
    }

    private static JsonArray array(Collection<JsonObject> objects) {
        JsonArray array = new JsonArray();
        objects.forEach(array::add);
        return array;
    }

    /** The objects of the array at key (or of the element itself when key is null); none if absent. */
    private static List<JsonObject> objects(JsonElement json, String key) {
        JsonElement list = key == null ? json : json.getAsJsonObject().get(key);
        List<JsonObject> out = new ArrayList<>();
        if (list != null && list.isJsonArray()) {
            list.getAsJsonArray().forEach(e -> out.add(e.getAsJsonObject()));
        }
        return out;
    }

    private static String str(JsonObject o, String key) {
        JsonElement v = o.get(key);
        return v != null && v.isJsonPrimitive() ? v.getAsString() : null;
    }

    private static int intOf(JsonObject o, String key) {
        JsonElement v = o.get(key);
        return v != null && v.isJsonPrimitive() ? v.getAsInt() : 0;
    }

    private static boolean bool(JsonObject o, String key) {
        JsonElement v = o.get(key);
        return v != null && v.isJsonPrimitive() && v.getAsBoolean();
    }

    private static boolean contains(JsonObject o, String key, String query) {
        return (str(o, key) == null ? "" : str(o, key)).toLowerCase().contains(query);
    }

    private static int intParam(Context ctx, String name, int defaultValue) {
        String value = ctx.queryParam(name);
        return value == null || value.isEmpty() ? defaultValue : Integer.parseInt(value);
    }
}
