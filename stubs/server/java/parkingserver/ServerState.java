package parkingserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.ToDoubleFunction;
import java.util.stream.Collectors;

/**
 * State and rules of the stand-in parking server (stubs/server), seeded from seed.json: users,
 * lots with their spaces, stays, merged payments, messages and stored entry pictures.
 * {@link #call} answers one endpoint by its last path segment, returning the answer's data or
 * throwing {@link Fail}.
 */
public class ServerState {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Gson GSON = new Gson();

    /** An answer with a code other than 200 and the server's message. */
    public static class Fail extends RuntimeException {
        public final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static class User {
        String userName, password, nickName, phonenumber, signDay, signLot;
        List<String> sideIds = new ArrayList<>(), sealIds = new ArrayList<>();
        double[] signGps;
    }

    static class Lot {
        String id, parkName;
        double latitude, longitude, price;
        int freeMinutes;
        List<Space> spaces;
    }

    static class Space {
        String id, sideNumber;
        boolean sensor;
        /** The sensor sees a car that has no stay yet. */
        transient boolean sensed;
        transient Lot lot;
        transient Stay stay;
    }

    /** One car's stay on a space; type "4" cash, "5" free, "8" unpaid once it has left. */
    static class Stay {
        String id, carNum, createBy, type, payId, inPicture = "";
        LocalDateTime in, out;
        double money, payMoney;
        boolean paid;
        Space space;
    }

    /** A merged arrears order, as PaymentResponse reads it; status "2" waiting, "0" paid. */
    static class Payment {
        String id, status = "2", carNum, count, money, shouldPay, actualPay, remark, createTime;
        transient String createBy;
        transient List<Stay> stays;
    }

    private final List<User> users;
    private final List<Lot> lots;
    private final JsonObject config;
    private final String ewmUrl;
    private final Map<String, String> devices;
    private final Map<String, String> activated = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final List<Stay> stays = new ArrayList<>();
    private final List<Payment> payments = new ArrayList<>();
    private final List<Map<String, Object>> messages = new ArrayList<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private Clock clock = Clock.systemDefaultZone();
    private int lastId;

    public ServerState(Reader seed) {
        JsonObject s = JsonParser.parseReader(seed).getAsJsonObject();
        users = GSON.fromJson(s.get("users"), new TypeToken<List<User>>() {}.getType());
        lots = GSON.fromJson(s.get("lots"), new TypeToken<List<Lot>>() {}.getType());
        devices = GSON.fromJson(s.get("devices"), new TypeToken<Map<String, String>>() {}.getType());
        config = s.getAsJsonObject("config");
        ewmUrl = s.get("ewmUrl").getAsString();
        for (Lot lot : lots) {
            for (Space space : lot.spaces) {
                space.lot = lot;
            }
        }
    }

    /** Moves the server's clock on, so that a test can let parking time pass. */
    public synchronized void advance(Duration duration) {
        clock = Clock.offset(clock, duration);
    }

    /** The sensor of a space reports a car on it (true) or none; the car has no plate until it is entered. */
    public synchronized void sense(String spaceId, boolean car) {
        space(spaceId).sensed = car;
    }

    /** Whether the token is valid (logout ends it). */
    public synchronized boolean hasToken(String token) {
        return tokens.containsKey(token);
    }

    /** The serial's activation as updateSnByStatus recorded it: the user name, or null. */
    public synchronized String activatedBy(String sn) {
        return activated.get(sn);
    }

    /** The user's last sign-in as setSign recorded it: "lotId longitude,latitude", or null. */
    public synchronized String signOf(String userName) {
        User u = users.stream().filter(x -> x.userName.equals(userName)).findFirst().orElseThrow();
        return u.signLot == null ? null : u.signLot + " " + u.signGps[0] + "," + u.signGps[1];
    }

    /** The space's sensor reports a car coming ("0") or going ("1"): a message without a plate. */
    public synchronized void sensor(String spaceId, String isIn) {
        message(isIn, space(spaceId), "");
    }

    /** A stored picture by its path (as inPicture gives it), or null. */
    public synchronized byte[] picture(String path) {
        return pictures.get(path);
    }

