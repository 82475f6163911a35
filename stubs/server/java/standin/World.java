/*
 * Stand-in for the data behind the tracking platform's API server (used by standin.ApiServer; not the
 * real server or its data). Loads /standin/data.json, generates from it the track points, trips and
 * alarms of the last 7 days, and keeps in memory what requests change.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * The constructor reads the JSON resource with Gson and gives each device its own deep copy of its
 * type's command list. It then builds each device's track and trips once, drawing from a Random
 * seeded by terminal id and day, so a device's draws for a given day repeat across runs. Later
 * calls pass a time now and derive the device's status, position, stop duration and alarm list
 * from the stored track, trips and offlineAt; alarms are recomputed on each call rather than kept.
 * Fence checks compare the point and the fence centre after both pass through bd, and nextFenceId
 * starts above the largest loaded fence id.
 */
final class World {

    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final DateTimeFormatter PLAIN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final String DEMO = "演示账号";
    /** 两个 GPS 点之间的秒数 */
    static final int STEP = 30;
    static final int DAYS = 7;

    // ---- data.json 里的记录(字段名同文件) ----
    static final class Place { String Name, Addr; double Lat, Lng; }
    static final class Agent { int AgentID, ParentID, AgentLevel; String AgentName; }
    static final class Account {
        String Account, Password, Role; long UserId; int UIStyle; Integer AgentId;
        List<Integer> TerIds = new ArrayList<>();
        Set<Integer> MapTerIds = new LinkedHashSet<>();
        transient Map<String, Integer> alarmOpen = new HashMap<>();
    }
    static final class TerType { String BrandCode, TypeName; List<Command> Commands; }
    static final class Command { String OrderCode, Description, ControlType, OrderType, OptionValues, OptionLabels, DefaultValue, HelpText, OrderValue; }
    static final class Dev {
        int TerId, AgentId, PowerRate, GsmRate, GpsRate, DipperRate;
        String IMEI, TerName, TerTypeCode, Mobile, Icon, Status, InNetTime, ExpireTime;
        double Speed, OfflineHours;
        List<String> Route = new ArrayList<>();
        JsonObject Car = new JsonObject();
        transient List<Point> track = new ArrayList<>();
        transient List<Trip> trips = new ArrayList<>();
        transient List<Command> commands = new ArrayList<>();
        transient long offlineAt = Long.MAX_VALUE;
    }
    static final class Fence {
        int FenceId, TerId; double Radius; String Name, Place, AlarmType, CreateUser, CreateTime, Remark;
        transient double bLat, bLng;
    }
    static final class AlarmType { int Id, IsOpen; String Code, Text; }
    static final class ListedAlarm { int TerId; String AlarmCode; double HoursAgo; }
    static final class Data {
        List<Place> places; List<Agent> agents; List<Account> accounts; Map<String, TerType> terTypes; List<Dev> devices;
        List<Fence> fences; List<AlarmType> alarmTypes; List<ListedAlarm> alarms; List<JsonObject> appVersions;
    }

    // ---- 生成的数据 ----
    /** 一次行程：沿折线 lat/lng 匀速 speed 行驶，cum 为到各顶点的累计公里数 */
    static final class Trip { long start, end; double speed; double[] lat, lng, cum; int first, last; }
    /** 轨迹点，type 1 GPS，2 基站(停车期间) */
    static final class Point { long t; double lat, lng, bLat, bLng, speed; int dir, type = 1, stay; Trip trip; }
    static final class Alarm { long id, t; Dev dev; String code, content; double lat, lng; }
    /** 设备某一时刻的状态 */
    static final class Live { int status; double lat, lng, speed; int dir; long locateTime, lastCom, stay; String locateType = ""; }

    final long startTime;
    final ZoneId zone = ZoneId.systemDefault();
    final Map<String, Place> places = new LinkedHashMap<>();
    final Map<Integer, Dev> devs = new LinkedHashMap<>();
    final List<Agent> agents;
    final List<Account> accounts;
    final Map<String, TerType> types;
    final List<Fence> fences;
    final List<AlarmType> alarmTypes;
    final List<ListedAlarm> listed;
    final List<JsonObject> versions;
    int nextFenceId = 1;
    int nextOrderNo = 10001;

