// Stand-in for the app's server, which can't be had: answers the web calls the app makes (sign-in,
// connect-to-server, user details, translations, EULA, token checks, forgot password, user roles, the
// asset REST calls, files and the sync exchange of the sync library stand-in) from
// stubs/server/seed.json, on loopback.
package standin;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Serves JSON over HTTP on two loopback addresses at one port through the JDK HttpServer, and
 * handle routes each request by path prefix to the helper for its service area. start must run
 * first, as it loads the StandInData the handlers read; failing to bind the first address throws,
 * while a later failure is only logged. Service calls beyond sign-in, username and token checks,
 * plus user details and sync, need an issued token, read from the Bearer header or, for sync, the
 * accessToken query field. Assets map between table columns and REST fields through ASSET_FIELDS.
 */
public class StandInServer implements HttpHandler {
    /** The two loopback addresses the app's domain settings resolve to (plain and europe variant). */
    private static final String[] HOSTS = { "127.0.0.1", "127.0.0.21" };
    private static final String SERVICE = "/api/Service3S.svc/";
    private static final String COMMON = "/api/CommonService.svc/";
    private static final String ASSET_MANAGEMENT = "/api/AssetManagement.svc/";
    private static final String LOCATIONS = "/api/LocationService.svc/locations";
    private static final String SITES = "/api/SiteManagement3S.svc/";
    private static final String SUBSCRIPTION = "/api/AccountSubscription.svc/";
    private static final String MIM = "/mim/";

    private final int port;
    private final List<HttpServer> servers = new ArrayList<HttpServer>();
    private StandInData data;

    public StandInServer(int port) {
        this.port = port;
    }

    public static void main(String[] args) throws Exception {
        final StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        server.start();
        System.out.println("stand-in server listening on " + String.join(", ", HOSTS) + " port " + server.port);
        Thread.currentThread().join();
    }

