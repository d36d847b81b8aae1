package com.dorvivia.wmpt.server;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the shop's server (and for WeChat's sign-in), for tests and local runs only. It serves
 * the app's calls from the seed data in seed.json and keeps users, sessions, addresses, orders and
 * feedback in memory. The first path segment (/gjsdk, /sdk, /api) is ignored; the last two pick the call.
 */
public class StubServer {

    private static final ObjectMapper JSON = new ObjectMapper();

    private final Map<String, List<Map<String, Object>>> db = new HashMap<>();
    private final Map<String, Object> sessions = new HashMap<>();
    private final Random random = new Random();
    private long nextId = 1000;
    private HttpServer http;

    /** Starts the server on 127.0.0.1 (port 0 = a free port). */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer();
        s.db.putAll(JSON.readValue(StubServer.class.getResourceAsStream("/seed.json"),
                new TypeReference<Map<String, List<Map<String, Object>>>>() {}));
        for (Map<String, Object> u : s.rows("user")) {
            s.giveCoupons(u);
        }
        for (Map<String, Object> o : s.rows("seedOrder")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> order = s.insertOrder(s.find("user", "id", o.get("userId")), (Map<String, Object>) o.get("order"));
            order.put("orderStatus", o.get("orderStatus"));
            order.put("logistics", o.get("logistics"));
        }
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last SMS code made for the phone, or null. */
    public synchronized String lastCode(String phone) {
        String code = null;
        for (Map<String, Object> sms : rows("sms")) {
            if (phone.equals(sms.get("phone"))) code = (String) sms.get("code");
        }
        return code;
    }

