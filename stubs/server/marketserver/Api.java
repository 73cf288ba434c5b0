/*
 * Stand-in of the app's server: the store and the /api/?action=A&control=C endpoints. The catalogue
 * comes from seed.json; accounts (SMS codes, tokens, profiles), addresses, favourites, coupons,
 * sign-ins, orders and payments, posts, messages, ratings, feedback and applications live in memory.
 * Every reply is computed from the store and the request: returns "1" on success, "0" with a
 * message on a refused request ("2" for an unknown third-party login).
 */
package marketserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

final class Api {

    private final Path seedFile;
    private final SecureRandom random = new SecureRandom();

    JSONObject seed;
    JSONObject config;
    final List<JSONObject> categories = new ArrayList<>();
    final List<JSONObject> markets = new ArrayList<>();
    final List<JSONObject> shops = new ArrayList<>();
    final List<JSONObject> products = new ArrayList<>();
    final List<JSONObject> taocans = new ArrayList<>();
    final List<JSONObject> recipes = new ArrayList<>();
    final List<JSONObject> posts = new ArrayList<>();
    final List<JSONObject> coupons = new ArrayList<>();
    final List<JSONObject> adverts = new ArrayList<>();

    private final List<JSONObject> users = new ArrayList<>();
    private final List<JSONObject> addresses = new ArrayList<>();
    private final List<JSONObject> favourites = new ArrayList<>();
    private final List<JSONObject> myCoupons = new ArrayList<>();
    private final List<JSONObject> signins = new ArrayList<>();
    private final List<JSONObject> orders = new ArrayList<>();
    private final List<JSONObject> messages = new ArrayList<>();
    private final List<JSONObject> feedback = new ArrayList<>();
    private final List<JSONObject> applications = new ArrayList<>();
    private final Map<String, String[]> smsCodes = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, Map<String, String>> requests = new HashMap<>();
    private int seq;

    Api(Path seedFile) {
        this.seedFile = seedFile;
        reset();
    }

    // ------------------------------------------------------------------ state

    synchronized void reset() {
        try {
            seed = new JSONObject(MarketServer.readFile(seedFile));
            config = seed.getJSONObject("config");
            load("categories", categories);
            load("markets", markets);
            load("shops", shops);
            load("products", products);
            load("taocans", taocans);
            load("recipes", recipes);
            load("posts", posts);
            load("coupons", coupons);
            load("adverts", adverts);
        } catch (JSONException e) {
            throw new IllegalStateException("seed.json: " + e.getMessage(), e);
        }
        for (JSONObject c : coupons) {
            put(c, "left", c.optInt("total"));
        }
        for (JSONObject p : posts) {
            put(p, "uid", 0);
            put(p, "is_by", "0");
            put(p, "status", "1");
        }
        users.clear();
        addresses.clear();
        favourites.clear();
        myCoupons.clear();
        signins.clear();
        orders.clear();
        messages.clear();
        feedback.clear();
        applications.clear();
        smsCodes.clear();
        uploads.clear();
        requests.clear();
        seq = 10000;
    }

    private void load(String key, List<JSONObject> into) throws JSONException {
        into.clear();
        JSONArray a = seed.getJSONArray(key);
        for (int i = 0; i < a.length(); i++) {
            into.add(a.getJSONObject(i));
        }
    }

    synchronized String lastSmsCode(String phone) {
        String[] c = smsCodes.get(phone);
        return c == null ? null : c[0];
    }

    synchronized Map<String, String> lastRequest(String action, String control) {
        return requests.get(action + "." + control);
    }

    synchronized void expireSmsCodes() {
        for (String[] c : smsCodes.values()) {
            c[1] = "0";
        }
    }

    synchronized byte[] upload(String path) {
        return uploads.get(path);
    }

    // ------------------------------------------------------------------ dispatch

    synchronized JSONObject call(String action, String control, Map<String, String> p) {
        requests.put(action + "." + control, p);
        try {
            switch (action + "." + control) {
                case "home.info": return homeInfo(p);
                case "user.code": return userCode(p);
                case "user.add": return userAdd(p);
                case "user.login": return userLogin(p);
                case "user.loginother": return userLoginOther(p);
                case "user.addother": return userAddOther(p);
                case "user.xgmm": return userResetPassword(p);
                case "user.bangdingphone": return userBindPhone(p);
                case "user.mima": return userChangePassword(p);
                case "user.addzl": return userProfile(p);
                case "user.user_home": return userHome(p);
                case "user.usershenfen": return userIdCard(p, true);
                case "user.useryingye": return userIdCard(p, false);
                case "user.fankui": return userFeedback(p);
                case "user.shop_shenqing": return userShopState(p);
                case "user.addshop": return userAddShop(p);
                case "other.fenxiang": return share();
                case "other.shoucang": return favourite(p);
                case "other.shoucangList": return favouriteList(p);
                case "other.zaishop": return merchantDownload(p);
                case "dizhi.list": return addressList(p);
                case "dizhi.add": return addressAdd(p);
                case "dizhi.delete": return addressDelete(p);
                case "dizhi.dizhi": return addressDefault(p);
                case "product.list": return p.containsKey("id") ? productDetail(p) : productList(p);
                case "product.list_tuijian": return productTuijian(p);
                case "product.shop":
                case "product.chandi": return p.containsKey("id") ? shopDetail(p, control) : chandiList(p);
                case "product.dangkou": return p.containsKey("id") ? stallDetail(p) : stallList(p);
                case "product.dingcan": return p.containsKey("id") ? canteenDetail(p) : canteenList(p);
                case "product.taocan": return p.containsKey("id") ? taocanDetail(p) : taocanList(p);
                case "product.taocan_cart": return taocanCart(p);
                case "product.search": return hotWords();
                case "product.search_shangpin": return searchGoods(p);
                case "product.search_shop": return searchShops(p);
                case "product.shichang": return marketList(p);
                case "product.listcp": return recipeList(p);
                case "product.caipu": return recipeDetail(p);
                case "product.listdg": return p.containsKey("id") ? postDetail(p, null) : postList(p);
                case "product.gonggao": return postDetail(p, null);
                case "product.list_user_dg": return p.containsKey("id") ? postDetail(p, 1) : userPosts(p, 1);
                case "product.list_user_gg": return p.containsKey("id") ? postDetail(p, 2) : userPosts(p, 2);
                case "product.list_dg_revoke": return postRevoke(p);
                case "product.add_dg": return postAdd(p, 1);
                case "product.add_gg": return postAdd(p, 2);
                case "product.list_user_mynews": return p.containsKey("id") ? messageDetail(p) : messageList(p);
                case "youhui.addmy": return couponClaim(p);
                case "youhui.listmy": return couponList(p);
                case "xiangmu.add": return application(p);
                case "guanggao.list": return advertList(p);
                case "qiandao.qiandao": return signedToday(p);
                case "qiandao.add": return signIn(p);
                case "qiandao.list": return signInList(p);
                case "jinbi.list": return coinUseList(p);
                case "system.list": return systemVersion();
                case "pweb.content": return article(p);
                case "pweb.server": return serviceCentre();
                case "order.add": return orderAdd(p);
                case "order.add_taocan": return orderAddTaocan(p);
                case "order.addcai": return orderAddMenu(p);
                case "order.listmy": return p.containsKey("id") ? orderDetail(p) : orderList(p);
                case "order.zhuangtai": return orderState(p);
                case "order.payment": return orderPayment(p);
                case "order.pay_zfb": return orderPay(p, "2");
                case "order.pay_wx": return orderPay(p, "1");
                case "order.notify": return payNotice("TRADE_SUCCESS".equals(s(p, "trade_status")) ? s(p, "out_trade_no") : "");
                case "order.notify_wx": return payNotice(s(p, "prepayid"));
                case "order.pingjia": return orderRate(p);
                case "order.listshop": return merchantOrders(p);
                case "order.gouwu": return cartPrices(p);
                default: return fail("未知的接口: action=" + action + "&control=" + control);
            }
        } catch (JSONException | RuntimeException e) {
            return fail("请求数据有误");
        }
    }

    // ------------------------------------------------------------------ helpers

    static JSONObject put(JSONObject o, String k, Object v) {
        try {
            return o.put(k, v);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            put(o, (String) kv[i], kv[i + 1]);
        }
        return o;
    }

    static JSONObject ok(Object... kv) {
        JSONObject o = obj(kv);
        put(o, "returns", "1");
        if (!o.has("message")) {
            put(o, "message", "成功");
        }
        return o;
    }

    static JSONObject fail(String message) {
        return obj("returns", "0", "message", message);
    }

    private static String s(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null ? "" : v.trim();
    }

