/*
 * Runs a loopback HTTP server whose handler splits the raw query into decoded parameters and
 * answers status 0 when location is missing. Otherwise it looks each point up in REGIONS, where
 * the first box that contains it wins: (116.40, 39.90) also lies in the 海淀区 box but reports 东城区.
 * The street number comes from the latitude, e.g. 39.5 gives 39500 % 200 = 100号.
 */
package stubs.geocode;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the public reverse-geocoding service (/v3/geocode/regeo), on 127.0.0.1. Answers a single
 * location ("regeocode") or, with batch=true, "|"-joined "lng,lat" pairs ("regeocodes", in request
 * order), working out each address from the coordinates with the small region table below; a point
 * outside every region gets empty fields. Reached through a client's proxy setting, so requests may
 * carry the service's absolute URL.
 *
 * Start: java -cp target/test-classes:$(cat target/cp.txt) stubs.geocode.GeocodeServer [port, default 18080]
 */
public class GeocodeServer {

    /**
     * province, city, citycode, district, adcode, township, street, west, east, south, north
     */
    private static final String[][] REGIONS = {
        {"北京市", "北京市", "010", "东城区", "110101", "东华门街道", "长安街", "116.35", "116.45", "39.85", "39.95"},
        {"北京市", "北京市", "010", "海淀区", "110108", "中关村街道", "中关村大街", "115.40", "117.50", "39.40", "41.10"},
        {"上海市", "上海市", "021", "黄浦区", "310101", "外滩街道", "中山东一路", "120.80", "122.20", "30.60", "31.90"},
        {"广东省", "广州市", "020", "天河区", "440106", "石牌街道", "天河路", "112.90", "114.10", "22.50", "23.90"},
        {"四川省", "成都市", "028", "武侯区", "510107", "浆洗街街道", "人民南路", "102.90", "104.90", "30.00", "31.50"},
    };

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v3/geocode/regeo", GeocodeServer::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        JSONObject answer = new JSONObject();
        String location = query.get("location");
        if (location == null) {
            answer.put("status", "0");
            answer.put("info", "INVALID_PARAMS");
        } else if ("true".equals(query.get("batch"))) {
            JSONArray regeocodes = new JSONArray();
            for (String point : location.split("\\|")) {
                regeocodes.add(regeocode(point));
            }
            answer.put("status", "1");
            answer.put("regeocodes", regeocodes);
        } else {
            answer.put("status", "1");
            answer.put("regeocode", regeocode(location));
        }
        byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JSONObject regeocode(String point) {
        String[] lngLat = point.split(",");
        double lng = Double.parseDouble(lngLat[0]);
        double lat = Double.parseDouble(lngLat[1]);
        String[] region = {"", "", "", "", "", "", ""};
        for (String[] candidate : REGIONS) {
            if (lng >= Double.parseDouble(candidate[7]) && lng <= Double.parseDouble(candidate[8])
                && lat >= Double.parseDouble(candidate[9]) && lat <= Double.parseDouble(candidate[10])) {
                region = candidate;
                break;
            }
        }
        JSONObject streetNumber = new JSONObject();
        streetNumber.put("street", region[6]);
        streetNumber.put("number", region[6].isEmpty() ? "" : (int) Math.abs(lat * 1000) % 200 + "号");
        JSONObject component = new JSONObject();
        component.put("province", region[0]);
        component.put("city", region[1]);
        component.put("citycode", region[2]);
        component.put("district", region[3]);
        component.put("adcode", region[4]);
        component.put("township", region[5]);
        component.put("streetNumber", streetNumber);
        JSONObject regeocode = new JSONObject();
        regeocode.put("formatted_address", region[0] + (region[0].equals(region[1]) ? "" : region[1]) + region[3] + region[5]
            + region[6] + streetNumber.getString("number"));
        regeocode.put("addressComponent", component);
        return regeocode;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port);
        System.out.println("geocode stand-in on 127.0.0.1:" + port);
    }
}