    /**
     * Answers the endpoint {@code name} for the Authorization header {@code auth} with the
     * request's parameters.
     */
    public synchronized Object call(String name, String auth, Map<String, String> p) {
        if (name.equals("sideLogin")) {
            return login(need(p, "username"), p.get("password"));
        }
        String token = auth == null ? "" : auth.replaceFirst("^Bearer ", "");
        User u = tokens.get(token);
        if (u == null) {
            throw new Fail(401, "认证失败，请重新登录");
        }
        switch (name) {
            case "goOffWork":
                tokens.remove(token);
                return null;
            case "updatePwd":
                if (!u.password.equals(p.get("oldPassword"))) {
                    throw new Fail(500, "修改密码失败，旧密码错误");
                }
                u.password = need(p, "newPassword");
                return null;
            case "getConfig":
                return config;
            case "getEwmUrl":
                return map("ewmUrl", ewmUrl);
            case "getSideListByUser":
                return u.sideIds.stream().map(id -> lotMap(lot(id))).collect(Collectors.toList());
            case "findSealListByDistance":
                double[] g = u.signGps;
                return lots.stream().sorted(Comparator.comparingDouble((Lot l) -> g == null ? 0
                        : Math.hypot(l.longitude - g[0], l.latitude - g[1])))
                        .map(ServerState::lotMap).collect(Collectors.toList());
            case "getSideNumbers":
                return lot(need(p, "sideId")).spaces.stream().map(this::spaceMap).collect(Collectors.toList());
            case "addInCarNum":
                return enter(u, p);
            case "getInOutDetail":
                return detail(parked(p));
            case "outCarNum":
                return leave(parked(p), "1".equals(p.get("sideType")));
            case "getUserInfo":
                return userInfo(u);
            case "setSign":
                Lot lot = lot(need(p, "sealId"));
                String[] gps = need(p, "gps").split(",");
                u.signGps = new double[]{Double.parseDouble(gps[0]), Double.parseDouble(gps[1])};
                u.signLot = lot.id;
                u.signDay = now().toLocalDate().toString();
                return null;
            case "addUserSeal":
                String ids = p.getOrDefault("sealIds", "");
                List<String> seals = ids.isEmpty() ? new ArrayList<>()
                        : GSON.<List<String>>fromJson(ids, new TypeToken<List<String>>() {}.getType());
                seals.forEach(this::lot);
                u.sealIds = seals;
                return null;
            case "bindDeviceToken":
                String side = lot(need(p, "sideId")).id;
                if (!u.sealIds.contains(side)) {
                    u.sealIds.add(side);
                }
                return null;
            case "getMsgList":
                String in = p.getOrDefault("is_in", "");
                return messages.stream().filter(m -> (u.sideIds.contains(m.get("lotId"))
                        || u.sealIds.contains(m.get("lotId"))) && (in.isEmpty() || in.equals(m.get("isIn"))))
                        .collect(Collectors.toList());
            case "getInlogBySide":
                return performance(u, p);
            case "findNoPayListByCarNum":
                return map("list", page(mergeable(need(p, "carNum")), p).stream().map(this::entity)
                        .collect(Collectors.toList()));
            case "mergeOrder":
                return merge(u, need(p, "carNum"), null);
            case "mergeOrder1":
                return merge(u, need(p, "carNum"), Arrays.asList(need(p, "orderIds").split(",")));
            case "mergeList":
                String st = p.getOrDefault("status", "");
                return page(payments.stream().filter(m -> m.createBy.equals(u.userName)
                        && (st.isEmpty() || st.equals("0") == m.status.equals("0"))).collect(Collectors.toList()), p);
            case "getMergeById":
                return payment(p);
            case "mergeCashPay":
                Payment payment = payment(p);
                if (payment.status.equals("0")) {
                    throw new Fail(500, "该清缴单已支付");
                }
                payment.status = "0";
                for (Stay stay : payment.stays) {
                    stay.paid = true;
                    stay.type = "4";
                    stay.payMoney = stay.money;
                }
                return null;
            case "getDeviceSn":
                return map("device", device(p));
            case "updateSnByStatus":
                device(p);
                activated.put(need(p, "sn"), u.userName);
                return null;
            default:
                throw new Fail(404, "接口不存在：" + name);
        }
    }

