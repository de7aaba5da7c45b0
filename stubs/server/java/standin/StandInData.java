// Stand-in for the app's server: the data it serves, loaded from stubs/server/seed.json and kept in
// memory with what the app posts (sync uploads, assets, files, accepted EULA, reset passwords).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class StandInData {
    /** "@today-3 09:00:00", "@weekEnd 09:00:00", "@monthEnd 09:00:00": dates relative to the start day. */
    private static final Pattern RELATIVE_DATE = Pattern.compile("@(today|weekEnd|monthEnd)([+-]\\d+)?(.*)");

    final JsonObject seed;
    /** Sync tables: name -> primary key value -> row (every column of the table). */
    final Map<String, Map<String, JsonObject>> tables = new LinkedHashMap<String, Map<String, JsonObject>>();
    final Map<String, String> primaryKeys = new HashMap<String, String>();
    final Map<String, JsonArray> columns = new HashMap<String, JsonArray>();
    /** Users by lower-case user name. */
    final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
    /** Issued access tokens -> user name. */
    final Map<String, String> tokens = new HashMap<String, String>();
    /** Uploaded files by guid: "name", "type", "object", "size", "data" (base64). */
    final Map<String, JsonObject> files = new LinkedHashMap<String, JsonObject>();
    /** Fields of the asset REST model that have no sync column, by AssetId. */
    final Map<String, JsonObject> assetExtras = new HashMap<String, JsonObject>();
    final Map<String, JsonObject> translations = new HashMap<String, JsonObject>();
    int anchor = 0;

    StandInData(Path seedFile, Path projectRoot) throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8)).getAsJsonObject();
        final LocalDate today = LocalDate.now();
        resolveDates(seed, today);
        for (JsonElement user : seed.getAsJsonArray("users")) {
            users.put(user.getAsJsonObject().get("username").getAsString().toLowerCase(), user.getAsJsonObject());
        }
        final JsonObject syncTables = seed.getAsJsonObject("sync").getAsJsonObject("tables");
        for (Map.Entry<String, JsonElement> entry : syncTables.entrySet()) {
            final JsonObject table = entry.getValue().getAsJsonObject();
            primaryKeys.put(entry.getKey(), table.get("primaryKey").getAsString());
            columns.put(entry.getKey(), table.getAsJsonArray("columns"));
            tables.put(entry.getKey(), new LinkedHashMap<String, JsonObject>());
            for (JsonElement row : table.getAsJsonArray("rows")) {
                putRow(entry.getKey(), row.getAsJsonObject());
            }
        }
        for (Map.Entry<String, JsonElement> entry : seed.getAsJsonObject("translationFiles").entrySet()) {
            final Path file = projectRoot.resolve(entry.getValue().getAsString());
            if (Files.exists(file)) {
                translations.put(entry.getKey(), JsonParser.parseString(
                        new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("language"));
            }
        }
    }

    /** Replaces every relative date string below element by the date it names. */
    private static void resolveDates(JsonElement element, LocalDate today) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                final JsonElement value = entry.getValue();
                if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
                    final Matcher m = RELATIVE_DATE.matcher(value.getAsString());
                    if (m.matches()) {
                        entry.setValue(new JsonPrimitive(relativeDate(m, today)));
                    }
                } else {
                    resolveDates(value, today);
                }
            }
        } else if (element.isJsonArray()) {
            for (JsonElement value : element.getAsJsonArray()) {
                resolveDates(value, today);
            }
        }
    }

    private static String relativeDate(Matcher m, LocalDate today) {
        LocalDate date = today;
        if ("weekEnd".equals(m.group(1))) {
            // The app's week ends on Saturday (Calendar.DAY_OF_WEEK 7).
            date = today.plusDays(6 - today.getDayOfWeek().getValue() % 7);
        } else if ("monthEnd".equals(m.group(1))) {
            date = today.with(TemporalAdjusters.lastDayOfMonth());
        }
        if (m.group(2) != null) {
            date = date.plusDays(Integer.parseInt(m.group(2)));
        }
        return date + m.group(3);
    }

    static String text(JsonElement value) {
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** Stores row whole under its primary key; columns it lacks are stored as null. */
    synchronized void putRow(String table, JsonObject row) {
        final JsonObject whole = new JsonObject();
        for (JsonElement column : columns.get(table)) {
            final JsonElement value = row.get(column.getAsString());
            whole.add(column.getAsString(), value == null ? JsonNull.INSTANCE : value);
        }
        tables.get(table).put(text(whole.get(primaryKeys.get(table))), whole);
    }

    synchronized JsonObject row(String table, String key) {
        return key == null ? null : tables.get(table).get(key);
    }

    JsonObject userByToken(String token) {
        final String name;
        synchronized (this) {
            name = token == null ? null : tokens.get(token);
        }
        return name == null ? null : users.get(name);
    }

    JsonObject userByPerson(String personGuid) {
        for (JsonObject user : users.values()) {
            if (user.get("personGuid").getAsString().equalsIgnoreCase(personGuid)) {
                return user;
            }
        }
        return null;
    }

    /** Merges the uploaded rows by primary key and answers every row of the scope with a new anchor. */
    synchronized JsonObject sync(JsonObject request) {
        final JsonObject changes = request.has("changes") && request.get("changes").isJsonObject()
                ? request.getAsJsonObject("changes") : new JsonObject();
        for (Map.Entry<String, JsonElement> entry : changes.entrySet()) {
            if (!tables.containsKey(entry.getKey())) {
                continue;
            }
            for (JsonElement row : entry.getValue().getAsJsonArray()) {
                final JsonObject stored = row(entry.getKey(), text(row.getAsJsonObject().get(primaryKeys.get(entry.getKey()))));
                final JsonObject merged = stored == null ? new JsonObject() : stored.deepCopy();
                for (Map.Entry<String, JsonElement> value : row.getAsJsonObject().entrySet()) {
                    merged.add(value.getKey(), value.getValue());
                }
                putRow(entry.getKey(), merged);
            }
        }
        final JsonObject reply = new JsonObject();
        reply.addProperty("anchor", Integer.toString(++anchor));
        final JsonObject all = new JsonObject();
        for (Map.Entry<String, Map<String, JsonObject>> table : tables.entrySet()) {
            final JsonArray rows = new JsonArray();
            for (JsonObject row : table.getValue().values()) {
                rows.add(row);
            }
            all.add(table.getKey(), rows);
        }
        reply.add("tables", all);
        return reply;
    }

    /** The next free integer key of table. */
    synchronized long nextId(String table) {
        long max = 0;
        for (String key : tables.get(table).keySet()) {
            try {
                max = Math.max(max, Long.parseLong(key));
            } catch (NumberFormatException e) {
                // text keys (guids) take no part in the numbering
            }
        }
        return max + 1;
    }
}
