// Stand-in for the config server (config-host.example): serves the config index and one file a
// node, made from the plain JSON files in a folder (stubs/config: <node>.json), in the form
// IndexConfig reads (each file zipped as FileUtils.writeZipText writes it, md5 in the index).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelmebex.config.util.FileUtils;
import com.pelmebex.config.util.Md5Utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ConfigServer {
    public static final String HOST = "config-host.example";

    private final File folder;
    private final File work;
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> texts = new HashMap<>();

    public ConfigServer(File folder) throws IOException {
        this.folder = folder;
        this.work = Files.createTempDirectory("config-server").toFile();
    }

    /** Serves under http://config-host.example/config/ (and index.test for debug builds). */
    public void register(StandInServer server) {
        server.addHost(HOST, exchange -> {
            String path = exchange.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            byte[] body;
            synchronized (this) {
                body = name.startsWith("index") ? index("http://" + HOST + path.substring(0, path.lastIndexOf('/')))
                        : files.get(name);
            }
            StandInServer.send(exchange, body == null ? 404 : 200, body == null ? new byte[0] : body);
        });
    }

    /** The index lists every <node>.json of the folder as read now, so a changed file gets a new md5. */
    private byte[] index(String remotePath) throws IOException {
        JsonArray children = new JsonArray();
        File[] jsons = folder.listFiles((dir, n) -> n.endsWith(".json"));
        Arrays.sort(jsons);
        for (File json : jsons) {
            String key = json.getName().substring(0, json.getName().length() - 5);
            String text = new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8);
            if (!text.equals(texts.get(key))) {
                texts.put(key, text);
                files.put(key, zip(key, text));
            }
            JsonObject node = new JsonObject();
            node.addProperty("key", key);
            node.addProperty("md5", Md5Utils.md5File(new File(work, key)));
            children.add(node);
        }
        JsonObject root = new JsonObject();
        root.addProperty("key", "root");
        root.add("children", children);
        JsonObject index = new JsonObject();
        index.addProperty("remotePath", remotePath);
        index.add("rootNode", root);
        return zip("index", index.toString());
    }

    private byte[] zip(String name, String text) throws IOException {
        File file = new File(work, name);
        FileUtils.writeZipText(file, text);
        return Files.readAllBytes(file.toPath());
    }
}
