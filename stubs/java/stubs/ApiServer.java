/*
 * Stand-in for the REST server of the attribute service, for the tests and the example: a small
 * in-memory server on 127.0.0.1 with one route per call of AttributeApi, EntryApi and ProfileApi.
 * It runs no program: entries/execute answers from the entry it is sent.
 */
package stubs;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import app.attribute.JsonMapper;
import de.ixvirex.rpdb.shared.api.response.ErrorResponse;
import de.ixvirex.rpdb.shared.models.Attribute;
import de.ixvirex.rpdb.shared.models.AttributeExecutionResponse;
import de.ixvirex.rpdb.shared.models.Entry;
import de.ixvirex.rpdb.shared.models.EntryFilter;
import de.ixvirex.rpdb.shared.models.EntryParameter;
import de.ixvirex.rpdb.shared.models.Profile;
import de.ixvirex.rpdb.shared.models.SocketExecutionResponse;

/**
 * The stand-in server. Requests need the header "Authorization: Bearer apiKey".
 */
public class ApiServer {

    /**
     * The default timeout in seconds of an attribute with execution response
     */
    private static final int DEFAULT_TIMEOUT = 30;

    static {
        // Answers without waiting for the client's delayed acknowledgement (about 40 ms a request)
        System.setProperty("sun.net.httpserver.nodelay", "true");
    }

    /**
     * The JSON mapper of the client
     */
    private final JsonMapper json = new JsonMapper();

    /**
     * The HTTP server
     */
    private final HttpServer server;

    /**
     * The api key every request must carry
     */
    private final String apiKey;

    /**
     * The attributes by id
     */
    private final Map<Long, Attribute> attributes = new TreeMap<>();

    /**
     * The entries by id; entries of no DB attributes are kept nowhere
     */
    private final Map<Long, Entry> entries = new TreeMap<>();

    /**
     * The profiles
     */
    private final List<Profile> profiles;

    /**
     * The next ids
     */
    private long nextAttributeId = 1, nextEntryId = 1, nextLocalId = -1;

    /**
     * Starts the server
     *
     * @param port     The port on 127.0.0.1, 0 for a free one
     * @param apiKey   The api key every request must carry
     * @param profiles The profiles to serve
     * @throws IOException If the port cannot be bound
     */
    public ApiServer(final int port, final String apiKey, final List<Profile> profiles) throws IOException {
        this.apiKey = apiKey;
        this.profiles = profiles;
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.server.createContext("/", this::handle);
        this.server.start();
    }

    /**
     * @return The bound port
     */
    public int getPort() {
        return this.server.getAddress().getPort();
    }

    /**
     * Stops the server
     */
    public void stop() {
        this.server.stop(0);
    }

    /**
     * Starts the server: port, api key and an optional JSON file of profiles
     */
    public static void main(final String[] args) throws IOException {
        final List<Profile> profiles = args.length > 2
                ? new JsonMapper().fromJson(Files.readString(Path.of(args[2])), new TypeToken<List<Profile>>() {
                })
                : new ArrayList<>();
        final ApiServer server = new ApiServer(Integer.parseInt(args[0]), args[1], profiles);
        System.out.println("Stand-in API server on http://127.0.0.1:" + server.getPort() + "/");
    }

    /**
     * Answers one request
     */
    private synchronized void handle(final HttpExchange exchange) throws IOException {
        final String method = exchange.getRequestMethod();
        final String path = exchange.getRequestURI().getPath();
        try {
            if (!("Bearer " + this.apiKey).equals(exchange.getRequestHeaders().getFirst("Authorization")))
                throw new Failure(401, "unauthorized", "Wrong or missing credentials");
            final String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            send(exchange, 200, route(method, path.replaceAll("/+$", ""), body));
        } catch (Failure failure) {
            final ErrorResponse.Container container = new ErrorResponse.Container();
            container.error = new ErrorResponse(failure.getMessage(), failure.id, path, (short) failure.status);
            send(exchange, failure.status, container);
        }
    }

