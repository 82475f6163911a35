/*
 * Stand-in for the tracking platform's API server (and its update server) for runs and tests of the app;
 * not the real server. Serves /api/... on 127.0.0.1 (paths match case-insensitively) from the data in
 * /standin/data.json, which World loads, extends with generated tracks and keeps changes to in memory.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ApiServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final String BAD_LOGIN = "用户名或密码错误";
    private static final String NO_DEVICE = "设备不存在或无权操作";
    // 设备列表的 condition 是 app 拼好的 SQL 片段，只认 app 发的这几种写法
    private static final Pattern STATUS_IN = Pattern.compile("RunStatus\\s+in\\s*\\(([\\d,\\s]+)\\)", Pattern.CASE_INSENSITIVE);
    private static final Pattern STATUS_EQ = Pattern.compile("RunStatus\\s*=\\s*(\\d+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern LIKE = Pattern.compile("TerName\\s+like\\s+'%(.*)%'\\s+or\\s+IMEI\\s+like", Pattern.CASE_INSENSITIVE);
    private static final Pattern REGION = Pattern.compile("\\s*(-?\\d+(?:\\.\\d+)?)\\s*,\\s*(-?\\d+(?:\\.\\d+)?)\\s*;\\s*(\\d+(?:\\.\\d+)?)\\s*");
    private static final String[] CAR_KEYS = {"Contact", "Tel", "PlateNo", "SetupTime", "BuyTime", "Remark"};

    private final World world;
    private final List<HttpServer> servers = new ArrayList<>();

    private ApiServer(World world) {
        this.world = world;
    }

    /** 在 127.0.0.1 的各端口上启动(如 8089 接口、81 升级)，每个端口都提供全部路径 */
    public static ApiServer start(int... ports) {
        ApiServer server = new ApiServer(new World(World.now()));
        try {
            for (int port : ports) {
                HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                http.createContext("/", server::handle);
                http.start();
                server.servers.add(http);
            }
        } catch (IOException e) {
            server.stop();
            throw new UncheckedIOException(e);
        }
        return server;
    }

    public void stop() {
        for (HttpServer http : servers) {
            http.stop(0);
        }
        servers.clear();
    }

    public static void main(String[] args) {
        int[] ports = args.length == 0 ? new int[]{8089, 81} : Arrays.stream(args).mapToInt(Integer::parseInt).toArray();
        start(ports);
        System.out.println("stand-in API server on 127.0.0.1 ports " + Arrays.toString(ports));
    }

    // ---------------------------------------------------------------- HTTP

    /** 查询参数和 JSON 请求体的顶层值，键不分大小写 */
    private static final class Req {
        final Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        JsonObject body = new JsonObject();

        Req(String rawQuery, String text) {
            if (rawQuery != null) {
                for (String kv : rawQuery.split("&")) {
                    int i = kv.indexOf('=');
                    p.putIfAbsent(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
                }
            }
            try {
                JsonElement e = text.isEmpty() ? null : JsonParser.parseString(text);
                if (e != null && e.isJsonObject()) {
                    body = e.getAsJsonObject();
                    for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
                        if (entry.getValue().isJsonPrimitive()) {
                            p.putIfAbsent(entry.getKey(), entry.getValue().getAsString());
                        }
                    }
                }
            } catch (RuntimeException ignored) {
                // 不是 JSON 的请求体不用
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }

        String s(String key) {
            return p.get(key);
        }

        String s(String key, String def) {
            String v = p.get(key);
            return v == null ? def : v;
        }

        int i(String key, int def) {
            try {
                return Integer.parseInt(p.get(key).trim());
            } catch (Exception e) {
                return def;
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        JsonElement reply;
        try {
            String path = ex.getRequestURI().getRawPath().toLowerCase(Locale.ROOT).replaceFirst("^/+(api/+)?", "").replaceFirst("/+$", "");
            Req req = new Req(ex.getRequestURI().getRawQuery(), new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            synchronized (world) {
                reply = route(path, req, World.now());
            }
            if (reply == null) {
                code = 404;
                JsonObject o = new JsonObject();
                o.addProperty("Message", "No HTTP resource was found that matches the request URI '" + ex.getRequestURI() + "'.");
                reply = o;
            }
        } catch (RuntimeException e) {
            code = 500;
            JsonObject o = new JsonObject();
            o.addProperty("Message", "An error has occurred.");
            o.addProperty("ExceptionMessage", e.toString());
            reply = o;
        }
        byte[] bytes = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement route(String path, Req r, long now) {
        switch (path) {
            case "auth/getuservalidate": return login(r);
            case "app/getlist": return versions(r);
            case "ter/getpagingbyuser": return devicePage(r, now);
            case "ter/getcollectionpagingbyuser": return collectionPage(r, now);
            case "ter/putcollection": return putCollection(r);
            case "ter/getterlocation": return location(r, now);
            case "ter/getdetail": return detail(r);
            case "ter/put": return putName(r);
            case "ter/putcar": return putCar(r);
            case "agent/getall": return agents(r, now);
            case "geocoder/getaddrbyculture": return geocode(r);
            case "fence/getfencekey": return fenceKey(r);
            case "terfence/getlistbyterid": return fences(r);
            case "fence/saveonekey": return saveFence(r, now);
            case "fence/delete": return deleteFence(r);
            case "sendorder/postdisarmfortification": return fortify(r, now);
            case "sendorder/post":
            case "sendorder/postspec": return sendOrder(r, now);
            case "order/getlist": return orders(r);
            case "tracklog/gettracklog": return trackLog(r, now);
            case "tracklog/getlist": return lastTrips(r, now);
            case "travellog/getpagetravellog": return travelLog(r, now);
            case "travellog/getdatetravel": return travelDates(r, now);
            case "userinfo/putpassword": return putPassword(r);
            case "alarm/getpaging": return alarmPage(r, now);
            case "alarm/getsetting": return alarmSetting(r);
            case "alarm/putsetting": return putAlarmSetting(r);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- 共用

    /** {IsSuccess, Msg, ExtraData} */
    private static JsonObject result(boolean ok, String msg, Object extra) {
        JsonObject o = new JsonObject();
        o.addProperty("IsSuccess", ok);
        o.addProperty("Msg", msg);
        o.add("ExtraData", extra instanceof JsonElement ? (JsonElement) extra : GSON.toJsonTree(extra));
        return o;
    }

    private World.Account auth(Req r) {
        return world.auth(r.s("account"), r.s("password"));
    }

    /** {TotalItems, TotalPages, Items}，pageIndex 从 1 开始 */
    private static <T> JsonObject page(List<T> all, Req r, Function<T, JsonElement> item) {
        int size = Math.max(1, r.i("pageSize", 10)), index = Math.max(1, r.i("pageIndex", 1));
        JsonArray items = new JsonArray();
        for (long i = (long) (index - 1) * size; i < Math.min(all.size(), (long) index * size); i++) {
            items.add(item.apply(all.get((int) i)));
        }
        JsonObject o = new JsonObject();
        o.addProperty("TotalItems", all.size());
        o.addProperty("TotalPages", (all.size() + size - 1) / size);
        o.add("Items", items);
        return o;
    }

    /** GPS 坐标及换算出的百度(B)、谷歌(M)坐标；0,0 表示没有位置 */
    private static void coords(JsonObject o, double lat, double lng) {
        boolean none = lat == 0 && lng == 0;
        double[] b = none ? new double[2] : World.bd(lat, lng), m = none ? new double[2] : World.gcj(lat, lng);
        o.addProperty("Latitude", World.round(lat, 6));
        o.addProperty("Longitude", World.round(lng, 6));
        o.addProperty("BLatitude", World.round(b[0], 6));
        o.addProperty("BLongitude", World.round(b[1], 6));
        o.addProperty("MLatitude", World.round(m[0], 6));
        o.addProperty("MLongitude", World.round(m[1], 6));
    }

    /** 设备当前状态：设备列表、地图设备列表和实时位置共用 */
    private JsonObject device(World.Dev d, long now, World.Account a) {
        World.Live s = world.live(d, now);
        boolean parked = s.status == 2 || s.status == 3;
        World.Alarm alarm = null;
        for (World.Alarm x : world.alarms(d, now)) {
            if (x.t > now - 86400 && world.alarmOpen(a, x.code)) {
                alarm = x;
                break;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("TerId", d.TerId);
        o.addProperty("IMEI", d.IMEI);
        o.addProperty("TerName", d.TerName);
        o.addProperty("TerTypeCode", d.TerTypeCode);
        o.addProperty("AgentId", d.AgentId);
        o.addProperty("Icon", d.Icon);
        o.addProperty("RunStatus", s.status);
        o.addProperty("RunStatusName", World.statusName(s.status));
        o.addProperty("FullStatusDescription", alarm != null ? "报警" : World.statusName(s.status));
        o.addProperty("AlarmContent", alarm == null ? "" : alarm.content);
        o.addProperty("AlarmTime", alarm == null ? "" : world.time(alarm.t, World.PLAIN));
        o.addProperty("LastComTime", world.time(s.lastCom, World.PLAIN));
        o.addProperty("LocateTime", world.time(s.locateTime, World.PLAIN));
        o.addProperty("LocateType", s.locateType);
        o.addProperty("LocateTypeName", s.status == 9 ? "" : "GPS定位");
        coords(o, s.lat, s.lng);
        o.addProperty("Speed", World.round(s.speed, 1));
        o.addProperty("Direction", s.dir);
        o.addProperty("PowerRate", d.PowerRate);
        o.addProperty("GpsRate", String.valueOf(d.GpsRate));
        o.addProperty("GsmRate", String.valueOf(d.GsmRate));
        o.addProperty("DipperRate", String.valueOf(d.DipperRate));
        o.addProperty("StopTime", parked ? world.time(s.locateTime, World.PLAIN) : "");
        o.addProperty("StopTimeSpan", parked ? World.span(s.stay) : "");
        o.addProperty("StayTime", parked ? s.stay : 0);
        o.addProperty("IsAttent", "false");
        o.addProperty("Collection", a != null && a.MapTerIds.contains(d.TerId) ? "1" : "0");
        return o;
    }

    /** 账号的设备，agentId 非空非 0 时只要该代理(含下级)的 */
    private List<World.Dev> byAgent(World.Account a, String agentId) {
        List<World.Dev> list = world.devicesOf(a);
        if (agentId != null && !agentId.isEmpty() && !"0".equals(agentId)) {
            int id;
            try {
                id = Integer.parseInt(agentId.trim());
            } catch (NumberFormatException e) {
                return new ArrayList<>();
            }
            list.removeIf(d -> !world.under(d.AgentId, id));
        }
        return list;
    }

    private World.Dev dev(Req r, String key) {
        return world.devs.get(r.i(key, -1));
    }

    // ---------------------------------------------------------------- 登录、升级

    private JsonElement login(Req r) {
        World.Account a = auth(r);
        if (a == null) {
            return result(false, BAD_LOGIN, null);
        }
        JsonObject x = new JsonObject();
        x.addProperty("Account", a.Account);
        x.addProperty("UserId", String.valueOf(a.UserId));
        x.addProperty("UIStyle", a.UIStyle);
        x.addProperty("Role", a.Role);
        return result(true, World.md5(a.Account + "@" + world.startTime).toUpperCase(Locale.ROOT), x);
    }

    /**
     * 测试钩子(只给测试用)：在 data.json 的版本之外再发布一个安装包版本，如同上传了新版本；
     * 它照 data.json 里最新的安装包(IsLink false)那条，换上 verNo、updateDesc、forceUpdate 和对应的下载地址。
     * null 撤回。测试用完必须撤回。
     */
    public static void publishVersion(String verNo, String updateDesc, boolean forceUpdate) {
        published = verNo == null ? null : new String[]{verNo, updateDesc, String.valueOf(forceUpdate)};
    }

    private static volatile String[] published;

    private static long verDigits(JsonObject v) {
        String digits = v.get("VerNo").getAsString().replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    /** 各版本，新的在前(同一版本保持文件里的先后) */
    private JsonElement versions(Req r) {
        List<JsonObject> all = new ArrayList<>(world.versions);
        String[] extra = published;
        if (extra != null) {
            JsonObject latest = all.stream().filter(v -> !v.get("IsLink").getAsBoolean())
                    .max(Comparator.comparingLong(ApiServer::verDigits)).orElseThrow(IllegalStateException::new).deepCopy();
            String old = latest.get("VerNo").getAsString().replaceAll("^[Vv]", "");
            latest.addProperty("LinkAddr", latest.get("LinkAddr").getAsString().replace(old, extra[0].replaceAll("^[Vv]", "")));
            latest.addProperty("VerNo", extra[0]);
            latest.addProperty("UpdateDesc", extra[1]);
            latest.addProperty("ForceUpdate", extra[2]);
            all.add(latest);
        }
        all.sort(Comparator.comparingLong(ApiServer::verDigits).reversed());
        JsonArray vers = new JsonArray();
        String code = r.s("code");
        for (JsonObject v : all) {
            if (code == null || code.equals(v.get("Code").getAsString())) {
                vers.add(v);
            }
        }
        JsonObject o = new JsonObject();
        o.add("Vers", vers);
        return o;
    }

    // ---------------------------------------------------------------- 设备列表、代理、地图

    private JsonElement devicePage(Req r, long now) {
        World.Account a = auth(r);
        if (a == null) {
            return result(false, BAD_LOGIN, null);
        }
        String cond = r.s("condition", "");
        Set<Integer> statuses = null;
        Matcher m = STATUS_IN.matcher(cond);
        if (m.find()) {
            statuses = new HashSet<>();
            for (String x : m.group(1).split(",")) {
                if (!x.trim().isEmpty()) {
                    statuses.add(Integer.parseInt(x.trim()));
                }
            }
        } else if ((m = STATUS_EQ.matcher(cond)).find()) {
            statuses = Collections.singleton(Integer.parseInt(m.group(1)));
        }
        m = LIKE.matcher(cond);
        String q = m.find() ? m.group(1).replace("''", "'").toLowerCase(Locale.ROOT) : null;
        List<World.Dev> hits = new ArrayList<>();
        for (World.Dev d : byAgent(a, r.s("agentId"))) {
            if ((statuses == null || statuses.contains(world.status(d, now)))
                    && (q == null || d.TerName.toLowerCase(Locale.ROOT).contains(q) || d.IMEI.contains(q))) {
                hits.add(d);
            }
        }
        String field = r.s("sortField", "");
        Comparator<World.Dev> order;
        if ("TerName".equalsIgnoreCase(field)) {
            Collator collator = Collator.getInstance(Locale.CHINA);
            order = (x, y) -> collator.compare(x.TerName, y.TerName);
        } else if ("LastComTime".equalsIgnoreCase(field)) {
            order = Comparator.comparingLong(d -> world.live(d, now).lastCom);
        } else {
            // 默认：行驶、静止、离线、未启用
            order = Comparator.comparingInt(d -> world.status(d, now));
        }
        order = order.thenComparingInt(d -> d.TerId);
        if ("DESC".equalsIgnoreCase(r.s("sortWay", ""))) {
            order = order.reversed();
        }
        hits.sort(order);
        return page(hits, r, d -> device(d, now, a));
    }

    /** Condition 1 只要在地图上显示的设备，2 全部 */
    private JsonElement collectionPage(Req r, long now) {
        World.Account a = auth(r);
        if (a == null) {
            return result(false, BAD_LOGIN, null);
        }
        List<World.Dev> list = byAgent(a, r.s("agentId"));
        if (r.i("Condition", 2) == 1) {
            list.removeIf(d -> !a.MapTerIds.contains(d.TerId));
        }
        return page(list, r, d -> device(d, now, a));
    }

    private JsonElement putCollection(Req r) {
        World.Account a = auth(r);
        if (a == null) {
            return result(false, BAD_LOGIN, null);
        }
        World.Dev d = world.deviceOf(a, r.i("terId", -1));
        if (d == null) {
            return result(false, NO_DEVICE, null);
        }
        String c = r.s("collection", "");
        if ("1".equals(c)) {
            a.MapTerIds.add(d.TerId);
        } else if ("0".equals(c)) {
            a.MapTerIds.remove(d.TerId);
        } else {
            return result(false, "collection 应为 1 或 0", null);
        }
        return result(true, "1".equals(c) ? "已在地图上显示" : "已不在地图上显示", 0);
    }

    private JsonElement location(Req r, long now) {
        World.Dev d = dev(r, "id");
        return d == null ? JsonNull.INSTANCE : device(d, now, null);
    }

    private JsonElement agents(Req r, long now) {
        World.Account a = auth(r);
        if (a == null) {
            return result(false, BAD_LOGIN, null);
        }
        List<World.Dev> mine = world.devicesOf(a);
        JsonArray arr = new JsonArray();
        for (World.Agent g : world.agentsOf(a)) {
            int all = 0, online = 0;
            for (World.Dev d : mine) {
                if (world.under(d.AgentId, g.AgentID)) {
                    all++;
                    int status = world.status(d, now);
                    online += status == 1 || status == 2 ? 1 : 0;
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("AgentID", g.AgentID);
            o.addProperty("ParentID", g.ParentID);
            o.addProperty("AgentName", g.AgentName);
            o.addProperty("AgentLevel", g.AgentLevel);
            o.addProperty("TerAllCount", all);
            o.addProperty("TerOnlineCount", online);
            arr.add(o);
        }
        return arr;
    }

    /** 回复是 JSON 字符串，如 "北京市海淀区中关村大街，近中关村约350米" */
    private JsonElement geocode(Req r) {
        double lat = Double.parseDouble(r.s("lat", "x")), lng = Double.parseDouble(r.s("lng", "x"));
        return new JsonPrimitive(lat == 0 && lng == 0 ? "" : world.address(lat, lng));
    }

    // ---------------------------------------------------------------- 围栏、设防

    private JsonElement fenceKey(Req r) {
        World.Dev d = dev(r, "terid");
        if (d == null) {
            return result(false, "设备不存在", null);
        }
        World.Command c = World.command(d, "1041");
        JsonObject x = new JsonObject();
        if (c == null) {
            x.add("terOrder", JsonNull.INSTANCE);
        } else {
            JsonObject order = new JsonObject();
            order.addProperty("TerId", d.TerId);
            order.addProperty("OrderCode", c.OrderCode);
            order.addProperty("OrderValue", c.OrderValue);
            x.add("terOrder", order);
        }
        return result(true, "", x);
    }

    private static String region(double lat, double lng, double radius) {
        return String.format(Locale.ROOT, "%.6f,%.6f;%s", lng, lat, World.fmt(radius));
    }

    private JsonElement fences(Req r) {
        int terId = r.i("terid", -1);
        JsonArray arr = new JsonArray();
        for (World.Fence f : world.fences) {
            if (f.TerId != terId) {
                continue;
            }
            double[] m = World.bdToGcj(f.bLat, f.bLng);
            JsonObject in = new JsonObject();
            in.addProperty("FenceId", f.FenceId);
            in.addProperty("Name", f.Name);
            in.addProperty("AlarmType", f.AlarmType);
            in.addProperty("FenceType", 1);
            in.addProperty("CoordType", 1);
            in.addProperty("BRegion", region(f.bLat, f.bLng, f.Radius));
            in.addProperty("MRegion", region(m[0], m[1], f.Radius));
            in.addProperty("CreateTime", f.CreateTime);
            in.addProperty("CreateUser", f.CreateUser);
            in.addProperty("UpdateTime", f.CreateTime);
            in.addProperty("UpdateUser", f.CreateUser);
            in.addProperty("Remark", f.Remark);
            in.addProperty("TerCount", 1);
            JsonObject o = new JsonObject();
            o.addProperty("FenceId", f.FenceId);
            o.addProperty("TerId", f.TerId);
            o.add("Fence", in);
            arr.add(o);
        }
        return arr;
    }

    /** 一键设防：BRegion "百度经度,百度纬度;半径米" */
    private JsonElement saveFence(Req r, long now) {
        World.Account a = auth(r);
        if (a == null) {
            return result(false, BAD_LOGIN, null);
        }
        World.Dev d = world.deviceOf(a, r.i("TerId", -1));
        if (d == null) {
            return result(false, NO_DEVICE, null);
        }
        String name = r.s("FenceName", "").trim();
        Matcher m = REGION.matcher(r.s("BRegion", ""));
        if (name.isEmpty()) {
            return result(false, "围栏名称不能为空", null);
        }
        if (!m.matches() || Double.parseDouble(m.group(3)) <= 0) {
            return result(false, "围栏区域格式错误，应为 经度,纬度;半径", null);
        }
        World.Fence f = new World.Fence();
        f.FenceId = world.nextFenceId++;
        f.TerId = d.TerId;
        f.Name = name;
        f.bLng = Double.parseDouble(m.group(1));
        f.bLat = Double.parseDouble(m.group(2));
        f.Radius = Double.parseDouble(m.group(3));
        f.AlarmType = r.s("AlarmType", "3");
        f.CreateUser = a.Account;
        f.CreateTime = world.time(now, World.ISO);
        f.Remark = "一键设防";
        world.fences.add(f);
        return result(true, "设防成功", f.FenceId);
    }

    private JsonElement deleteFence(Req r) {
        World.Account a = auth(r);
        if (a == null) {
            return result(false, BAD_LOGIN, null);
        }
        int id = r.i("id", -1);
        for (World.Fence f : world.fences) {
            if (f.FenceId == id && world.deviceOf(a, f.TerId) != null) {
                world.fences.remove(f);
                return result(true, "删除成功", 0);
            }
        }
        return result(false, "围栏不存在", null);
    }

    /** 离线、未启用的设备收不到指令 */
    private String unreachable(World.Dev d, long now) {
        int status = world.status(d, now);
        return status == 9 ? "设备未启用，指令发送失败" : status == 3 ? "设备离线，指令发送失败" : null;
    }

    private JsonElement fortify(Req r, long now) {
        World.Account a = auth(r);
        if (a == null) {
            return result(false, BAD_LOGIN, null);
        }
        World.Dev d = world.deviceOf(a, r.i("terId", -1));
        if (d == null) {
            return result(false, NO_DEVICE, null);
        }
        World.Command c = World.command(d, r.s("orderCode"));
        if (c == null || !"radio".equals(c.ControlType)) {
            return result(false, "设备不支持该指令", null);
        }
        String error = unreachable(d, now);
        if (error != null) {
            return result(false, error, null);
        }
        int i = Arrays.asList(c.OptionValues.split(",")).indexOf(r.s("orderValue", ""));
        if (i < 0) {
            return result(false, "指令参数错误", null);
        }
        c.OrderValue = r.s("orderValue");
        String[] labels = c.OptionLabels.split(",");
        return result(true, (i < labels.length ? labels[i] : c.Description) + "成功", String.valueOf(world.nextOrderNo++));
    }

    // ---------------------------------------------------------------- 指令

    private JsonElement orders(Req r) {
        World.Account a = auth(r);
        if (a == null) {
            return result(false, BAD_LOGIN, null);
        }
        World.Dev d = world.deviceOf(a, r.i("terid", -1));
        if (d == null) {
            return result(false, NO_DEVICE, null);
        }
        JsonArray arr = new JsonArray();
        for (World.Command c : d.commands) {
            JsonObject o = GSON.toJsonTree(c).getAsJsonObject();
            o.addProperty("TerId", d.TerId);
            arr.add(o);
        }
        return arr;
    }

    /**
     * 开关(radio 两个选项，1072 除外)：值须是选项之一；参数(OrderType 0 或 1072)：按指令检查后保存；
     * 查询(查询… 或 1032)：结果放进该指令的 OrderValue；1012 恢复出厂把开关和参数改回默认值。
     */
    private JsonElement sendOrder(Req r, long now) {
        World.Account a = auth(r);
        if (a == null) {
            return result(false, BAD_LOGIN, null);
        }
        World.Dev d = world.deviceOf(a, r.i("terId", -1));
        if (d == null) {
            return result(false, NO_DEVICE, null);
        }
        World.Command c = World.command(d, r.s("orderCode"));
        if (c == null) {
            return result(false, "设备不支持该指令", null);
        }
        String error = unreachable(d, now);
        if (error != null) {
            return result(false, error, null);
        }
        String value = r.s("orderValue");
        String msg = "指令发送成功";
        boolean onOff = "radio".equals(c.ControlType) && c.OptionValues.split(",").length == 2 && !"1072".equals(c.OrderCode);
        if (onOff) {
            if (!Arrays.asList(c.OptionValues.split(",")).contains(value)) {
                return result(false, "指令参数错误", null);
            }
            c.OrderValue = value;
        } else if ("0".equals(c.OrderType) || "1072".equals(c.OrderCode)) {
            error = checkSetting(c, value);
            if (error != null) {
                return result(false, error, null);
            }
            c.OrderValue = value.trim();
            msg = "设置成功";
        } else if (c.Description.startsWith("查询") || "1032".equals(c.OrderCode)) {
            c.OrderValue = query(d, c, now);
            msg = "查询成功";
        } else if ("1012".equals(c.OrderCode)) {
            for (World.Command x : d.commands) {
                if ("0".equals(x.OrderType) || "radio".equals(x.ControlType)) {
                    x.OrderValue = x.DefaultValue;
                }
            }
            msg = "已恢复出厂设置";
        }
        return result(true, msg, String.valueOf(world.nextOrderNo++));
    }

    private static String checkSetting(World.Command c, String value) {
        String v = value == null ? null : value.trim();
        switch (c.OrderCode) {
            case "1072":
                return v != null && v.matches("0,[01],\\d{0,4}|1,[01],\\d{1,4}") ? null : "格式应为 模式,方式,数值，如 1,0,30";
            case "1081":
                return inRange(v, 10, 3600) ? null : "上传间隔应为10-3600秒";
            case "1087":
                return inRange(v, 20, 220) ? null : "超速阈值应为20-220km/h";
            case "1021":
                return v != null && v.matches("\\+?\\d{0,20}") ? null : "号码格式错误";
            default:
                return v != null && v.length() <= 64 ? null : "指令参数错误";
        }
    }

    private static boolean inRange(String v, int min, int max) {
        try {
            int n = Integer.parseInt(v);
            return n >= min && n <= max;
        } catch (Exception e) {
            return false;
        }
    }

    /** 查询结果，多行用 \r 分隔 */
    private String query(World.Dev d, World.Command c, long now) {
        if ("1032".equals(c.OrderCode)) {
            World.Live s = world.live(d, now);
            return "位置：" + world.address(s.lat, s.lng) + "\r经纬度：" + World.round(s.lat, 6) + "," + World.round(s.lng, 6)
                    + "\r定位时间：" + world.time(s.locateTime, World.PLAIN);
        }
        StringBuilder sb = new StringBuilder();
        for (World.Command x : d.commands) {
            if ("0".equals(x.OrderType) || "radio".equals(x.ControlType)) {
                String shown = x.OrderValue.isEmpty() ? "未设置" : x.OrderValue;
                int i = Arrays.asList(x.OptionValues.split(",")).indexOf(x.OrderValue);
                String[] labels = x.OptionLabels.split(",");
                if (i >= 0 && i < labels.length && !labels[i].isEmpty()) {
                    shown = labels[i];
                }
                sb.append(sb.length() == 0 ? "" : "\r").append(x.Description).append("：").append(shown);
            }
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- 设备资料

    private JsonElement detail(Req r) {
        World.Dev d = dev(r, "id");
        if (d == null) {
            return JsonNull.INSTANCE;
        }
        World.TerType type = world.types.get(d.TerTypeCode);
        World.Agent agent = world.agent(d.AgentId);
        JsonObject o = new JsonObject();
        o.addProperty("TerId", d.TerId);
        o.addProperty("IMEI", d.IMEI);
        o.addProperty("TerName", d.TerName);
        o.addProperty("TerTypeCode", d.TerTypeCode);
        o.addProperty("TerTypeName", type == null ? null : type.TypeName);
        o.addProperty("BrandCode", type == null ? null : type.BrandCode);
        o.addProperty("Mobile", d.Mobile);
        o.addProperty("InNetTime", d.InNetTime);
        o.addProperty("ExpireTime", d.ExpireTime);
        o.addProperty("AgentId", d.AgentId);
        o.addProperty("AgentName", agent == null ? null : agent.AgentName);
        JsonObject car = new JsonObject();
        car.addProperty("TerId", d.TerId);
        for (String key : CAR_KEYS) {
            car.add(key, d.Car.has(key) ? d.Car.get(key) : JsonNull.INSTANCE);
        }
        o.add("Car", car);
        return o;
    }

    private JsonElement putName(Req r) {
        World.Account a = auth(r);
        if (a == null) {
            return result(false, BAD_LOGIN, null);
        }
        World.Dev d = world.deviceOf(a, r.i("TerId", -1));
        if (d == null) {
            return result(false, NO_DEVICE, null);
        }
        String name = r.s("TerName", "").trim();
        if (name.isEmpty() || name.length() > 20) {
            return result(false, "设备名称应为1-20个字", null);
        }
        d.TerName = name;
        return result(true, "修改成功", 0);
    }

    /** model 里没有的键当作清空；日期收 "yyyy-MM-dd" 或 "yyyy-MM-dd HH:mm:ss"，存为 "yyyy-MM-ddTHH:mm:ss" */
    private JsonElement putCar(Req r) {
        World.Account a = auth(r);
        if (a == null) {
            return result(false, BAD_LOGIN, null);
        }
        JsonObject model = r.body.has("model") && r.body.get("model").isJsonObject() ? r.body.getAsJsonObject("model") : new JsonObject();
        World.Dev d = null;
        try {
            d = world.deviceOf(a, model.get("TerId").getAsInt());
        } catch (RuntimeException ignored) {
            // 没有或不是数字的 TerId
        }
        if (d == null) {
            return result(false, NO_DEVICE, null);
        }
        JsonObject car = new JsonObject();
        for (String key : CAR_KEYS) {
            JsonElement e = model.get(key);
            String v = e == null || e.isJsonNull() ? "" : e.getAsString().trim();
            if (v.isEmpty()) {
                car.add(key, JsonNull.INSTANCE);
            } else if (key.endsWith("Time")) {
                long t = world.parseTime(v);
                if (t < 0) {
                    return result(false, "日期格式错误：" + v, null);
                }
                car.addProperty(key, world.time(t, World.ISO));
            } else {
                car.addProperty(key, v);
            }
        }
        d.Car = car;
        return result(true, "保存成功", 0);
    }

    /** 唯一用明文密码的接口 */
    private JsonElement putPassword(Req r) {
        World.Account a = world.account(r.s("Account"));
        String next = r.s("NewPassword", "");
        if (a == null) {
            return result(false, "账号不存在", null);
        }
        if (World.DEMO.equals(a.Account)) {
            return result(false, "演示账号不能修改密码", null);
        }
        if (!a.Password.equals(r.s("OldPassword"))) {
            return result(false, "原密码错误", null);
        }
        if (next.length() < 6) {
            return result(false, "新密码不能少于6位", null);
        }
        if (!next.equals(r.s("ConfirmPassword"))) {
            return result(false, "两次输入的新密码不一致", null);
        }
        a.Password = next;
        return result(true, "密码修改成功", 0);
    }

    // ---------------------------------------------------------------- 轨迹、行程

    /** 轨迹点；Mileage 是离上一个返回的 GPS 点的公里数 */
    private JsonArray points(World.Dev d, List<World.Point> list, long now) {
        JsonArray arr = new JsonArray();
        World.Point prev = null;
        for (World.Point p : list) {
            boolean moving = p.type == 1 && p.speed > 0;
            double km = 0;
            if (p.type == 1) {
                km = prev == null ? 0 : World.distKm(prev.lat, prev.lng, p.lat, p.lng);
                prev = p;
            }
            int stay = world.stay(d, p, now);
            JsonObject o = new JsonObject();
            o.addProperty("TerId", d.TerId);
            o.addProperty("IMEI", d.IMEI);
            o.addProperty("TerName", d.TerName);
            o.addProperty("TerTypeCode", d.TerTypeCode);
            o.addProperty("CreateTime", world.time(p.t + 2, World.PLAIN));
            o.addProperty("LocateTime", world.time(p.t, World.ISO));
            coords(o, p.lat, p.lng);
            o.addProperty("Speed", p.speed);
            o.addProperty("Direction", p.dir);
            o.addProperty("LocateType", String.valueOf(p.type));
            o.addProperty("RunStatus", moving ? "1" : "2");
            o.addProperty("RunStatusName", World.statusName(moving ? 1 : 2));
            o.addProperty("Mileage", World.round(km, 3));
            o.addProperty("StayTime", stay);
            o.addProperty("StopTimeSpan", stay > 0 ? World.span(stay) : "");
            o.addProperty("PowerRate", d.PowerRate);
            o.addProperty("GpsRate", String.valueOf(p.type == 1 ? d.GpsRate : 0));
            o.addProperty("GsmRate", String.valueOf(d.GsmRate));
            o.addProperty("DipperRate", String.valueOf(p.type == 1 ? d.DipperRate : 0));
            o.addProperty("IsAttent", "false");
            arr.add(o);
        }
        return arr;
    }

    private static List<World.Point> select(World.Dev d, long from, long to, boolean noLbs, int top) {
        List<World.Point> list = new ArrayList<>();
        for (World.Point p : d.track) {
            if (p.t >= from && p.t <= to && !(noLbs && p.type == 2)) {
                list.add(p);
                if (list.size() >= top) {
                    break;
                }
            }
        }
        return list;
    }

    /** excLocateType=2 时不要基站点 */
    private JsonElement trackLog(Req r, long now) {
        World.Dev d = dev(r, "terid");
        long from = world.parseTime(r.s("locateTime1")), to = world.parseTime(r.s("locateTime2"));
        if (d == null || from < 0 || to < 0) {
            return new JsonArray();
        }
        return points(d, select(d, from, Math.min(to, now), "2".equals(r.s("excLocateType")), r.i("top", 2000)), now);
    }

    /** topnum 11 最近一次行程，13 最近三次(10 + 次数)，含进行中的行程 */
    private JsonElement lastTrips(Req r, long now) {
        World.Dev d = dev(r, "terid");
        int n = r.i("topnum", 11);
        n = n > 10 ? n - 10 : Math.max(1, n);
        List<World.Trip> done = new ArrayList<>();
        if (d != null) {
            for (World.Trip t : d.trips) {
                if (t.start <= now) {
                    done.add(t);
                }
            }
        }
        JsonObject o = new JsonObject();
        if (done.isEmpty()) {
            o.add("TrackPointList", JsonNull.INSTANCE);
        } else {
            World.Trip first = done.get(Math.max(0, done.size() - n)), last = done.get(done.size() - 1);
            o.add("TrackPointList", points(d, select(d, first.start, Math.min(last.end, now), "2".equals(r.s("excLocateType")), 9999), now));
        }
        return o;
    }

    private JsonObject trip(World.Dev d, World.Trip t, long now) {
        long end = Math.min(t.end, now);
        World.Point s = World.at(t, t.start), e = World.at(t, end);
        double km = t.speed * (end - t.start) / 3600.0;
        int count = 0;
        for (int i = t.first; i <= t.last; i++) {
            count += d.track.get(i).t <= now ? 1 : 0;
        }
        World.Agent agent = world.agent(d.AgentId);
        JsonObject o = new JsonObject();
        o.addProperty("TravelID", d.TerId * 1000 + d.trips.indexOf(t));
        o.addProperty("TerId", d.TerId);
        o.addProperty("IMEI", d.IMEI);
        o.addProperty("TerName", d.TerName);
        o.addProperty("TerTypeCode", d.TerTypeCode);
        o.addProperty("AgentName", agent == null ? "" : agent.AgentName);
        o.addProperty("IsTraveling", t.end > now ? 1 : 0);
        o.addProperty("TrackPointCount", count);
        o.addProperty("StartTime", world.time(t.start, World.ISO));
        o.addProperty("EndTime", world.time(end, World.ISO));
        o.addProperty("Interval", (int) (end - t.start));
        o.addProperty("IntervalDesc", World.span(end - t.start));
        o.addProperty("NoTravelTime", t.end > now ? "" : World.span(world.stay(d, d.track.get(t.last), now)));
        o.addProperty("StartAddr", world.address(s.lat, s.lng));
        o.addProperty("EndAddr", world.address(e.lat, e.lng));
        o.addProperty("SGpsLat", World.round(s.lat, 6));
        o.addProperty("SGpsLng", World.round(s.lng, 6));
        o.addProperty("EGpsLat", World.round(e.lat, 6));
        o.addProperty("EGpsLng", World.round(e.lng, 6));
        o.addProperty("TravelMileage", World.round(km, 2));
        o.addProperty("AvgSpeed", end > t.start ? World.round(km * 3600 / (end - t.start), 1) : 0);
        return o;
    }

    /** starttime..endtime 内开始的行程，新的在前；isTraveling=1 时含进行中的 */
    private JsonElement travelLog(Req r, long now) {
        World.Dev d = dev(r, "terid");
        long from = world.parseTime(r.s("starttime")), to = world.parseTime(r.s("endtime"));
        boolean current = !"0".equals(r.s("isTraveling", "1"));
        List<World.Trip> hits = new ArrayList<>();
        if (d != null) {
            for (int i = d.trips.size() - 1; i >= 0; i--) {
                World.Trip t = d.trips.get(i);
                if (t.start <= now && (current || t.end <= now) && (from < 0 || t.start >= from) && (to < 0 || t.start <= to)) {
                    hits.add(t);
                }
            }
        }
        World.Dev dev = d;
        return page(hits, r, t -> trip(dev, t, now));
    }

    /** 有行程的日子 [{Tdate:"yyyy-MM-dd"}] */
    private JsonElement travelDates(Req r, long now) {
        World.Dev d = dev(r, "terid");
        long from = world.parseTime(r.s("startTime")), to = world.parseTime(r.s("endTime"));
        Set<String> days = new TreeSet<>();
        if (d != null) {
            for (World.Trip t : d.trips) {
                if (t.start <= now && (from < 0 || t.start >= from) && (to < 0 || t.start <= to)) {
                    days.add(world.time(t.start, World.DAY));
                }
            }
        }
        JsonArray arr = new JsonArray();
        for (String day : days) {
            JsonObject o = new JsonObject();
            o.addProperty("Tdate", day);
            arr.add(o);
        }
        return arr;
    }

    // ---------------------------------------------------------------- 报警

    /** 账号设备的报警(只要账号打开的类型)，新的在前；startTime、endTime 都含 */
    private JsonElement alarmPage(Req r, long now) {
        World.Account a = auth(r);
        if (a == null) {
            return result(false, BAD_LOGIN, null);
        }
        long from = r.s("startTime") == null ? Long.MIN_VALUE : world.parseTime(r.s("startTime"));
        long to = r.s("endTime") == null ? now : Math.min(now, world.parseTime(r.s("endTime")));
        if (from == -1 || (r.s("endTime") != null && world.parseTime(r.s("endTime")) < 0)) {
            return result(false, "时间格式应为 yyyy-MM-dd HH:mm:ss", null);
        }
        List<World.Alarm> hits = new ArrayList<>();
        for (World.Dev d : world.devicesOf(a)) {
            for (World.Alarm x : world.alarms(d, now)) {
                if (x.t >= from && x.t <= to && world.alarmOpen(a, x.code)) {
                    hits.add(x);
                }
            }
        }
        hits.sort(Comparator.comparingLong((World.Alarm x) -> x.t).thenComparingLong(x -> x.id).reversed());
        return page(hits, r, x -> {
            JsonObject o = new JsonObject();
            o.addProperty("AlarmId", x.id);
            o.addProperty("TerId", x.dev.TerId);
            o.addProperty("IMEI", x.dev.IMEI);
            o.addProperty("TerName", x.dev.TerName);
            o.addProperty("AlarmCode", x.code);
            o.addProperty("AlarmContent", x.content);
            o.addProperty("PushContent", x.dev.TerName + "：" + x.content);
            o.addProperty("AlarmTime", world.time(x.t, World.PLAIN));
            o.addProperty("CreateTime", world.time(x.t + 2, World.PLAIN));
            coords(o, x.lat, x.lng);
            return o;
        });
    }

    private JsonElement alarmSetting(Req r) {
        World.Account a = auth(r);
        if (a == null) {
            return result(false, BAD_LOGIN, null);
        }
        JsonArray items = new JsonArray();
        for (World.AlarmType type : world.alarmTypes) {
            JsonObject o = new JsonObject();
            o.addProperty("Id", type.Id);
            o.addProperty("Code", type.Code);
            o.addProperty("Text", type.Text);
            o.addProperty("IsOpen", world.alarmOpen(a, type.Code) ? 1 : 0);
            items.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("TotalItems", items.size());
        o.add("Items", items);
        return o;
    }

    private JsonElement putAlarmSetting(Req r) {
        World.Account a = auth(r);
        if (a == null) {
            return result(false, BAD_LOGIN, null);
        }
        if (World.DEMO.equals(a.Account)) {
            return result(false, "演示账号不能修改报警设置", null);
        }
        String code = r.s("warnType", "");
        if (world.alarmTypes.stream().noneMatch(t -> t.Code.equals(code))) {
            return result(false, "未知的报警类型：" + code, null);
        }
        String open = r.s("isOpen", "");
        if (!open.matches("(?i)true|false|1|0")) {
            return result(false, "isOpen 应为 true 或 false", null);
        }
        a.alarmOpen.put(code, "true".equalsIgnoreCase(open) || "1".equals(open) ? 1 : 0);
        return result(true, "设置成功", 0);
    }
}