    private static int i(Map<String, String> p, String k, int def) {
        try {
            return Integer.parseInt(s(p, k));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    private int nextId() {
        return ++seq;
    }

    static String md5(String text) {
        try {
            byte[] h = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : h) {
                b.append(String.format("%02x", x & 0xff));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** One page of a list as the callers ask (page from 0, num per page, default 12). */
    private JSONObject paged(JSONObject reply, List<JSONObject> all, Map<String, String> p) {
        int num = Math.max(1, i(p, "num", 12));
        int page = Math.max(0, i(p, "page", 0));
        JSONArray list = new JSONArray();
        for (int k = page * num; k < all.size() && k < (page + 1) * num; k++) {
            list.put(all.get(k));
        }
        put(reply, "num", all.size());
        put(reply, "list", list);
        return reply;
    }

    private static <T> List<T> filter(List<T> all, Predicate<T> keep) {
        List<T> out = new ArrayList<>();
        for (T t : all) {
            if (keep.test(t)) {
                out.add(t);
            }
        }
        return out;
    }

    private static JSONObject byId(List<JSONObject> all, int id) {
        for (JSONObject o : all) {
            if (o.optInt("id", Integer.MIN_VALUE) == id) {
                return o;
            }
        }
        return null;
    }

    private static JSONObject byId(List<JSONObject> all, String id) {
        try {
            return byId(all, Integer.parseInt(id.trim()));
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    private JSONObject user(Map<String, String> p) {
        String token = s(p, "token");
        if (token.isEmpty()) {
            return null;
        }
        for (JSONObject u : users) {
            if (token.equals(u.optString("token"))) {
                return u;
            }
        }
        return null;
    }

    private JSONObject userByTel(String tel) {
        for (JSONObject u : users) {
            if (tel.equals(u.optString("tel"))) {
                return u;
            }
        }
        return null;
    }

    private JSONObject userByName(String name) {
        for (JSONObject u : users) {
            if (name.equals(u.optString("name"))) {
                return u;
            }
        }
        return null;
    }

    private static boolean isPhone(String tel) {
        return tel.matches("^\\d{11}$");
    }

    /** null when the code is right (and consumes it), else the message the user sees. */
    private String checkCode(String tel, String code) {
        String[] c = smsCodes.get(tel);
        if (c == null) {
            return "请先获取验证码";
        }
        if (!c[0].equals(code)) {
            return "验证码错误";
        }
        if (Long.parseLong(c[1]) < System.currentTimeMillis()) {
            return "验证码已过期，请重新获取";
        }
        smsCodes.remove(tel);
        return null;
    }

    private void message(int uid, String title, String content) {
        messages.add(obj("id", nextId(), "uid", uid, "name", title, "content", content, "addtime", now()));
    }

    private double distance(JSONObject shop, Map<String, String> p) {
        String[] loc = shop.optString("location").split(",");
        try {
            double lng1 = Double.parseDouble(loc[0]);
            double lat1 = Double.parseDouble(loc[1]);
            double lat2 = Double.parseDouble(s(p, "longlaty"));
            double lng2 = Double.parseDouble(s(p, "longlatx"));
            double r = Math.PI / 180;
            double a = Math.sin((lat2 - lat1) * r / 2) * Math.sin((lat2 - lat1) * r / 2)
                    + Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.sin((lng2 - lng1) * r / 2) * Math.sin((lng2 - lng1) * r / 2);
            return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private String juli(JSONObject shop, Map<String, String> p) {
        double d = distance(shop, p);
        return d < 0 ? "" : String.format(Locale.US, "%.1fkm", d);
    }

    private Set<Integer> categoryAndBelow(int id) {
        Set<Integer> ids = new HashSet<>();
        ids.add(id);
        boolean grew = true;
        while (grew) {
            grew = false;
            for (JSONObject c : categories) {
                if (ids.contains(c.optInt("tid")) && ids.add(c.optInt("id"))) {
                    grew = true;
                }
            }
        }
        return ids;
    }

    private JSONObject shopOf(JSONObject product) {
        return byId(shops, product.optInt("uid"));
    }

    /** goods_type as the callers route it: 1 shop goods, 2 canteen dish, 3 set meal, 4 producer goods, 5 stall goods. */
    private String goodsType(JSONObject product) {
        JSONObject shop = shopOf(product);
        String kind = shop == null ? "shop" : shop.optString("kind");
        switch (kind) {
            case "dingcan": return "2";
            case "chandi": return "4";
            case "dangkou": return "5";
            default: return "1";
        }
    }

    /** Shop type as search_shop / coupons route it: 1 shop, 2 canteen, 4 producer, 5 stall. */
    private static String shopType(JSONObject shop) {
        switch (shop.optString("kind")) {
            case "dingcan": return "2";
            case "chandi": return "4";
            case "dangkou": return "5";
            default: return "1";
        }
    }

    /** Favourite type of a shop: 2 stall, 3 canteen, 4 producer, 6 shop. */
    private static int favouriteType(JSONObject shop) {
        switch (shop.optString("kind")) {
            case "dangkou": return 2;
            case "dingcan": return 3;
            case "chandi": return 4;
            default: return 6;
        }
    }

    private boolean isFavourite(JSONObject u, int type, int id) {
        if (u == null) {
            return false;
        }
        for (JSONObject f : favourites) {
            if (f.optInt("uid") == u.optInt("id") && f.optInt("type") == type && f.optInt("pid") == id) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ catalogue

    private JSONObject homeInfo(Map<String, String> p) throws JSONException {
        long asked;
        try {
            asked = Long.parseLong(s(p, "time"));
        } catch (NumberFormatException e) {
            asked = 0;
        }
        long updated = Long.parseLong(seed.getString("updatetime"));
        if (asked >= updated) {
            return obj("returns", "0", "message", "分类已是最新");
        }
        JSONArray list = new JSONArray();
        for (JSONObject c : categories) {
            list.put(c);
        }
        return ok("category", list, "lastupdatetime", seed.getString("updatetime"));
    }

    private JSONObject productItem(JSONObject pr, Map<String, String> p) {
        JSONObject shop = shopOf(pr);
        JSONObject o = obj("id", pr.optInt("id"), "name", pr.optString("name"), "photo", pr.optString("photo"),
                "price", money(pr.optDouble("price")), "price_yh", money(pr.optDouble("price_yh")),
                "isby", String.valueOf(pr.optInt("isby")), "is_hot", pr.optString("is_hot"), "zekou", pr.optString("zekou"),
                "danwei", pr.optString("danwei"), "xiaoliang", pr.optInt("xiaoliang"), "tuijian", String.valueOf(pr.optInt("tuijian")),
                "goods_type", goodsType(pr), "uid", pr.optInt("uid"));
        if (shop != null) {
            put(o, "juli", juli(shop, p));
            put(o, "location", shop.optString("location"));
        }
        return o;
    }

    private List<JSONObject> sortGoods(List<JSONObject> goods, Map<String, String> p) {
        int sort = i(p, "sort", -1);
        if (sort == 1) {
            goods.sort(Comparator.comparingInt((JSONObject g) -> g.optInt("xiaoliang")).reversed());
        } else if (sort == 2) {
            goods.sort(Comparator.comparingDouble((JSONObject g) -> {
                JSONObject shop = shopOf(g);
                double d = shop == null ? -1 : distance(shop, p);
                return d < 0 ? Double.MAX_VALUE : d;
            }));
        } else if (sort == 3) {
            goods.sort(Comparator.comparingDouble((JSONObject g) -> g.optDouble("price_yh")));
        }
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject g : goods) {
            items.add(productItem(g, p));
        }
        return items;
    }

    private JSONObject productList(Map<String, String> p) {
        int pid = i(p, "pid", 0);
        String keyword = s(p, "keyword");
        Set<Integer> cats = pid == 0 ? null : categoryAndBelow(pid);
        List<JSONObject> goods = filter(products, g -> (cats == null || cats.contains(g.optInt("pid")))
                && (keyword.isEmpty() || g.optString("name").contains(keyword)));
        return paged(ok(), sortGoods(goods, p), p);
    }

    private JSONObject productTuijian(Map<String, String> p) {
        int t = i(p, "tuijian", 0);
        List<JSONObject> goods = filter(products, g -> g.optInt("tuijian") == t);
        if (goods.isEmpty()) {
            return fail("没有数据");
        }
        return paged(ok(), sortGoods(goods, p), p);
    }

    private JSONObject productDetail(Map<String, String> p) throws JSONException {
        JSONObject pr = byId(products, s(p, "id"));
        if (pr == null) {
            return fail("商品不存在");
        }
        JSONObject shop = shopOf(pr);
        JSONObject u = user(p);
        JSONArray photos = new JSONArray();
        JSONArray ph = pr.optJSONArray("photos");
        for (int k = 0; ph != null && k < ph.length(); k++) {
            photos.put(obj("b", ph.getString(k)));
        }
        JSONArray comments = pr.optJSONArray("comments");
        if (comments == null) {
            comments = new JSONArray();
        }
        double sp = 0, fh = 0, wl = 0;
        for (int k = 0; k < comments.length(); k++) {
            JSONObject c = comments.getJSONObject(k);
            sp += c.optDouble("spping", 5);
            fh += c.optDouble("fhping", 5);
            wl += c.optDouble("wlping", 5);
        }
        int n = comments.length();
        String market = pr.optString("market_id");
        JSONObject list = obj("id", pr.optInt("id"), "name", pr.optString("name"), "uid", String.valueOf(pr.optInt("uid")),
                "uidname", shop == null ? "" : shop.optString("name"), "photo_string", photos,
                "canshu", pr.optJSONArray("canshu") == null ? new JSONArray() : pr.getJSONArray("canshu"),
                "addtime", "2016-03-01", "photo", pr.optString("photo"), "content", pr.optString("content"),
                "click", pr.optInt("xiaoliang") * 3, "price", money(pr.optDouble("price")), "price_yh", money(pr.optDouble("price_yh")),
                "xiaoliang", String.valueOf(pr.optInt("xiaoliang")), "pinglun", String.valueOf(n),
                "shoucang", isFavourite(u, 1, pr.optInt("id")) ? 1 : 0, "summary", pr.optString("summary"),
                "shouhou", pr.optString("shouhou"), "url", "http://market.example/m/product/" + pr.optInt("id") + ".html",
                "market_id", market, "danwei", pr.optString("danwei"), "isby", String.valueOf(pr.optInt("isby")),
                "xinxi", "<p>规格：" + pr.optString("jingzhong") + "/" + pr.optString("danwei") + "</p>",
                "touxiang", shop == null ? "" : shop.optString("touxiang"),
                "haoping", n == 0 ? "5" : String.format(Locale.US, "%.1f", (sp + fh + wl) / (3 * n)),
                "spping", n == 0 ? "5.0" : String.format(Locale.US, "%.1f", sp / n),
                "fhping", n == 0 ? "5.0" : String.format(Locale.US, "%.1f", fh / n),
                "wlping", n == 0 ? "5.0" : String.format(Locale.US, "%.1f", wl / n),
                "tel", shop == null ? "" : shop.optString("tel"),
                "zd1", pr.optInt("isby") == 0 ? "包邮" : "运费" + pr.optInt("isby") + "元",
                "zd2", "已售" + pr.optInt("xiaoliang") + pr.optString("danwei"));
        JSONArray kb = new JSONArray();
        for (int k = 0; k < n; k++) {
            JSONObject c = new JSONObject(comments.getJSONObject(k).toString());
            put(c, "id", k + 1);
            kb.put(c);
        }
        return ok("list", list, "koubei", obj("num", n, "list", kb));
    }

    private JSONArray shopCoupons(JSONObject shop, JSONObject u) {
        JSONArray list = new JSONArray();
        for (JSONObject c : coupons) {
            if (c.optInt("sid") != shop.optInt("id")) {
                continue;
            }
            boolean claimed = false;
            for (JSONObject m : myCoupons) {
                if (u != null && m.optInt("uid") == u.optInt("id") && m.optInt("cid") == c.optInt("id")) {
                    claimed = true;
                }
            }
            list.put(obj("id", c.optInt("id"), "yhid", couponLabel(c), "qiang", c.optInt("left") <= 0 ? "1" : "0",
                    "lingqu", claimed ? "1" : "0"));
        }
        return list;
    }

    static String couponLabel(JSONObject c) {
        switch (c.optString("yhid")) {
            case "184": return "代金券" + c.optInt("price") + "元";
            case "185": return c.optInt("price") + "折券";
            default: return "满" + c.optInt("price") + "减" + c.optInt("pricem");
        }
    }

    private JSONObject shopHead(JSONObject shop, JSONObject u) {
        return obj("id", shop.optInt("id"), "name", shop.optString("name"), "touxiang", shop.optString("touxiang"),
                "location", shop.optString("location"), "address", shop.optString("address"), "content", shop.optString("content"),
                "photo_string", shop.optString("photo_string"), "tel", shop.optString("tel"), "Cname", shop.optString("Cname"),
                "shoucang", isFavourite(u, favouriteType(shop), shop.optInt("id")) ? "1" : "0");
    }

    private JSONObject expressList() throws JSONException {
        JSONArray e = config.getJSONArray("express");
        return obj("num", e.length(), "list", e);
    }

    private JSONObject shopDetail(Map<String, String> p, String control) throws JSONException {
        JSONObject shop = byId(shops, s(p, "id"));
        if (shop == null || !(shop.optString("kind").equals(control) || "shop".equals(control))) {
            return fail("店铺不存在");
        }
        JSONObject u = user(p);
        int sid = shop.optInt("id");
        List<JSONObject> goods = new ArrayList<>();
        for (JSONObject g : filter(products, g -> g.optInt("uid") == sid)) {
            goods.add(productItem(g, p));
        }
        JSONObject shoplist = paged(new JSONObject(), goods, p);
        put(shoplist, "num", String.valueOf(goods.size()));
        return ok("list", shopHead(shop, u), "shoplist", shoplist, "youhuilist", obj("list", shopCoupons(shop, u)),
                "taocanlist", expressList());
    }

    private JSONObject chandiList(Map<String, String> p) {
        int pid = i(p, "pid", 0);
        String keyword = s(p, "keyword");
        Set<Integer> cats = pid == 0 ? null : categoryAndBelow(pid);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject sh : shops) {
            if ("chandi".equals(sh.optString("kind")) && (cats == null || cats.contains(sh.optInt("pid")))
                    && (keyword.isEmpty() || sh.optString("name").contains(keyword))) {
                list.add(obj("id", sh.optInt("id"), "name", sh.optString("name"), "touxiang", sh.optString("touxiang"),
                        "click", String.valueOf(sh.optInt("click"))));
            }
        }
        if (list.isEmpty()) {
            return fail("没有数据");
        }
        return paged(ok(), list, p);
    }

    private JSONObject stallList(Map<String, String> p) {
        int pid = i(p, "pid", 0);
        JSONArray list = new JSONArray();
        for (JSONObject sh : shops) {
            if ("dangkou".equals(sh.optString("kind")) && (pid == 0 || categoryOrMarket(pid, sh.optInt("pid")))) {
                list.put(obj("id", sh.optInt("id"), "name", sh.optString("name"), "touxiang", sh.optString("touxiang"),
                        "shichang", sh.optString("shichang")));
            }
        }
        return ok("num", list.length(), "list", list);
    }

    private boolean categoryOrMarket(int asked, int shopPid) {
        if (asked == shopPid) {
            return true;
        }
        for (JSONObject m : markets) {
            if (m.optInt("id") == asked) {
                JSONArray subs = m.optJSONArray("list");
                for (int k = 0; subs != null && k < subs.length(); k++) {
                    if (subs.optJSONObject(k).optInt("id") == shopPid) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private JSONObject orderTypes() {
        JSONArray l = new JSONArray();
        l.put(obj("id", "913", "name", "预约到店"));
        l.put(obj("id", "914", "name", "到店自取"));
        l.put(obj("id", "915", "name", "送货上门"));
        return obj("list", l);
    }

    private JSONObject stallDetail(Map<String, String> p) {
        JSONObject shop = byId(shops, s(p, "id"));
        if (shop == null || !"dangkou".equals(shop.optString("kind"))) {
            return fail("档口不存在");
        }
        int sid = shop.optInt("id");
        List<JSONObject> goods = new ArrayList<>();
        for (JSONObject g : filter(products, g -> g.optInt("uid") == sid)) {
            JSONObject o = productItem(g, p);
            put(o, "jingzhong", g.optString("jingzhong"));
            goods.add(o);
        }
        return ok("list", shopHead(shop, user(p)), "shoplist", paged(new JSONObject(), goods, p), "canshulist", orderTypes());
    }

    private JSONObject canteenList(Map<String, String> p) {
        String pid = s(p, "pid");
        List<JSONObject> found = filter(shops, sh -> "dingcan".equals(sh.optString("kind"))
                && (pid.isEmpty() || pid.equals(String.valueOf(sh.optInt("pid")))));
        String sort = s(p, "sort");
        if ("1".equals(sort)) {
            found.sort(Comparator.comparingInt((JSONObject sh) -> sh.optInt("click")).reversed());
        } else if ("2".equals(sort)) {
            found.sort(Comparator.comparingDouble((JSONObject sh) -> {
                double d = distance(sh, p);
                return d < 0 ? Double.MAX_VALUE : d;
            }));
        }
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject sh : found) {
            list.add(obj("id", String.valueOf(sh.optInt("id")), "name", sh.optString("name"), "touxiang", sh.optString("touxiang"),
                    "xing", sh.optString("xing"), "juli", juli(sh, p)));
        }
        return paged(ok(), list, p);
    }

    private JSONObject canteenDetail(Map<String, String> p) {
        JSONObject shop = byId(shops, s(p, "id"));
        if (shop == null || !"dingcan".equals(shop.optString("kind"))) {
            return fail("餐厅不存在");
        }
        JSONObject u = user(p);
        int sid = shop.optInt("id");
        JSONArray menu = new JSONArray();
        for (JSONObject g : filter(products, g -> g.optInt("uid") == sid)) {
            menu.put(obj("id", String.valueOf(g.optInt("id")), "name", g.optString("name"), "photo", g.optString("photo"),
                    "price_yh", money(g.optDouble("price_yh")), "price", money(g.optDouble("price")),
                    "xiaoliang", String.valueOf(g.optInt("xiaoliang")), "summary", g.optString("summary"), "danwei", g.optString("danwei")));
        }
        return ok("list", shopHead(shop, u), "shoplist", obj("num", menu.length(), "list", menu), "canshulist", orderTypes(),
                "youhuilist", obj("list", shopCoupons(shop, u)));
    }

    private JSONObject taocanItem(JSONObject t, Map<String, String> p) {
        JSONObject shop = byId(shops, t.optInt("uid"));
        return obj("id", String.valueOf(t.optInt("id")), "name", t.optString("name"), "photo", t.optString("photo"),
                "price", money(t.optDouble("price")), "price_yh", money(t.optDouble("price_yh")),
                "taocan", String.valueOf(t.optInt("taocan")), "juli", shop == null ? "" : juli(shop, p));
    }

    private JSONObject taocanList(Map<String, String> p) {
        String pid = s(p, "pid");
        String size = s(p, "taocan");
        List<JSONObject> found = filter(taocans, t -> pid.equals(String.valueOf(t.optInt("pid")))
                && (size.isEmpty() || size.equals(String.valueOf(t.optInt("taocan")))));
        int sort = i(p, "sort", 0);
        if (sort == 3) {
            found.sort(Comparator.comparingDouble((JSONObject t) -> t.optDouble("price_yh")).reversed());
        } else if (sort == 2) {
            found.sort(Comparator.comparingDouble((JSONObject t) -> t.optDouble("price_yh")));
        } else if (sort == 1) {
            found.sort(Comparator.comparingInt((JSONObject t) -> t.optInt("click")).reversed());
        } else if (sort == 5 || sort == 7) {
            found.sort(Comparator.comparingDouble((JSONObject t) -> {
                JSONObject shop = byId(shops, t.optInt("uid"));
                double d = shop == null ? -1 : distance(shop, p);
                return d < 0 ? Double.MAX_VALUE : d;
            }));
        }
        if (found.isEmpty()) {
            return fail("没有数据");
        }
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : found) {
            list.add(taocanItem(t, p));
        }
        return paged(ok(), list, p);
    }

    private JSONObject taocanDetail(Map<String, String> p) throws JSONException {
        JSONObject t = byId(taocans, s(p, "id"));
        if (t == null) {
            return fail("套餐不存在");
        }
        JSONObject shop = byId(shops, t.optInt("uid"));
        JSONArray ratings = t.optJSONArray("comments");
        int n = ratings == null ? 0 : ratings.length();
        double sp = 0, fh = 0, wl = 0;
        for (int k = 0; k < n; k++) {
            sp += ratings.getJSONObject(k).optDouble("spping", 5);
            fh += ratings.getJSONObject(k).optDouble("fhping", 5);
            wl += ratings.getJSONObject(k).optDouble("wlping", 5);
        }
        return ok("id", String.valueOf(t.optInt("id")), "name", t.optString("name"), "uid", String.valueOf(t.optInt("uid")),
                "canshu", t.optString("canshu"), "price", money(t.optDouble("price_yh")), "touxiang", shop == null ? "" : shop.optString("touxiang"),
                "uidname", shop == null ? "" : shop.optString("name"),
                "spping", n == 0 ? "5.0" : String.format(Locale.US, "%.1f", sp / n),
                "fhping", n == 0 ? "5.0" : String.format(Locale.US, "%.1f", fh / n),
                "wlping", n == 0 ? "5.0" : String.format(Locale.US, "%.1f", wl / n),
                "taocan", t.getJSONArray("week"), "tel", shop == null ? "" : shop.optString("tel"), "content", t.optString("content"),
                "peisong_time", t.optString("peisong_time"), "photo", t.optString("photo"), "zhongliang", String.valueOf(t.optDouble("zhongliang")),
                "url", t.optString("url"));
    }

    private JSONObject taocanCart(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) {
            return fail("请先登录");
        }
        if (byId(taocans, s(p, "id")) == null) {
            return fail("套餐不存在");
        }
        return ok("message", "可以下单");
    }

    private JSONObject hotWords() throws JSONException {
        JSONArray words = seed.getJSONArray("hotwords");
        JSONArray list = new JSONArray();
        for (int k = 0; k < words.length(); k++) {
            list.put(obj("name", words.getString(k)));
        }
        return ok("list", list);
    }

    private JSONObject searchGoods(Map<String, String> p) {
        String keyword = s(p, "keyword");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject g : products) {
            if (g.optString("name").contains(keyword)) {
                list.add(productItem(g, p));
            }
        }
        for (JSONObject t : taocans) {
            if (t.optString("name").contains(keyword)) {
                JSONObject o = taocanItem(t, p);
                put(o, "id", t.optInt("id"));
                put(o, "goods_type", "3");
                put(o, "isby", "0");
                put(o, "danwei", "份");
                put(o, "xiaoliang", t.optInt("click"));
                put(o, "is_hot", "0");
                put(o, "zekou", "");
                list.add(o);
            }
        }
        if (keyword.isEmpty() || list.isEmpty()) {
            return fail("没有数据");
        }
        return paged(ok(), list, p);
    }

    private JSONObject searchShops(Map<String, String> p) {
        String keyword = s(p, "keyword");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject sh : shops) {
            if (sh.optString("name").contains(keyword)) {
                list.add(obj("id", String.valueOf(sh.optInt("id")), "name", sh.optString("name"), "touxiang", sh.optString("touxiang"),
                        "click", String.valueOf(sh.optInt("click")), "goods_type", shopType(sh), "juli", juli(sh, p)));
            }
        }
        if (keyword.isEmpty() || list.isEmpty()) {
            return fail("没有数据");
        }
        return paged(ok(), list, p);
    }

    private JSONObject marketList(Map<String, String> p) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject m : filter(markets, m -> m.optString("city").equals(s(p, "city")))) {
            list.put(obj("id", String.valueOf(m.optInt("id")), "name", m.optString("name"), "peisong", m.optString("peisong"),
                    "list", obj("list", m.getJSONArray("list"))));
        }
        if (list.length() == 0) {
            return fail("没有数据");
        }
        return ok("list", list);
    }

    private JSONObject recipeList(Map<String, String> p) {
        String pid = s(p, "pid");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject r : recipes) {
            if (pid.isEmpty() || pid.equals(String.valueOf(r.optInt("pid")))) {
                list.add(obj("id", String.valueOf(r.optInt("id")), "name", r.optString("name"), "summary", r.optString("summary"),
                        "addtime", r.optString("addtime"), "photo", r.optString("photo")));
            }
        }
        return paged(ok(), list, p);
    }

    private JSONObject recipeDetail(Map<String, String> p) {
        JSONObject r = byId(recipes, s(p, "id"));
        if (r == null) {
            return fail("菜谱不存在");
        }
        return ok("id", r.optInt("id"), "name", r.optString("name"), "content", r.optString("content"));
    }

    private JSONObject advertList(Map<String, String> p) {
        String type = s(p, "action_type");
        JSONArray list = new JSONArray();
        for (JSONObject a : adverts) {
            if (type.equals(a.optString("action_type"))) {
                list.put(obj("photo", a.optString("photo"), "action_key", a.optString("action_key"), "action_val", a.optString("action_val")));
            }
        }
        if (list.length() == 0) {
            return fail("暂无广告");
        }
        return ok("list", list);
    }

    private JSONObject share() throws JSONException {
        JSONObject sh = seed.getJSONObject("share");
        return ok("name", sh.optString("name"), "content", sh.optString("content"), "photo", sh.optString("photo"), "dizhi", sh.optString("dizhi"));
    }

    private JSONObject systemVersion() throws JSONException {
        JSONObject v = seed.getJSONObject("system");
        return ok("android", v.optInt("android"), "url", v.optString("url"), "content", v.optString("content"));
    }

    private JSONObject article(Map<String, String> p) throws JSONException {
        JSONObject a = seed.getJSONObject("articles").optJSONObject(s(p, "id"));
        if (a == null) {
            return fail("文章不存在");
        }
        return ok("id", s(p, "id"), "name", a.optString("name"), "content", a.optString("content"));
    }

    private JSONObject serviceCentre() throws JSONException {
        JSONObject c = seed.getJSONObject("server");
        return ok("email", c.optString("email"), "tel", c.optString("tel"), "qq_number", c.optString("qq_number"),
                "content", c.optString("content"), "content_pt", c.optString("content_pt"));
    }

    // ------------------------------------------------------------------ accounts

    private JSONObject userCode(Map<String, String> p) {
        String tel = s(p, "tel");
        if (!isPhone(tel)) {
            return fail("手机号有误");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        long until = System.currentTimeMillis() + config.optLong("sms_valid_seconds", 600) * 1000;
        smsCodes.put(tel, new String[] {code, String.valueOf(until)});
        System.out.println("[market-server] SMS code for " + tel + ": " + code);
        return ok("message", "验证码已发送");
    }

    private JSONObject newUser(String name, String tel, String password) {
        int id = nextId();
        JSONObject u = obj("id", id, "name", name, "tel", tel, "password", password, "token", md5(id + ":" + random.nextLong()),
                "jinbi", 0, "jifen", 0, "fenxiang", 0, "srtime", "", "province_us", "-1", "city_us", "-1", "area_us", "-1",
                "address_us", "", "photo", "", "dzid", "", "is_shop", "0", "shenhe", "0", "shopId", 0, "way", "", "username", "",
                "addtime", now());
        users.add(u);
        message(id, "欢迎加入菜市场", "<p>" + name + "，欢迎您注册成为菜市场会员！每日签到可领取菜币。</p>");
        return u;
    }

    private JSONObject userInfo(JSONObject u) throws JSONException {
        JSONObject o = new JSONObject(u.toString());
        o.remove("password");
        o.remove("shopId");
        int uid = u.optInt("id");
        put(o, "returns", "1");
        put(o, "message", "登录成功");
        put(o, "id", String.valueOf(uid));
        put(o, "jinbi", String.valueOf(u.optInt("jinbi")));
        put(o, "jifen", String.valueOf(u.optInt("jifen")));
        put(o, "fenxiang", String.valueOf(u.optInt("fenxiang")));
        put(o, "keymd5", u.optString("keymd5"));
        put(o, "youhuijuan", String.valueOf(unusedCoupons(uid)));
        put(o, "xinxi", String.valueOf(filter(messages, m -> m.optInt("uid") == uid).size()));
        int[] counts = orderCounts(uid);
        put(o, "daifukuan", String.valueOf(counts[0]));
        put(o, "daifahuo", String.valueOf(counts[1]));
        put(o, "daichecked", String.valueOf(counts[2]));
        put(o, "daipj", String.valueOf(counts[3]));
        put(o, "ddnum", String.valueOf(counts[4]));
        put(o, "ddzongzhi", String.valueOf(counts[5]));
        put(o, "dengji", grade(u));
        put(o, "service_phone", seed.getJSONObject("server").optString("tel"));
        JSONObject shop = byId(shops, u.optInt("shopId"));
        put(o, "dpname", shop == null ? "" : shop.optString("name"));
        put(o, "location", shop == null ? "" : "http://market.example/m/shop/" + shop.optInt("id") + ".html");
        return o;
    }

    private static String grade(JSONObject u) {
        int j = u.optInt("jifen");
        return j >= 1000 ? "金牌会员" : j >= 100 ? "银牌会员" : "普通会员";
    }

    private int unusedCoupons(int uid) {
        return filter(myCoupons, m -> m.optInt("uid") == uid && "0".equals(m.optString("isby"))).size();
    }

    /** unpaid, to ship, to receive, to rate, all orders, goods bought. */
    private int[] orderCounts(int uid) {
        int[] c = new int[6];
        for (JSONObject o : orders) {
            if (o.optInt("uid") != uid) {
                continue;
            }
            String st = o.optString("state");
            if ("0".equals(st)) c[0]++;
            if ("1".equals(st)) c[1]++;
            if ("3".equals(st)) c[2]++;
            if (toRate(o)) c[3]++;
            c[4]++;
            for (JSONObject part : parts(o)) {
                for (JSONObject it : items(part)) {
                    c[5] += it.optInt("num");
                }
            }
        }
        return c;
    }

    private JSONObject userAdd(Map<String, String> p) {
        String name = s(p, "name");
        String tel = s(p, "tel");
        String password = s(p, "password");
        if (!"6".equals(s(p, "protocol"))) {
            return fail("请阅读并同意用户注册协议");
        }
        if (name.isEmpty()) {
            return fail("请输入昵称");
        }
        if (!isPhone(tel)) {
            return fail("手机号有误");
        }
        if (password.length() < 6) {
            return fail("密码不能少于6位");
        }
        if (userByTel(tel) != null) {
            return fail("该手机号已注册");
        }
        if (userByName(name) != null) {
            return fail("该昵称已被使用");
        }
        String tj = s(p, "tjuser");
        JSONObject referrer = tj.isEmpty() ? null : userByTel(tj);
        if (!tj.isEmpty() && referrer == null) {
            return fail("推荐人不存在");
        }
        String err = checkCode(tel, s(p, "code"));
        if (err != null) {
            return fail(err);
        }
        newUser(name, tel, password);
        if (referrer != null) {
            put(referrer, "fenxiang", referrer.optInt("fenxiang") + 1);
        }
        return ok("message", "注册成功");
    }

    private JSONObject userLogin(Map<String, String> p) throws JSONException {
        String name = s(p, "name");
        JSONObject u = userByTel(name);
        if (u == null) {
            u = userByName(name);
        }
        if (u == null) {
            return fail("用户不存在");
        }
        if (u.optString("password").isEmpty() || !u.optString("password").equals(s(p, "password"))) {
            return fail("密码错误");
        }
        return userInfo(u);
    }

    private static String thirdPartyKey(String username, String way) {
        return md5(md5(username + "csc" + way));
    }

    private JSONObject userLoginOther(Map<String, String> p) throws JSONException {
        String way = s(p, "way");
        String username = s(p, "username");
        if (way.isEmpty() || username.isEmpty() || !thirdPartyKey(username, way).equals(s(p, "key"))) {
            return fail("第三方登录验证失败");
        }
        for (JSONObject u : users) {
            if (way.equals(u.optString("way")) && username.equals(u.optString("username"))) {
                return userInfo(u);
            }
        }
        return obj("returns", "2", "message", "请完善资料");
    }

    private JSONObject userAddOther(Map<String, String> p) throws JSONException {
        String way = s(p, "way");
        String username = s(p, "username");
        String name = s(p, "name");
        String tel = s(p, "tel");
        if (way.isEmpty() || username.isEmpty() || !thirdPartyKey(username, way).equals(s(p, "keymd5"))) {
            return fail("第三方登录验证失败");
        }
        if (name.isEmpty()) {
            return fail("请输入昵称");
        }
        if (!isPhone(tel)) {
            return fail("手机号有误");
        }
        if (userByTel(tel) != null) {
            return fail("该手机号已注册");
        }
        if (userByName(name) != null) {
            return fail("该昵称已被使用");
        }
        String err = checkCode(tel, s(p, "code"));
        if (err != null) {
            return fail(err);
        }
        JSONObject u = newUser(name, tel, "");
        put(u, "way", way);
        put(u, "username", username);
        put(u, "keymd5", s(p, "keymd5"));
        return userInfo(u);
    }

    private JSONObject userResetPassword(Map<String, String> p) {
        String tel = s(p, "name");
        JSONObject u = userByTel(tel);
        if (u == null) {
            return fail("该手机号未注册");
        }
        String password = s(p, "password");
        if (password.length() < 6) {
            return fail("密码不能少于6位");
        }
        String err = checkCode(tel, s(p, "code"));
        if (err != null) {
            return fail(err);
        }
        put(u, "password", password);
        return ok("message", "密码修改成功");
    }

    private JSONObject userBindPhone(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) {
            return fail("请先登录");
        }
        String tel = s(p, "tel");
        if (!isPhone(tel)) {
            return fail("手机号有误");
        }
        if (!u.optString("password").equals(s(p, "password"))) {
            return fail("密码错误");
        }
        JSONObject other = userByTel(tel);
        if (other != null && other != u) {
            return fail("该手机号已被绑定");
        }
        // the code was sent to the number bound now, which proves the account is the user's
        String err = checkCode(u.optString("tel"), s(p, "code"));
        if (err != null) {
            return fail(err);
        }
        put(u, "tel", tel);
        return ok("message", "绑定成功");
    }

    private JSONObject userChangePassword(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) {
            return fail("请先登录");
        }
        if (!u.optString("password").equals(s(p, "password"))) {
            return fail("原密码错误");
        }
        String np = s(p, "news_password");
        if (np.length() < 6) {
            return fail("新密码不能少于6位");
        }
        put(u, "password", np);
        return ok("message", "密码修改成功");
    }

    private JSONObject userProfile(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) {
            return fail("请先登录");
        }
        for (String k : new String[] {"srtime", "address_us", "province_us", "city_us", "area_us"}) {
            if (p.containsKey(k)) {
                put(u, k, s(p, k));
            }
        }
        return ok("message", "资料保存成功");
    }

    private JSONObject userHome(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) {
            return fail("请先登录");
        }
        int uid = u.optInt("id");
        int[] c = orderCounts(uid);
        return ok("jifen", String.valueOf(u.optInt("jifen")), "jinbi", String.valueOf(u.optInt("jinbi")),
                "youhuijuan", String.valueOf(unusedCoupons(uid)), "daifukuan", String.valueOf(c[0]), "daifahuo", String.valueOf(c[1]),
                "daishouhuo", String.valueOf(c[2]), "daipingjia", String.valueOf(c[3]), "dengji", grade(u),
                "fenxiang", String.valueOf(u.optInt("fenxiang")));
    }

    private String storeUpload(String data, String name) {
        if (data.isEmpty()) {
            return "";
        }
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            bytes = data.getBytes(StandardCharsets.ISO_8859_1);
        }
        String path = "upload/user/" + name + ".jpg";
        uploads.put(path, bytes);
        return path;
    }

