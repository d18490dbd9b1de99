package kd.bos.host;

import com.google.gson.Gson;
import com.google.gson.ToNumberStrategy;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the data the Cosmic platform holds (permissions, routes, apps, entities):
 * read once from the JSON file named by -Dkd.host.data. Every stand-in answers from it.
 */
public final class HostData {

    /** JSON numbers become Integer when they fit, else Long, else Double. */
    public static final ToNumberStrategy NUMBERS = new ToNumberStrategy() {
        @Override
        public Number readNumber(JsonReader in) throws IOException {
            String s = in.nextString();
            try {
                long l = Long.parseLong(s);
                return l == (int) l ? (Number) (int) l : (Number) l;
            } catch (NumberFormatException e) {
                return Double.parseDouble(s);
            }
        }
    };

    public static final Gson GSON = new Gson().newBuilder().setObjectToNumberStrategy(NUMBERS)
            .setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    private static Map<String, Object> data;

    private HostData() {
    }

    @SuppressWarnings("unchecked")
    public static synchronized Map<String, Object> get() {
        if (data == null) {
            String file = System.getProperty("kd.host.data", "stubs/host-data.json");
            try (Reader reader = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
                data = GSON.fromJson(reader, Map.class);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read host data " + file, e);
            }
        }
        return data;
    }

    /** A top-level map of the host data, empty when absent. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> map(String key) {
        Object value = get().get(key);
        return value == null ? Collections.<String, Object>emptyMap() : (Map<String, Object>) value;
    }

    /** A top-level list of the host data, empty when absent. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> list(String key) {
        Object value = get().get(key);
        return value == null ? Collections.<Map<String, Object>>emptyList() : (List<Map<String, Object>>) value;
    }
}