    World(long now) {
        startTime = now;
        Gson gson = new Gson();
        Data data;
        try (Reader in = new InputStreamReader(World.class.getResourceAsStream("/standin/data.json"), StandardCharsets.UTF_8)) {
            data = gson.fromJson(in, Data.class);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read /standin/data.json", e);
        }
        for (Place p : data.places) places.put(p.Name, p);
        agents = data.agents;
        accounts = data.accounts;
        types = data.terTypes;
        fences = data.fences;
        alarmTypes = data.alarmTypes;
        listed = data.alarms;
        versions = data.appVersions;
        for (Dev d : data.devices) {
            TerType type = types.get(d.TerTypeCode);
            if (type != null) {
                // 每台设备一份自己的指令值
                d.commands = gson.fromJson(gson.toJson(type.Commands), new TypeToken<List<Command>>() { }.getType());
            }
            devs.put(d.TerId, d);
            build(d);
        }
        for (Fence f : fences) {
            Place p = places.get(f.Place);
            double[] b = bd(p.Lat, p.Lng);
            f.bLat = b[0];
            f.bLng = b[1];
            nextFenceId = Math.max(nextFenceId, f.FenceId + 1);
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ---------------------------------------------------------------- 轨迹生成

    /**
     * 近 7 天每天 3-4 次行程(约 15% 的日子不出车)，依次开往路线上的下一个地点，每段路是先大致东西、再大致南北的两条直路。
     * 行驶中的设备另有一次从启动前 10 分钟开始、约 3 小时的当前行程；离线设备在离线前停止；未启用设备没有轨迹。
     */
    private void build(Dev d) {
        if ("unused".equals(d.Status) || d.Route.isEmpty()) {
            return;
        }
        long liveStart = "moving".equals(d.Status) ? startTime - startTime % 60 - 600 : -1;
        if ("offline".equals(d.Status)) {
            d.offlineAt = startTime - (long) (d.OfflineHours * 3600);
        }
        long cutoff = liveStart > 0 ? liveStart - 300 : Math.min(d.offlineAt, startTime) - 600;
        int placeIndex = 0;
        LocalDate today = LocalDate.ofInstant(Instant.ofEpochSecond(startTime), zone);
        double[] hours = {7.5, 12, 17.5, 20.5};
        Random r = null;
        outer:
        for (LocalDate day = today.minusDays(DAYS); !day.isAfter(today); day = day.plusDays(1)) {
            r = new Random(d.TerId * 100003L + day.toEpochDay());
            if (r.nextInt(100) < 15) {
                continue;
            }
            int count = r.nextInt(100) < 40 ? 4 : 3;
            for (int k = 0; k < count; k++) {
                long start = day.atStartOfDay(zone).toEpochSecond() + (long) (hours[k] * 3600) + r.nextInt(2400);
                Trip last = d.trips.isEmpty() ? null : d.trips.get(d.trips.size() - 1);
                if (last != null && start < last.end + 300) {
                    start = last.end + 300 + r.nextInt(600);
                }
                List<Place> path = new ArrayList<>();
                path.add(place(d, placeIndex));
                path.add(place(d, placeIndex + 1));
                double speed = d.Speed * (0.8 + 0.4 * r.nextDouble());
                Trip trip = trip(path, start, speed);
                if (trip.end > cutoff) {
                    break outer;
                }
                addTrip(d, trip, r);
                placeIndex++;
            }
        }
        if (liveStart > 0) {
            List<Place> path = new ArrayList<>();
            path.add(place(d, placeIndex));
            Trip trip;
            do {
                placeIndex++;
                path.add(place(d, placeIndex));
                trip = trip(path, liveStart, d.Speed);
            } while (trip.end - trip.start < 3 * 3600);
            addTrip(d, trip, new Random(d.TerId));
        }
        // 每次行程终点的停留时长；最后一次的停留随时间变长，查询时再算
        for (int i = 0; i + 1 < d.trips.size(); i++) {
            d.track.get(d.trips.get(i).last).stay = (int) (d.trips.get(i + 1).start - d.trips.get(i).end);
        }
        if (liveStart < 0 && !d.trips.isEmpty() && r != null) {
            addLbs(d, Math.min(d.offlineAt, startTime), r);
        }
    }

    private Place place(Dev d, int index) {
        return places.get(d.Route.get(index % d.Route.size()));
    }

    /**
     * 经过各地点的折线行程：每两地之间先大致沿纬线、再大致沿经线。两段路都斜一点(拐点离正东西/正南北
     * 的位置差两地经纬度差的 1/10)，行驶中经纬度都在变，和真实道路上的定位一样
     */
    private static Trip trip(List<Place> stops, long start, double speed) {
        List<double[]> v = new ArrayList<>();
        v.add(new double[]{stops.get(0).Lat, stops.get(0).Lng});
        for (int i = 1; i < stops.size(); i++) {
            Place a = stops.get(i - 1), b = stops.get(i);
            v.add(new double[]{a.Lat + (b.Lat - a.Lat) / 10, b.Lng - (b.Lng - a.Lng) / 10});
            v.add(new double[]{b.Lat, b.Lng});
        }
        Trip t = new Trip();
        int n = v.size();
        t.lat = new double[n];
        t.lng = new double[n];
        t.cum = new double[n];
        for (int i = 0; i < n; i++) {
            t.lat[i] = v.get(i)[0];
            t.lng[i] = v.get(i)[1];
            t.cum[i] = i == 0 ? 0 : t.cum[i - 1] + distKm(t.lat[i - 1], t.lng[i - 1], t.lat[i], t.lng[i]);
        }
        t.start = start;
        t.speed = speed;
        t.end = start + Math.round(t.cum[n - 1] / speed * 3600);
        return t;
    }

    private void addTrip(Dev d, Trip trip, Random r) {
        addLbs(d, trip.start, r);
        trip.first = d.track.size();
        for (long t = trip.start; t < trip.end; t += STEP) {
            Point p = at(trip, t);
            p.speed = round(trip.speed * (0.85 + 0.3 * r.nextDouble()), 1);
            d.track.add(p);
        }
        d.track.add(at(trip, trip.end));
        trip.last = d.track.size() - 1;
        d.trips.add(trip);
    }

    /** 停车超过 1 小时的，停车中途有一个基站定位点(偏差几百米) */
    private void addLbs(Dev d, long until, Random r) {
        if (d.trips.isEmpty()) {
            return;
        }
        Point end = d.track.get(d.trips.get(d.trips.size() - 1).last);
        if (until - end.t < 3600) {
            return;
        }
        Point p = new Point();
        p.t = (end.t + until) / 2;
        p.lat = end.lat + (r.nextDouble() - 0.5) * 0.004;
        p.lng = end.lng + (r.nextDouble() - 0.5) * 0.004;
        double[] b = bd(p.lat, p.lng);
        p.bLat = b[0];
        p.bLng = b[1];
        p.type = 2;
        p.dir = end.dir;
        d.track.add(p);
    }

    /** 行程中 t 时刻的位置 */
    static Point at(Trip trip, long t) {
        double dist = Math.min(trip.cum[trip.cum.length - 1], Math.max(0, trip.speed * (t - trip.start) / 3600.0));
        int i = 0;
        while (i < trip.cum.length - 2 && (trip.cum[i + 1] < dist || trip.cum[i + 1] == trip.cum[i])) {
            i++;
        }
        double len = trip.cum[i + 1] - trip.cum[i];
        double f = len <= 0 ? 1 : (dist - trip.cum[i]) / len;
        Point p = new Point();
        p.t = t;
        p.trip = trip;
        p.lat = trip.lat[i] + (trip.lat[i + 1] - trip.lat[i]) * f;
        p.lng = trip.lng[i] + (trip.lng[i + 1] - trip.lng[i]) * f;
        double[] b = bd(p.lat, p.lng);
        p.bLat = b[0];
        p.bLng = b[1];
        double dy = trip.lat[i + 1] - trip.lat[i], dx = (trip.lng[i + 1] - trip.lng[i]) * Math.cos(Math.toRadians(p.lat));
        p.dir = (int) Math.round((Math.toDegrees(Math.atan2(dx, dy)) + 360) % 360);
        return p;
    }

    // ---------------------------------------------------------------- 某一时刻的状态

    Trip tripAt(Dev d, long t) {
        for (int i = d.trips.size() - 1; i >= 0; i--) {
            Trip trip = d.trips.get(i);
            if (trip.start <= t && t < trip.end) {
                return trip;
            }
            if (trip.end <= t) {
                break;
            }
        }
        return null;
    }

    /** t 时刻前最后一个 GPS 点 */
    Point lastFix(Dev d, long t) {
        for (int i = d.track.size() - 1; i >= 0; i--) {
            Point p = d.track.get(i);
            if (p.t <= t && p.type == 1) {
                return p;
            }
        }
        return null;
    }

    /** 1 行驶，2 静止，3 离线，9 未启用 */
    int status(Dev d, long now) {
        if ("unused".equals(d.Status) || d.Route.isEmpty()) {
            return 9;
        }
        if (now >= d.offlineAt) {
            return 3;
        }
        return tripAt(d, now) != null ? 1 : 2;
    }

    static String statusName(int status) {
        return status == 1 ? "行驶" : status == 2 ? "静止" : status == 3 ? "离线" : "未启用";
    }

    Live live(Dev d, long now) {
        Live s = new Live();
        s.status = status(d, now);
        if (s.status == 9) {
            return s;
        }
        Trip trip = s.status == 1 ? tripAt(d, now) : null;
        s.locateType = "1";
        if (trip != null) {
            Point p = at(trip, now);
            s.lat = p.lat;
            s.lng = p.lng;
            s.dir = p.dir;
            s.speed = d.track.get(Math.min(trip.last - 1, trip.first + (int) ((now - trip.start) / STEP))).speed;
            s.locateTime = now;
            s.lastCom = now;
            return s;
        }
        Point p = lastFix(d, now);
        if (p == null) {
            Place home = place(d, 0);
            s.lat = home.Lat;
            s.lng = home.Lng;
            s.locateTime = startTime - DAYS * 86400L;
        } else {
            s.lat = p.lat;
            s.lng = p.lng;
            s.dir = p.dir;
            s.locateTime = p.t;
        }
        s.lastCom = s.status == 3 ? d.offlineAt : now - now % 60;
        s.stay = Math.min(now, d.offlineAt) - s.locateTime;
        return s;
    }

    /** 轨迹点的停留秒数：行程终点才有；最后一次行程的终点停到现在(或离线时) */
    int stay(Dev d, Point p, long now) {
        if (p.stay > 0 || p.trip == null || d.trips.isEmpty()) {
            return p.stay;
        }
        Trip last = d.trips.get(d.trips.size() - 1);
        if (p == d.track.get(last.last) && now > p.t) {
            return (int) (Math.min(now, d.offlineAt) - p.t);
        }
        return 0;
    }

    /** t 时刻所在位置(GPS) */
    double[] positionAt(Dev d, long t) {
        Trip trip = tripAt(d, t);
        if (trip != null) {
            Point p = at(trip, t);
            return new double[]{p.lat, p.lng};
        }
        Point p = lastFix(d, t);
        if (p != null) {
            return new double[]{p.lat, p.lng};
        }
        Place home = d.Route.isEmpty() ? null : place(d, 0);
        return home == null ? new double[]{0, 0} : new double[]{home.Lat, home.Lng};
    }

    // ---------------------------------------------------------------- 报警

    /** 设备在 now 之前的全部报警：超速、进出围栏、离线(按轨迹和当前设置算出)，以及 data.json 列出的 */
    List<Alarm> alarms(Dev d, long now) {
        List<Alarm> out = new ArrayList<>();
        if (d.track.isEmpty()) {
            return out;
        }
        Command limitCmd = command(d, "1087"), switchCmd = command(d, "1052");
        double limit = limitCmd == null ? 120 : parseDouble(limitCmd.OrderValue, 120);
        if (switchCmd == null || !"0".equals(switchCmd.OrderValue)) {
            for (Trip trip : d.trips) {
                for (int i = trip.first; i <= trip.last && d.track.get(i).t <= now; i++) {
                    Point p = d.track.get(i);
                    if (p.speed > limit) {
                        add(out, d, "7", p.t, p.lat, p.lng, "速度" + p.speed + "km/h，限速" + fmt(limit) + "km/h");
                        break;
                    }
                }
            }
        }
        for (Fence f : fences) {
            if (f.TerId != d.TerId) {
                continue;
            }
            long created = parseTime(f.CreateTime);
            Boolean inside = null;
            for (Point p : d.track) {
                if (p.t > now) {
                    break;
                }
                if (p.type != 1) {
                    continue;
                }
                boolean in = distKm(p.bLat, p.bLng, f.bLat, f.bLng) * 1000 <= f.Radius;
                if (inside != null && in != inside && p.t >= created) {
                    if (in && ("2".equals(f.AlarmType) || "3".equals(f.AlarmType))) {
                        add(out, d, "6", p.t, p.lat, p.lng, "进入围栏“" + f.Name + "”");
                    } else if (!in && ("1".equals(f.AlarmType) || "3".equals(f.AlarmType))) {
                        add(out, d, "5", p.t, p.lat, p.lng, "离开围栏“" + f.Name + "”");
                    }
                }
                inside = in;
            }
        }
        if (d.offlineAt <= now) {
            double[] pos = positionAt(d, d.offlineAt);
            add(out, d, "8", d.offlineAt, pos[0], pos[1], "");
        }
        for (ListedAlarm a : listed) {
            long t = startTime - (long) (a.HoursAgo * 3600);
            if (a.TerId == d.TerId && t <= now) {
                double[] pos = positionAt(d, t);
                add(out, d, a.AlarmCode, t, pos[0], pos[1], "");
            }
        }
        out.sort(Comparator.comparingLong((Alarm a) -> a.t).thenComparingLong(a -> a.id).reversed());
        return out;
    }

    private void add(List<Alarm> out, Dev d, String code, long t, double lat, double lng, String detail) {
        Alarm a = new Alarm();
        a.id = t * 10000 + (d.TerId % 1000) * 10L + (code.length() == 1 ? code.charAt(0) - '0' : 0);
        a.t = t;
        a.dev = d;
        a.code = code;
        a.content = alarmText(code) + (detail.isEmpty() ? "" : "：" + detail);
        a.lat = lat;
        a.lng = lng;
        out.add(a);
    }

    String alarmText(String code) {
        for (AlarmType type : alarmTypes) {
            if (type.Code.equals(code)) {
                return type.Text;
            }
        }
        return "报警";
    }

    boolean alarmOpen(Account a, String code) {
        if (a != null && a.alarmOpen.containsKey(code)) {
            return a.alarmOpen.get(code) == 1;
        }
        for (AlarmType type : alarmTypes) {
            if (type.Code.equals(code)) {
                return type.IsOpen == 1;
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- 账号、代理、设备

    Account account(String name) {
        for (Account a : accounts) {
            if (a.Account.equals(name)) {
                return a;
            }
        }
        return null;
    }

    /** 账号和 MD5 密码(十六进制，不分大小写)都对时返回账号 */
    Account auth(String name, String md5Password) {
        Account a = account(name);
        return a != null && md5Password != null && md5(a.Password).equalsIgnoreCase(md5Password) ? a : null;
    }

    Agent agent(int id) {
        for (Agent a : agents) {
            if (a.AgentID == id) {
                return a;
            }
        }
        return null;
    }

    /** agentId 是否 root 本身或在 root 之下 */
    boolean under(int agentId, int root) {
        for (int i = 0, id = agentId; id != 0 && i < 20; i++) {
            if (id == root) {
                return true;
            }
            Agent a = agent(id);
            id = a == null ? 0 : a.ParentID;
        }
        return false;
    }

    /** 账号能看到的设备：代理看自己代理树下的，普通用户看自己名下的 */
    List<Dev> devicesOf(Account a) {
        List<Dev> out = new ArrayList<>();
        for (Dev d : devs.values()) {
            if ("agent".equals(a.Role) && a.AgentId != null ? under(d.AgentId, a.AgentId) : a.TerIds.contains(d.TerId)) {
                out.add(d);
            }
        }
        return out;
    }

    Dev deviceOf(Account a, int terId) {
        for (Dev d : devicesOf(a)) {
            if (d.TerId == terId) {
                return d;
            }
        }
        return null;
    }

    /** 账号能看到的代理：代理看自己的代理树，普通用户看自己设备所属的代理 */
    List<Agent> agentsOf(Account a) {
        List<Agent> out = new ArrayList<>();
        List<Dev> mine = devicesOf(a);
        for (Agent g : agents) {
            boolean visible;
            if ("agent".equals(a.Role) && a.AgentId != null) {
                visible = under(g.AgentID, a.AgentId);
            } else {
                visible = mine.stream().anyMatch(d -> d.AgentId == g.AgentID);
            }
            if (visible) {
                out.add(g);
            }
        }
        return out;
    }

    static Command command(Dev d, String code) {
        String c = code == null ? "" : code.replace("VK", "");
        for (Command cmd : d.commands) {
            if (cmd.OrderCode.equals(c)) {
                return cmd;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- 地址

    /** 最近的已知地点："北京市海淀区中关村大街，近中关村约350米"(30 米内为 "北京市海淀区中关村大街（中关村）")；50 公里内没有地点时为空 */
    String address(double lat, double lng) {
        Place best = null;
        double bestKm = Double.MAX_VALUE;
        for (Place p : places.values()) {
            double km = distKm(lat, lng, p.Lat, p.Lng);
            if (km < bestKm) {
                bestKm = km;
                best = p;
            }
        }
        if (best == null || bestKm > 50) {
            return "";
        }
        long m = Math.round(bestKm * 100) * 10;
        return m < 30 ? best.Addr + "（" + best.Name + "）" : best.Addr + "，近" + best.Name + "约" + m + "米";
    }

    // ---------------------------------------------------------------- 工具

    String time(long t, DateTimeFormatter f) {
        return t <= 0 ? "" : LocalDateTime.ofInstant(Instant.ofEpochSecond(t), zone).format(f);
    }

    /** "yyyy-MM-dd HH:mm:ss"、"yyyy-MM-dd HH:mm"、"yyyy-MM-dd"，中间可以是 T；不能解析时为 -1 */
    long parseTime(String s) {
        if (s == null) {
            return -1;
        }
        String t = s.trim().replace('T', ' ');
        if (t.matches("\\d{4}-\\d{2}-\\d{2}")) {
            t += " 00:00:00";
        } else if (t.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}")) {
            t += ":00";
        }
        try {
            return LocalDateTime.parse(t, PLAIN).atZone(zone).toEpochSecond();
        } catch (Exception e) {
            return -1;
        }
    }

    /** 时长："1天3小时5分20秒" */
    static String span(long seconds) {
        if (seconds <= 0) {
            return "0秒";
        }
        long d = seconds / 86400, h = seconds % 86400 / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        return (d > 0 ? d + "天" : "") + (d > 0 || h > 0 ? h + "小时" : "") + (d > 0 || h > 0 || m > 0 ? m + "分" : "") + s + "秒";
    }

    static double round(double v, int digits) {
        double f = Math.pow(10, digits);
        return Math.round(v * f) / f;
    }

    static String fmt(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    static double parseDouble(String s, double def) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static double distKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    // 坐标换算：GPS(WGS-84) → GCJ-02(谷歌/高德) → BD-09(百度)，公开的近似公式
    private static final double XPI = Math.PI * 3000.0 / 180.0;

    static double[] gcj(double lat, double lng) {
        double a = 6378245.0, ee = 0.00669342162296594323;
        double x = lng - 105.0, y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double rad = lat / 180.0 * Math.PI;
        double magic = 1 - ee * Math.sin(rad) * Math.sin(rad);
        double sq = Math.sqrt(magic);
        dLat = dLat * 180.0 / (a * (1 - ee) / (magic * sq) * Math.PI);
        dLng = dLng * 180.0 / (a / sq * Math.cos(rad) * Math.PI);
        return new double[]{lat + dLat, lng + dLng};
    }

    static double[] bd(double lat, double lng) {
        double[] g = gcj(lat, lng);
        double x = g[1], y = g[0];
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * XPI);
        double th = Math.atan2(y, x) + 0.000003 * Math.cos(x * XPI);
        return new double[]{z * Math.sin(th) + 0.006, z * Math.cos(th) + 0.0065};
    }

    static double[] bdToGcj(double lat, double lng) {
        double x = lng - 0.0065, y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * XPI);
        double th = Math.atan2(y, x) - 0.000003 * Math.cos(x * XPI);
        return new double[]{z * Math.sin(th), z * Math.cos(th)};
    }
}