    private JSONObject userIdCard(Map<String, String> p, boolean idCard) {
        JSONObject u = user(p);
        if (u == null) {
            return fail("请先登录");
        }
        String haoma = s(p, "haoma");
        if (haoma.isEmpty()) {
            return fail(idCard ? "请输入身份证号" : "请输入营业执照号");
        }
        if (s(p, "photo").isEmpty() || (idCard && s(p, "photo1").isEmpty())) {
            return fail("请上传照片");
        }
        int uid = u.optInt("id");
        if (idCard) {
            String front = storeUpload(s(p, "photo"), uid + "_idcard_" + nextId());
            String back = storeUpload(s(p, "photo1"), uid + "_idcard_back_" + nextId());
            put(u, "shenfen", haoma);
            put(u, "shenfenphoto", front);
            put(u, "shenfenphoto_fan", back);
            return ok("haoma", haoma, "shenfenphoto", front, "shenfenphoto_fan", back);
        }
        String photo = storeUpload(s(p, "photo"), uid + "_licence_" + nextId());
        put(u, "yingye", haoma);
        put(u, "yingyephoto", photo);
        return ok("haoma", haoma, "message", photo);
    }

    private JSONObject userFeedback(Map<String, String> p) {
        String text = s(p, "message");
        if (text.isEmpty()) {
            return fail("请输入反馈内容");
        }
        if (s(p, "tel").isEmpty()) {
            return fail("请留下联系方式");
        }
        JSONObject u = user(p);
        feedback.add(obj("id", nextId(), "uid", u == null ? 0 : u.optInt("id"), "message", text, "tel", s(p, "tel"), "addtime", now()));
        return ok("message", "感谢您的反馈");
    }