    private Object login(String userName, String password) {
        for (User u : users) {
            if (u.userName.equals(userName) && u.password.equals(password)) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, u);
                return map("token", token, "user",
                        map("userName", u.userName, "nickName", u.nickName, "phonenumber", u.phonenumber));
            }
        }
        throw new Fail(500, "用户名或密码错误");
    }

    private Object enter(User u, Map<String, String> p) {
        Space space = space(need(p, "id"));
        String carNum = need(p, "carNum");
        if (space.stay != null) {
            throw new Fail(500, "该泊位已有车辆");
        }
        Stay stay = new Stay();
        String picture = p.getOrDefault("remark", "");
        stay.id = nextId();
        if (!picture.isEmpty()) {
            try {
                byte[] bytes = Base64.getMimeDecoder().decode(picture.substring(picture.indexOf(',') + 1));
                stay.inPicture = "/profile/upload/" + stay.id + ".jpg";
                pictures.put(stay.inPicture, bytes);
            } catch (IllegalArgumentException e) {
                throw new Fail(500, "图片格式错误");
            }
        }
        stay.carNum = carNum;
        stay.createBy = u.userName;
        stay.in = now();
        stay.space = space;
        space.stay = stay;
        stays.add(stay);
        message("0", space, carNum);
        return detail(stay);
    }

    private Object leave(Stay stay, boolean cash) {
        stay.out = now();
        stay.money = fee(stay);
        stay.paid = stay.money == 0 || cash;
        stay.type = stay.money == 0 ? "5" : cash ? "4" : "8";
        stay.payMoney = stay.paid ? stay.money : 0;
        stay.space.stay = null;
        message("1", stay.space, stay.carNum);
        return entity(stay);
    }

    /** Free up to the lot's free minutes, then its price for each hour begun. */
    private double fee(Stay stay) {
        long seconds = seconds(stay);
        return seconds <= stay.space.lot.freeMinutes * 60L ? 0
                : stay.space.lot.price * Math.ceil(seconds / 3600.0);
    }

    private Object userInfo(User u) {
        LocalDate today = now().toLocalDate();
        List<Stay> mine = stays.stream().filter(s -> s.createBy.equals(u.userName)
                && s.in.toLocalDate().equals(today)).collect(Collectors.toList());
        return map("total", String.valueOf(mine.size()), "inSums", yuan(sum(mine, s -> s.payMoney)),
                "notSums", yuan(sum(mine, s -> s.paid ? 0 : s.money)),
                "isNot", today.toString().equals(u.signDay) ? "1" : "0", "sealIds", u.sealIds);
    }

    /** remark "2" this month, "3" last month, else today; type "" all, else the stays' type. */
    private Object performance(User u, Map<String, String> p) {
        String remark = p.getOrDefault("remark", "");
        String type = p.getOrDefault("type", "");
        LocalDate today = now().toLocalDate();
        LocalDate first = today.withDayOfMonth(1);
        LocalDate from = "2".equals(remark) ? first : "3".equals(remark) ? first.minusMonths(1) : today;
        LocalDate to = "3".equals(remark) ? first.minusDays(1) : today;
        List<Stay> list = stays.stream().filter(s -> s.createBy.equals(u.userName) && s.out != null
                && !s.out.toLocalDate().isBefore(from) && !s.out.toLocalDate().isAfter(to)
                && (type.isEmpty() || type.equals(s.type))).collect(Collectors.toList());
        Collections.reverse(list);
        return map("total", list.size(), "sums", yuan(sum(list, s -> s.payMoney)),
                "shouldSum", yuan(sum(list, s -> s.money)),
                "rows", page(list, p).stream().map(this::entity).collect(Collectors.toList()));
    }

    /** Merges the plate's open arrears (all, or those of the given ids) into a payment. */
    private Payment merge(User u, String carNum, List<String> ids) {
        List<Stay> list = mergeable(carNum).stream().filter(s -> ids == null || ids.contains(s.id))
                .collect(Collectors.toList());
        if (list.isEmpty() || ids != null && list.size() != new HashSet<>(ids).size()) {
            throw new Fail(500, "没有可合并的欠费");
        }
        Payment payment = new Payment();
        payment.id = nextId();
        payment.carNum = carNum;
        payment.count = String.valueOf(list.size());
        payment.shouldPay = payment.money = payment.actualPay = yuan(sum(list, s -> s.money));
        payment.remark = ewmUrl.replace("INID", payment.id);
        payment.createTime = time(now());
        payment.createBy = u.userName;
        payment.stays = list;
        list.forEach(s -> s.payId = payment.id);
        payments.add(0, payment);
        return payment;
    }

    private Map<String, Object> detail(Stay stay) {
        List<Stay> owed = owed(stay.carNum);
        long s = seconds(stay);
        return map("id", stay.id, "carNum", stay.carNum, "parkName", stay.space.lot.parkName,
                "sideNumber", stay.space.sideNumber, "cardType", stay.carNum.startsWith("临") ? "临时车"
                        : green(stay.carNum) ? "新能源车" : "燃油车", "inTime", time(stay.in),
                "stopTime", String.format(Locale.ROOT, "%02d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60),
                "money", fee(stay), "createBy", stay.createBy, "inPicture", stay.inPicture,
                "historyFee", yuan(sum(owed, o -> o.money)), "historyCount", owed.size());
    }

    private Map<String, Object> entity(Stay s) {
        return map("id", s.id, "carNum", s.carNum, "parkName", s.space.lot.parkName, "inTime", time(s.in),
                "outTime", time(s.out), "stopTime", String.valueOf(seconds(s)), "money", yuan(s.money),
                "payMoney", yuan(s.payMoney), "status", s.paid ? "0" : "1", "type", s.type,
                "inPicture", s.inPicture);
    }

    private Map<String, Object> spaceMap(Space space) {
        Stay s = space.stay;
        String carNum = s == null ? "" : s.carNum;
        return map("id", space.id, "sideNumber", space.sideNumber, "carNum", carNum,
                "isGreen", green(carNum) ? 1 : 0, "sideType", space.sensor ? "1" : "0",
                "isLine", space.sensor ? 1 : 0, "isUse", s == null && !space.sensed ? 0 : 1,
                "ptId", s != null && !owed(carNum).isEmpty() ? 1 : 0, "createBy", s == null ? null : s.createBy);
    }

    private static Map<String, Object> lotMap(Lot l) {
        return map("id", l.id, "parkName", l.parkName, "latitude", l.latitude, "longitude", l.longitude);
    }

    private void message(String isIn, Space space, String carNum) {
        messages.add(0, map("isIn", isIn, "createTime", time(now()), "parkName", space.lot.parkName,
                "carNumber", space.sideNumber, "carNum", carNum, "lotId", space.lot.id));
    }

    private List<Stay> owed(String carNum) {
        return stays.stream().filter(s -> s.out != null && !s.paid && s.carNum.equals(carNum))
                .collect(Collectors.toList());
    }

    private List<Stay> mergeable(String carNum) {
        return owed(carNum).stream().filter(s -> s.payId == null).collect(Collectors.toList());
    }

    private Lot lot(String id) {
        return lots.stream().filter(l -> l.id.equals(id)).findFirst()
                .orElseThrow(() -> new Fail(500, "车场不存在：" + id));
    }

    private Space space(String id) {
        return lots.stream().flatMap(l -> l.spaces.stream()).filter(s -> s.id.equals(id)).findFirst()
                .orElseThrow(() -> new Fail(500, "泊位不存在：" + id));
    }

    private Stay parked(Map<String, String> p) {
        Space space = space(need(p, "id"));
        if (space.stay == null) {
            throw new Fail(500, "该泊位没有车辆");
        }
        return space.stay;
    }

    private Payment payment(Map<String, String> p) {
        String id = need(p, "id");
        return payments.stream().filter(m -> m.id.equals(id)).findFirst()
                .orElseThrow(() -> new Fail(500, "清缴单不存在：" + id));
    }

    private String device(Map<String, String> p) {
        String code = devices.get(need(p, "sn"));
        if (code == null) {
            throw new Fail(500, "设备未登记");
        }
        return code;
    }

    private long seconds(Stay s) {
        return Duration.between(s.in, s.out != null ? s.out : now()).getSeconds();
    }

    private LocalDateTime now() {
        return LocalDateTime.now(clock);
    }

    private String nextId() {
        return String.valueOf(++lastId);
    }

    private static boolean green(String carNum) {
        return carNum.replace("临", "").length() == 8;
    }

    private static String time(LocalDateTime t) {
        return t == null ? "" : TIME.format(t);
    }

    private static String yuan(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private static double sum(List<Stay> list, ToDoubleFunction<Stay> f) {
        return list.stream().mapToDouble(f).sum();
    }

    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int size = Integer.parseInt(p.getOrDefault("pageSize", "10"));
        int from = Math.min(all.size(), Math.max(0, (Integer.parseInt(p.getOrDefault("pageNum", "1")) - 1) * size));
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static String need(Map<String, String> p, String key) {
        String value = p.get(key);
        if (value == null || value.trim().isEmpty()) {
            throw new Fail(500, "缺少参数：" + key);
        }
        return value.trim();
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }
}