    /**
     * Runs the route of a request and gives the answer
     */
    private Object route(final String method, final String path, final String body) {
        final String[] parts = path.split("/");
        final String route = method + " " + (parts.length > 2 && parts[2].matches("-?\\d+")
                ? "/" + parts[1] + "/{id}" : path);
        switch (route) {
            case "GET /attributes":
                return new ArrayList<>(this.attributes.values());
            case "POST /attributes":
                return saveAttribute(new Attribute(), form(body), "created");
            case "PUT /attributes/{id}":
                return saveAttribute(findAttribute(parts[2]), form(body), "updated");
            case "DELETE /attributes/{id}": {
                final Attribute attribute = findAttribute(parts[2]);
                this.attributes.remove(attribute.id);
                this.entries.values().removeIf(entry -> entry.attribute.id.equals(attribute.id));
                return message(new JsonObject(), "Attribute '" + attribute.name + "' deleted");
            }
            case "GET /entries":
                return new ArrayList<>(this.entries.values());
            case "POST /entries":
                return createEntry(form(body));
            case "POST /entries/execute":
                return execute(form(body));
            case "PUT /entries/{id}": {
                final Entry entry = this.entries.get(Long.valueOf(parts[2]));
                if (entry == null)
                    throw new Failure(404, "entry_not_found", "No entry with id " + parts[2]);
                fill(entry, form(body));
                return message(entry, "Entry updated");
            }
            case "PUT /entries":
                return updateEntries(this.json.fromJson(body, new TypeToken<List<Entry>>() {
                }));
            case "DELETE /entries":
                return deleteEntries(this.json.fromJson(body, EntryFilter.class));
            case "GET /profiles":
                return this.profiles;
            default:
                throw new Failure(404, "route_not_found", "No route " + method + " " + path);
        }
    }

    /**
     * Sets the name and flags of a new or known attribute from its form and keeps it
     */
    private Object saveAttribute(final Attribute attribute, final Map<String, String> form, final String done) {
        final String name = form.get("name");
        if (name == null || name.isBlank())
            throw new Failure(400, "attribute_name_required", "The attribute needs a name");
        if (this.attributes.values().stream()
                .anyMatch(other -> other != attribute && other.name.equalsIgnoreCase(name)))
            throw new Failure(409, "attribute_name_exists", "An attribute named '" + name + "' exists");
        if (attribute.id == null)
            attribute.id = this.nextAttributeId++;
        attribute.name = name;
        attribute.executeAlways = Boolean.parseBoolean(form.get("execute_always"));
        attribute.noDB = Boolean.parseBoolean(form.get("no_db"));
        final boolean execResponse = Boolean.parseBoolean(form.get("exec_response"));
        attribute.execResponse = new AttributeExecutionResponse(execResponse, false,
                execResponse ? DEFAULT_TIMEOUT : null);
        this.attributes.put(attribute.id, attribute);
        return message(attribute, "Attribute '" + name + "' " + done);
    }

    /**
     * Creates an entry from its form; an entry of a no DB attribute gets a negative id and is not
     * kept
     */
    private Object createEntry(final Map<String, String> form) {
        final Entry entry = new Entry();
        fill(entry, form);
        if (entry.attribute == null)
            throw new Failure(400, "entry_attribute_required", "The entry needs an attribute");
        if (entry.dateTimeString == null)
            throw new Failure(400, "entry_dateTime_required", "The entry needs a date");
        if (entry.attribute.noDB)
            entry.id = this.nextLocalId--;
        else
            this.entries.put(entry.id = this.nextEntryId++, entry);
        return message(entry, "Entry created");
    }

    /**
     * Answers the execution of the entry it is sent
     */
    private Object execute(final Map<String, String> form) {
        final Entry entry = new Entry();
        fill(entry, form);
        if (entry.attribute == null || !entry.attribute.execResponse.enabled)
            throw new Failure(400, "entry_no_execResponse", "The attribute has no execution response");
        final String output = "Executed '" + entry.attribute.name + "' with "
                + entry.parameters.stream().map(parameter -> parameter.resolveValue(entry.attribute))
                        .collect(Collectors.toList())
                + " within " + form.get("timeout") + " s";
        final SocketExecutionResponse response = new SocketExecutionResponse(0, output, 0);
        return message(response, "Entry of '" + entry.attribute.name + "' executed");
    }