    private JSONObject userShopState(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) {
            return fail("请先登录");
        }
        return ok("is_shop", u.optString("is_shop"));
    }

    private JSONObject userAddShop(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) {
            return fail("请先登录");
        }
        if (!"6".equals(s(p, "protocol"))) {
            return fail("请阅读并同意商家入驻协议");
        }
        for (String k : new String[] {"company", "Cname", "tel", "address"}) {
            if (s(p, k).isEmpty()) {
                return fail("请填写完整的商家资料");
            }
        }
        if ("1".equals(u.optString("is_shop"))) {
            return fail("您已经是商家了");
        }
        for (String k : new String[] {"company", "kahao", "Cname", "peisong", "qq_number", "address", "province", "city", "area"}) {
            put(u, k, s(p, k));
        }
        put(u, "phone", s(p, "tel"));
        put(u, "is_shop", "2");
        put(u, "shenhe", "2");
        return ok("message", "申请已提交，请等待审核", "company", u.optString("company"), "kahao", u.optString("kahao"),
                "Cname", u.optString("Cname"), "peisong", u.optString("peisong"), "province", u.optString("province"),
                "city", u.optString("city"), "area", u.optString("area"), "address", u.optString("address"),
                "qq_number", u.optString("qq_number"), "phone", u.optString("phone"));
    }

    private JSONObject merchantDownload(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) {
            return fail("请先登录");
        }
        if (!"1".equals(u.optString("is_shop"))) {
            return fail("您的商家申请尚未通过审核");
        }
        return ok("businesses_download", config.optString("download"));
    }

    synchronized boolean makeMerchant(String phone, int shopId) {
        JSONObject u = userByTel(phone);
        if (u == null || byId(shops, shopId) == null) {
            return false;
        }
        put(u, "is_shop", "1");
        put(u, "shenhe", "1");
        put(u, "shopId", shopId);
        return true;
    }

    private JSONObject application(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) {
            return fail("请先登录");
        }
        if (!"6".equals(s(p, "protocol"))) {
            return fail("请阅读并同意协议");
        }
        for (String k : new String[] {"gongsi", "contact", "tel", "digest"}) {
            if (s(p, k).isEmpty()) {
                return fail("请填写完整的申请信息");
            }
        }
        applications.add(obj("id", nextId(), "uid", u.optInt("id"), "pid", s(p, "pid"), "gongsi", s(p, "gongsi"),
                "contact", s(p, "contact"), "tel", s(p, "tel"), "digest", s(p, "digest"), "addtime", now()));
        return ok("message", "申请已提交，我们会尽快与您联系");
    }

    // ------------------------------------------------------------------ favourites

    private JSONObject favourite(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) {
            return fail("请先登录");
        }
        int type = i(p, "type", 0);
        int id = i(p, "id", -1);
        boolean exists;
        if (type == 1) {
            exists = byId(products, id) != null;
        } else {
            JSONObject shop = byId(shops, id);
            exists = shop != null && (favouriteType(shop) == type || (type == 6 && "chandi".equals(shop.optString("kind"))));
            if (shop != null && type == 6) {
                type = favouriteType(shop);
            }
        }
        if (!exists) {
            return fail("收藏对象不存在");
        }
        int uid = u.optInt("id");
        final int t = type;
        List<JSONObject> mine = filter(favourites, f -> f.optInt("uid") == uid && f.optInt("type") == t && f.optInt("pid") == id);
        if ("1".equals(s(p, "action_type"))) {
            if (!mine.isEmpty()) {
                return fail("已经收藏过了");
            }
            favourites.add(0, obj("id", nextId(), "uid", uid, "type", type, "pid", id, "addtime", now()));
            return ok("message", "收藏成功");
        }
        if (mine.isEmpty()) {
            return fail("尚未收藏");
        }
        favourites.removeAll(mine);
        return ok("message", "已取消收藏");
    }

    private JSONObject favouriteList(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) {
            return fail("请先登录");
        }
        int uid = u.optInt("id");
        boolean goods = "product".equals(s(p, "type"));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject f : favourites) {
            if (f.optInt("uid") != uid || (f.optInt("type") == 1) != goods) {
                continue;
            }
            if (goods) {
                JSONObject g = byId(products, f.optInt("pid"));
                list.add(obj("id", String.valueOf(f.optInt("id")), "pid", String.valueOf(g.optInt("id")), "goods_type", goodsType(g),
                        "name", g.optString("name"), "photo", g.optString("photo"), "price_yh", money(g.optDouble("price_yh")),
                        "xiaoliang", String.valueOf(g.optInt("xiaoliang"))));
            } else {
                JSONObject sh = byId(shops, f.optInt("pid"));
                list.add(obj("id", String.valueOf(f.optInt("id")), "pid", String.valueOf(sh.optInt("id")),
                        "type", String.valueOf(favouriteType(sh)), "name", sh.optString("name"), "photo", sh.optString("touxiang")));
            }
        }
        return paged(ok(), list, p);
    }

    // ------------------------------------------------------------------ addresses

    private JSONObject addressItem(JSONObject a, JSONObject u) {
        return obj("id", String.valueOf(a.optInt("id")), "name", a.optString("name"), "tel", a.optString("tel"),
                "province", a.optString("province"), "city", a.optString("city"), "area", a.optString("area"),
                "address", a.optString("address"), "longlatx", a.optString("longlatx"), "longlaty", a.optString("longlaty"),
                "is_dz", String.valueOf(a.optInt("id")).equals(u.optString("dzid")) ? "1" : "0");
    }

    private JSONObject addressList(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) {
            return fail("请先登录");
        }
        int uid = u.optInt("id");
        if (p.containsKey("id")) {
            JSONObject a = byId(addresses, s(p, "id"));
            if (a == null || a.optInt("uid") != uid) {
                return fail("请选择收货地址");
            }
            JSONObject item = addressItem(a, u);
            put(item, "address", a.optString("address"));
            return ok("list", item);
        }
        JSONArray list = new JSONArray();
        for (JSONObject a : addresses) {
            if (a.optInt("uid") == uid) {
                list.put(addressItem(a, u));
            }
        }
        return ok("num", list.length(), "list", list);
    }

    private JSONObject addressAdd(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) {
            return fail("请先登录");
        }
        if (s(p, "name").isEmpty() || s(p, "address").isEmpty()) {
            return fail("请填写收货人和详细地址");
        }
        if (!isPhone(s(p, "tel"))) {
            return fail("手机号有误");
        }
        int id = nextId();
        addresses.add(obj("id", id, "uid", u.optInt("id"), "name", s(p, "name"), "tel", s(p, "tel"), "province", s(p, "province"),
                "city", s(p, "city"), "area", s(p, "area"), "address", s(p, "address"), "longlatx", s(p, "longlatx"),
                "longlaty", s(p, "longlaty")));
        if (u.optString("dzid").isEmpty()) {
            put(u, "dzid", String.valueOf(id));
        }
        return ok("message", "地址添加成功", "id", String.valueOf(id));
    }

    private JSONObject addressDelete(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) {
            return fail("请先登录");
        }
        JSONObject a = byId(addresses, s(p, "id"));
        if (a == null || a.optInt("uid") != u.optInt("id")) {
            return fail("地址不存在");
        }
        addresses.remove(a);
        if (s(p, "id").equals(u.optString("dzid"))) {
            put(u, "dzid", "");
        }
        return ok("message", "地址已删除");
    }

    private JSONObject addressDefault(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) {
            return fail("请先登录");
        }
        JSONObject a = byId(addresses, s(p, "id"));
        if (a == null || a.optInt("uid") != u.optInt("id")) {
            return fail("地址不存在");
        }
        put(u, "dzid", String.valueOf(a.optInt("id")));
        return ok("message", "已设为默认地址", "dzid", String.valueOf(a.optInt("id")));
    }

    // ------------------------------------------------------------------ coupons, sign-in

    private JSONObject couponClaim(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) {
            return fail("请先登录");
        }
        JSONObject c = byId(coupons, s(p, "id"));
        if (c == null) {
            return fail("优惠券不存在");
        }
        int uid = u.optInt("id");
        if (!filter(myCoupons, m -> m.optInt("uid") == uid && m.optInt("cid") == c.optInt("id")).isEmpty()) {
            return fail("您已经领取过该优惠券");
        }
        if (c.optInt("left") <= 0) {
            return fail("优惠券已抢光");
        }
        put(c, "left", c.optInt("left") - 1);
        myCoupons.add(0, obj("id", nextId(), "uid", uid, "cid", c.optInt("id"), "isby", "0", "addtime", now()));
        return ok("message", "领取成功");
    }

    private JSONObject couponList(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) {
            return fail("请先登录");
        }
        int uid = u.optInt("id");
        String isby = s(p, "isby");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : myCoupons) {
            if (m.optInt("uid") != uid || (!isby.isEmpty() && !isby.equals(m.optString("isby")))) {
                continue;
            }
            JSONObject c = byId(coupons, m.optInt("cid"));
            JSONObject shop = byId(shops, c.optInt("sid"));
            String type = c.optString("yhid");
            double value = "186".equals(type) ? c.optDouble("pricem") : c.optDouble("price");
            list.add(obj("id", String.valueOf(m.optInt("id")), "yhid", money(value), "name", shop.optString("name"),
                    "num", "1", "photo", shop.optString("touxiang"), "summary", couponLabel(c) + "，" + c.optString("summary"),
                    "uid", String.valueOf(uid), "sid", String.valueOf(shop.optInt("id")), "yxtime", c.optString("yxtime"),
                    "addtime", m.optString("addtime"), "color", "185".equals(type) ? "1" : "0", "goods_type", shopType(shop)));
        }
        return paged(ok(), list, p);
    }

    private JSONObject signedToday(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) {
            return fail("请先登录");
        }
        int uid = u.optInt("id");
        String day = today();
        if (filter(signins, s -> s.optInt("uid") == uid && day.equals(s.optString("day"))).isEmpty()) {
            return fail("今天还没有签到");
        }
        return ok("message", "今天已经签到过了");
    }

    private JSONObject signIn(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) {
            return fail("请先登录");
        }
        int uid = u.optInt("id");
        String day = today();
        if (!filter(signins, s -> s.optInt("uid") == uid && day.equals(s.optString("day"))).isEmpty()) {
            return fail("今天已经签到过了");
        }
        int coins = config.optInt("qiandao_jinbi", 10);
        put(u, "jinbi", u.optInt("jinbi") + coins);
        signins.add(0, obj("uid", uid, "day", day, "addtime", now(), "jinbi", String.valueOf(coins)));
        return ok("message", "签到成功", "jinbi", coins);
    }

    private JSONObject signInList(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) {
            return fail("请先登录");
        }
        int uid = u.optInt("id");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject s : signins) {
            if (s.optInt("uid") == uid) {
                list.add(obj("addtime", s.optString("addtime"), "jinbi", s.optString("jinbi")));
            }
        }
        return paged(ok(), list, p);
    }

    /** Coins spent on the user's paid orders, newest first. */
    private JSONObject coinUseList(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) {
            return fail("请先登录");
        }
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : orders) {
            if (o.optInt("uid") == u.optInt("id") && o.optInt("jinbi") > 0) {
                list.add(obj("addtime", o.optString("addtime"), "jinbi", String.valueOf(o.optInt("jinbi")), "ddno", o.optString("ddno")));
            }
        }
        return paged(ok(), list, p);
    }

    // ------------------------------------------------------------------ posts, messages

    private JSONObject postItem(JSONObject g) {
        return obj("id", String.valueOf(g.optInt("id")), "name", g.optString("name"), "content", g.optString("content"),
                "addtime", g.optString("addtime"), "is_by", g.optString("is_by", "0"), "status", g.optString("status", "1"));
    }

    private JSONObject postList(Map<String, String> p) {
        int pid = i(p, "pid", 0);
        String keyword = s(p, "keyword");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject g : posts) {
            if (g.optInt("pid") == pid && "0".equals(g.optString("is_by", "0")) && "1".equals(g.optString("status", "1"))
                    && (keyword.isEmpty() || g.optString("name").contains(keyword) || g.optString("content").contains(keyword))) {
                list.add(postItem(g));
            }
        }
        return paged(ok(), list, p);
    }

    /** type null: any public post; 1 / 2: the user's own special order / board post. */
    private JSONObject postDetail(Map<String, String> p, Integer type) {
        JSONObject g = byId(posts, s(p, "id"));
        if (g == null) {
            return fail("信息不存在");
        }
        if (type != null) {
            JSONObject u = user(p);
            if (u == null) {
                return fail("请先登录");
            }
            if (g.optInt("uid") != u.optInt("id") && !(type == 1 && g.optInt("pid") == 1)) {
                return fail("信息不存在");
            }
        }
        return ok("id", g.optInt("id"), "name", g.optString("name"), "content", "<p>" + g.optString("content") + "</p><p>发布时间："
                + g.optString("addtime") + "</p>");
    }

    private JSONObject userPosts(Map<String, String> p, int type) {
        JSONObject u = user(p);
        if (u == null) {
            return fail("请先登录");
        }
        int uid = u.optInt("id");
        String keyword = s(p, "keyword");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject g : posts) {
            if (g.optInt("uid") == uid && g.optInt("type") == type
                    && (keyword.isEmpty() || g.optString("name").contains(keyword) || g.optString("content").contains(keyword))) {
                list.add(postItem(g));
            }
        }
        return paged(ok(), list, p);
    }

    private JSONObject postAdd(Map<String, String> p, int type) {
        JSONObject u = user(p);
        if (u == null) {
            return fail("请先登录");
        }
        String name = s(p, "name");
        String content = s(p, "content");
        if (name.isEmpty()) {
            return fail("请输入标题");
        }
        if (content.isEmpty()) {
            return fail("请输入内容");
        }
        int id = nextId();
        // special orders (type 1) are listed at once; board posts (type 2) wait for review
        posts.add(0, obj("id", id, "pid", type == 1 ? 1 : 0, "type", type, "uid", u.optInt("id"), "name", name, "content", content,
                "addtime", now(), "is_by", "0", "status", type == 1 ? "1" : "0"));
        return ok("message", "发布成功", "id", String.valueOf(id));
    }

    private JSONObject postRevoke(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) {
            return fail("请先登录");
        }
        JSONObject g = byId(posts, s(p, "id"));
        if (g == null || g.optInt("uid") != u.optInt("id")) {
            return fail("信息不存在");
        }
        if (!"0".equals(g.optString("is_by", "0"))) {
            return fail("该信息已撤销");
        }
        put(g, "is_by", "1");
        return ok("message", "已撤销");
    }

    private JSONObject messageList(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) {
            return fail("请先登录");
        }
        int uid = u.optInt("id");
        List<JSONObject> list = new ArrayList<>();
        for (int k = messages.size() - 1; k >= 0; k--) {
            JSONObject m = messages.get(k);
            if (m.optInt("uid") == uid) {
                list.add(obj("id", String.valueOf(m.optInt("id")), "name", m.optString("name"), "content", m.optString("content"),
                        "addtime", m.optString("addtime")));
            }
        }
        return paged(ok(), list, p);
    }

    private JSONObject messageDetail(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) {
            return fail("请先登录");
        }
        JSONObject m = byId(messages, s(p, "id"));
        if (m == null || m.optInt("uid") != u.optInt("id")) {
            return fail("消息不存在");
        }
        return ok("id", m.optInt("id"), "name", m.optString("name"), "content", m.optString("content"));
    }

    // ------------------------------------------------------------------ orders

    static List<JSONObject> parts(JSONObject order) {
        List<JSONObject> l = new ArrayList<>();
        JSONArray a = order.optJSONArray("parts");
        for (int k = 0; a != null && k < a.length(); k++) {
            l.add(a.optJSONObject(k));
        }
        return l;
    }

    static List<JSONObject> items(JSONObject part) {
        List<JSONObject> l = new ArrayList<>();
        JSONArray a = part.optJSONArray("items");
        for (int k = 0; a != null && k < a.length(); k++) {
            l.add(a.optJSONObject(k));
        }
        return l;
    }

    private static double subtotal(JSONObject part) {
        double t = 0;
        for (JSONObject it : items(part)) {
            t += it.optDouble("price") * it.optInt("num");
        }
        return t;
    }

    private static boolean toRate(JSONObject o) {
        if (!"4".equals(o.optString("state"))) {
            return false;
        }
        for (JSONObject part : parts(o)) {
            if (!"已评价".equals(part.optString("zhuangtai"))) {
                return true;
            }
        }
        return false;
    }

    private JSONObject orderFor(Map<String, String> p, JSONObject u) {
        JSONObject o = byId(orders, s(p, "id"));
        return o == null || o.optInt("uid") != u.optInt("id") ? null : o;
    }

    private JSONArray ddbuy(Map<String, String> p) throws JSONException {
        return new JSONArray(s(p, "ddbuy"));
    }

    /** Builds an order; each part {sid, bz, data[{id,num,canshu}]}; prices come from the catalogue. */
    private JSONObject createOrder(JSONObject u, String dzid, List<JSONObject> shopParts, String kind, String bzDefault)
            throws JSONException {
        JSONObject address = byId(addresses, dzid);
        if (address == null || address.optInt("uid") != u.optInt("id")) {
            return fail("请选择收货地址");
        }
        return createOrder(u, address, shopParts, kind, bzDefault);
    }

    private JSONObject createOrder(JSONObject u, JSONObject address, List<JSONObject> shopParts, String kind, String bzDefault)
            throws JSONException {
        if (shopParts.isEmpty()) {
            return fail("订单中没有商品");
        }
        JSONArray parts = new JSONArray();
        double all = 0;
        double postage = 0;
        for (JSONObject sp : shopParts) {
            JSONObject shop = byId(shops, sp.optString("sid"));
            if (shop == null) {
                return fail("店铺不存在");
            }
            JSONArray data = sp.optJSONArray("data");
            if (data == null || data.length() == 0) {
                return fail("订单中没有商品");
            }
            JSONArray items = new JSONArray();
            int maxPostage = 0;
            for (int k = 0; k < data.length(); k++) {
                JSONObject d = data.getJSONObject(k);
                int num = d.optInt("num", 0);
                if (num < 1) {
                    return fail("商品数量有误");
                }
                JSONObject it;
                if ("taocan".equals(kind)) {
                    JSONObject t = byId(taocans, d.optString("id"));
                    if (t == null || t.optInt("uid") != shop.optInt("id")) {
                        return fail("套餐不存在");
                    }
                    it = obj("id", t.optInt("id"), "name", t.optString("name"), "photo", t.optString("photo"),
                            "price", t.optDouble("price_yh"), "num", num, "canshu", t.optString("canshu"), "danwei", "份", "goods_type", "3");
                } else {
                    JSONObject g = byId(products, d.optString("id"));
                    if (g == null || g.optInt("uid") != shop.optInt("id")) {
                        return fail("商品不存在或已下架");
                    }
                    String canshu = d.optString("canshu");
                    double price = g.optDouble("price_yh");
                    JSONArray params = g.optJSONArray("canshu");
                    for (int q = 0; params != null && q < params.length(); q++) {
                        JSONObject pa = params.getJSONObject(q);
                        if (pa.optString("name").equals(canshu) && !pa.optString("price").isEmpty()) {
                            price = Double.parseDouble(pa.optString("price"));
                        }
                    }
                    maxPostage = Math.max(maxPostage, g.optInt("isby"));
                    it = obj("id", g.optInt("id"), "name", g.optString("name"), "photo", g.optString("photo"), "price", price,
                            "num", num, "canshu", canshu, "danwei", g.optString("danwei"), "goods_type", goodsType(g));
                }
                items.put(it);
            }
            String bz = sp.optString("bz");
            JSONObject part = obj("sid", shop.optInt("id"), "bz", bz.isEmpty() ? bzDefault : bz, "items", items,
                    "zhuangtai", "待付款", "yhid", "", "shipping", maxPostage);
            all += subtotal(part);
            postage += maxPostage;
            parts.put(part);
        }
        int id = nextId();
        String ddno = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()) + id;
        JSONObject regions = seed.getJSONObject("regions");
        String addr = regions.optString(address.optString("province")) + regions.optString(address.optString("city"))
                + regions.optString(address.optString("area")) + address.optString("address");
        JSONObject order = obj("id", id, "ddno", ddno, "uid", u.optInt("id"), "kind", kind, "state", "0", "parts", parts,
                "truename", address.optString("name"), "phone", address.optString("tel"), "address", addr,
                "alltotal", all, "pstotal", postage, "paytotal", all + postage, "jinbi", 0, "payfsid", "",
                "addtime", now(), "express_id", "", "express_list", "");
        orders.add(0, order);
        message(u.optInt("id"), "订单已提交", "<p>您的订单 " + ddno + " 已提交，共计￥" + money(all + postage) + "，请尽快付款。</p>");
        return ok("message", "订单提交成功", "id", String.valueOf(id), "ddno", ddno);
    }

    private JSONObject orderAdd(Map<String, String> p) throws JSONException {
        JSONObject u = user(p);
        if (u == null) {
            return fail("请先登录");
        }
        JSONObject buy;
        try {
            buy = ddbuy(p).getJSONObject(0);
        } catch (JSONException e) {
            return fail("订单数据有误");
        }
        JSONArray list = buy.optJSONArray("list");
        List<JSONObject> shopParts = new ArrayList<>();
        for (int k = 0; list != null && k < list.length(); k++) {
            shopParts.add(list.getJSONObject(k));
        }
        return createOrder(u, buy.optString("dzid"), shopParts, "cart", "");
    }

    private JSONObject orderAddTaocan(Map<String, String> p) throws JSONException {
        JSONObject u = user(p);
        if (u == null) {
            return fail("请先登录");
        }
        JSONArray buy;
        try {
            buy = ddbuy(p);
        } catch (JSONException e) {
            return fail("订单数据有误");
        }
        List<JSONObject> shopParts = new ArrayList<>();
        String dzid = "";
        for (int k = 0; k < buy.length(); k++) {
            shopParts.add(buy.getJSONObject(k));
            dzid = buy.getJSONObject(k).optString("dzid");
        }
        return createOrder(u, dzid, shopParts, "taocan", "");
    }

    private JSONObject orderAddMenu(Map<String, String> p) throws JSONException {
        JSONObject u = user(p);
        if (u == null) {
            return fail("请先登录");
        }
        JSONObject buy;
        try {
            buy = ddbuy(p).getJSONObject(0);
        } catch (JSONException e) {
            return fail("订单数据有误");
        }
        String type = buy.optString("dincan");
        String typeName = "";
        JSONArray types = orderTypes().getJSONArray("list");
        for (int k = 0; k < types.length(); k++) {
            if (types.getJSONObject(k).optString("id").equals(type)) {
                typeName = types.getJSONObject(k).optString("name");
            }
        }
        if (typeName.isEmpty()) {
            return fail("请选择订餐方式");
        }
        List<JSONObject> shopParts = new ArrayList<>();
        shopParts.add(buy);
        JSONObject address = byId(addresses, buy.optString("dzid"));
        if (address != null && address.optInt("uid") != u.optInt("id")) {
            address = null;
        }
        if (address == null) {
            if ("915".equals(type)) {
                return fail("请选择收货地址");
            }
            JSONObject shop = byId(shops, buy.optString("sid"));
            address = obj("name", u.optString("name"), "tel", u.optString("tel"), "address",
                    shop == null ? "" : typeName + "：" + shop.optString("address"));
        }
        return createOrder(u, address, shopParts, "cai", typeName);
    }

    private JSONObject orderItem(JSONObject o) {
        JSONArray shangjia = new JSONArray();
        for (JSONObject part : parts(o)) {
            JSONObject shop = byId(shops, part.optInt("sid"));
            List<JSONObject> items = items(part);
            int n = 0;
            for (JSONObject it : items) {
                n += it.optInt("num");
            }
            shangjia.put(obj("sid", String.valueOf(part.optInt("sid")), "name", shop.optString("name"),
                    "photo", items.isEmpty() ? "" : items.get(0).optString("photo"), "num", String.valueOf(n),
                    "paytotal", money(subtotal(part)), "zhuangtai", part.optString("zhuangtai"),
                    "express_id", o.optString("express_id"), "express_tuihuo_list", part.optString("express_tuihuo_list")));
        }
        return obj("id", String.valueOf(o.optInt("id")), "ddno", o.optString("ddno"), "ddzhuangtai", o.optString("state"),
                "paytotal", money(o.optDouble("paytotal")), "alltotal", money(o.optDouble("alltotal")), "addtime", o.optString("addtime"),
                "express_id", o.optString("express_id"), "express_list", o.optString("express_list"), "shangjia", shangjia);
    }

    private JSONObject orderList(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) {
            return fail("请先登录");
        }
        int uid = u.optInt("id");
        String haveprice = s(p, "haveprice");
        String outproduct = s(p, "outproduct");
        String ispj = s(p, "ispj");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : orders) {
            if (o.optInt("uid") != uid) {
                continue;
            }
            String st = o.optString("state");
            if ("0".equals(haveprice) && !"0".equals(st)) continue;
            if ("1".equals(outproduct) && !"1".equals(st)) continue;
            if ("2".equals(outproduct) && !"3".equals(st)) continue;
            if ("0".equals(ispj) && !toRate(o)) continue;
            list.add(orderItem(o));
        }
        JSONObject array = paged(new JSONObject(), list, p);
        return ok("array", array);
    }

    private JSONArray orderShops(JSONObject o, boolean withCoupons, JSONObject u) {
        JSONArray shangjia = new JSONArray();
        for (JSONObject part : parts(o)) {
            JSONObject shop = byId(shops, part.optInt("sid"));
            JSONArray shangpin = new JSONArray();
            int n = 0;
            for (JSONObject it : items(part)) {
                n += it.optInt("num");
                shangpin.put(obj("goods_id", String.valueOf(it.optInt("id")), "goods_name", it.optString("name"),
                        "goods_image", it.optString("photo"), "goods_price", money(it.optDouble("price")),
                        "goods_num", String.valueOf(it.optInt("num")), "goods_canshu", it.optString("canshu"),
                        "goods_danwei", it.optString("danwei"), "goods_type", it.optString("goods_type")));
            }
            JSONObject sj = obj("sid", String.valueOf(part.optInt("sid")), "name", shop.optString("name"), "photo", shop.optString("touxiang"),
                    "paytotal", money(part.has("paid") ? part.optDouble("paid") : subtotal(part)), "num", String.valueOf(n),
                    "bz", part.optString("bz"), "yhid", part.optString("yhid"), "zhuangtai", part.optString("zhuangtai"),
                    "shop_type", shopType(shop), "shangpin", shangpin);
            if (withCoupons) {
                JSONArray yh = new JSONArray();
                for (JSONObject m : myCoupons) {
                    JSONObject c = byId(coupons, m.optInt("cid"));
                    if (m.optInt("uid") == u.optInt("id") && "0".equals(m.optString("isby")) && c.optInt("sid") == part.optInt("sid")) {
                        yh.put(obj("id", String.valueOf(m.optInt("id")), "yhid", c.optString("yhid"), "price", money(c.optDouble("price")),
                                "pricem", money(c.optDouble("pricem"))));
                    }
                }
                put(sj, "youhuijuan", yh);
            }
            shangjia.put(sj);
        }
        return shangjia;
    }

    private JSONObject orderDetail(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) {
            return fail("请先登录");
        }
        JSONObject o = orderFor(p, u);
        if (o == null) {
            return fail("订单不存在");
        }
        return ok("id", String.valueOf(o.optInt("id")), "ddno", o.optString("ddno"), "ddzhuangtai", o.optString("state"),
                "jinbi", o.optInt("jinbi"), "truename", o.optString("truename"), "phone", o.optString("phone"),
                "address", o.optString("address"), "pstotal", money(o.optDouble("pstotal")), "alltotal", money(o.optDouble("alltotal")),
                "paytotal", money(o.optDouble("paytotal")), "addtime", o.optString("addtime"), "payfsid", o.optString("payfsid"),
                "express_id", o.optString("express_id"), "shangjia", orderShops(o, false, u));
    }

    private JSONObject orderState(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) {
            return fail("请先登录");
        }
        JSONObject o = orderFor(p, u);
        if (o == null) {
            return fail("订单不存在");
        }
        String st = o.optString("state");
        String sid = s(p, "sid");
        switch (s(p, "status")) {
            case "1":
                if (!"0".equals(st)) {
                    return fail("只能删除未付款的订单");
                }
                orders.remove(o);
                return ok("message", "订单已删除");
            case "2":
                if (!"3".equals(st)) {
                    return fail("订单尚未发货");
                }
                put(o, "state", "4");
                for (JSONObject part : parts(o)) {
                    put(part, "zhuangtai", "已收货");
                }
                return ok("message", "已确认收货");
            case "3":
            case "4":
                for (JSONObject part : parts(o)) {
                    if (String.valueOf(part.optInt("sid")).equals(sid)) {
                        if (!"已收货".equals(part.optString("zhuangtai"))) {
                            return fail("当前状态不能申请退换货");
                        }
                        boolean ret = "3".equals(s(p, "status"));
                        put(part, "zhuangtai", ret ? "申请退货" : "申请换货");
                        message(u.optInt("id"), ret ? "退货申请已提交" : "换货申请已提交",
                                "<p>订单 " + o.optString("ddno") + " 的" + (ret ? "退货" : "换货") + "申请已提交，商家会尽快处理。</p>");
                        return ok("message", ret ? "退货申请已提交" : "换货申请已提交");
                    }
                }
                return fail("订单中没有该店铺");
            default:
                return fail("操作有误");
        }
    }

    private JSONObject orderPayment(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) {
            return fail("请先登录");
        }
        JSONObject o = orderFor(p, u);
        if (o == null) {
            return fail("订单不存在");
        }
        if (!"0".equals(o.optString("state"))) {
            return fail("订单已支付");
        }
        return ok("ddno", o.optString("ddno"), "jinbi", String.valueOf(u.optInt("jinbi")), "truename", o.optString("truename"),
                "phone", o.optString("phone"), "address", o.optString("address"), "pstotal", money(o.optDouble("pstotal")),
                "bilv", String.valueOf(config.optInt("bilv", 100)), "shangjia", orderShops(o, true, u));
    }

    static double discounted(JSONObject coupon, double subtotal) {
        switch (coupon.optString("yhid")) {
            case "184": return subtotal - coupon.optDouble("price");
            case "185": return subtotal * coupon.optDouble("price") / 10;
            default: return subtotal >= coupon.optDouble("price") ? subtotal - coupon.optDouble("pricem") : subtotal;
        }
    }

    private JSONObject orderPay(Map<String, String> p, String way) throws JSONException {
        JSONObject u = user(p);
        if (u == null) {
            return fail("请先登录");
        }
        JSONObject o = orderFor(p, u);
        if (o == null) {
            return fail("订单不存在");
        }
        if (!"0".equals(o.optString("state"))) {
            return fail("订单已支付");
        }
        JSONObject buy;
        try {
            buy = ddbuy(p).getJSONObject(0);
        } catch (JSONException e) {
            return fail("支付数据有误");
        }
        int coins = buy.optInt("jinbi", 0);
        if (coins < 0 || coins > u.optInt("jinbi")) {
            return fail("菜币不足");
        }
        Map<String, String> chosen = new LinkedHashMap<>();
        JSONArray data = buy.optJSONArray("data");
        for (int k = 0; data != null && k < data.length(); k++) {
            chosen.put(data.getJSONObject(k).optString("sid"), data.getJSONObject(k).optString("yhid"));
        }
        double amount = o.optDouble("pstotal");
        JSONObject shares = new JSONObject();
        for (JSONObject part : parts(o)) {
            String sid = String.valueOf(part.optInt("sid"));
            double sub = subtotal(part);
            String mine = chosen.getOrDefault(sid, "");
            if (!mine.isEmpty()) {
                JSONObject m = byId(myCoupons, mine);
                JSONObject c = m == null ? null : byId(coupons, m.optInt("cid"));
                if (m == null || m.optInt("uid") != u.optInt("id") || !"0".equals(m.optString("isby")) || c.optInt("sid") != part.optInt("sid")) {
                    return fail("优惠券不可用");
                }
                if ("186".equals(c.optString("yhid")) && sub < c.optDouble("price")) {
                    return fail("未达到优惠券使用金额");
                }
                sub = Math.max(0, discounted(c, sub));
            }
            put(shares, sid, obj("yhid", mine, "paid", sub));
            amount += sub;
        }
        amount -= coins / (double) config.optInt("bilv", 100);
        if (amount < 0.01) {
            amount = 0.01;
        }
        String total = money(amount);
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String prepay = "wx" + o.optString("ddno") + timestamp;
        put(o, "pending", obj("way", way, "jinbi", coins, "amount", total, "shops", shares,
                "trade", "2".equals(way) ? o.optString("ddno") : prepay));
        if ("2".equals(way)) {
            String query = "partner=\"market\"&out_trade_no=\"" + o.optString("ddno") + "\"&subject=\"菜市场订单" + o.optString("ddno")
                    + "\"&body=\"菜市场订单\"&total_fee=\"" + total + "\"&notify_url=\"http://market.example/api/?action=order&control=notify\"";
            return ok("query", query + "&sign=\"" + md5(query) + "\"&sign_type=\"MD5\"", "total", total);
        }
        String nonce = md5(o.optString("ddno") + random.nextLong()).substring(0, 16);
        return ok("appid", "market", "partnerid", "market", "prepayid", prepay, "noncestr", nonce, "timestamp", timestamp,
                "sign", md5("prepayid=" + prepay + "&noncestr=" + nonce + "&timestamp=" + timestamp + "&total=" + total).toUpperCase(Locale.US),
                "total", total);
    }

    /** The payment service's notice (Alipay: out_trade_no, WeChat: prepayid) that an order's pending payment was made. */
    private JSONObject payNotice(String trade) {
        for (JSONObject o : new ArrayList<>(orders)) {
            JSONObject pend = o.optJSONObject("pending");
            if (pend != null && !trade.isEmpty() && trade.equals(pend.optString("trade")) && notifyPaid(String.valueOf(o.optInt("id")))) {
                return ok("message", "success");
            }
        }
        return fail("订单不存在");
    }

    synchronized boolean notifyPaid(String orderId) {
        JSONObject o = byId(orders, orderId);
        if (o == null || !"0".equals(o.optString("state")) || !o.has("pending")) {
            return false;
        }
        JSONObject pend = o.optJSONObject("pending");
        JSONObject u = byId(users, o.optInt("uid"));
        int coins = pend.optInt("jinbi");
        if (u == null || coins > u.optInt("jinbi")) {
            return false;
        }
        put(u, "jinbi", u.optInt("jinbi") - coins);
        JSONObject shares = pend.optJSONObject("shops");
        for (JSONObject part : parts(o)) {
            JSONObject share = shares.optJSONObject(String.valueOf(part.optInt("sid")));
            String yh = share.optString("yhid");
            if (!yh.isEmpty()) {
                put(byId(myCoupons, yh), "isby", "1");
            }
            put(part, "yhid", yh);
            put(part, "paid", share.optDouble("paid"));
            put(part, "zhuangtai", "待发货");
            for (JSONObject it : items(part)) {
                JSONObject g = "3".equals(it.optString("goods_type")) ? byId(taocans, it.optInt("id")) : byId(products, it.optInt("id"));
                if (g != null) {
                    put(g, "xiaoliang", g.optInt("xiaoliang") + it.optInt("num"));
                    put(g, "click", g.optInt("click") + 1);
                }
            }
        }
        double amount = Double.parseDouble(pend.optString("amount"));
        put(o, "jinbi", coins);
        put(o, "paytotal", amount);
        put(o, "payfsid", pend.optString("way"));
        put(o, "state", "1");
        o.remove("pending");
        put(u, "jifen", u.optInt("jifen") + (int) amount);
        message(u.optInt("id"), "订单已付款", "<p>您的订单 " + o.optString("ddno") + " 已付款￥" + money(amount) + "，商家会尽快发货。</p>");
        return true;
    }

    synchronized boolean shipOrder(String orderId) {
        JSONObject o = byId(orders, orderId);
        if (o == null || !"1".equals(o.optString("state"))) {
            return false;
        }
        put(o, "state", "3");
        put(o, "express_id", "SF" + o.optString("ddno"));
        put(o, "express_list", "<p>" + now() + " 商家已发货，快递单号 SF" + o.optString("ddno") + "</p>");
        for (JSONObject part : parts(o)) {
            put(part, "zhuangtai", "已发货");
        }
        message(o.optInt("uid"), "订单已发货", "<p>您的订单 " + o.optString("ddno") + " 已发货，快递单号 SF" + o.optString("ddno") + "。</p>");
        return true;
    }

    synchronized boolean completeOrder(String orderId) {
        JSONObject o = byId(orders, orderId);
        if (o == null || !"4".equals(o.optString("state"))) {
            return false;
        }
        for (JSONObject part : parts(o)) {
            if ("已收货".equals(part.optString("zhuangtai"))) {
                put(part, "zhuangtai", "完成订单");
            }
        }
        return true;
    }

    private JSONObject orderRate(Map<String, String> p) throws JSONException {
        JSONObject u = user(p);
        if (u == null) {
            return fail("请先登录");
        }
        JSONObject o = orderFor(p, u);
        if (o == null) {
            return fail("订单不存在");
        }
        String sid = s(p, "sid");
        String text = s(p, "message");
        if (text.isEmpty()) {
            return fail("请输入评价内容");
        }
        boolean rated = false;
        for (JSONObject part : parts(o)) {
            String st = part.optString("zhuangtai");
            if ((sid.isEmpty() || sid.equals(String.valueOf(part.optInt("sid")))) && ("完成订单".equals(st) || "已收货".equals(st))) {
                put(part, "zhuangtai", "已评价");
                for (JSONObject it : items(part)) {
                    JSONObject g = "3".equals(it.optString("goods_type")) ? byId(taocans, it.optInt("id")) : byId(products, it.optInt("id"));
                    if (g == null) {
                        continue;
                    }
                    JSONArray comments = g.optJSONArray("comments");
                    if (comments == null) {
                        comments = new JSONArray();
                        put(g, "comments", comments);
                    }
                    comments.put(obj("name", u.optString("name"), "photo", u.optString("photo"), "spping", stars(s(p, "spping")),
                            "fhping", stars(s(p, "fhping")), "wlping", stars(s(p, "wlping")), "haoping", s(p, "haoping"),
                            "message", text, "addtime", now()));
                }
                rated = true;
            }
        }
        if (!rated) {
            return fail("该订单当前不能评价");
        }
        return ok("message", "评价成功");
    }

    private static String stars(String v) {
        try {
            return String.valueOf((int) Math.round(Double.parseDouble(v)));
        } catch (NumberFormatException e) {
            return "5";
        }
    }

    private JSONObject merchantOrders(Map<String, String> p) {
        JSONObject u = user(p);
        if (u == null) {
            return fail("请先登录");
        }
        JSONObject shop = byId(shops, u.optInt("shopId"));
        if (!"1".equals(u.optString("is_shop")) || shop == null) {
            return fail("您还不是商家");
        }
        int sid = shop.optInt("id");
        List<JSONObject> list = new ArrayList<>();
        double sales = 0;
        for (JSONObject o : orders) {
            for (JSONObject part : parts(o)) {
                if (part.optInt("sid") == sid) {
                    list.add(obj("id", String.valueOf(o.optInt("id")), "ddno", o.optString("ddno"), "shopname", shop.optString("name"),
                            "ddtime", o.optString("addtime"), "alltotal", money(subtotal(part))));
                    if (!"0".equals(o.optString("state"))) {
                        sales += part.has("paid") ? part.optDouble("paid") : subtotal(part);
                    }
                }
            }
        }
        JSONArray shopcan = new JSONArray();
        shopcan.put(obj("ddnum", String.valueOf(list.size()), "click", String.valueOf(shop.optInt("click")), "jiagenum", money(sales)));
        return ok("array", paged(new JSONObject(), list, p), "shopcan", shopcan);
    }

    private JSONObject cartPrices(Map<String, String> p) throws JSONException {
        JSONObject u = user(p);
        if (u == null) {
            return fail("请先登录");
        }
        JSONObject list = new JSONObject();
        for (String group : s(p, "message").split("\\|")) {
            if (group.isEmpty()) {
                continue;
            }
            String[] sidAndIds = group.split(",", 2);
            JSONArray prices = new JSONArray();
            if (sidAndIds.length == 2) {
                for (String id : sidAndIds[1].split(":")) {
                    JSONObject g = byId(products, id);
                    JSONObject t = g == null ? byId(taocans, id) : null;
                    if (g == null && t == null) {
                        return fail("商品不存在或已下架");
                    }
                    prices.put(obj("id", id, "price", money((g != null ? g : t).optDouble("price_yh"))));
                }
            }
            list.put(sidAndIds[0], prices);
        }
        return ok("list", list);
    }
}
