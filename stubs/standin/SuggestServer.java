// Stand-in for the search suggestion host (unionsug.baidu.com): answers /su?wd=<query> in the
// script form BaiduSuggest reads, with tips made from the queries it has seen that start with the
// query, the most asked first.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tips come only from queries this instance has already received, so they start empty and list
 * just earlier, longer queries sharing the prefix (most counted first, then alphabetical, at most
 * ten), unlike the public service, which suggests from its own data.
 */
public class SuggestServer {
    public static final String HOST = "unionsug.baidu.com";
    private static final Charset GBK = Charset.forName("GBK");

    private final Map<String, Integer> seen = new HashMap<>();

    public void register(StandInServer server) {
        server.addHost(HOST, exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String wd = null;
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("wd=")) {
                    wd = URLDecoder.decode(pair.substring(3), StandardCharsets.UTF_8.name());
                }
            }
            if (wd == null) {
                StandInServer.send(exchange, 400, new byte[0]);
                return;
            }
            JsonObject body = new JsonObject();
            body.addProperty("q", wd);
            body.addProperty("p", false);
            body.add("s", new Gson().toJsonTree(tips(wd)));
            exchange.getResponseHeaders().set("Content-Type", "text/javascript; charset=gbk");
            StandInServer.send(exchange, 200, ("window.baidu.sug(" + body + ");").getBytes(GBK));
        });
    }

    private synchronized List<String> tips(String query) {
        List<String> tips = new ArrayList<>();
        for (String q : seen.keySet()) {
            if (q.startsWith(query) && !q.equals(query)) {
                tips.add(q);
            }
        }
        tips.sort((a, b) -> seen.get(b) - seen.get(a) != 0 ? seen.get(b) - seen.get(a) : a.compareTo(b));
        seen.merge(query, 1, Integer::sum);
        return tips.size() > 10 ? tips.subList(0, 10) : tips;
    }
}
