// Stand-in for the app's back end: not the real service. The app/... endpoints the app posts, answered from the
// in-memory state loaded from data.json and from each request's params and headers. Billing is never faked: an
// order is only ever reported unpaid, since no real payment reaches this stand-in. wallpaper/convert re-encodes an
// uploaded video with the real ffmpeg (Debian's, on PATH).
package backendstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Api {
    private static final Set<String> NEEDS_LOGIN = Set.of("app/user/refresh", "app/user/edit", "app/auth/bindWeiXin",
            "app/auth/logOff", "app/wallpaper/collect", "app/wallpaper/collectList", "app/androidPayVip/generateOrder",
            "app/androidPayVip/wxOrderQuery", "app/oss/sign", "app/oss/getPath", "wallpaper/orgWallpaper",
            "wallpaper/convert");
    private static final Pattern LINK = Pattern.compile("https?://[\\w\\-.:/?#=&%~+@!$*,;]+");

    private final JsonObject data;
    private final BackendServer server;
    private final JsonArray users;
    private final List<JsonObject> orders = new ArrayList<>();
    private final Map<String, Integer> useCounts = new TreeMap<>();
    private final Map<String, JsonObject> devices = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextUserId = 1;

    Api(JsonObject data, BackendServer server) {
        this.data = data;
        this.server = server;
        if (!data.has("users")) data.add("users", new JsonArray());
        users = data.getAsJsonArray("users");
        for (JsonElement u : users) nextUserId = Math.max(nextUserId, u.getAsJsonObject().get("id").getAsLong() + 1);
    }

    static JsonObject result(int status, String message, JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("status", status);
        r.addProperty("message", message);
        if (data != null) r.add("data", data);
        return r;
    }

    static JsonObject ok(String message, JsonElement data) { return result(200, message, data); }

    static JsonObject ok(JsonElement data) { return result(200, "success", data); }

    static JsonObject fail(int status, String message) { return result(status, message, null); }

    static JsonObject done(String message) { return result(200, message, null); }

    /** The wire form: {status, message, content} with content the AES of the data's JSON, or "" without data. */
    static JsonObject envelope(JsonObject result, String base) throws Exception {
        JsonObject e = new JsonObject();
        e.add("status", result.get("status"));
        e.add("message", result.get("message"));
        JsonElement d = result.get("data");
        e.addProperty("content", d == null ? "" : BackendServer.encrypt(BackendServer.GSON.toJson(BackendServer.absolute(d, base))));
        return e;
    }

    boolean isPage(String path) { return obj(data, "pages").has(path); }

    String page(String path) {
        JsonObject pg = obj(obj(data, "pages"), path);
        String title = esc(str(pg, "title"));
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>" + esc(str(pg, "body")) + "</p></body></html>";
    }

    JsonObject call(String path, JsonObject p, Function<String, String> header, String base) throws Exception {
        JsonObject user = null;
        String token = header.apply("token");
        if (token != null && !token.isBlank()) user = find(users, "token", token);
        if (user == null && NEEDS_LOGIN.contains(path)) return envelope(fail(401, "登录已过期，请重新登录"), base);
        return envelope(route(path, p, header, user, base), base);
    }

    private JsonObject route(String path, JsonObject p, Function<String, String> header, JsonObject user, String base) {
        long vip = user == null ? 0 : num(user, "vip", 0);
        switch (path) {
            case "app/auth/loginByVisitor": {
                String openId = str(p, "visitorOpenId").isEmpty() ? str(p, "openId") : str(p, "visitorOpenId");
                if (openId.isEmpty()) return fail(400, "游客标识为空");
                JsonObject u = find(users, "visitorOpenId", openId);
                if (u == null) (u = newUser("游客")).addProperty("visitorOpenId", openId);
                return ok("登录成功", login(u, header));
            }
            case "app/auth/weiXinSign": {
                JsonObject wx = obj(data, "wx"), s = new JsonObject();
                String nonce = hex(8), ts = String.valueOf(System.currentTimeMillis() / 1000);
                s.addProperty("appid", str(wx, "appId"));
                s.addProperty("noncestr", nonce);
                s.addProperty("timestamp", ts);
                s.addProperty("signature", hash("SHA-1", "appid=" + str(wx, "appId") + "&noncestr=" + nonce
                        + "&sdk_ticket=" + str(wx, "sdkTicket") + "&timestamp=" + ts));
                return ok(s);
            }
            case "app/auth/loginByWeiXin": {
                if (str(p, "code").isEmpty()) return fail(400, "微信授权码为空");
                String openId = "wx_" + str(p, "code");
                JsonObject u = find(users, "weixinOpenId", openId);
                if (u == null) (u = newUser("微信用户")).addProperty("weixinOpenId", openId);
                return ok("登录成功", login(u, header));
            }
            case "app/auth/bindWeiXin": {
                if (str(p, "code").isEmpty()) return fail(400, "微信授权码为空");
                String openId = "wx_" + str(p, "code");
                JsonObject other = find(users, "weixinOpenId", openId);
                if (other != null && other != user) return fail(400, "该微信已绑定其他账号");
                user.addProperty("weixinOpenId", openId);
                return ok("绑定成功", userBean(user));
            }
            case "app/auth/logOut":
                if (user != null) user.remove("token");
                return done("退出成功");
            case "app/auth/logOff": {
                users.remove(user);
                long id = user.get("id").getAsLong();
                orders.removeIf(o -> o.get("userId").getAsLong() == id);
                return done("注销成功");
            }
            case "app/user/refresh":
                return ok(userBean(user));
            case "app/user/edit": {
                String nick = str(p, "nickName"), head = str(p, "headImg");
                if (p.has("nickName") && nick.isEmpty()) return fail(400, "昵称不能为空");
                if (nick.length() > 12) return fail(400, "昵称不能超过12个字");
                if (!nick.isEmpty()) user.addProperty("nickName", nick);
                if (!head.isEmpty()) user.addProperty("headImg", head);
                return done("修改成功");
            }
            case "app/device/refresh": {
                String deviceId = header.apply("deviceId");
                if (deviceId == null || deviceId.isBlank()) return fail(400, "设备标识为空");
                JsonObject d = new JsonObject();
                for (String h : new String[] {"platform", "os", "version", "channel", "country", "language", "screenWidth", "screenHeight"})
                    d.addProperty(h, header.apply(h));
                d.addProperty("time", System.currentTimeMillis());
                devices.put(deviceId, d);
                if (user != null) user.addProperty("deviceId", deviceId);
                return done("success");
            }
            case "app/banner/list":
                return ok(arr(data, "banners"));
            case "app/toolBox/androidFun":
                return ok(arr(data, "toolBox"));
            case "app/toolBox/funAuth": {
                JsonObject a = vip > 0 ? new JsonObject() : obj(data, "funAuth").deepCopy();
                a.addProperty("status", vip > 0 ? 0 : 1);
                return ok(a);
            }
            case "app/videoExtraction/tips":
                return ok(obj(data, "extractionTips"));
            case "app/videoExtraction/url": {
                Matcher m = LINK.matcher(str(p, "url"));
                if (!m.find()) return fail(400, "未识别到视频链接");
                String link = m.group().replaceAll("[.,;!?/]+$", ""), file = null;
                if (link.startsWith(base + "media/")) file = link.substring(base.length() + 6);
                else for (JsonElement l : arr(data, "videoLinks"))
                    if (str(l.getAsJsonObject(), "url").replaceAll("/+$", "").equals(link)) file = str(l.getAsJsonObject(), "file");
                if (file == null || !file.endsWith(".mp4") || !server.mediaExists(file)) return fail(404, "暂不支持解析该链接");
                JsonObject r = new JsonObject();
                r.addProperty("resUrl", "media/" + file);
                return ok(r);
            }
            case "app/wallpaper/categoryList": {
                List<JsonObject> list = new ArrayList<>();
                arr(data, "categories").forEach(c -> list.add(c.getAsJsonObject()));
                list.sort((a, b) -> Long.compare(num(a, "sort", 0), num(b, "sort", 0)));
                JsonArray out = new JsonArray();
                list.forEach(out::add);
                return ok(out);
            }
            case "app/wallpaper/albumlist": {
                long cat = num(p, "categoryId", -1);
                List<JsonElement> list = new ArrayList<>();
                for (JsonElement a : arr(data, "albums"))
                    if (cat < 0 || num(a.getAsJsonObject(), "categoryId", 0) == cat) list.add(album(a.getAsJsonObject(), user));
                return ok(page(list, p));
            }
            case "app/wallpaper/albumDetail": {
                JsonObject a = find(arr(data, "albums"), "id", str(p, p.has("albumId") ? "albumId" : "id"));
                return a == null ? fail(404, "专辑不存在") : ok(album(a, user));
            }
            case "app/wallpaper/collect": {
                String id = str(p, p.has("wallpaperId") ? "wallpaperId" : "id");
                JsonObject w = find(arr(data, "wallpapers"), "id", id);
                if (w == null) return fail(404, "壁纸不存在");
                JsonArray c = collects(user);
                JsonPrimitive wid = new JsonPrimitive(w.get("id").getAsLong());
                boolean collected = !c.remove(wid);
                if (collected) c.add(wid);
                JsonObject r = new JsonObject();
                r.addProperty("collect", collected ? 1 : 0);
                return ok(collected ? "收藏成功" : "已取消收藏", r);
            }
            case "app/wallpaper/collectList": {
                List<JsonElement> list = new ArrayList<>();
                JsonArray c = collects(user);
                for (int i = c.size() - 1; i >= 0; i--) {
                    JsonObject w = find(arr(data, "wallpapers"), "id", c.get(i).getAsString());
                    if (w != null) list.add(wallpaper(w, user));
                }
                return ok(page(list, p));
            }
            case "app/androidPayVip/entryInfo":
                return ok(obj(obj(data, "vipEntry"), vip > 0 ? "vip" : "normal"));
            case "app/androidPayVip/mealInfo":
                return ok(obj(data, "payInfo"));
            case "app/androidPayVip/generateOrder":
                return order(p, user);
            case "app/androidPayVip/wxOrderQuery": {
                String prepayId = str(p, "prepayId");
                boolean known = orders.stream().anyMatch(o -> str(o, "prepayId").equals(prepayId) && o.get("userId").equals(user.get("id")));
                JsonObject r = new JsonObject();
                r.addProperty("ERR_CODE", known ? "NOTPAY" : "ORDER_NOT_EXIST");
                r.addProperty("ERR_CODE_DES", known ? "订单未支付" : "订单不存在");
                r.addProperty("status", 0);
                return ok(r);
            }
            case "app/openWin/android":
                return data.has("popup") ? ok(data.get("popup")) : done("暂无弹窗");
            case "app/androidVersion/update":
                return ok(obj(data, "version"));
            case "app/statistics/useCount": {
                String fun = str(p, "funPoints");
                if (fun.isEmpty()) return fail(400, "功能点为空");
                useCounts.merge(fun, 1, Integer::sum);
                return done("success");
            }
            case "app/oss/sign": {
                String key = "upload/" + (str(p, "type").isEmpty() ? "file" : str(p, "type")) + "/" + hex(8) + str(p, "suffix");
                server.allowUpload(key);
                JsonObject o = new JsonObject();
                o.addProperty("bucket", "backendstub");
                o.addProperty("endpoint", base + "oss/");
                o.addProperty("filename", key);
                o.addProperty("oss_view", base + "oss/" + key);
                o.addProperty("dbFileName", key);
                return ok(o);
            }
            case "app/oss/getPath":
                return ok(new JsonPrimitive(base + "oss/"));
            case "wallpaper/orgWallpaper": {
                String w = str(p, "width");
                if (!w.equals("1") && !w.equals("2")) return fail(400, "width 只能为 1 或 2");
                String key = "wallpaper/org/" + (w.equals("2") ? "landscape/" : "portrait/") + hex(8) + ".mp4";
                server.allowUpload(key);
                JsonObject o = new JsonObject();
                o.addProperty("objectName", key);
                return ok(o);
            }
            case "wallpaper/convert": {
                byte[] video = server.uploaded(str(p, "objectName"));
                if (video == null) return fail(404, "文件未上传");
                byte[] out = transcode(video, str(p, "codec").equals("h265") ? "libx265" : "libx264");
                if (out == null) return fail(500, "转换失败");
                String key = "wallpaper/converted/" + hex(8) + ".mp4";
                server.store(key, "video/mp4", out);
                JsonObject r = new JsonObject();
                r.addProperty("resUrl", base + "oss/" + key);
                return ok(r);
            }
            default:
                return fail(404, "接口不存在");
        }
    }

    private JsonObject order(JsonObject p, JsonObject user) {
        JsonObject meal = find(arr(obj(data, "payInfo"), "mealList"), "id", str(p, "mealId"));
        if (meal == null) return fail(400, "套餐不存在");
        JsonObject wx = obj(data, "wx"), o = new JsonObject(), pay = new JsonObject();
        String prepayId = "wx" + hex(12), nonce = hex(8), ts = String.valueOf(System.currentTimeMillis() / 1000);
        o.addProperty("prepayId", prepayId);
        o.add("userId", user.get("id"));
        o.add("mealId", meal.get("id"));
        o.add("price", meal.get("price"));
        o.addProperty("paid", false);
        orders.add(o);
        pay.addProperty("appId", str(wx, "appId"));
        pay.addProperty("partnerId", str(wx, "partnerId"));
        pay.addProperty("prepayId", prepayId);
        pay.addProperty("packageStr", "Sign=WXPay");
        pay.addProperty("nonceStr", nonce);
        pay.addProperty("timeStamp", ts);
        pay.addProperty("paySign", hash("SHA-256", "appid=" + str(wx, "appId") + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid="
                + str(wx, "partnerId") + "&prepayid=" + prepayId + "&timestamp=" + ts + "&key=" + str(wx, "payKey")).toUpperCase());
        return ok(pay);
    }

    /** Re-encodes an uploaded video to an MP4 with the given encoder through the ffmpeg on PATH; null on failure. */
    private static byte[] transcode(byte[] video, String encoder) {
        java.nio.file.Path in = null, out = null;
        try {
            in = java.nio.file.Files.createTempFile("upload", ".mp4");
            out = java.nio.file.Files.createTempFile("converted", ".mp4");
            java.nio.file.Files.write(in, video);
            Process ff = new ProcessBuilder("ffmpeg", "-nostdin", "-y", "-loglevel", "error", "-i", in.toString(), "-c:v", encoder,
                    "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-c:a", "aac", out.toString()).redirectErrorStream(true).start();
            ff.getInputStream().transferTo(java.io.OutputStream.nullOutputStream());
            return ff.waitFor() == 0 ? java.nio.file.Files.readAllBytes(out) : null;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (in != null) java.nio.file.Files.deleteIfExists(in);
                if (out != null) java.nio.file.Files.deleteIfExists(out);
            } catch (java.io.IOException ignored) {
            }
        }
    }

    private JsonObject newUser(String nickPrefix) {
        JsonObject u = new JsonObject();
        long id = nextUserId++;
        u.addProperty("id", id);
        u.addProperty("nickName", nickPrefix + id);
        u.addProperty("headImg", "media/avatar.png");
        u.addProperty("vip", 0);
        users.add(u);
        return u;
    }

    private JsonObject login(JsonObject u, Function<String, String> header) {
        u.addProperty("token", hex(16));
        String deviceId = header.apply("deviceId");
        if (deviceId != null && !deviceId.isBlank()) u.addProperty("deviceId", deviceId);
        return userBean(u);
    }

    private static JsonObject userBean(JsonObject u) {
        JsonObject b = new JsonObject();
        for (String f : new String[] {"headImg", "nickName", "weixinOpenId", "deviceId", "token", "vip"}) if (u.has(f)) b.add(f, u.get(f));
        return b;
    }

    private static JsonArray collects(JsonObject user) {
        if (!user.has("collects")) user.add("collects", new JsonArray());
        return user.getAsJsonArray("collects");
    }

    private JsonObject album(JsonObject a, JsonObject user) {
        JsonObject out = a.deepCopy();
        JsonArray list = new JsonArray();
        for (JsonElement w : arr(data, "wallpapers"))
            if (num(w.getAsJsonObject(), "albumId", -1) == a.get("id").getAsLong()) list.add(wallpaper(w.getAsJsonObject(), user));
        out.add("wallpaperList", list);
        return out;
    }

    private static JsonObject wallpaper(JsonObject w, JsonObject user) {
        JsonObject out = w.deepCopy();
        out.addProperty("collect", user != null && collects(user).contains(new JsonPrimitive(w.get("id").getAsLong())) ? 1 : 0);
        return out;
    }

    /** The ListBean shape for one page (pageNo from 1, pageSize default 10). */
    private static JsonObject page(List<JsonElement> all, JsonObject p) {
        int size = (int) Math.max(1, num(p, "pageSize", 10)), no = (int) Math.max(1, num(p, "pageNo", 1));
        int total = all.size(), pages = (total + size - 1) / size;
        JsonArray list = new JsonArray();
        all.subList(Math.min((no - 1) * size, total), Math.min(no * size, total)).forEach(list::add);
        JsonObject r = new JsonObject();
        r.addProperty("totalRow", total);
        r.addProperty("pageNumber", no);
        r.addProperty("lastPage", no >= pages);
        r.addProperty("firstPage", no == 1);
        r.addProperty("totalPage", pages);
        r.addProperty("pageSize", size);
        r.add("list", list);
        return r;
    }

    private static JsonObject find(JsonArray arr, String field, String value) {
        for (JsonElement e : arr) if (str(e.getAsJsonObject(), field).equals(value) && !value.isEmpty()) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject obj(JsonObject o, String k) { return o.has(k) ? o.getAsJsonObject(k) : new JsonObject(); }

    private static JsonArray arr(JsonObject o, String k) { return o.has(k) ? o.getAsJsonArray(k) : new JsonArray(); }

    private static String str(JsonObject o, String k) {
        return o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsString().trim() : "";
    }

    private static long num(JsonObject o, String k, long def) {
        try { return str(o, k).isEmpty() ? def : (long) Double.parseDouble(str(o, k)); } catch (NumberFormatException e) { return def; }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return java.util.HexFormat.of().formatHex(b);
    }

    private static String hash(String alg, String s) {
        try {
            return java.util.HexFormat.of().formatHex(MessageDigest.getInstance(alg).digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }
}