    /**
     * Loads the seed (system property standin.seed, else stubs/server/seed.json; the translation files
     * it names are read below standin.root, else the working directory) and listens.
     */
    public synchronized void start() throws IOException {
        final Path seed = Paths.get(System.getProperty("standin.seed", "stubs/server/seed.json")).toAbsolutePath();
        data = new StandInData(seed, Paths.get(System.getProperty("standin.root", "")).toAbsolutePath());
        for (String host : HOSTS) {
            try {
                final HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
                server.createContext("/", this);
                server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
                    public Thread newThread(Runnable task) {
                        final Thread thread = new Thread(task, "stand-in server");
                        thread.setDaemon(true);
                        return thread;
                    }
                }));
                server.start();
                servers.add(server);
            } catch (IOException e) {
                if (servers.isEmpty()) {
                    throw e;
                }
                System.err.println("stand-in server: cannot listen on " + host + ": " + e);
            }
        }
    }

    public synchronized void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        servers.clear();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            final String path = exchange.getRequestURI().getRawPath();
            final Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            final byte[] body = read(exchange.getRequestBody());
            final String method = exchange.getRequestMethod();
            if (path.startsWith(SERVICE)) {
                service(exchange, method, path.substring(SERVICE.length()).split("/"), query, body);
            } else if (path.startsWith(COMMON)) {
                common(exchange, method, path.substring(COMMON.length()).split("/"), query, body);
            } else if (path.startsWith(ASSET_MANAGEMENT + "products")) {
                products(exchange);
            } else if (path.startsWith(ASSET_MANAGEMENT + "productMetaAttributes")) {
                final JsonElement attributes = data.seed.getAsJsonObject("productMetaAttributes").get(String.valueOf(query.get("product")));
                send(exchange, 200, object("productMetaAttributes", attributes == null ? new JsonArray() : attributes));
            } else if (path.startsWith(LOCATIONS)) {
                send(exchange, 200, object("locations", named("SS_WM_Locations", "LocationId", "Name")));
            } else if (path.startsWith(SITES + "companies")) {
                final JsonObject company = data.seed.getAsJsonObject("company");
                if (path.startsWith(SITES + "companies/")) {
                    send(exchange, 200, object("company", company));
                } else {
                    final JsonArray companies = new JsonArray();
                    companies.add(company);
                    send(exchange, 200, object("companies", companies));
                }
            } else if (path.startsWith(SUBSCRIPTION + "subscriptionDetails")) {
                final JsonArray list = new JsonArray();
                list.add(data.seed.get("subscriptionDetails"));
                send(exchange, 200, object("subscriptionDetails", list));
            } else if (path.startsWith(MIM + "connectserviceurl")) {
                connect(exchange, body);
            } else if (path.startsWith(MIM + "loggedinuserdetails")) {
                loggedInUserDetails(exchange, query);
            } else if (path.startsWith(MIM) && path.endsWith("/sync")) {
                if (data.userByToken(query.get("accessToken")) == null) {
                    send(exchange, 401, error("ERROR_USER_NOT_AUTHORIZED"));
                } else {
                    send(exchange, 200, data.sync(JsonParser.parseString(utf8(body)).getAsJsonObject()));
                }
            } else {
                send(exchange, 404, error("ERROR_404_NOT_FOUND"));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, error("ERROR_INTERNAL_SERVER_ERROR"));
        }
    }

    /** Calls below api/Service3S.svc/. */
    private void service(HttpExchange exchange, String method, String[] path, Map<String, String> query, byte[] body)
            throws IOException {
        final String name = path[0];
        final Map<String, String> fields = form(utf8(body));
        if (name.equals("authenticate") || name.equals("authenticateCWA")) {
            final JsonObject user = data.users.get(String.valueOf(fields.get("username")).toLowerCase());
            if (user == null) {
                send(exchange, 401, error("ERROR_AUTH_INVALID_USER_NAME"));
            } else if (!user.get("password").getAsString().equals(fields.get("password"))) {
                send(exchange, 401, error("ERROR_AUTH_INCORRECT_PASSWORD_ENTERED"));
            } else {
                send(exchange, 200, signIn(user));
            }
            return;
        }
        if (name.equals("authenticateSAML")) {
            final JsonObject user = data.userByToken(fields.get("authToken"));
            send(exchange, user == null ? 401 : 200, user == null ? error("ERROR_AUTH_INVALID_USER") : signIn(user));
            return;
        }
        if (name.equals("validateUsername")) {
            final JsonObject user = data.users.get(String.valueOf(fields.get("username")).toLowerCase());
            send(exchange, user == null ? 404 : 200,
                    user == null ? error("ERROR_AUTH_INVALID_USER_NAME") : object("accessToken", issueToken(user)));
            return;
        }
        final JsonObject user = data.userByToken(bearer(exchange));
        if (name.equals("validateAccesstoken")) {
            final JsonObject reply = new JsonObject();
            reply.addProperty("valid", user != null);
            send(exchange, 200, reply);
            return;
        }
        if (user == null) {
            send(exchange, 401, error("ERROR_USER_NOT_AUTHORIZED"));
            return;
        }
        if (name.equals("logout")) {
            synchronized (data) {
                data.tokens.remove(bearer(exchange));
            }
            send(exchange, 200, new JsonObject());
        } else if (name.equals("users")) {
            final JsonObject reply = new JsonObject();
            reply.addProperty("eula", user.get("eula").getAsBoolean());
            reply.addProperty("mimEula", user.get("mimEula").getAsBoolean());
            reply.addProperty("password", user.get("passwordValid").getAsBoolean());
            reply.addProperty("company", data.seed.getAsJsonObject("company").get("guid").getAsString());
            reply.addProperty("manager", user.get("manager").getAsString());
            reply.addProperty("role", user.get("role").getAsString());
            send(exchange, 200, object("user", reply));
        } else if (name.equals("mimeula")) {
            final JsonObject eula = JsonParser.parseString(utf8(body)).getAsJsonObject().getAsJsonObject("eula");
            if (eula.get("accepted").getAsBoolean()) {
                user.addProperty("mimEula", true);
            }
            send(exchange, 200, new JsonObject());
        } else if (name.equals("userSecurityQuestions")) {
            send(exchange, 200, object("userSecurityQuestions", data.seed.get("securityQuestions")));
        } else if (name.equals("validateSecurityQuestions")) {
            final JsonObject answers = user.getAsJsonObject("answers");
            boolean right = true;
            for (int i = 1; i <= 3; i++) {
                final JsonElement answer = answers.get(String.valueOf(fields.get("guid" + i)));
                right &= answer != null && answer.getAsString().equalsIgnoreCase(String.valueOf(fields.get("answer" + i)).trim());
            }
            send(exchange, right ? 200 : 400, right ? object("accessToken", issueToken(user)) : error("ERROR_AUTH_INVALID_INPUT"));
        } else if (name.equals("resetPassword")) {
            user.addProperty("password", fields.get("newPassword"));
            user.addProperty("passwordValid", true);
            final JsonObject reply = new JsonObject();
            reply.addProperty("reset", true);
            send(exchange, 200, reply);
        } else if (name.equals("userRoles")) {
            send(exchange, 200, object("userRoles", data.seed.get("userRoles")));
        } else if (name.equals("timeUnits") || name.equals("serviceScheduleTypes") || name.equals("assetTypes")) {
            send(exchange, 200, object(name, data.seed.get(name)));
        } else if (name.equals("assets")) {
            assets(exchange, method, path.length > 1 ? path[1] : null, body);
        } else if (name.equals("assetStatuses")) {
            final JsonArray list = new JsonArray();
            for (JsonObject row : rows("SS_AM_AssetStatuses")) {
                final String status = row.get("Status").getAsString();
                final JsonObject item = new JsonObject();
                item.addProperty("guid", StandInData.text(row.get("AssetStatusId")));
                item.addProperty("name", status);
                item.addProperty("available", status.equals("Available"));
                item.addProperty("inUse", status.equals("In Use"));
                item.addProperty("outForService", status.equals("Out For Service"));
                item.addProperty("retired", status.equals("Retired"));
                list.add(item);
            }
            send(exchange, 200, object("assetStatuses", list));
        } else if (name.equals("companyJobFunctions")) {
            companyJobFunctions(exchange, query.get("productFamily"));
        } else {
            send(exchange, 404, error("ERROR_404_NOT_FOUND"));
        }
    }

    /** AssetManagement.svc/products: the SS_AM_Products rows in the REST shape. */
    private void products(HttpExchange exchange) throws IOException {
        final JsonArray list = new JsonArray();
        for (JsonObject row : rows("SS_AM_Products")) {
            final JsonObject product = new JsonObject();
            product.addProperty("guid", StandInData.text(row.get("ProductId")));
            product.addProperty("name", StandInData.text(row.get("Name")));
            product.addProperty("shortDesc", StandInData.text(row.get("ShortDescription")));
            product.addProperty("family", StandInData.text(row.get("ProductFamilyId")));
            product.addProperty("manufacturer", StandInData.text(row.get("MfgName")));
            product.addProperty("manufacturerPartNumber", StandInData.text(row.get("MfgPartNo")));
            product.addProperty("company", data.seed.getAsJsonObject("company").get("guid").getAsString());
            product.addProperty("NameWithMfgPartNoandSite",
                    row.get("Name").getAsString() + " (" + StandInData.text(row.get("MfgPartNo")) + ")");
            for (JsonObject template : rows("SS_AM_InspectionTemplates")) {
                if (template.get("ProductId").equals(row.get("ProductId"))) {
                    product.addProperty("inspectionTemplate", StandInData.text(template.get("InspectionTemplateId")));
                }
            }
            final JsonElement schedule = data.seed.getAsJsonObject("productSchedules").get(StandInData.text(row.get("ProductId")));
            for (Map.Entry<String, JsonElement> field : schedule == null ? new JsonObject().entrySet() : schedule.getAsJsonObject().entrySet()) {
                product.add(field.getKey(), field.getValue());
            }
            list.add(product);
        }
        send(exchange, 200, object("products", list));
    }

    /** The job functions of the product family, each with the person guids of those who hold it. */
    private void companyJobFunctions(HttpExchange exchange, String family) throws IOException {
        final JsonArray list = new JsonArray();
        for (JsonObject link : rows("SS_AM_ProductFamilyCompanyJobfunction")) {
            if (family == null || !family.equals(StandInData.text(link.get("ProductFamilyId")))) {
                continue;
            }
            final String jobFunction = StandInData.text(link.get("JobFunctionId"));
            final JsonObject item = new JsonObject();
            item.addProperty("guid", jobFunction);
            item.addProperty("name", StandInData.text(data.row("SS_WM_Jobfunctions", jobFunction).get("Name")));
            final JsonArray users = new JsonArray();
            for (JsonObject personJob : rows("SS_WM_PersonJobFunctions")) {
                if (jobFunction.equals(StandInData.text(personJob.get("JobFunctionId")))) {
                    users.add(StandInData.text(personJob.get("PersonId")));
                }
            }
            item.add("users", users);
            list.add(item);
        }
        send(exchange, 200, object("companyJobFunctions", list));
    }

    /** GET assets (list), GET/PUT assets/{id}, POST assets: the SS_AM_Assets rows in the REST shape. */
    private void assets(HttpExchange exchange, String method, String id, byte[] body) throws IOException {
        if (id == null && method.equals("GET")) {
            final JsonArray list = new JsonArray();
            for (JsonObject row : rows("SS_AM_Assets")) {
                if (row.get("Deleted").getAsInt() == 0) {
                    list.add(toRest(row));
                }
            }
            send(exchange, 200, object("assets", list));
            return;
        }
        final JsonObject row = id == null ? null : data.row("SS_AM_Assets", id);
        if (id != null && row == null) {
            send(exchange, 404, error("ERROR_404_NOT_FOUND"));
            return;
        }
        if (method.equals("GET")) {
            send(exchange, 200, object("asset", toRest(row)));
            return;
        }
        final JsonObject posted = JsonParser.parseString(utf8(body)).getAsJsonObject();
        final JsonObject asset = posted.has("asset") ? posted.getAsJsonObject("asset") : posted;
        final String serial = StandInData.text(asset.get("serial"));
        synchronized (data) {
            for (JsonObject other : rows("SS_AM_Assets")) {
                if (serial != null && serial.equalsIgnoreCase(StandInData.text(other.get("SerialNumber"))) && other != row) {
                    send(exchange, 409, error(data.seed.get("duplicateSerialError").getAsString()));
                    return;
                }
            }
            final JsonObject stored = row == null ? new JsonObject() : row.deepCopy();
            if (row == null) {
                stored.addProperty("AssetId", data.nextId("SS_AM_Assets"));
                stored.addProperty("ProjectId", 1);
                stored.addProperty("Deleted", 0);
                stored.addProperty("CompanyId", data.seed.getAsJsonObject("company").get("guid").getAsString());
            }
            fromRest(asset, stored);
            data.putRow("SS_AM_Assets", stored);
            final String key = StandInData.text(stored.get("AssetId"));
            final JsonObject extras = data.assetExtras.containsKey(key) ? data.assetExtras.get(key) : new JsonObject();
            for (Map.Entry<String, JsonElement> field : asset.entrySet()) {
                extras.add(field.getKey(), field.getValue());
            }
            data.assetExtras.put(key, extras);
            send(exchange, 200, object("asset", toRest(data.row("SS_AM_Assets", key))));
        }
    }

    private static final String[][] ASSET_FIELDS = { { "name", "InventoryID" }, { "serial", "SerialNumber" },
            { "rfid", "RFID" }, { "serviceContact", "ServiceContact" }, { "location", "LocationId" },
            { "product", "ProductId" }, { "status", "AssetStatusId" }, { "user", "AssignedTo_PersonId" },
            { "company", "CompanyId" }, { "type", "AssetType" }, { "scheduleDate", "ScheduleDate" },
            { "lastServiceDate", "LastServiceDate" }, { "nextServiceDate", "NextServiceDate" },
            { "inServiceDate", "InserviceDate" }, { "servicePeriodValue", "ServiceTimePeriod" },
            { "servicePeriodType", "ServiceTimePeriodType" }, { "serviceScheduleType", "MaintenanceScheduleType" } };

    private JsonObject toRest(JsonObject row) {
        final String key = StandInData.text(row.get("AssetId"));
        final JsonObject asset = data.assetExtras.containsKey(key) ? data.assetExtras.get(key).deepCopy() : new JsonObject();
        asset.addProperty("guid", key);
        if (!asset.has("attachments")) {
            asset.add("attachments", new JsonArray());
        }
        for (String[] field : ASSET_FIELDS) {
            asset.addProperty(field[0], StandInData.text(row.get(field[1])));
        }
        final JsonObject product = data.row("SS_AM_Products", StandInData.text(row.get("ProductId")));
        if (product != null) {
            asset.addProperty("productFamily", StandInData.text(product.get("ProductFamilyId")));
        }
        return asset;
    }

    private static void fromRest(JsonObject asset, JsonObject row) {
        for (String[] field : ASSET_FIELDS) {
            if (asset.has(field[0])) {
                row.add(field[1], asset.get(field[0]));
            }
        }
        row.addProperty("DT_LastModified", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
    }

    /** Calls below api/CommonService.svc/: translations and files. */
    private void common(HttpExchange exchange, String method, String[] path, Map<String, String> query, byte[] body)
            throws IOException {
        if (path[0].equals("getLanguageTranslation")) {
            final String type = String.valueOf(query.get("type"));
            final JsonObject language;
            if (type.startsWith("eula_")) {
                language = new JsonObject();
                language.addProperty("eula_content", Base64.getEncoder().encodeToString(
                        data.seed.get("eulaHtml").getAsString().getBytes(StandardCharsets.UTF_8)));
            } else {
                language = data.translations.containsKey(type) ? data.translations.get(type) : new JsonObject();
            }
            send(exchange, 200, object("language", language));
            return;
        }
        if (!path[0].equals("files")) {
            send(exchange, 404, error("ERROR_404_NOT_FOUND"));
            return;
        }
        if (method.equals("POST")) {
            final JsonObject file = multipart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
            final String guid = UUID.randomUUID().toString();
            file.addProperty("guid", guid);
            synchronized (data) {
                data.files.put(guid, file);
            }
            send(exchange, 200, object("fileupload", describe(file)));
            return;
        }
        final JsonObject file;
        synchronized (data) {
            file = path.length > 1 ? data.files.get(path[1]) : null;
            if (file != null && method.equals("DELETE")) {
                data.files.remove(path[1]);
            }
        }
        if (file == null) {
            send(exchange, 404, error("ERROR_404_NOT_FOUND"));
        } else {
            send(exchange, 200, method.equals("DELETE") ? new JsonObject() : object("Files", describe(file)));
        }
    }

    private static JsonObject describe(JsonObject file) {
        final JsonObject copy = file.deepCopy();
        copy.remove("data");
        return copy;
    }

    /** The parts of a multipart/form-data body: file (kept as base64, with its name and size) and text fields. */
    private static JsonObject multipart(String contentType, byte[] body) {
        final JsonObject file = new JsonObject();
        final String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").trim();
        final String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            final int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            final String headers = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            final String field = attribute(headers, "name");
            final String fileName = attribute(headers, "filename");
            if (fileName != null) {
                final byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                file.addProperty("name", fileName);
                file.addProperty("size", bytes.length);
                file.addProperty("data", Base64.getEncoder().encodeToString(bytes));
            } else if (field != null && !field.equals("token")) {
                file.addProperty(field, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    private static String attribute(String headers, String name) {
        final java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    /**
     * POST mim/connectserviceurl {"Username"}: the user's details and the company's login settings;
     * an unknown name gets an invalid status.
     */
    private void connect(HttpExchange exchange, byte[] body) throws IOException {
        final JsonElement name = JsonParser.parseString(utf8(body)).getAsJsonObject().get("Username");
        final JsonObject user = name == null ? null : data.users.get(name.getAsString().toLowerCase());
        final JsonObject details = new JsonObject();
        final JsonObject reply = object("LoginDetails", details);
        if (user == null) {
            details.addProperty("Status", "INVALID");
            send(exchange, 200, reply);
            return;
        }
        JsonObject account = null;
        for (JsonObject row : rows("SS_UM_Users")) {
            if (row.get("LoginID").getAsString().equalsIgnoreCase(user.get("username").getAsString())) {
                account = row;
            }
        }
        final String personGuid = user.get("personGuid").getAsString();
        final JsonObject person = data.row("SS_WM_Persons", personGuid);
        final JsonObject group = data.row("SS_UM_Groups", StandInData.text(account.get("GroupId")));
        details.addProperty("Status", user.get("active").getAsBoolean() ? "VALID" : "INACTIVEUSER");
        details.addProperty("WorkerID", personGuid);
        details.addProperty("isManager", String.valueOf(person.get("isManager").getAsInt() == 1));
        details.addProperty("UserGuid", StandInData.text(account.get("UserId")));
        details.addProperty("SupervisorId", user.get("manager").getAsString());
        final JsonObject company = data.seed.getAsJsonObject("company");
        details.addProperty("CompanyId", company.get("guid").getAsString());
        details.addProperty("GroupId", StandInData.text(group.get("GroupId")));
        details.addProperty("GroupName", StandInData.text(group.get("Description")));
        final String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        reply.addProperty("ExternalAuthenticationrequiredflag", company.get("externalAuthentication").getAsBoolean());
        reply.addProperty("ExternalAuthenticationURL", base + SERVICE.substring(1) + "authenticateCWA");
        reply.addProperty("ForgotPasswordURL", base + SERVICE.substring(1) + "validateUsername");
        reply.addProperty("BaseURL", base);
        reply.addProperty("CompanyHeaderimageGUID", company.get("headerImageGuid").getAsString());
        reply.addProperty("CompanyBannerimageGUID", company.get("bannerImageGuid").getAsString());
        send(exchange, 200, reply);
    }

    /** GET mim/loggedinuserdetails?PersonId=..: the positional login row. */
    private void loggedInUserDetails(HttpExchange exchange, Map<String, String> query) throws IOException {
        final JsonObject caller = data.userByToken(bearer(exchange));
        if (caller == null) {
            send(exchange, 401, error("ERROR_USER_NOT_AUTHORIZED"));
            return;
        }
        final JsonObject user = data.userByPerson(String.valueOf(query.get("PersonId")));
        final String zone = java.util.TimeZone.getDefault().getID();
        final JsonArray row = new JsonArray();
        row.add(user == null ? query.get("PersonId") : user.get("personGuid").getAsString());
        row.add(user == null ? null : user.get("fullName").getAsString());
        row.add(user != null && user.get("active").getAsBoolean());
        row.add(data.seed.get("securityKey").getAsString());
        row.add(user == null ? "INVALID" : user.get("active").getAsBoolean() ? "VALID" : "INACTIVEUSER");
        row.add(user == null ? "" : user.get("location").getAsString());
        row.add(data.seed.getAsJsonObject("company").get("guid").getAsString());
        row.add(zone);
        row.add(zone);
        for (int i = 9; i < 14; i++) {
            row.add((String) null);
        }
        row.add(data.seed.get("serverVersion").getAsString());
        row.add("F");
        row.add("");
        row.add("false");
        final JsonArray rows = new JsonArray();
        rows.add(row);
        send(exchange, 200, object("LoginData", rows));
    }

    private JsonObject signIn(JsonObject user) {
        final JsonObject reply = new JsonObject();
        reply.addProperty("guid", user.get("personGuid").getAsString());
        reply.addProperty("accessToken", issueToken(user));
        reply.addProperty("projectGuid", data.seed.get("projectGuid").getAsString());
        reply.addProperty("preferredLanguage", user.get("preferredLanguage").getAsString());
        return reply;
    }

    private String issueToken(JsonObject user) {
        final String token = UUID.randomUUID().toString().replace("-", "");
        synchronized (data) {
            data.tokens.put(token, user.get("username").getAsString().toLowerCase());
        }
        return token;
    }

    private List<JsonObject> rows(String table) {
        synchronized (data) {
            return new ArrayList<JsonObject>(data.tables.get(table).values());
        }
    }

    /** [{guid, name}] from a table's key and name columns. */
    private JsonArray named(String table, String key, String name) {
        final JsonArray list = new JsonArray();
        for (JsonObject row : rows(table)) {
            final JsonObject item = new JsonObject();
            item.addProperty("guid", StandInData.text(row.get(key)));
            item.addProperty("name", StandInData.text(row.get(name)));
            list.add(item);
        }
        return list;
    }

    private static String bearer(HttpExchange exchange) {
        final String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") ? header.substring(7).trim() : null;
    }

    private static JsonObject object(String key, JsonElement value) {
        final JsonObject object = new JsonObject();
        object.add(key, value);
        return object;
    }

    private static JsonObject object(String key, String value) {
        final JsonObject object = new JsonObject();
        object.addProperty(key, value);
        return object;
    }

    private static JsonObject error(String name) {
        return object("error", name);
    }

    /** Parses key=value&.. (form bodies and query strings). */
    private static Map<String, String> form(String text) {
        final Map<String, String> fields = new HashMap<String, String>();
        if (text == null) {
            return fields;
        }
        for (String pair : text.split("&")) {
            final int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IllegalArgumentException | IOException e) {
                    fields.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return fields;
    }

    private static byte[] read(InputStream in) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static String utf8(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
        final byte[] bytes = new GsonBuilder().serializeNulls().create().toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        final OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
