package kd.bos.host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.dmo.plugin.DmoStartService;
import kd.bos.entity.api.ApiResult;

/**
 * Stand-in for the Cosmic mservice that loads the plug-in: starts DmoStartService, then reads
 * one request a line from standard input, "<plug-in class name> <JSON params>", hands it to the
 * plug-in's doCustomService and prints the ApiResult as one JSON line. Exits at end of input.
 */
public final class Host {

    private Host() {
    }

    @SuppressWarnings("unchecked")
    public static void main(String[] args) throws Exception {
        new DmoStartService().start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            int space = line.indexOf(' ');
            String className = space < 0 ? line : line.substring(0, space);
            String json = space < 0 ? "{}" : line.substring(space + 1);
            ApiResult result;
            try {
                IBillWebApiPlugin plugin = (IBillWebApiPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
                result = plugin.doCustomService(HostData.GSON.fromJson(json, Map.class));
            } catch (Exception e) {
                result = ApiResult.ex(e, false);
            }
            System.out.println(HostData.GSON.toJson(result));
            System.out.flush();
        }
        System.exit(0);
    }
}