    /** A copy of a table: user, address, order, walletCoupon, feedback, sms, or a seed table. */
    public synchronized List<Map<String, Object>> table(String name) {
        return new ArrayList<>(rows(name));
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String[] seg = ex.getRequestURI().getPath().split("/");
        String call = seg.length < 2 ? "" : seg[seg.length - 2] + "/" + seg[seg.length - 1];
        Object reply;
        try {
            reply = route(call, params(ex), ex);
        } catch (RuntimeException e) {
            reply = result(e instanceof Refused ? ((Refused) e).code : 500, e instanceof Refused ? e.getMessage() : e.toString(), null);
        }
        byte[] body = reply == null ? new byte[0] : reply instanceof byte[] ? (byte[]) reply : JSON.writeValueAsBytes(reply);
        ex.getResponseHeaders().set("Content-Type", reply instanceof byte[] ? "application/vnd.android.package-archive" : "application/json;charset=UTF-8");
        ex.sendResponseHeaders(reply == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private Object route(String call, Map<String, String> p, HttpExchange ex) {
        switch (call) {
            // Unlike WeChat's OAuth token call, which also returns expires_in, refresh_token and
            // scope and rejects an unknown or used code, this accepts any code. It derives the
            // openid from the code, so repeating a code gives the same openid.
            case "oauth2/access_token":
                return map("access_token", UUID.randomUUID().toString().replace("-", ""), "openid",
                        "o" + UUID.nameUUIDFromBytes(p.get("code").getBytes(StandardCharsets.UTF_8)).toString().replace("-", ""));
            case "user/code4register":
            case "user/code4findPassword": {
                boolean register = call.endsWith("register");
                if ((find("user", "phone", p.get("phone")) != null) == register) {
                    throw new Refused(500, register ? "该手机号已注册" : "该手机号未注册");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                rows("sms").add(map("phone", p.get("phone"), "code", code, "used", false));
                System.out.println("SMS to " + p.get("phone") + ": " + code);
                return ok("验证码已发送", null);
            }
            case "user/insert": {
                if (find("user", "phone", p.get("phone")) != null) throw new Refused(500, "该手机号已注册");
                useCode(p);
                Map<String, Object> u = map("id", nextId++, "phone", p.get("phone"), "password", p.get("password"),
                        "imgUrl", null, "sex", 0, "appOpenId", p.get("appOpenId"));
                rows("user").add(u);
                giveCoupons(u);
                return ok("注册成功", login(ex, u));
            }
            case "user/login": {
                Map<String, Object> u = find("user", "phone", p.get("phone"));
                if (u == null || !u.get("password").equals(p.get("password"))) throw new Refused(500, "手机号或密码错误");
                return ok("登录成功", login(ex, u));
            }
            case "user/update": {
                Map<String, Object> u = me(ex);
                u.put("sex", Integer.valueOf(p.get("sex")));
                return ok("修改成功", userOut(u));
            }
            case "user/updatePassword": {
                Map<String, Object> u = find("user", "phone", p.get("phone"));
                if (u == null) throw new Refused(500, "该手机号未注册");
                useCode(p);
                u.put("password", p.get("password"));
                return ok("密码已修改", null);
            }
            case "productTypeLevel/selectByExample": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> t : rows("productTypeLevel")) {
                    if (match(t, "parentId", p.get("parentId")) && (p.get("schoolId") == null || sold(String.valueOf(t.get("id")), p.get("schoolId"), null))) list.add(t);
                }
                return ok(page(list, p));
            }
            case "store/selectByExample": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> s : rows("store")) {
                    if (match(s, "schoolId", p.get("schoolId")) && (p.get("typeId") == null || sold(p.get("typeId"), null, s.get("id")))) list.add(s);
                }
                return ok(page(list, p));
            }
            case "product/selectByExample": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> pr : rows("product")) {
                    if (match(find("store", "id", pr.get("storeId")), "schoolId", p.get("schoolId")) && match(pr, "parentTypeId", p.get("parentTypeId"))
                            && match(pr, "storeId", p.get("storeId")) && match(pr, "typeId", p.get("typeId")) && match(pr, "recommend", p.get("recommend"))
                            && (p.get("query") == null || String.valueOf(pr.get("productName")).contains(p.get("query")))) {
                        list.add(productOut(pr));
                    }
                }
                if (p.get("sort") != null) {
                    String field = "create_dtm".equals(p.get("sort")) ? "createDtm" : p.get("sort");
                    Comparator<Map<String, Object>> c = Comparator.comparingDouble(r -> num(r.get(field)));
                    list.sort("DESC".equalsIgnoreCase(p.get("sortUp")) ? c.reversed() : c);
                }
                return ok(page(list, p));
            }
            case "addressLevel/selectByExample":
                return ok(page(filter("addressLevel", p, "level", "parentId"), p));
            case "news/selectByExample":
                return ok(page(filter("news", p, "addressLevelId", "display"), p));
            case "address/selectByExample":
                return ok(page(mine("address", me(ex)), p));
            case "address/insert":
            case "address/update": {
                Map<String, Object> u = me(ex);
                Map<String, Object> old = call.endsWith("update") ? own("address", "id", u, p.get("id")) : null;
                Map<String, Object> a = old != null ? new LinkedHashMap<>(old)
                        : map("id", nextId++, "userId", u.get("id"), "isDefault", mine("address", u).isEmpty() ? 1 : 0);
                for (String f : new String[]{"name", "phone", "school", "dong", "room"}) {
                    if (p.containsKey(f)) a.put(f, p.get(f));
                }
                for (String f : new String[]{"schoolId", "dongId"}) {
                    if (p.containsKey(f)) a.put(f, Long.valueOf(p.get(f)));
                }
                Map<String, Object> dong = find("addressLevel", "id", a.get("dongId"));
                if (a.get("name") == null || a.get("phone") == null || a.get("room") == null || dong == null || !match(dong, "parentId", String.valueOf(a.get("schoolId")))) {
                    throw new Refused(500, "请填写完整的地址");
                }
                a.put("fullAddress", a.get("school") + " " + a.get("dong") + "-" + a.get("room"));
                if (old == null) rows("address").add(a);
                else rows("address").set(rows("address").indexOf(old), a);
                return ok("保存成功", a);
            }
            case "address/delete":
                rows("address").remove(own("address", "id", me(ex), p.get("id")));
                return ok("删除成功", null);
            case "address/setDefault": {
                Map<String, Object> a = own("address", "id", me(ex), p.get("id"));
                for (Map<String, Object> other : mine("address", me(ex))) other.put("isDefault", 0);
                a.put("isDefault", 1);
                return ok("设置成功", a);
            }
            case "address/selectDefault": {
                for (Map<String, Object> a : mine("address", me(ex))) {
                    if (match(a, "isDefault", "1")) return ok(a);
                }
                return ok(null);
            }
            case "order/insertAndroid":
                try {
                    return ok("下单成功", insertOrder(me(ex), JSON.readValue(p.get("dataJson"), new TypeReference<Map<String, Object>>() {})));
                } catch (IOException e) {
                    throw new Refused(500, "订单数据有误");
                }
            case "order/selectByExample": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> o : mine("order", me(ex))) {
                    if (match(o, "type", p.get("type")) && match(o, "orderStatus", p.get("orderStatus"))) list.add(0, o);
                }
                return ok(page(list, p));
            }
            case "order/check":
                unpaid(me(ex), p.get("id"));
                return ok("ok", null);
            case "weixinpay/pay": {
                Map<String, Object> o = unpaid(me(ex), p.get("id"));
                return map("appId", "YOUR_WX_APP_ID", "partner", "1900000109", "prepay_id", "wx" + o.get("orderNumber"),
                        "nonce_str", UUID.randomUUID().toString().replace("-", ""), "timeStamp", String.valueOf(System.currentTimeMillis() / 1000),
                        "partnerkey", "stand-in-partner-key");
            }
            case "updateApp/message": {
                Map<String, Object> newest = null;
                for (Map<String, Object> v : rows("updateApp")) {
                    if (newest == null || num(v.get("versionCode")) > num(newest.get("versionCode"))) newest = v;
                }
                return map("versionCode", String.valueOf(newest.get("versionCode")), "versionName", newest.get("versionName"),
                        "update_content", newest.get("update_content"), "update_path", baseUrl() + "/gjsdk/updateApp/download");
            }
            case "updateApp/download":
                return "stand-in apk\n".getBytes(StandardCharsets.UTF_8);
            case "coupon/selectByExample": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> c : mine("walletCoupon", me(ex))) {
                    if (!Boolean.TRUE.equals(c.get("used"))) list.add(c);
                }
                return ok(page(list, p));
            }
            case "message/selectByExample": {
                Map<String, Object> u = me(ex);
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> m : rows("message")) {
                    if (m.get("userId") == null || match(m, "userId", String.valueOf(u.get("id")))) list.add(m);
                }
                list.sort(Comparator.comparingDouble(m -> -num(m.get("createDtm"))));
                return ok(page(list, p));
            }
            case "feedback/insert": {
                Map<String, Object> u = me(ex);
                if (p.get("content") == null || p.get("content").trim().isEmpty()) throw new Refused(500, "请输入反馈内容");
                rows("feedback").add(map("id", nextId++, "userId", u.get("id"), "content", p.get("content"), "createDtm", System.currentTimeMillis()));
                return ok("感谢您的反馈", null);
            }
            default:
                return null;
        }
    }

    /** Checks and stores an OrderVO (as SubmitOrderActivity builds it) for the user; the price is worked out here. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> insertOrder(Map<String, Object> u, Map<String, Object> vo) {
        Map<String, Object> address = own("address", "id", u, vo.get("addressId"));
        List<Map<String, Object>> items = (List<Map<String, Object>>) vo.get("orderProductVOs");
        if (items == null || items.isEmpty()) throw new Refused(500, "购物车是空的");
        int payWay = (int) num(vo.get("payWay"));
        Integer type = null;
        Map<Object, Double> storeTotals = new LinkedHashMap<>();
        List<Map<String, Object>> orderProducts = new ArrayList<>();
        for (Map<String, Object> item : items) {
            Map<String, Object> pr = find("product", "id", item.get("productId"));
            int count = item.get("productCount") == null ? 0 : (int) num(item.get("productCount"));
            if (pr == null || count < 1) throw new Refused(500, "商品不存在");
            Map<String, Object> st = find("store", "id", pr.get("storeId"));
            if (num(st.get("state")) != 1) throw new Refused(500, st.get("storeName") + "已歇业");
            if (!match(st, "schoolId", String.valueOf(address.get("schoolId")))) throw new Refused(500, st.get("storeName") + "不配送到该地址");
            if (count > num(pr.get("limitCount"))) throw new Refused(500, pr.get("productName") + "超过限购数量");
            if (payWay == 0 && !String.valueOf(st.get("dealType")).contains("1")) throw new Refused(500, st.get("storeName") + "不支持货到付款");
            if (type != null && type != (int) num(st.get("type"))) throw new Refused(500, "外卖和食堂商品请分开下单");
            type = (int) num(st.get("type"));
            storeTotals.merge(st.get("id"), num(pr.get("price")) * num(pr.get("discount")) * count, Double::sum);
            orderProducts.add(map("id", nextId++, "productId", pr.get("id"), "storeId", pr.get("storeId"), "productCount", count, "product", productOut(pr)));
        }
        double price = 0;
        for (Map.Entry<Object, Double> e : storeTotals.entrySet()) {
            String[] fullReduce = String.valueOf(find("store", "id", e.getKey()).get("fullReduce")).split(",");
            price += e.getValue() - (fullReduce.length == 2 && e.getValue() >= Double.parseDouble(fullReduce[0]) ? Double.parseDouble(fullReduce[1]) : 0);
        }
        Map<String, Object> coupon = vo.get("walletCouponId") == null ? null : own("walletCoupon", "walletCouponId", u, vo.get("walletCouponId"));
        if (coupon != null) {
            if (Boolean.TRUE.equals(coupon.get("used")) || price < num(coupon.get("limitPrice"))) throw new Refused(500, "优惠券不可用");
            price -= num(coupon.get("value"));
        }
        if (type == 2) {
            if (vo.get("getWay") == null) throw new Refused(500, "请选择取货方式");
            if (num(vo.get("getWay")) == 2) price += 2;
        }
        if (coupon != null) coupon.put("used", true);
        long id = nextId++;
        Map<String, Object> order = map("id", id, "userId", u.get("id"), "type", type,
                "orderNumber", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id,
                "orderCode", type == 2 ? String.format("%08d", random.nextInt(100000000)) : null,
                "price", Math.round(price * 100) / 100.0, "payWay", payWay, "getWay", vo.get("getWay"), "remark", vo.get("remark"),
                "couponId", vo.get("couponId"), "walletCouponId", vo.get("walletCouponId"), "addressId", address.get("id"),
                "address", new LinkedHashMap<>(address), "orderProduct", orderProducts, "createDtm", System.currentTimeMillis(),
                "logistics", 0, "orderStatus", payWay == 0 ? 1 : 0);
        rows("order").add(order);
        return order;
    }

    private Map<String, Object> unpaid(Map<String, Object> u, String id) {
        Map<String, Object> o = own("order", "id", u, id);
        if (!match(o, "orderStatus", "0")) throw new Refused(500, "订单已支付或已取消");
        return o;
    }

    private void useCode(Map<String, String> p) {
        Map<String, Object> sms = null;
        for (Map<String, Object> s : rows("sms")) {
            if (s.get("phone").equals(p.get("phone"))) sms = s;
        }
        if (sms == null || Boolean.TRUE.equals(sms.get("used")) || !sms.get("code").equals(p.get("code"))) throw new Refused(500, "验证码错误");
        if (p.get("password") == null || !p.get("password").matches("^[0-9a-zA-Z]{6,15}$")) throw new Refused(500, "密码必须为6-15位的字母数字组合");
        sms.put("used", true);
    }

    private void giveCoupons(Map<String, Object> u) {
        for (Map<String, Object> c : rows("coupon")) {
            Map<String, Object> walletCoupon = new LinkedHashMap<>(c);
            walletCoupon.put("walletCouponId", nextId++);
            walletCoupon.put("userId", u.get("id"));
            walletCoupon.put("used", false);
            rows("walletCoupon").add(walletCoupon);
        }
    }

    private Map<String, Object> login(HttpExchange ex, Map<String, Object> u) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, u.get("id"));
        ex.getResponseHeaders().add("Set-Cookie", "SID=" + sid + "; Path=/");
        return userOut(u);
    }

    private Map<String, Object> me(HttpExchange ex) {
        for (String cookies : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<String>())) {
            for (String c : cookies.split(";")) {
                Object id = c.trim().startsWith("SID=") ? sessions.get(c.trim().substring(4)) : null;
                if (id != null) return find("user", "id", id);
            }
        }
        throw new Refused(401, "请先登录");
    }

    private Map<String, Object> userOut(Map<String, Object> u) {
        Map<String, Object> out = new LinkedHashMap<>(u);
        out.remove("password");
        out.remove("appOpenId");
        return out;
    }

    private Map<String, Object> productOut(Map<String, Object> pr) {
        Map<String, Object> out = new LinkedHashMap<>(pr);
        Map<String, Object> st = find("store", "id", pr.get("storeId"));
        out.put("store", st);
        out.put("storeName", st.get("storeName"));
        out.put("timeOut", match(st, "state", "1") ? 0 : 1);
        return out;
    }

    /** Whether a product of the type (or of its sub-types) is sold at the school and/or by the store. */
    private boolean sold(String typeId, String schoolId, Object storeId) {
        for (Map<String, Object> pr : rows("product")) {
            if ((match(pr, "typeId", typeId) || match(pr, "parentTypeId", typeId)) && (storeId == null || match(pr, "storeId", storeId.toString()))
                    && match(find("store", "id", pr.get("storeId")), "schoolId", schoolId)) return true;
        }
        return false;
    }

    private List<Map<String, Object>> filter(String table, Map<String, String> p, String... fields) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> r : rows(table)) {
            boolean all = true;
            for (String f : fields) all &= match(r, f, p.get(f));
            if (all) list.add(r);
        }
        return list;
    }

    private List<Map<String, Object>> mine(String table, Map<String, Object> u) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> r : rows(table)) {
            if (match(r, "userId", String.valueOf(u.get("id")))) list.add(r);
        }
        return list;
    }

    private Map<String, Object> own(String table, String field, Map<String, Object> u, Object id) {
        Map<String, Object> r = find(table, field, id);
        if (r == null || !match(r, "userId", String.valueOf(u.get("id")))) throw new Refused(500, "记录不存在");
        return r;
    }

    private Map<String, Object> find(String table, String field, Object value) {
        for (Map<String, Object> r : rows(table)) {
            if (value != null && match(r, field, value.toString())) return r;
        }
        return null;
    }

    /** A null parameter matches everything; otherwise the field's text must equal it. */
    private static boolean match(Map<String, Object> row, String field, String param) {
        return param == null || param.equals(String.valueOf(row.get(field)));
    }

    private static double num(Object o) {
        return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(o.toString());
    }

    private List<Map<String, Object>> rows(String table) {
        return db.computeIfAbsent(table, k -> new ArrayList<>());
    }

    private static Map<String, Object> page(List<Map<String, Object>> list, Map<String, String> p) {
        int start = p.get("start") == null ? 0 : Integer.parseInt(p.get("start"));
        int limit = p.get("limit") == null ? list.size() : Integer.parseInt(p.get("limit"));
        return map("start", start, "limit", limit, "total", list.size(),
                "list", new ArrayList<>(list.subList(Math.min(start, list.size()), Math.min(start + limit, list.size()))));
    }

    private static Map<String, Object> ok(Object data) {
        return result(200, "ok", data);
    }

    private static Map<String, Object> ok(String msg, Object data) {
        return result(200, msg, data);
    }

    private static Map<String, Object> result(int code, String msg, Object data) {
        return map("code", code, "success", code == 200, "msg", msg, "data", data);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Query string and form-urlencoded (or JSON object) body, UTF-8. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        String body = new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
        Map<String, String> p = new HashMap<>();
        if (body.startsWith("{")) {
            for (Map.Entry<String, Object> e : JSON.readValue(body, new TypeReference<Map<String, Object>>() {}).entrySet()) {
                if (e.getValue() != null) p.put(e.getKey(), e.getValue().toString());
            }
            body = "";
        }
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return p;
    }

    /** A refused call: its code (500, or 401 without a session) and message go into the reply. */
    private static class Refused extends RuntimeException {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }
}