    /**
     * Updates the known entries of a list
     */
    private Object updateEntries(final List<Entry> changes) {
        final List<Entry> updated = new ArrayList<>();
        for (final Entry change : changes) {
            final Entry entry = this.entries.get(change.id);
            if (entry == null)
                continue;
            if (change.attribute != null)
                entry.attribute = findAttribute(String.valueOf(change.attribute.id));
            if (change.dateTimeString != null)
                entry.dateTimeString = checkDate(change.dateTimeString);
            if (change.parameters != null)
                entry.parameters = change.parameters;
            updated.add(entry);
        }
        final int failed = changes.size() - updated.size();
        final Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("overview", Map.of("successful", updated.size(), "failed", failed));
        answer.put("entries", updated);
        answer.put("message", Map.of("client",
                updated.size() + " entries updated" + (failed > 0 ? ", " + failed + " not found" : "")));
        return answer;
    }

    /**
     * Deletes the entries that match a filter
     */
    private Object deleteEntries(final EntryFilter filter) {
        final List<Long> ids = this.entries.values().stream()
                .filter(entry -> filter.ids == null || filter.ids.contains(entry.id))
                .filter(entry -> filter.attribute == null || filter.attribute.equals(entry.attribute.id))
                .map(entry -> entry.id).collect(Collectors.toList());
        this.entries.keySet().removeAll(ids);
        return Map.of("ids", ids, "message", Map.of("client", ids.size() + " entries deleted"));
    }

    /**
     * Sets the attribute, the date and the parameters of an entry where the form has them
     */
    private void fill(final Entry entry, final Map<String, String> form) {
        if (form.containsKey("attribute"))
            entry.attribute = findAttribute(form.get("attribute"));
        final LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
        try {
            if (form.containsKey("date_time"))
                entry.dateTimeString = checkDate(form.get("date_time"));
            else if (form.containsKey("offset"))
                entry.dateTimeString = now.plusMinutes(Long.parseLong(form.get("offset"))).format(Entry.FORMATTER);
            else if (form.containsKey("date_pattern")) {
                final LocalDateTime next = LocalTime.parse(form.get("date_pattern")).atDate(now.toLocalDate());
                entry.dateTimeString = (next.isAfter(now) ? next : next.plusDays(1)).format(Entry.FORMATTER);
            }
        } catch (NumberFormatException | DateTimeParseException e) {
            throw new Failure(400, "entry_dateTime_invalid", "Invalid date: " + e.getMessage());
        }
        if (form.keySet().stream().anyMatch(key -> key.startsWith("parameters")))
            entry.parameters = new ArrayList<>();
        for (int i = 0;; ++i) {
            final String prefix = "parameters[" + i + "]";
            if (form.keySet().stream().noneMatch(key -> key.startsWith(prefix)))
                return;
            final String id = form.get(prefix + "[parameter_id]");
            final EntryParameter parameter = new EntryParameter(form.get(prefix + "[value]"),
                    id == null ? null : Long.valueOf(id));
            parameter.preset = form.get(prefix + "[preset]");
            entry.parameters.add(parameter);
        }
    }

    /**
     * @return The date, if it has the entry date format; else the request fails with 400
     */
    private static String checkDate(final String date) {
        try {
            LocalDateTime.parse(date, Entry.FORMATTER);
            return date;
        } catch (DateTimeParseException e) {
            throw new Failure(400, "entry_dateTime_invalid", "Invalid date: " + e.getMessage());
        }
    }

    /**
     * @return The attribute of an id
     */
    private Attribute findAttribute(final String id) {
        final Attribute attribute = this.attributes.get(Long.valueOf(id));
        if (attribute == null)
            throw new Failure(404, "attribute_not_found", "No attribute with id " + id);
        return attribute;
    }

    /**
     * Adds the message for the user to an answer
     */
    private static JsonObject message(final Object model, final String text) {
        final JsonObject answer = JsonMapper.GSON.toJsonTree(model).getAsJsonObject();
        final JsonObject message = new JsonObject();
        message.addProperty("client", text);
        answer.add("message", message);
        return answer;
    }

    /**
     * Reads a form body
     */
    private static Map<String, String> form(final String body) {
        final Map<String, String> form = new LinkedHashMap<>();
        for (final String pair : body.split("&"))
            if (pair.contains("="))
                form.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
        return form;
    }

    /**
     * Sends an answer as JSON
     */
    private void send(final HttpExchange exchange, final int status, final Object answer) throws IOException {
        final byte[] bytes = this.json.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /**
     * A request that is answered with an error
     */
    private static class Failure extends RuntimeException {
        private final int status;
        private final String id;

        Failure(final int status, final String id, final String message) {
            super(message);
            this.status = status;
            this.id = id;
        }
    }
}
