/*
 * CompanyServer: a plain stand-in for the company's server (the app's endpoint, manifest meta-data
 * open_endpoint), which cannot be had here. It is not that server: it serves one made-up company read
 * from company.json beside this file, keeps what the app sends in memory and reads it back, and answers
 * in the envelope the app parses ({"success", "errorCode", "error"/"errorMessage", "data"}). Sign-in:
 * a person of the data file with the right password (the app DES-encrypts it with the user name as the
 * key) gets a token; anyone else gets the server's refusal. No SMS is sent: SMS and picture codes are
 * printed on its output. Unknown paths answer {"success":true,"data":null}. Listens on localhost only.
 *
 *   java stubs/server/CompanyServer.java [port] [data file]     (port 0: a free one; prints its address)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

@SuppressWarnings("unchecked")
public class CompanyServer {

    private static final String OK_EMPTY = "{\"success\":true,\"data\":null}";
    /** The file helper: the account every user sends files and notes to himself through. */
    private static final String FILE_HELPER = "XT-0060b6fb-b5e9-4764-a36d-e3be66276586";
    private static final String FILE_HELPER_NAME = "文件传输助手";

    private final Map<String, Object> data;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, Long> polled = new HashMap<>();
    /** Picture codes by their id, SMS codes by the phone they were sent to. */
    private final Map<String, String> codes = new HashMap<>();
    private final Random random = new Random();
    private String lastUser;
    /** The company of each token's session (a token login's networkId) where not the data file's own; the latest session's. */
    private final Map<String, String> sessionEids = new ConcurrentHashMap<>();
    private String lastEid;
    private long ids = 1000;
    private long changes = 1;
    private HttpServer http;

    public CompanyServer(String json) {
        data = (Map<String, Object>) new Json(json).value();
        for (Map<String, Object> msg : list("messages")) {
            Map<String, Object> group = find("groups", "groupId", msg.get("groupId"));
            group.put("lastMsgId", msg.get("msgId"));
            group.put("lastMsgSendTime", msg.get("sendTime"));
            group.put("updateTime", msg.get("sendTime"));
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String file = args.length > 1 ? args[1] : "stubs/server/company.json";
        CompanyServer server = new CompanyServer(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        System.out.println("CompanyServer listening on " + server.start(port));
    }

    /** Starts listening on localhost and answers the address, e.g. http://localhost:8080 */
    public String start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(8));
        http.start();
        String address = "http://localhost:" + http.getAddress().getPort();
        // each person has a picture address, as a company's server gives: a plain picture this server serves
        list("persons").forEach(one -> one.putIfAbsent("photoUrl", address + "/space/c/photo/load?userId=" + one.get("id")));
        return address;
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] out;
        int status = 200;
        String type = "application/json;charset=utf-8";
        try {
            Req req = new Req(exchange);
            Object answer;
            synchronized (this) {
                answer = answer(req);
            }
            System.out.println(req.method + " " + req.path);
            if (answer instanceof byte[]) {
                out = (byte[]) answer;
                String guess = URLConnection.guessContentTypeFromName(req.path);
                type = guess == null ? "application/octet-stream" : guess;
            } else if (answer instanceof Integer) {
                // a refusal told by the HTTP status alone (the PC login's qrlogin.do reads nothing else)
                status = (Integer) answer;
                out = Json.write(fail(status, "HTTP " + status)).getBytes(StandardCharsets.UTF_8);
            } else {
                out = (answer == null ? OK_EMPTY : answer instanceof String ? (String) answer : Json.write(answer))
                        .getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            out = Json.write(fail(500, "服务器错误: " + e)).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }

    // ---- the paths ----

    private Object answer(Req r) {
        String p = r.path;
        Object signedOut = accountSignedOutPaths(r, p);
        if (signedOut != null) {
            return signedOut;
        }
        // sign-in, and what needs no signed-in user
        if (p.endsWith("/openaccess/user/login")) {
            return login(r);
        }
        if (p.endsWith("/snsapi/oauth/access_token")) {
            Map<String, Object> person = account(r.s("x_auth_username"));
            if (person == null || !person.get("password").equals(r.s("x_auth_password"))) {
                return fail(1004, "账号或密码错误");
            }
            Map<String, Object> session = session(person, r.s("x_auth_username"));
            return "oauth_token=" + session.get("oauth_token") + "&oauth_token_secret=" + session.get("oauth_token_secret");
        }
        if (p.endsWith("/newrest/authbydotoken") || p.endsWith("/newrest/authByThirdToken")) {
            Map<String, Object> person = find("persons", "id", tokens.get(r.s("doToken")));
            if (person == null) {
                return p.endsWith("authByThirdToken") ? fail(2020, "请先绑定手机号") : fail(1, "登录凭证无效");
            }
            Map<String, Object> session = session(person, s(person, "defaultPhone"));
            session.put("isTrustedDevice", person.get("trustedDevices") == null || trusted(person, r.s("deviceId")) != null);
            return enter(session, r.s("networkId"));
        }
        if (p.endsWith("/newrest/getPictureCode")) {
            String id = "c" + (++ids);
            codes.put(id, String.format("%04d", random.nextInt(10000)));
            System.out.println("picture code " + id + ": " + codes.get(id));
            return ok(map("codeId", id));
        }
        if (p.endsWith("/user/getCaptchaImage")) {
            return picture(codes.getOrDefault(r.s("captchaKey"), "----"));
        }
        if (p.endsWith("/newrest/sendMsgByCodeLogin") || p.endsWith("/newrest/activateAccount")) {
            String picture = codes.remove(r.s("codeId"));
            if (picture == null || !picture.equals(r.s("code"))) {
                return fail(1, "图片验证码错误");
            }
            boolean known = account(r.s("phone")) != null;
            if (known != p.endsWith("/sendMsgByCodeLogin")) {
                return known ? fail(2029, "该手机号已注册") : fail(100004, "账号不存在");
            }
            codes.put(r.s("phone"), String.format("%06d", random.nextInt(1000000)));
            System.out.println("SMS to " + r.s("phone") + ": " + codes.get(r.s("phone")));
            return ok(map("registerToken", "rt" + (++ids)));
        }
        if (p.endsWith("/user/loginByVerifyCode") || p.endsWith("/user/verifyCheckCodeAndActiveUser")) {
            String phone = r.s("userName").isEmpty() ? r.s("phone") : r.s("userName");
            String code = codes.get(phone);
            if (code == null || !code.equals(desDecrypt(phone, r.s("verifyCode").isEmpty() ? r.s("checkCode") : r.s("verifyCode")))) {
                return fail(1005, "验证码错误");
            }
            if (p.endsWith("/loginByVerifyCode")) {
                // the code that activates an account also sets its password next (changePassword)
                codes.remove(phone);
            }
            Map<String, Object> person = account(phone);
            if (person == null && "true".equals(r.s("register"))) {
                Map<String, Object> root = find("orgs", "parentId", "");
                // joins the company now: the colleague download brings him next (updateTime), new since then (activeTime)
                person = map("id", "u" + (++ids), "name", phone, "defaultPhone", phone, "password", "", "orgId", root.get("id"),
                        "department", root.get("name"), "status", 7, "isMobileFirstLogin", true, "activeTime", now(), "updateTime", now());
                person.put("photoUrl", base(r) + "/space/c/photo/load?userId=" + person.get("id"));
                list("persons").add(person);
            }
            return person == null ? fail(100004, "账号不存在") : ok(session(person, phone));
        }
        if (p.endsWith("/newrest/getLatestVersion")) {
            Map<String, Object> latest = (Map<String, Object>) data.get("latestVersion");
            if (latest == null || !((List<Object>) latest.get("channels")).contains(r.s("channel"))) {
                return ok(null);
            }
            String url = base(r) + "/download/yzj-" + latest.get("versionCode") + ".apk";
            Map<String, Object> view = new LinkedHashMap<>(latest);
            view.remove("channels");
            view.remove("content");
            view.putAll(map("md5", md5(s(latest, "content").getBytes(StandardCharsets.UTF_8)), "url", url, "downloadUrl", url));
            return ok(view);
        }
        if (p.startsWith("/download/yzj-")) {
            Map<String, Object> latest = (Map<String, Object>) data.get("latestVersion");
            return latest != null && p.equals("/download/yzj-" + latest.get("versionCode") + ".apk")
                    ? s(latest, "content").getBytes(StandardCharsets.UTF_8) : fail(1, "文件不存在");
        }
        if (p.startsWith("/protocol/")) {
            Map<String, Object> protocol = (Map<String, Object>) data.get("protocol");
            return s(protocol, "content").getBytes(StandardCharsets.UTF_8);
        }
        if (p.endsWith("/space/c/photo/load")) {
            // a person's picture (the app's default one has no userId): one plain square
            BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(0x3CBAFF));
            g.fillRect(0, 0, 96, 96);
            return png(image);
        }
        String me = user(r);
        if (me == null) {
            return null;
        }
        Map<String, Object> person = find("persons", "id", me);
        Object part = colleaguePaths(r, p, me, person);
        part = part != null ? part : accountPaths(r, p, me, person);
        part = part != null ? part : companyPaths(r, p, me, person);
        part = part != null ? part : contactPaths(r, p, me, person);
        part = part != null ? part : messagePaths(r, p, me, person);
        part = part != null ? part : appPaths(r, p, me, person);
        part = part != null ? part : checkinPaths(r, p, me, person);
        part = part != null ? part : customEmojiPaths(r, p, me);
        part = part != null ? part : orgPickerPaths(r, p, me);
        part = part != null ? part : meetingPaths(r, p, me, person);
        if (part != null) {
            return part;
        }
        // account and contacts
        if (p.endsWith("/verify_credentials.json")) {
            Map<String, Object> account = open(person);
            account.put("screen_name", person.get("name"));
            return account;
        }
        if (p.endsWith("/contacts/getOrgAndPersons") || p.endsWith("/contacts/getClientOrgCasvirPersons")) {
            return ok(org(r.s("orgId")));
        }
        if (p.matches(".*/contacts/(getPersonInfoById|getPersonsByIds|getPersonInfo|getPersonInfos|getPersonByOpenId)")) {
            return ok(persons(r.list("ids").isEmpty() ? r.list("openId") : r.list("ids"), me));
        }
        if (p.endsWith("/contacts/viewColleaguePhone")) {
            Map<String, Object> one = find("persons", "id", r.s("viewPersonId"));
            return one == null ? fail(1, "人员不存在") : ok(map("phone", one.get("defaultPhone")));
        }
        if (p.endsWith("/contacts/searchInfoForMobileEnd")) {
            List<Object> found = new ArrayList<>();
            String word = r.s("word").toLowerCase();
            for (Map<String, Object> one : list("persons")) {
                if ((s(one, "name") + s(one, "fullPinyin") + s(one, "defaultPhone") + s(one, "jobTitle")).toLowerCase().contains(word)) {
                    found.add(open(one));
                }
            }
            return ok(map("hasMore", false, "list", found));
        }
        // apps
        if (p.endsWith("/appservice/search/userApp") || p.endsWith("/lightapp/custAllAppList")) {
            List<Object> found = new ArrayList<>();
            for (Object category : userApps(me)) {
                for (Map<String, Object> app : (List<Map<String, Object>>) ((Map<String, Object>) category).get("apps")) {
                    if (s(app, "appName").contains(r.s("key"))) {
                        found.add(app);
                    }
                }
            }
            return ok(found);
        }
        if (p.endsWith("/lightapp/getLightInfo")) {
            Map<String, Object> app = find("apps", "appId", r.s("appId"));
            return app == null ? fail(1, "应用不存在") : ok(app(app));
        }
        if (p.endsWith("/addAppToUser.action") || p.endsWith("/appservice/manage/removeApp")) {
            List<Object> mine = (List<Object>) ((Map<String, Object>) data.get("userApps")).computeIfAbsent(me, k -> new ArrayList<>());
            for (String id : r.list(p.endsWith("/removeApp") ? "appId" : "appIds")) {
                mine.remove(id);
                if (!p.endsWith("/removeApp") && find("apps", "appId", id) != null) {
                    mine.add(id);
                }
            }
            person.put("appLastUpdateTime", now());
            changes++;
            return ok(map("code", 0, "msg", ""));
        }
        // files of the cloud disk
        if (p.endsWith("/docrest/doc/file/uploadfile")) {
            if (r.files.isEmpty()) {
                return fail(1, "没有文件");
            }
            List<Object> uploaded = new ArrayList<>();
            for (int i = 0; i < r.files.size(); i++) {
                uploaded.add(info(addFile(me, r.fileNames.get(i), r.files.get(i))));
            }
            return ok(uploaded);
        }
        if (p.endsWith("/docrest/doc/user/saveCloudDisk")) {
            List<Object> disk = disk(me);
            for (String id : r.list("fileIds").isEmpty() ? r.list("fileId") : r.list("fileIds")) {
                if (!disk.contains(id)) {
                    disk.add(id);
                }
            }
            return ok(null);
        }
        if (p.endsWith("/docrest/doc/user/showalluploadfile")) {
            List<Object> uploaded = new ArrayList<>();
            for (Map<String, Object> file : list("files")) {
                if (me.equals(file.get("ownerId"))) {
                    uploaded.add(0, info(file));
                }
            }
            return ok(map("data", uploaded));
        }
        if (p.endsWith("/docrest/doc/user/file/list")) {
            return ok(diskFiles(me));
        }
        if (p.endsWith("/docrest/doc/user/downloadfile")) {
            Map<String, Object> file = find("files", "fileId", r.s("fileId"));
            return file == null ? fail(1, "文件不存在") : content(file);
        }
        // to-dos
        if (p.endsWith("/newtodo/mobile/v1/listByTodoType") || p.endsWith("/newtodo/mobile/todo/search")) {
            // the list of the type, or (search) those of its to-dos whose title holds the word ("keywork")
            long type = r.num("todoType", 0);
            List<Object> found = new ArrayList<>();
            for (Map<String, Object> todo : list("todos")) {
                boolean done = todo.get("deal").equals(1L);
                if (me.equals(todo.get("personId")) && todo.get("delete").equals(0L) && s(todo, "title").contains(r.s("keywork")) && (type == 2 ? done : !done
                        && (type == 3 ? todo.get("later").equals(1L) : todo.get("later").equals(0L) && todo.get("todoType").equals(type)))) {
                    found.add(todo);
                }
            }
            return ok(map("more", 0, "list", found));
        }
        if (p.endsWith("/newtodo/mobile/action.json")) {
            Map<String, Object> todo = find("todos", "todosourceid", r.s("todosourceid"));
            if (todo == null) {
                return fail(1, "待办不存在");
            }
            Map<String, Object> action = (Map<String, Object>) r.json.get("actiontype");
            for (String key : Arrays.asList("read", "deal", "delete", "later")) {
                if (action != null && Long.valueOf(1).equals(action.get(key))) {
                    todo.put(key, 1L);
                }
            }
            return ok(null);
        }
        if (p.endsWith("/newtodo/mobile/v1/todoapplist")) {
            Map<Object, Object> apps = new LinkedHashMap<>();
            for (Map<String, Object> todo : list("todos")) {
                apps.put(todo.get("appid"), map("appid", todo.get("appid"), "appname", todo.get("appname")));
            }
            return ok(new ArrayList<>(apps.values()));
        }
        // the user agreement, settings and the company's administration
        if (p.endsWith("/protocol/getUserProtocolInfo")) {
            Map<String, Object> protocol = (Map<String, Object>) data.get("protocol");
            return ok(map("isAgree", agreed(me).contains(protocol.get("protocolId")), "protocolId", protocol.get("protocolId"),
                    "protocolUrl", base(r) + "/protocol/" + protocol.get("protocolId") + ".html", "status", 1));
        }
        if (p.endsWith("/protocol/agreeUserProtocol")) {
            agreed(me).add(r.s("protocolId"));
            return ok(null);
        }
        if (p.endsWith("/newrest/setNewFeature") || p.endsWith("/convers/user/setStatus.action")) {
            String key = r.s("key").isEmpty() ? r.s("name") : r.s("key");
            settings(me).put(key, r.json.get("value"));
            return ok(map(key, r.json.get("value")));
        }
        if (p.endsWith("/convers/user/getDutyState") || p.endsWith("/convers/user/switchDutyState")) {
            Map<String, Object> focus = focus(me);
            if (p.endsWith("/switchDutyState")) {
                String state = r.s("state");
                if (!Arrays.asList("none", "meeting", "offwork").contains(state)) {
                    return fail(1, "状态无效");
                }
                // a meeting lasts the person's meeting_duration in hours; off work, until his next working day
                long hours = s(focus, "meeting_duration").isEmpty() ? 1 : Long.parseLong(s(focus, "meeting_duration"));
                focus.put("state", state);
                focus.put("time", state.equals("meeting") ? System.currentTimeMillis() + hours * 3600000L
                        : state.equals("offwork") ? nextWorkingDay(s(focus, "working_day"), s(focus, "timezone")) : 0L);
            }
            if ((Long) focus.getOrDefault("time", 0L) > 0 && (Long) focus.get("time") <= System.currentTimeMillis()) {
                focus.put("state", "none");
                focus.put("time", 0L);
            }
            return ok(map("state", focus.getOrDefault("state", "none"), "time", focus.getOrDefault("time", 0L)));
        }
        if (p.endsWith("/convers/user/getAttr") || p.endsWith("/convers/user/setAttr")) {
            String name = r.s("name");
            if (!Arrays.asList("meeting_duration", "working_day", "timezone").contains(name)
                    || p.endsWith("/setAttr") && name.equals("meeting_duration") && !r.s("value").matches("[123]")) {
                return fail(1, "参数无效");
            }
            if (p.endsWith("/setAttr")) {
                focus(me).put(name, r.s("value"));
            }
            return ok(map("name", name, "value", s(focus(me), name)));
        }
        if (p.endsWith("/openaccess/focuspush/setMultiAttr")) {
            // the working days ("12345,18:00": days 1 Monday to 7 Sunday, the off-work time) and their timezone, kept as setAttr keeps them
            Map<String, Object> attrs = r.json.get("attrs") instanceof Map ? (Map<String, Object>) r.json.get("attrs") : map();
            String days = String.valueOf(attrs.get("working_day")), zone = String.valueOf(attrs.get("timezone"));
            if (!days.matches("[1-7]+,\\d\\d:\\d\\d") || !zone.matches("GMT[+-]\\d\\d:\\d\\d")) {
                return fail(1, "参数无效");
            }
            focus(me).put("working_day", days);
            focus(me).put("timezone", zone);
            return ok(map("working_day", days, "timezone", zone));
        }
        if (p.endsWith("/userFeatureSetting/saveOrUpdate")) {
            settings(me).put("strongRemindSwitch", r.s("strongRemindSwitch"));
            return ok(true);
        }
        if (p.endsWith("/userFeatureSetting/query")) {
            return ok(map(r.s("featureName"), settings(me).getOrDefault(r.s("featureName"), "off")));
        }
        if (p.endsWith("/newrest/createOrg")) {
            if (find("orgs", "id", r.s("parentId")) == null || r.s("orgName").isEmpty()) {
                return fail(1, "上级部门不存在");
            }
            Map<String, Object> org = map("id", "o" + (++ids), "name", r.s("orgName"), "parentId", r.s("parentId"), "adminIds", r.list("adminUserId"));
            list("orgs").add(org);
            return ok(org);
        }
        if (p.endsWith("/openaccess/mcloud/getParam")) {
            // the team's parameters (company.json "params"), which the app keeps as its team settings
            Map<String, Object> network = network(r.s("eid"));
            return network == null || !members(network).contains(me) ? fail(1, "团队不存在") : ok(network.get("params"));
        }
        if (p.endsWith("/mcloud/enterprise/auth")) {
            if (find("files", "fileId", r.s("idCardFileId")) == null || find("files", "fileId", r.s("orgCodeFileId")) == null) {
                return fail(1, "请先上传证件照片");
            }
            Map<String, Object> apply = new LinkedHashMap<>(r.json);
            apply.putAll(map("applicantId", me, "applyTime", now(), "status", 0));
            ((Map<String, Object>) data.get("company")).put("authApply", apply);
            return ok(null);
        }
        if (p.endsWith("/authorization/rest/authtype/list")) {
            return ok(list("authTypes"));
        }
        if (p.contains("/authorization/rest/personauth/")) {
            String oid = r.s("oid").isEmpty() ? me : r.s("oid");
            List<Object> found = new ArrayList<>();
            for (Map<String, Object> auth : list("personAuths")) {
                if (oid.equals(auth.get("oid")) && r.s("type").equals(s(auth, "type"))) {
                    if (p.endsWith("/update") && r.s("appId").equals(auth.get("appId"))) {
                        auth.put("status", r.num("status"));
                    }
                    found.add(map("appId", auth.get("appId"), "appName", find("apps", "appId", auth.get("appId")).get("appName"),
                            "status", auth.get("status"), "oid", oid));
                }
            }
            return ok(p.endsWith("/update") ? null : found);
        }
        if (p.endsWith("/robot-assistant/v3/intentDetect") || p.endsWith("/robot-assistant/v2/intentDetect")) {
            for (Map<String, Object> intent : list("assistant")) {
                List<Object> words = (List<Object>) intent.get("keywords");
                if (words.isEmpty() || words.stream().anyMatch(word -> r.s("sentence").contains((String) word))) {
                    Map<String, Object> reply = new LinkedHashMap<>(intent);
                    reply.remove("keywords");
                    reply.putAll(map("id", "a" + (++ids), "show", true, "broadcast", true));
                    return ok(reply);
                }
            }
        }
        return null;
    }

    // ---- account: what needs no signed-in user (registration, reset password, bind phone) ----

    /** The paths of this part, or null for a path it does not know. */
    private Object accountSignedOutPaths(Req r, String p) {
        if (p.endsWith("/newrest/authByThirdToken") && "WECHAT".equals(r.s("thirdType"))
                && (!r.s("thirdCode").isEmpty() || wechatTokens().containsKey(r.s("doToken")))) {
            return wechatLogin(r);
        }
        if (p.endsWith("/newrest/bindThirdPhone") || p.endsWith("/newrest/sendUnionCode")) {
            Map<String, Object> person = account(r.s("phone"));
            if (!wechatTokens().containsValue(r.s("unionId"))) {
                return fail(1, "微信授权已失效，请重新登录");
            }
            if (person != null && person.get("wechatUnionId") != null && !r.s("unionId").equals(person.get("wechatUnionId"))) {
                return fail(2031, "该手机号已绑定其他微信");
            }
            return person == null ? fail(100004, "该手机号未注册") : sms(r.s("phone"));
        }
        if (p.endsWith("/newrest/checkCode")) {
            return smsChecked(r.s("phone"), r.s("checkCode"), false) ? ok(null) : fail(1005, "验证码错误");
        }
        if (p.endsWith("/newrest/bindThirdParty")) {
            Map<String, Object> person = account(r.s("account"));
            if (!wechatTokens().containsValue(r.s("unionId")) || person == null) {
                return fail(1, "微信授权已失效，请重新登录");
            }
            if (!smsChecked(r.s("account"), r.s("checkCode"), true)) {
                return fail(1005, "验证码错误");
            }
            person.put("wechatUnionId", r.s("unionId"));
            return ok(null);
        }
        if (p.endsWith("/newrest/changePassword")) {
            Map<String, Object> person = account(r.s("userName"));
            if (person == null || !smsChecked(r.s("userName"), r.s("checkCode"), true)) {
                return fail(1005, "验证码错误");
            }
            person.put("password", desDecrypt(r.s("userName"), r.s("password")));
            return ok(null);
        }
        if (p.endsWith("/mcloud/user/resetPasswordByEmail")) {
            if (account(r.s("email")) == null) {
                return fail(100004, "该邮箱未注册");
            }
            System.out.println("Mail to " + r.s("email") + ": reset the password at " + base(r) + "/resetPassword?key=k" + (++ids));
            return ok(null);
        }
        if (p.equals("/qrcode/new")) {
            // the PC's login page: a QR code that the app scans, and its state that the page polls (/qrcode/status)
            String key = "q" + (++ids);
            qrKeys().put(key, map("status", "new"));
            System.out.println("QR login code: " + base(r) + "/qrlogin.do?key=" + key);
            return ok(map("key", key, "url", base(r) + "/qrlogin.do?key=" + key));
        }
        if (p.equals("/qrcode/status")) {
            return qrKeys().containsKey(r.s("key")) ? ok(qrKeys().get(r.s("key"))) : fail(1, "二维码已失效");
        }
        return null;
    }

    /**
     * WeChat sign-in. The stand-in has no WeChat to ask: an authorisation code stands for the WeChat user "wx" + code,
     * and the doToken answered with the bind request names that user at the sign-in after binding.
     */
    private Object wechatLogin(Req r) {
        String unionId = r.s("thirdCode").isEmpty() ? (String) wechatTokens().get(r.s("doToken")) : "wx" + r.s("thirdCode");
        Map<String, Object> person = find("persons", "wechatUnionId", unionId);
        if (person != null) {
            return ok(session(person, s(person, "defaultPhone")));
        }
        String doToken = "wt" + (++ids);
        wechatTokens().put(doToken, unionId);
        Map<String, Object> refusal = fail(2020, "请先绑定手机号");
        refusal.put("data", map("unionId", unionId, "wechatToken", unionId, "wechatOpenId", "wo" + unionId, "accessToken", "wa" + doToken,
                "doToken", doToken, "doTokenSecret", "wo" + unionId, "userId", ""));
        return refusal;
    }

    /** The WeChat users the stand-in answered a bind request for, by their doToken. */
    private Map<String, Object> wechatTokens() {
        return (Map<String, Object>) data.computeIfAbsent("wechatTokens", k -> new LinkedHashMap<>());
    }

    /** Sends an SMS code to the phone (printed), as the app's "get code" asks. */
    private Map<String, Object> sms(String phone) {
        codes.put(phone, String.format("%06d", random.nextInt(1000000)));
        System.out.println("SMS to " + phone + ": " + codes.get(phone));
        return ok(null);
    }

    /** Whether the code (DES-encrypted with the phone, as the app sends it) is the one sent to the phone; used, it is gone. */
    private boolean smsChecked(String phone, String encrypted, boolean use) {
        String code = codes.get(phone);
        boolean right = code != null && code.equals(desDecrypt(phone, encrypted));
        if (right && use) {
            codes.remove(phone);
        }
        return right;
    }

    /** The PC login QR codes issued, by key: their status ("new", "scanned", "confirmed") and who confirmed them. */
    private Map<String, Map<String, Object>> qrKeys() {
        return (Map<String, Map<String, Object>>) data.computeIfAbsent("qrKeys", k -> new LinkedHashMap<>());
    }

    // ---- colleagues: person lookups, the colleague store, the login and home start ----

    /** The paths of this part, or null for a path it does not know. */
    private Object colleaguePaths(Req r, String p, String me, Map<String, Object> person) {
        if (p.endsWith("/openaccess/contacts/getChangedAddress")) {
            // the colleague store's download (MessageService): a person of the session's company a line, changed since the
            // updateTime sent (all with none; the data file's persons as of this server's start), then this answer's time,
            // which the app sends next, and the count
            StringBuilder lines = new StringBuilder();
            int count = 0;
            Map<String, Object> company = sessionCompany(r);
            for (Map<String, Object> one : list("persons")) {
                if (members(company).contains(one.get("id")) && (one.containsKey("updateTime") ? s(one, "updateTime") : started).compareTo(r.s("updateTime")) >= 0) {
                    Map<String, Object> view = open(one);
                    view.put("id", personIn(company, s(one, "id")));
                    lines.append(Json.write(view)).append('\n');
                    count++;
                }
            }
            return lines + Json.write(map("updateTime", now())) + "\n" + Json.write(map("count", count)) + "\n";
        }
        if (p.endsWith("/extcontact/getextpersonsbyextids")
                || p.matches(".*/contacts/(getPersonInfoById|getPersonsByIds|getPersonInfo|getPersonInfos)") && r.list("ids").toString().contains("_ext")) {
            // "<wbUserId>_ext" is a person as an outside contact (Me.getExtId, PersonDetail.isExtPerson), "<extId>_ext" one
            // of the outside contacts (a recommended partner's card): answered under that id
            List<Object> found = new ArrayList<>();
            for (String id : p.endsWith("/getextpersonsbyextids") ? r.list("extids") : r.list("ids")) {
                for (Object view : persons(List.of(id.replaceFirst("_ext$", "")), me)) {
                    ((Map<String, Object>) view).put("id", id);
                    found.add(view);
                }
            }
            return ok(found);
        }
        if (p.endsWith("/openaccess/ad/getAds")) {
            // the ads of the location asked ("all": of every one), grouped by module
            Map<String, Map<String, Object>> modules = new LinkedHashMap<>();
            for (Map<String, Object> ad : list("ads")) {
                if (r.s("location").equals("all") || r.s("location").equals(ad.get("location"))) {
                    Map<String, Object> view = new LinkedHashMap<>(ad);
                    view.put("pictureUrl", base(r) + "/ad/" + ad.get("key") + ".png");
                    ((List<Object>) modules.computeIfAbsent(s(ad, "module"), k -> map("id", "ad-" + k, "module", k, "ads", new ArrayList<>()))
                            .get("ads")).add(view);
                }
            }
            return ok(new ArrayList<>(modules.values()));
        }
        if (p.startsWith("/ad/") && p.endsWith(".png")) {
            Map<String, Object> ad = find("ads", "key", p.substring(4, p.length() - 4));
            return ad == null ? fail(1, "广告不存在") : picture(s(ad, "key"));
        }
        return null;
    }

    /** When this server started, in the server's times (now()): the data file's persons are as of then. */
    private final String started = now();

    // ---- account and company ----

    /** The paths of this part, or null for a path it does not know. */
    private Object accountPaths(Req r, String p, String me, Map<String, Object> person) {
        if (p.endsWith("/newrest/changePasswordWithVerifyCode")) {
            String phone = s(person, "defaultPhone");
            if (!phone.equals(r.s("mobile")) || !smsChecked(phone, r.s("verifyCode"), true)) {
                return fail(1005, "验证码错误");
            }
            if (!r.s("oldPassword").isEmpty() && !person.get("password").equals(desDecrypt(phone, r.s("oldPassword")))) {
                return fail(1004, "原密码错误");
            }
            person.put("password", desDecrypt(phone, r.s("newPassword")));
            return ok(null);
        }
        if (p.endsWith("/newrest/verifyPhone") || p.endsWith("/newrest/trustDevice")) {
            Map<String, Object> owner = account(r.s("phone"));
            return owner != null && owner != person ? fail(2029, "该手机号已被其他账号绑定") : sms(r.s("phone"));
        }
        if (p.endsWith("/newrest/updatePhoneAccount") || p.endsWith("/newrest/updatePhoneAccountAppKey")) {
            String phone = r.s("phone").isEmpty() ? r.s("newPhone") : r.s("phone");
            Map<String, Object> owner = account(phone);
            if (owner != null && owner != person) {
                return fail(2029, "该手机号已被其他账号绑定");
            }
            if (!smsChecked(phone, r.s("checkCode").isEmpty() ? r.s("password") : r.s("checkCode"), true)) {
                return fail(1005, "验证码错误");
            }
            person.put("defaultPhone", phone);
            Map<String, Object> device = devices().get(r.s("openToken"));
            if (p.endsWith("/updatePhoneAccount") && device != null && person.get("trustedDevices") != null
                    && trusted(person, s(device, "deviceId")) == null) {
                ((List<Object>) person.get("trustedDevices")).add(device);
            }
            return ok(null);
        }
        if (p.endsWith("/tokenauth/getTrustedDevice")) {
            return ok(person.getOrDefault("trustedDevices", new ArrayList<>()));
        }
        if (p.endsWith("/tokenauth/delTrustedDevice")) {
            Map<String, Object> device = trusted(person, r.s("deviceId"));
            return device != null && ((List<Object>) person.get("trustedDevices")).remove(device) ? ok(null) : fail(1, "设备不存在");
        }
        if (p.endsWith("/newrest/canChangeBindPhone")) {
            return s(person, "defaultPhone").isEmpty() ? fail(1, "尚未绑定手机号") : ok(null);
        }
        if (p.endsWith("/newrest/checkUpdatePhone")) {
            Map<String, Object> owner = account(r.s("phone"));
            return owner == null ? ok(null) : fail(2029, owner == person ? "新手机号与当前绑定的手机号相同" : "该手机号已被其他账号绑定");
        }
        if (p.endsWith("/newrest/changeUserName")) {
            if (r.s("name").trim().isEmpty()) {
                return fail(1, "姓名不能为空");
            }
            person.put("name", r.s("name").trim());
            person.remove("isMobileFirstLogin");
            return ok(null);
        }
        if (p.endsWith("/newrest/getFollowFunctions")) {
            return ok(data.get("followFunctions"));
        }
        if (p.endsWith("/newrest/saveUserInfos")) {
            List<String> functions = r.list("functions");
            if (!((List<Object>) data.get("followFunctions")).containsAll(functions)) {
                return fail(1, "没有这个职能");
            }
            person.putAll(map("functions", functions, "industry", r.s("industry"), "scale", r.s("scale")));
            return ok(null);
        }
        if (p.endsWith("/qrlogin.do")) {
            // the PC login of a QR code this server issued (/qrcode/new): type 1 is the scan, type 2 the confirmation
            Map<String, Object> qr = qrKeys().get(r.s("key"));
            if (qr == null || !qr.get("status").equals("1".equals(r.s("type")) ? "new" : "scanned")) {
                return 404;
            }
            qr.putAll("1".equals(r.s("type")) ? map("status", "scanned") : map("status", "confirmed", "userId", me, "name", person.get("name")));
            return ok(null);
        }
        return null;
    }

    /** The device that signed in with each token: its id and name, as the login sent them. */
    private Map<String, Map<String, Object>> devices() {
        return (Map<String, Map<String, Object>>) data.computeIfAbsent("devices", k -> new LinkedHashMap<>());
    }

    /** The person's trusted device of that id, or null. */
    private Map<String, Object> trusted(Map<String, Object> person, String deviceId) {
        for (Map<String, Object> device : (List<Map<String, Object>>) person.getOrDefault("trustedDevices", new ArrayList<>())) {
            if (deviceId.equals(device.get("deviceId"))) {
                return device;
            }
        }
        return null;
    }

    // ---- company: create, join, switch, rename, invite, associated teams, org admin, notification settings ----

    /** The paths of this part, or null for a path it does not know. */
    private Object companyPaths(Req r, String p, String me, Map<String, Object> person) {
        if (p.endsWith("/newrest/getTeamTypeAndIndustry")) {
            return ok(data.get("teamTypes"));
        }
        if (p.endsWith("/newrest/getCodeList")) {
            Object codes = ((Map<String, Object>) data.get("codeLists")).get(r.s("code"));
            return codes == null ? fail(1, "没有这个代码表") : ok(codes);
        }
        if (p.endsWith("/newrest/createcompanyForV9")) {
            String name = r.s("companyname").trim();
            if (name.isEmpty() || networkNamed(name) != null) {
                return name.isEmpty() ? fail(1, "团队名称不能为空") : fail(100016, "该团队名称已被使用");
            }
            // the people listed who have an account are in it at once; the creator manages it
            List<Object> members = new ArrayList<>(Arrays.asList(me));
            for (Map<String, Object> one : (List<Map<String, Object>>) r.json.getOrDefault("persons", new ArrayList<>())) {
                Map<String, Object> other = account(s(one, "phone"));
                if (other != null && !members.contains(other.get("id"))) {
                    members.add(other.get("id"));
                }
            }
            Map<String, Object> network = map("eid", String.valueOf(++ids), "name", name, "memberIds", members,
                    "managerIds", new ArrayList<>(Arrays.asList(me)), "info", r.json.get("info"), "regdate", now().substring(0, 10));
            list("networks").add(network);
            return ok(map("eid", network.get("eid")));
        }
        if (p.endsWith("/newrest/searchnetworks") || p.endsWith("/newrest/uploadContactAndRecommend")) {
            // found by name, or recommended: the teams of the people in the phone's contacts that the user is not in
            List<Object> phones = new ArrayList<>();
            for (Map<String, Object> contact : (List<Map<String, Object>>) r.json.getOrDefault("contacts", new ArrayList<>())) {
                phones.addAll((List<Object>) contact.getOrDefault("phones", new ArrayList<>()));
                ((List<Object>) contact.getOrDefault("phones", new ArrayList<>())).forEach(phone -> phoneNames(me).put(String.valueOf(phone), contact.get("name")));
            }
            phones.forEach(phone -> phoneContacts(me).putIfAbsent(String.valueOf(phone), now()));
            List<Object> found = new ArrayList<>();
            for (Map<String, Object> network : networks()) {
                boolean known = members(network).stream().anyMatch(id -> phones.contains(find("persons", "id", id).get("defaultPhone")));
                if (p.endsWith("/searchnetworks") ? !r.s("keywords").isEmpty() && s(network, "name").contains(r.s("keywords"))
                        : known && !members(network).contains(me)) {
                    found.add(networkRow(network, me));
                }
            }
            return ok(found);
        }
        if (p.endsWith("/newrest/applyJoinNetwork")) {
            Map<String, Object> network = network(r.s("networkId"));
            if (network == null || members(network).contains(me)) {
                return network == null ? fail(1, "团队不存在") : fail(1, "你已是该团队的成员");
            }
            applies(network).put(me, map("userId", me, "msg", r.s("msg"), "type", r.s("type"), "applyTime", now()));
            return ok(networkRow(network, me));
        }
        if (p.endsWith("/newrest/mynetworklists")) {
            List<Object> mine = new ArrayList<>();
            for (Map<String, Object> network : networks()) {
                if (members(network).contains(me) || applies(network).containsKey(me)) {
                    mine.add(networkRow(network, me));
                }
            }
            return ok(mine);
        }
        if (p.endsWith("/newrest/getNetworkInfo")) {
            Map<String, Object> network = network(r.s("eid"));
            return network == null ? fail(1, "团队不存在") : ok(networkRow(network, me));
        }
        if (p.endsWith("/newrest/findNetworkInfoByEid")) {
            Map<String, Object> network = network(r.s("eid"));
            return network == null ? fail(1, "团队不存在") : ok(map("networkPhotoUrl", "", "networkName", network.get("name"),
                    "userCount", String.valueOf(members(network).size()), "allowMemberCount", true));
        }
        if (p.endsWith("/user/getPersonsByNetworkId")) {
            Map<String, Object> network = network(r.s("networkId"));
            if (network == null) {
                return fail(1, "团队不存在");
            }
            List<Object> members = new ArrayList<>();
            for (Object id : members(network)) {
                Map<String, Object> one = find("persons", "id", id);
                members.add(map("name", one.get("name"), "photoUrl", s(one, "photoUrl"), "isAdmin", managers(network).contains(id)));
            }
            return ok(members);
        }
        if (p.endsWith("/newrest/changeNetworkName")) {
            Map<String, Object> network = network(r.s("eid"));
            String name = r.s("name").trim();
            if (network == null || !managers(network).contains(me) || name.isEmpty()) {
                return fail(1, name.isEmpty() ? "团队名称不能为空" : "只有管理员可以修改团队名称");
            }
            if (networkNamed(name) != null && networkNamed(name) != network) {
                return fail(30023, "该团队名称已被使用");
            }
            network.put("name", name);
            return ok(null);
        }
        if (p.endsWith("/snsapi/invite/getShortLink.json")) {
            Map<String, Object> network = network(r.s("eid"));
            if (network == null || !members(network).contains(me)) {
                return fail(5017, "你不是该团队的成员，不能邀请");
            }
            Map<String, Object> link = map("url", base(r) + "/invite/" + network.get("eid") + "/" + me + "?p=" + r.s("invite_phone"),
                    "title", person.get("name") + "邀请你加入" + network.get("name"), "desc", "", "remainingValidDays", 7, "errorCode", 0,
                    "expireTime", System.currentTimeMillis() + 7L * 24 * 3600 * 1000);
            // one with an account gets the invitation in the app (5018), unless already in the team (5019)
            Map<String, Object> invited = account(r.s("invite_phone"));
            if (invited != null) {
                link.put("errorCode", members(network).contains(invited.get("id")) ? 5019L : 5018L);
            }
            if (!r.s("invite_phone").isEmpty() && !link.get("errorCode").equals(5019L)) {
                ((List<Object>) network.computeIfAbsent("invited", k -> new ArrayList<>())).add(map("phone", r.s("invite_phone"),
                        "name", r.s("invite_name"), "inviterId", me, "time", now()));
            }
            return ok(link);
        }
        if (p.endsWith("/msgassist/relation/defaultNetworkId.json")) {
            return ok(map("defNetworkId", ((Map<String, Object>) data.get("company")).get("eid")));
        }
        if (p.contains("/msgassist/relation/")) {
            // the teams whose messages the default team's assistant shows: teams the user is in, other than the default
            List<Object> bound = (List<Object>) settings(me).computeIfAbsent("relations", k -> new ArrayList<>());
            Map<String, Object> network = network(r.s("networkId"));
            if (p.endsWith("/create.json") && (network == null || !members(network).contains(me) || network == data.get("company"))) {
                return fail(1, "只能关联你已加入的其他团队");
            }
            if (p.endsWith("/create.json") && !bound.contains(r.s("networkId"))) {
                bound.add(r.s("networkId"));
            }
            if (p.endsWith("/delete.json") && !bound.remove(r.s("networkId"))) {
                return fail(1, "该团队未关联");
            }
            return ok(p.endsWith("/list.json") ? bound : null);
        }
        if (p.endsWith("/redpacket/rest/grab/doGrab.json")) {
            return grab(r, me);
        }
        // the new-message notification settings
        if (p.endsWith("/convers/user/getFocusAttention.action") || p.endsWith("/convers/user/setFocusAttention.action")) {
            if (p.endsWith("/setFocusAttention.action")) {
                settings(me).put("focusAttention", r.s("value"));
            }
            return ok(map("value", String.valueOf(settings(me).getOrDefault("focusAttention", "false"))));
        }
        if (p.endsWith("/convers/user/getNoDisturb.action")) {
            return ok(settings(me).getOrDefault("noDisturb", map("enable", 0, "from", "22:00", "to", "08:00", "timezone", "GMT+08:00")));
        }
        if (p.endsWith("/convers/v2/updateDoNotDisturb")) {
            settings(me).put("noDisturb", map("enable", r.num("enable"), "from", r.s("from"), "to", r.s("to"), "timezone", r.s("timezone")));
            return ok(null);
        }
        if (p.endsWith("/convers/user/getStatus.action")) {
            return ok(map(r.s("name"), settings(me).getOrDefault(r.s("name"), false)));
        }
        return null;
    }

    /** The companies: the data file's own, in which every person is, and the others ("networks"), each with its members. */
    private List<Map<String, Object>> networks() {
        List<Map<String, Object>> all = new ArrayList<>(Arrays.asList((Map<String, Object>) data.get("company")));
        all.addAll(list("networks"));
        return all;
    }

    private Map<String, Object> network(String eid) {
        for (Map<String, Object> network : networks()) {
            if (eid.equals(network.get("eid"))) {
                return network;
            }
        }
        return null;
    }

    private Map<String, Object> networkNamed(String name) {
        for (Map<String, Object> network : networks()) {
            if (name.equals(network.get("name"))) {
                return network;
            }
        }
        return null;
    }

    private List<Object> members(Map<String, Object> network) {
        if (network != data.get("company")) {
            return (List<Object>) network.get("memberIds");
        }
        List<Object> all = new ArrayList<>();
        list("persons").forEach(one -> all.add(one.get("id")));
        return all;
    }

    private List<Object> managers(Map<String, Object> network) {
        if (network != data.get("company")) {
            return (List<Object>) network.get("managerIds");
        }
        List<Object> admins = new ArrayList<>();
        list("persons").stream().filter(one -> Long.valueOf(1).equals(one.get("isAdmin"))).forEach(one -> admins.add(one.get("id")));
        return admins;
    }

    /** The requests to join the company not yet answered, by who asked. */
    private Map<String, Object> applies(Map<String, Object> network) {
        return (Map<String, Object>) network.computeIfAbsent("applies", k -> new LinkedHashMap<>());
    }

    /** A company as the lists of companies show it to the user. */
    private Map<String, Object> networkRow(Map<String, Object> network, String me) {
        List<Object> managers = new ArrayList<>();
        for (Object id : managers(network)) {
            managers.add(map("userId", id, "name", find("persons", "id", id).get("name")));
        }
        String status = members(network).contains(me) ? "JOINED" : applies(network).containsKey(me) ? "APPLYED" : "UNJOINED";
        return map("networkId", network.get("eid"), "eid", network.get("eid"), "networkName", network.get("name"), "networkSubType", "NORMAL",
                "unstatus", status, "joinable", true, "usercount", String.valueOf(members(network).size()), "managers", managers,
                "regdate", network.get("regdate"));
    }

    /** The token login's session in the company named (the data file's own when none), or the refusal for one the person is not in. */
    private Map<String, Object> enter(Map<String, Object> session, String eid) {
        Map<String, Object> network = network(eid.isEmpty() ? s((Map<String, Object>) data.get("company"), "eid") : eid);
        if (network == null || !members(network).contains(session.get("id"))) {
            return fail(1, "你不是该团队的成员");
        }
        session.putAll(map("eid", network.get("eid"), "wbNetworkId", network.get("eid"), "networkId", network.get("eid"),
                "companyName", network.get("name"), "id", personIn(network, s(session, "id"))));
        sessionEids.put((String) session.get("token"), lastEid = s(network, "eid"));
        return ok(session);
    }

    /** A person's id in the company: his own in the data file's, "<id>-<eid>" in another (each company has its own persons). */
    private String personIn(Map<String, Object> network, String id) {
        return network == data.get("company") ? id : id + "-" + network.get("eid");
    }

    /** A red packet of a chat: looked at (isGrab 0) or opened (1); each person gets the next of its amounts once. */
    private Object grab(Req r, String me) {
        Map<String, Object> packet = find("redPackets", "redId", r.s("redId"));
        Map<String, Object> group = find("groups", "groupId", r.s("groupId"));
        if (packet == null || group == null || !group.get("groupId").equals(packet.get("groupId"))
                || !((List<Object>) group.get("participantIds")).contains(me)) {
            return fail(1, "红包不存在");
        }
        Map<String, Object> grabbed = (Map<String, Object>) packet.computeIfAbsent("grabbed", k -> new LinkedHashMap<>());
        List<Object> amounts = (List<Object>) packet.get("amounts");
        Map<String, Object> answer = map("redId", packet.get("redId"), "typeName", packet.get("typeName"), "totalAmount", packet.get("totalAmount"),
                "message", packet.get("message"), "status", 0);
        if (grabbed.containsKey(me)) {
            answer.put("status", 3L);
        } else if (s(packet, "expireTime").compareTo(now()) < 0) {
            answer.putAll(map("status", 1, "message", "该红包已过期"));
        } else if (grabbed.size() >= amounts.size()) {
            answer.putAll(map("status", 2, "message", "手慢了，红包派完了"));
        } else if ("1".equals(r.s("isGrab"))) {
            grabbed.put(me, amounts.get(grabbed.size()));
            answer.putAll(map("status", 2, "amount", grabbed.get(me), "button", "查看领取详情"));
        }
        return ok(answer);
    }

    // ---- contacts, search and to-dos ----

    /** The paths of this part, or null for a path it does not know. */
    private Object contactPaths(Req r, String p, String me, Map<String, Object> person) {
        if (p.endsWith("/openaccess/newrest/getPartnerNum")) {
            // my external contacts
            return ok(extContacts(me, "ownerIds").size());
        }
        if (p.endsWith("/inforecommend/info/recommendPartners")) {
            // the external people recommended to the user, and those who asked him (askedIds), 20 a page; status 6: already my
            // external contact or invited by me (sendinvite), 2: asked me, 1: not yet
            if (!me.equals(r.s("userId"))) {
                return fail(1, "无权查看");
            }
            List<Object> found = new ArrayList<>();
            for (Map<String, Object> one : list("extContacts")) {
                boolean asked = extContacts(me, "askedIds").contains(one), invited = list("extInvites").stream()
                        .anyMatch(invite -> me.equals(invite.get("inviterId")) && invite.get("phone").equals(one.get("phone")));
                if (asked || extContacts(me, "recommendedTo").contains(one)) {
                    found.add(map("extId", one.get("extId"), "userId", one.get("extId"), "fromUserId", one.getOrDefault("fromUserId", one.get("extId")),
                            "msg", one.get("msg"), "name", one.get("name"), "phone", one.get("phone"), "companyName", one.get("companyName"),
                            "jobTitle", one.get("jobTitle"), "status", ((List<Object>) one.get("ownerIds")).contains(me) || invited ? 6 : asked ? 2 : 1));
                }
            }
            int from = (int) Math.min(found.size(), (Math.max(1, r.num("pageNo")) - 1) * 20);
            return ok(map("partnerInfos", found.subList(from, Math.min(found.size(), from + 20))));
        }
        if (p.endsWith("/openaccess/extcontact/getCrmType")) {
            Map<String, Object> company = (Map<String, Object>) data.get("company");
            return company.get("eid").equals(r.s("eid")) ? ok(data.get("crmTypes")) : fail(1, "企业不存在");
        }
        if (p.endsWith("/openaccess/extcontact/invitebycard")) {
            return inviteByCard(r, me);
        }
        if (p.endsWith("/openaccess/extcontact/sendinvite")) {
            // invitations to be my external contact, by phone (a recommended partner's 添加): kept, the next recommendPartners reads them
            Map<String, Object> phones = r.s("phones").isEmpty() ? map() : (Map<String, Object>) new Json(r.s("phones")).value();
            for (String id : r.list("extids")) {
                // an outside person's card (加为外部好友) invites him by his id, "<extId>_ext": by his phone
                Map<String, Object> ext = find("extContacts", "extId", id.replaceFirst("_ext$", ""));
                if (ext != null) {
                    phones.put(s(ext, "phone"), ext.get("name"));
                }
            }
            List<Object> results = new ArrayList<>();
            for (Map.Entry<String, Object> one : phones.entrySet()) {
                list("extInvites").add(map("phone", one.getKey(), "name", one.getValue(), "inviterId", me, "time", now()));
                results.add(map("success", true));
            }
            return phones.isEmpty() ? fail(1, "请输入手机号") : ok(map("list", results));
        }
        if (p.endsWith("/openaccess/newrest/createbatchunverifieduserext")) {
            // the picked phone contacts (userStr: Base64 of [{"phone", "name"}]) made the user's outside contacts, one each: a
            // person with that phone as an outside contact ("<id>_ext"), else the outside contact of the phone, kept new if none
            List<Map<String, Object>> picked = r.s("userStr").isEmpty() ? List.of()
                    : (List<Map<String, Object>>) new Json(new String(Base64.getMimeDecoder().decode(r.s("userStr")), StandardCharsets.UTF_8)).value();
            List<Object> made = new ArrayList<>();
            for (Map<String, Object> one : picked) {
                Map<String, Object> colleague = find("persons", "defaultPhone", one.get("phone")), ext = find("extContacts", "phone", one.get("phone"));
                if (colleague == null && ext == null) {
                    ext = map("extId", "e" + (++ids), "name", one.get("name"), "phone", one.get("phone"), "status", 1, "ownerIds", new ArrayList<>());
                    list("extContacts").add(ext);
                }
                if (colleague == null && !((List<Object>) ext.get("ownerIds")).contains(me)) {
                    ((List<Object>) ext.get("ownerIds")).add(me);
                }
                Map<String, Object> who = colleague != null ? colleague : ext;
                made.add(map("extId", (colleague != null ? who.get("id") : who.get("extId")) + "_ext", "name", who.get("name"),
                        "phone", one.get("phone"), "status", who.get("status")));
            }
            return made.isEmpty() ? fail(1, "请选择联系人") : ok(made);
        }
        if (p.endsWith("/openaccess/extcontact/canAdd")) {
            // whether the account (a phone, or a person's id) may be invited as my external contact: not me, and an id that exists
            String account = r.s("account").replaceFirst("_ext$", "");
            if (account.isEmpty() || account.equals(me) || account.equals(person.get("defaultPhone"))) {
                return fail(1, "不能添加自己为外部好友");
            }
            return account.matches("1\\d{10}") || find("extContacts", "extId", account) != null || find("persons", "id", account) != null
                    ? ok(null) : fail(1, "该用户不存在");
        }
        if (p.endsWith("/openaccess/extcontact/getExtUserAcceptDetail")) {
            // an outside person's request to me, as his card reads it: status 2 while he has asked me (his askedIds) and is not yet my
            // contact, with his words; 0 otherwise
            Map<String, Object> ext = find("extContacts", "extId", r.s("userId"));
            if (ext == null && find("persons", "id", r.s("userId")) == null) {
                return fail(1, "该用户不存在");
            }
            boolean asked = ext != null && extContacts(me, "askedIds").contains(ext) && !((List<Object>) ext.get("ownerIds")).contains(me);
            return ok(map("status", asked ? 2 : 0, "extUserAcceptDetailInfoList", !asked ? List.of()
                    : List.of(map("msgId", "ask-" + ext.get("extId"), "fromUserId", ext.get("extId"), "toUserId", me, "msg", ext.get("msg")))));
        }
        if (p.endsWith("/openaccess/extcontact/acceptExtUser")) {
            // a partner's request (his askedIds hold me) accepted: he becomes my external contact
            Map<String, Object> asker = find("extContacts", "extId", r.s("userId"));
            if (asker == null || !extContacts(me, "askedIds").contains(asker)) {
                return fail(1, "对方没有申请添加你");
            }
            if (!((List<Object>) asker.get("ownerIds")).contains(me)) {
                ((List<Object>) asker.get("ownerIds")).add(me);
            }
            return ok(null);
        }
        if (p.endsWith("/api/linkspace/space/app/list")) {
            // my linked spaces whose name holds the key
            List<Object> found = new ArrayList<>();
            for (Map<String, Object> space : spaces(me)) {
                if (s(space, "spaceName").contains(r.s("key"))) {
                    found.add(map("id", space.get("id"), "eid", space.get("eid"), "spaceName", space.get("spaceName"),
                            "userType", String.valueOf(spaceUserType(space))));
                }
            }
            return ok(map("list", found, "total", found.size()));
        }
        if (p.endsWith("/api/linkspace/groupChat/pc/getSpaceList") || p.endsWith("/api/league/linkleague/pc/listByUser")) {
            // the partner ecosystem: my linked spaces (userType 1 in the one my company leads), or the leagues I am in
            boolean spaces = p.endsWith("/getSpaceList");
            List<Object> found = new ArrayList<>();
            for (Map<String, Object> one : spaces ? spaces(me) : list("leagues")) {
                if (spaces || ((List<Object>) one.get("memberIds")).contains(me)) {
                    found.add(spaces ? map("id", one.get("id"), "spaceName", one.get("spaceName"), "userType", spaceUserType(one))
                            : map("id", one.get("id"), "leagueName", one.get("name")));
                }
            }
            return ok(map("list", found, "total", found.size()));
        }
        if (p.endsWith("/api/linkspace/spaceUser/app/isShowGroupChat")) {
            // the selector's and forwarding's linked-space group chats: shown to a member of a linked space
            return ok(map("isShowGroupChatByH5", false, "isShowGroupChatByNative", !spaces(me).isEmpty()));
        }
        if (p.endsWith("/openaccess/extcontact/getContactExtUsers")) {
            // the phone contacts the user uploaded (uploadContactAndRecommend) who are people of the company, those uploaded
            // since the updateTime sent (all with none): a person a line, then this answer's time, which the app sends next,
            // and the count
            StringBuilder lines = new StringBuilder();
            int count = 0;
            for (Map.Entry<String, Object> contact : phoneContacts(me).entrySet()) {
                Map<String, Object> one = find("persons", "defaultPhone", contact.getKey());
                if (one != null && !me.equals(one.get("id")) && String.valueOf(contact.getValue()).compareTo(r.s("updateTime")) >= 0) {
                    Map<String, Object> view = open(one);
                    view.putAll(map("pinyin", one.get("fullPinyin"), "extstatus", 1, "contactName", phoneNames(me).get(contact.getKey())));
                    lines.append(Json.write(view)).append('\n');
                    count++;
                }
            }
            return lines + Json.write(map("updateTime", now())) + "\n" + Json.write(map("count", count)) + "\n";
        }
        if (p.endsWith("/openaccess/newrest/savemycontacts")) {
            // my card's phone, e-mail and other rows as I edit them (SetProfileActivity), read back by getPersonInfo
            person.put("contact", r.json.get("contact"));
            return ok(null);
        }
        if (p.matches(".*/(mcloud/user/updateJobTitle|newrest/setGender|newrest/changeHireDate|newrest/changeIdentityId|newrest/changePositiveDate|newrest/changeTeamUserName)")) {
            // my profile's other saves (SetProfileActivity, SetMyJobActivity): kept on me, read back by getPersonInfo, where
            // the company lets people edit the field or I am an admin
            String field = Arrays.asList("jobTitle", "gender", "hireDate", "identityId", "positiveDate", "name")
                    .get(Arrays.asList("updateJobTitle", "setGender", "changeHireDate", "changeIdentityId", "changePositiveDate", "changeTeamUserName")
                            .indexOf(p.substring(p.lastIndexOf('/') + 1)));
            if (!Boolean.TRUE.equals(((Map<String, Object>) data.get("editableFields")).get(field)) && !Long.valueOf(1).equals(person.get("isAdmin"))
                    || r.s(field).trim().isEmpty()) {
                return fail(1, "该信息不允许修改");
            }
            person.put(field, field.equals("gender") ? (Object) Long.valueOf(r.s(field)) : r.s(field).trim());
            return ok(null);
        }
        if (p.endsWith("/newtodo/mobile/changeToLater")) {
            // 稍后处理: my undone to-do moves to the later list (listByTodoType 3)
            Map<String, Object> todo = find("todos", "todosourceid", r.s("todosourceid"));
            if (todo == null || !me.equals(todo.get("personId")) || todo.get("deal").equals(1L)) {
                return fail(1, "待办不存在");
            }
            todo.put("later", 1L);
            return ok(null);
        }
        if (p.endsWith("/openaccess/newrest/getPersonInfo")) {
            return ok(persons(r.list("ids"), me));
        }
        if (p.endsWith("/gateway/xt-robot/searchRobot")) {
            List<Object> found = new ArrayList<>();
            for (Map<String, Object> robot : list("robots")) {
                if (s(robot, "robotName").contains(r.s("robotName"))) {
                    found.add(robot);
                }
            }
            return ok(map("hasMore", false, "list", found));
        }
        if (p.endsWith("/pubacc_v2/api/searchPubaccByName")) {
            // the public accounts found are shown as their public groups
            List<Object> found = new ArrayList<>();
            for (Map<String, Object> account : list("publicAccounts")) {
                if (s(account, "name").contains(r.s("name"))) {
                    found.add(map("groupId", account.get("id"), "groupName", account.get("name"), "groupType", 4, "status", 3));
                }
            }
            return ok(map("hasMore", false, "list", found));
        }
        if (p.endsWith("/search/GroupUser/searchGroupInfoByName")) {
            List<Object> found = new ArrayList<>();
            for (Map<String, Object> group : list("groups")) {
                if (group.get("groupType").equals(2L) && ((List<Object>) group.get("participantIds")).contains(me)
                        && (s(group, "groupName") + names((List<String>) group.get("participantIds"))).contains(r.s("criteria"))) {
                    found.add(searchGroup(group));
                }
            }
            // the app reads this answer whole, not its data: {"success", "result"}
            return map("success", true, "result", page(found, r.num("pageIndex", 1), r.num("pageRows", 10)));
        }
        if (p.endsWith("/xuntong/ecLite/convers/pubacct/publicAccountList.action")) {
            List<Object> accounts = new ArrayList<>();
            for (Map<String, Object> account : list("publicAccounts")) {
                accounts.add(publicAccount(account, me));
            }
            return ok(accounts);
        }
        if (p.endsWith("/xuntong/ecLite/convers/pubacct/subscribePublicAccount.action")) {
            Map<String, Object> account = find("publicAccounts", "id", r.s("id"));
            if (account == null) {
                return fail(1, "公众号不存在");
            }
            List<Object> subscribers = (List<Object>) account.get("subscriberIds");
            subscribers.remove(me);
            if (r.num("data") == 1) {
                subscribers.add(me);
            }
            // the account's group, where its messages are, comes to his list or leaves it
            Map<String, Object> group = find("groups", "participantIds", List.of(account.get("id")));
            if (group != null) {
                touch(group);
            }
            return ok(null);
        }
        if (p.endsWith("/gateway/statusUserService/status/getStatus")) {
            return ok(data.get("workStatuses"));
        }
        if (p.endsWith("/gateway/statusUserService/status/changeStatus")) {
            for (Map<String, Object> status : (List<Map<String, Object>>) data.get("workStatuses")) {
                // the app sends the status in the phone's language
                if ((status.get("status").equals(r.s("status")) || status.get("status_en").equals(r.s("status"))) && status.get("type").equals(r.s("type"))) {
                    person.put("workStatus", status);
                    return ok(null);
                }
            }
            return fail(1, "状态不存在");
        }
        if (p.endsWith("/openaccess/newrest/getCustomCardInfo")) {
            // my name card: my own data, with what I saved on the card in place of it
            Map<String, Object> card = open(person);
            card.put("eName", ((Map<String, Object>) data.get("company")).get("name"));
            card.putAll((Map<String, Object>) person.getOrDefault("card", map()));
            return ok(card);
        }
        if (p.endsWith("/openaccess/newrest/saveCustomCardInfo")) {
            person.put("card", map("eName", r.s("companyName"), "companyName", r.s("companyName"), "department", r.s("department"),
                    "jobTitle", r.s("jobTitle"), "picId", r.s("picId")));
            return ok(null);
        }
        if (p.endsWith("/newtodo/mobile/batchApproveTodos")) {
            // approves my undone approval to-dos (type 1); the others fail
            List<String> done = new ArrayList<>(), failed = new ArrayList<>();
            for (String id : r.list("todosourceids")) {
                Map<String, Object> todo = find("todos", "todosourceid", id);
                boolean approvable = todo != null && me.equals(todo.get("personId")) && todo.get("deal").equals(0L) && todo.get("todoType").equals(1L);
                if (approvable) {
                    todo.put("deal", 1L);
                }
                (approvable ? done : failed).add(id);
            }
            return ok(map("successIds", done, "failIds", failed));
        }
        if (p.endsWith("/openaccess/newrest/getAllowPropertiesByEid")) {
            // the fields of their profile that the company lets people edit
            return ok(data.get("editableFields"));
        }
        if (p.endsWith("/openaccess/newrest/changeBirthday")) {
            if (!Boolean.TRUE.equals(((Map<String, Object>) data.get("editableFields")).get("birthday")) || r.s("birthday").isEmpty()) {
                return fail(1, "该信息不允许修改");
            }
            person.putAll(map("birthday", r.s("birthday"), "isLunar", Boolean.valueOf(r.s("isLunar"))));
            return ok(null);
        }
        if (p.endsWith("/openaccess/roletag/getRoleTagGroup")) {
            // the company's role groups of the asked apps, by app
            Map<Object, Map<String, Object>> apps = new LinkedHashMap<>();
            for (Map<String, Object> group : list("roleGroups")) {
                if (r.list("appIds").contains(s(group, "appId"))) {
                    apps.computeIfAbsent(group.get("appName"), k -> map("appName", k, "tags", new ArrayList<>()));
                    ((List<Object>) apps.get(group.get("appName")).get("tags")).add(map("appId", group.get("appId"),
                            "groupId", group.get("groupId"), "groupName", group.get("groupName")));
                }
            }
            return ok(new ArrayList<>(apps.values()));
        }
        if (p.endsWith("/openaccess/roletag/getRoleByGroupIdForMobile")) {
            Map<String, Object> group = find("roleGroups", "groupId", r.s("groupId"));
            List<Object> roles = new ArrayList<>();
            for (Map<String, Object> role : group == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) group.get("roles")) {
                roles.add(map("id", role.get("id"), "appid", group.get("appId"), "rolename", role.get("rolename"),
                        "personCount", String.valueOf(((List<Object>) role.get("personIds")).size())));
            }
            return ok(roles);
        }
        if (p.endsWith("/openaccess/roletag/getPersonByRoleId")) {
            List<Object> people = new ArrayList<>();
            for (Map<String, Object> group : list("roleGroups")) {
                for (Map<String, Object> role : (List<Map<String, Object>>) group.get("roles")) {
                    if (r.s("roleId").equals(role.get("id"))) {
                        for (Object id : (List<Object>) role.get("personIds")) {
                            people.add(map("personId", id, "name", find("persons", "id", id).get("name")));
                        }
                    }
                }
            }
            return ok(people);
        }
        Map<String, Object> crm = (Map<String, Object>) data.get("crm");
        if (p.endsWith("/crmcommon/index/crmUser")) {
            return ok(((List<Object>) crm.get("users")).contains(r.s("oid")));
        }
        if (p.endsWith("/crmcommon/customer/list")) {
            // findType 0: all the company's customers, 1: mine, 2: those I follow, 3: those I take part in
            String[] field = {null, "responsibleId", "followerIds", "partIds"};
            long type = r.num("findType"), size = r.num("pageSize", 20), from = (r.num("page", 1) - 1) * size;
            List<Object> found = new ArrayList<>();
            for (Map<String, Object> customer : (List<Map<String, Object>>) crm.get("customers")) {
                boolean mine = involved(customer, me, "responsibleId") || involved(customer, me, "followerIds") || involved(customer, me, "partIds");
                if ((type == 0 || involved(customer, me, field[(int) type])) && found.size() < from + size) {
                    Map<String, Object> view = new LinkedHashMap<>(customer);
                    view.putAll(map("responsiblePersonName", find("persons", "id", customer.get("responsibleId")).get("name"),
                            "status", mine ? 1 : ((List<Object>) customer.get("applicantIds")).contains(me) ? 3 : 2));
                    found.add(view);
                }
            }
            return ok(found.subList((int) Math.min(from, found.size()), found.size()));
        }
        // search: chat records, files of the chats and of the cloud disk
        if (p.endsWith("/convers/text/searchByGroup")) {
            // the chats I am in with messages that hold the word (of the sender asked), each with its count and first hit
            Map<String, Object> ext = r.json.get("extParam") instanceof Map ? (Map<String, Object>) r.json.get("extParam") : map();
            List<Object> found = new ArrayList<>();
            for (Map<String, Object> group : list("groups")) {
                List<Object> hits = new ArrayList<>();
                for (Map<String, Object> msg : ((List<Object>) group.get("participantIds")).contains(me) ? groupMessages(group) : new ArrayList<Map<String, Object>>()) {
                    if (hit(msg, r.s("word"), s(ext, "senderId"), "")) {
                        hits.add(map("message", searchMessage(msg, me)));
                    }
                }
                if (!hits.isEmpty()) {
                    found.add(map("group", searchGroup(group), "messageNumFound", hits.size(), "messageList", hits.subList(0, 1), "hasMore", hits.size() > 1));
                }
            }
            return ok(page(found, r.num("page", 1), r.num("count", 10)));
        }
        if (p.endsWith("/convers/v2/text/searchInGroup") || p.endsWith("/convers/v2/file/search.action") || p.endsWith("/convers/v2/fileInGroup/search.action")) {
            // the messages (or the files sent) of the chat asked, or of all my chats, that match the word and the filters
            boolean files = !p.endsWith("/searchInGroup");
            List<Object> found = new ArrayList<>();
            for (Map<String, Object> group : list("groups")) {
                if (!((List<Object>) group.get("participantIds")).contains(me) || !r.s("groupId").isEmpty() && !r.s("groupId").equals(group.get("groupId"))) {
                    continue;
                }
                for (Map<String, Object> msg : groupMessages(group)) {
                    Map<String, Object> file = find("files", "fileId", msg.get("fileId"));
                    String text = files ? (file == null ? "" : s(file, "fileName")) : s(msg, "content");
                    if ((files ? file != null && (r.s("fileExt").isEmpty() || r.s("fileExt").contains(s(file, "fileExt"))) : !msg.containsKey("fileId"))
                            && hit(map("content", text, "fromUserId", msg.get("fromUserId"), "sendTime", msg.get("sendTime")), r.s("word"), r.s("senderId"), r.s("startDate"))) {
                        found.add(0, map("group", searchGroup(group), "message", searchMessage(msg, me)));
                    }
                }
            }
            return ok(page(found, r.num("page", 1), r.num("count", 10)));
        }
        if (p.endsWith("/search/cloudFile/searchCloudFile")) {
            // the files on my cloud disk whose name holds the keyword (of the kinds asked), as the disk lists them
            List<Object> found = new ArrayList<>();
            for (Object id : disk(me)) {
                Map<String, Object> file = find("files", "fileId", id);
                if (file != null && s(file, "fileName").contains(r.s("keyword")) && (r.s("fileExt").isEmpty() || r.s("fileExt").contains(s(file, "fileExt")))) {
                    found.add(map("file_id", file.get("fileId"), "file_name", file.get("fileName"), "file_ext", file.get("fileExt"),
                            "file_size", String.valueOf(content(file).length), "file_md5", md5(content(file)),
                            "upload_time", String.valueOf(Long.parseLong(s(file, "uploadTime")) / 1000), "uid", file.get("ownerId"),
                            "username", file.get("ownerName"), "owner_name", file.get("ownerName"), "only_read", 0));
                }
            }
            long count = Math.max(1, r.num("count", 10));
            return ok(page(found, r.num("begin") / count + 1, count));
        }
        if (p.endsWith("/yzj-info/search/attachments")) {
            // the company's knowledge base: company.json holds none, so nothing is found
            return ok(map("hasMore", false, "count", 0, "esPageIndex", 1, "list", new ArrayList<>()));
        }
        if (p.endsWith("/docrest/v1/group/file/list/type")) {
            // the latest files sent in a chat I am in, newest first
            Map<String, Object> group = find("groups", "groupId", r.s("groupId"));
            if (group == null || !((List<Object>) group.get("participantIds")).contains(me)) {
                return fail(10003, "不在群组中");
            }
            List<Object> files = new ArrayList<>();
            for (Map<String, Object> msg : groupMessages(group)) {
                Map<String, Object> file = find("files", "fileId", msg.get("fileId"));
                if (file != null) {
                    Map<String, Object> from = find("persons", "id", msg.get("fromUserId"));
                    files.add(0, map("isDir", false, "fileName", file.get("fileName"), "fileExt", file.get("fileExt"), "length", content(file).length,
                            "fileId", file.get("fileId"), "userId", msg.get("fromUserId"), "userName", from == null ? "" : from.get("name"),
                            "createTime", Long.parseLong(s(file, "uploadTime")), "messageId", msg.get("msgId")));
                }
            }
            return ok(map("content", files.subList(0, (int) Math.min(files.size(), r.num("limit", 20)))));
        }
        return null;
    }

    /** A page of the results found: {"count", "hasMore", "list"}; pages count from 1. */
    private static Map<String, Object> page(List<Object> found, long page, long size) {
        int from = (int) Math.min(found.size(), Math.max(0, page - 1) * size), to = (int) Math.min(found.size(), from + size);
        return map("count", found.size(), "hasMore", to < found.size(), "list", new ArrayList<>(found.subList(from, to)));
    }

    /** A group as the search answers show it. */
    private Map<String, Object> searchGroup(Map<String, Object> group) {
        return map("groupId", group.get("groupId"), "groupName", group.get("groupName"), "groupType", group.get("groupType"), "status", 3,
                "participantIds", group.get("participantIds"));
    }

    /** A message as the search answers show it: its param as an object (the search's reader) and as text (plain readers). */
    private Map<String, Object> searchMessage(Map<String, Object> msg, String me) {
        Map<String, Object> view = message(msg, me);
        view.remove("remindTo");
        view.remove("withdrawn");
        if (msg.get("param") != null) {
            view.put("paramJson", Json.write(msg.get("param")));
        }
        return view;
    }

    /**
     * Whether the message matches: its text holds the word (the app's word for "any" matches all), from the sender asked
     * (none: anyone), sent on or after the date asked.
     */
    private static boolean hit(Map<String, Object> msg, String word, String senderId, String startDate) {
        return !Boolean.TRUE.equals(msg.get("withdrawn")) && (word.equals("ALL#TEG#BY#SENDER") || s(msg, "content").contains(word))
                && (senderId.isEmpty() || senderId.equals(msg.get("fromUserId")))
                && s(msg, "sendTime").compareTo(startDate) >= 0;
    }

    /** The external contacts whose id list in the field holds the person. */
    private List<Map<String, Object>> extContacts(String me, String field) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> one : list("extContacts")) {
            if (((List<Object>) one.getOrDefault(field, new ArrayList<>())).contains(me)) {
                found.add(one);
            }
        }
        return found;
    }

    /**
     * A scanned card: a colleague's phone opens that colleague; a phone already among my external
     * contacts is refused with code 100 and that contact; another becomes my new external contact.
     */
    private Object inviteByCard(Req r, String me) {
        Map<String, Object> phones = r.s("phones").isEmpty() ? map() : (Map<String, Object>) new Json(r.s("phones")).value();
        if (phones.isEmpty()) {
            return fail(1, "请输入手机号");
        }
        String phone = phones.keySet().iterator().next();
        Map<String, Object> colleague = find("persons", "defaultPhone", phone);
        if (colleague != null) {
            return ok(map("personId", colleague.get("id")));
        }
        Map<String, Object> known = find("extContacts", "phone", phone);
        if (known != null && ((List<Object>) known.get("ownerIds")).contains(me)) {
            Map<String, Object> refusal = fail(100, "该联系人已是你的外部联系人");
            refusal.put("data", map("personId", known.get("extId"), "list", List.of(map("extId", known.get("extId")))));
            return refusal;
        }
        if (known == null) {
            // one with no account yet: activated, not opened (status 1); his title the card's 职位 row, if it has one
            known = map("extId", "e" + (++ids), "name", phones.get(phone), "phone", phone, "companyName", r.s("crmCompany"),
                    "crmType", r.s("crmType"), "picId", r.s("picId"), "status", 1, "ownerIds", new ArrayList<>());
            for (Map<String, Object> row : r.s("customRemark").isEmpty() ? List.<Map<String, Object>>of() : (List<Map<String, Object>>) new Json(r.s("customRemark")).value()) {
                if ("C".equals(row.get("type")) && "职位".equals(row.get("name")) && !s(row, "value").isEmpty()) {
                    known.put("jobTitle", row.get("value"));
                }
            }
            list("extContacts").add(known);
        }
        ((List<Object>) known.get("ownerIds")).add(me);
        return ok(map("personId", known.get("extId")));
    }

    /** 1 for a member of the company that leads the linked space, 2 for a partner's member. */
    private int spaceUserType(Map<String, Object> space) {
        return ((Map<String, Object>) data.get("company")).get("eid").equals(space.get("eid")) ? 1 : 2;
    }

    /** Whether the person is the customer's one in the field (an id, or a list of ids). */
    private static boolean involved(Map<String, Object> customer, String me, String field) {
        Object value = customer.get(field);
        return value instanceof List ? ((List<Object>) value).contains(me) : me.equals(value);
    }

    /** The linked spaces (company.json "spaces") the person is a member of. */
    private List<Map<String, Object>> spaces(String me) {
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> space : list("spaces")) {
            if (((List<Object>) space.get("memberIds")).contains(me)) {
                mine.add(space);
            }
        }
        return mine;
    }

    // ---- messages and groups ----

    /** The paths of this part, or null for a path it does not know. */
    private Object messagePaths(Req r, String p, String me, Map<String, Object> person) {
        Object chosen = chosenMessagePaths(r, p, me);
        if (chosen != null) {
            return chosen;
        }
        if (p.endsWith("/convers/groupList.action")) {
            return ok(groups(me, r.s("lastUpdateTime")));
        }
        if (p.endsWith("/convers/v2/groupInfo.action")) {
            Map<String, Object> group = find("groups", "groupId", r.s("groupId"));
            return group == null ? fail(1, "群组不存在") : ok(groupFor(group, me));
        }
        if (p.endsWith("/createGroup.action") || p.endsWith("/createSingleGroup.action")) {
            List<String> members = new ArrayList<>(r.list("userIds"));
            members.remove(me);
            if (members.isEmpty()) {
                members.add(r.s("userId"));
            }
            Map<String, Object> group = members.size() == 1 ? single(me, members.get(0)) : null;
            if (group == null) {
                members.add(0, me);
                String name = r.s("groupName");
                group = newGroup(name.isEmpty() ? names(members) : name, 2, members);
            }
            // with the others as persons too, which the answer's readers take first (GroupDetailResponse)
            Map<String, Object> answer = groupFor(group, me);
            answer.put("participant", persons((List<String>) answer.get("participantIds")));
            return ok(answer);
        }
        if (p.endsWith("/addGroupUser.action")) {
            Map<String, Object> group = find("groups", "groupId", r.s("groupId"));
            List<Object> members = (List<Object>) group.get("participantIds");
            for (String id : r.list("userIds")) {
                if (!members.contains(id)) {
                    members.add(id);
                }
            }
            touch(group);
            return ok(groupFor(group, me));
        }
        if (p.endsWith("/delGroupUser.action")) {
            // a manager removes the members sent; the answer is the group, as addGroupUser's
            Map<String, Object> group = find("groups", "groupId", r.s("groupId"));
            if (group == null || !s(group, "managerIds").contains(me)) {
                return fail(1, "只有群管理员可以移除成员");
            }
            ((List<Object>) group.get("participantIds")).removeAll(r.list("userId"));
            touch(group);
            return ok(groupFor(group, me));
        }
        if (p.endsWith("/updateGroupName.action")) {
            Map<String, Object> group = find("groups", "groupId", r.s("groupId"));
            group.put("groupName", r.s("groupName"));
            touch(group);
            return ok(groupFor(group, me));
        }
        if (p.endsWith("/group/requestAddUser/detail") || p.endsWith("/group/requestAddUser/determine")) {
            // a member's request to add people to a group, for its managers to accept (1) or refuse (2)
            Map<String, Object> invite = find("groupInvites", "requestId", r.s("requestId"));
            Map<String, Object> target = invite == null ? null : find("groups", "groupId", invite.get("groupId"));
            if (target == null || !s(target, "managerIds").contains(me)) {
                return fail(1, "邀请不存在");
            }
            if (p.endsWith("/detail")) {
                return ok(invite);
            }
            if (!invite.get("status").equals(0L) || r.num("determine") < 1 || r.num("determine") > 2) {
                return fail(1, "该邀请已处理");
            }
            invite.putAll(map("status", r.num("determine"), "operatorId", me));
            for (Object id : r.num("determine") == 1 ? (List<Object>) invite.get("inviteeList") : new ArrayList<>()) {
                if (!((List<Object>) target.get("participantIds")).contains(id)) {
                    ((List<Object>) target.get("participantIds")).add(id);
                }
            }
            touch(target);
            return ok(null);
        }
        if (p.endsWith("/msgassist/message/merge/create.json")) {
            // messages of a group the member is in, kept as one record that a merged message (type 16) names by its id
            Map<String, Object> from = find("groups", "groupId", r.s("groupId"));
            List<Map<String, Object>> all = from == null || !((List<Object>) from.get("participantIds")).contains(me) ? new ArrayList<>() : groupMessages(from);
            List<String> msgIds = r.list("mergeMsgIds");
            if (msgIds.isEmpty() || !msgIds.stream().allMatch(id -> all.contains(find("messages", "msgId", id)))) {
                return fail(1, "消息不存在");
            }
            Map<String, Object> merge = map("mergeId", "mg" + (++ids), "groupId", r.s("groupId"), "msgIds", msgIds, "creatorId", me);
            list("merges").add(merge);
            return ok(merge.get("mergeId"));
        }
        if (p.endsWith("/msgassist/message/merge/get.json")) {
            // the record's messages as its readers see them (ChatRecord), to its maker and to the members of a chat it was sent to
            Map<String, Object> merge = find("merges", "mergeId", r.s("mergeId"));
            boolean reader = merge != null && (me.equals(merge.get("creatorId")) || list("messages").stream().anyMatch(msg -> msg.get("param") instanceof Map
                    && merge.get("mergeId").equals(((Map<String, Object>) msg.get("param")).get("mergeId"))
                    && ((List<Object>) find("groups", "groupId", msg.get("groupId")).get("participantIds")).contains(me)));
            if (!reader) {
                return fail(1, "聊天记录不存在");
            }
            List<Object> records = new ArrayList<>();
            for (Object id : (List<Object>) merge.get("msgIds")) {
                Map<String, Object> msg = find("messages", "msgId", id), from = find("persons", "id", msg.get("fromUserId"));
                long type = (Long) msg.get("msgType");
                records.add(map("id", "r" + id, "sourceId", id, "title", from == null ? "" : from.get("name"), "headUrl", from == null ? "" : s(from, "photoUrl"),
                        "updateTime", java.time.LocalDateTime.parse(s(msg, "sendTime").replace(' ', 'T'))
                        .toInstant(java.time.ZoneOffset.ofHours(8)).toEpochMilli(), "media", map("type", type == 2 ? 1 : type == 4 ? 2 : type == 3 ? 4 : 3,
                        "msgId", id, "text", msg.get("content"), "header", msg.get("content"), "sendTime", msg.get("sendTime"), "length", msg.get("msgLen"))));
            }
            return ok(records);
        }
        if (p.matches(".*/groupassist/notice/(list|create|delete)")) {
            // a group's notices, newest first; its managers publish and delete them
            Map<String, Object> notice = find("notices", "noticeId", r.s("noticeId"));
            Map<String, Object> target = find("groups", "groupId", p.endsWith("/delete") && notice != null ? notice.get("groupId") : r.s("groupId"));
            if (target == null || !((List<Object>) target.get("participantIds")).contains(me)) {
                return fail(10003, "不在群组中");
            }
            List<Map<String, Object>> notices = list("notices");
            if (p.endsWith("/list")) {
                List<Object> mine = new ArrayList<>();
                for (Map<String, Object> one : notices) {
                    if (target.get("groupId").equals(one.get("groupId"))) {
                        mine.add(0, one);
                    }
                }
                int from = notice == null ? 0 : mine.indexOf(notice) + 1;
                return ok(mine.subList(from, (int) Math.min(mine.size(), from + r.num("count", 10))));
            }
            if (!s(target, "managerIds").contains(me)) {
                return fail(1, "只有群管理员可以操作公告");
            }
            if (p.endsWith("/create")) {
                notices.add(map("noticeId", "n" + (++ids), "groupId", target.get("groupId"), "title", r.s("title"), "content", r.s("content"),
                        "creatorId", me, "creator", person.get("name"), "createTime", System.currentTimeMillis()));
            } else {
                notices.remove(notice);
            }
            // the group's banners changed: its members' phones fetch them (group/dynamics.action)
            target.put("extendUpdateTime", String.valueOf(System.currentTimeMillis()));
            touch(target);
            return ok(null);
        }
        boolean inGroup = p.matches(".*/convers/(send|sendFile|msgList|preMsgList|eventMsgList|readMsgList|msgReadUsers|unreadNotify)\\.action"
                + "|.*/(text/searchAtInGroup|group/setStatus\\.action|groupQrcode/getQrcode|groupfile/list/type|work/add4client|notrace/delMsg)");
        Map<String, Object> group = r.s("groupId").isEmpty() ? null : find("groups", "groupId", r.s("groupId"));
        if (inGroup && group != null && !memberOf(group, me)) {
            return fail(10003, "不在群组中");
        }
        if (p.endsWith("/convers/send.action") || p.endsWith("/convers/sendFile.action")) {
            group = r.s("groupId").isEmpty() ? single(me, r.s("toUserId")) : group;
            if (group == null) {
                return fail(10003, "不在群组中");
            }
            Object param = r.json.get("param") instanceof Map ? r.json.get("param") : r.s("param").startsWith("{") ? new Json(r.s("param")).value() : null;
            if (r.num("msgType") == 9 && param != null && "withdrawMsg".equals(((Map<String, Object>) param).get("type"))) {
                // the receivers replace the withdrawn message with this notice (MsgCacheItem.handleWithdrawEventMsg)
                Map<String, Object> withdrawn = find("messages", "msgId", ((Map<String, Object>) param).get("withdrawMsgId"));
                if (withdrawn == null || !me.equals(withdrawn.get("fromUserId")) || !group.get("groupId").equals(withdrawn.get("groupId"))) {
                    return fail(1, "只能撤回自己发送的消息");
                }
                ((Map<String, Object>) param).put("withdrawMsgType", "replace");
                withdrawn.put("withdrawn", true);
                withdrawn.put("notice", r.s("content"));
            }
            Map<String, Object> msg = map("groupId", group.get("groupId"), "msgId", "m" + (++ids), "clientMsgId", r.s("clientMsgId"),
                    "fromUserId", me, "content", r.s("content"), "msgType", r.num("msgType"), "msgLen", r.num("msgLen"),
                    "param", param, "sendTime", now());
            if (r.file != null) {
                msg.put("fileId", addFile(me, r.fileName, r.file).get("fileId"));
            }
            list("messages").add(msg);
            group.put("lastMsgId", msg.get("msgId"));
            group.put("lastMsgSendTime", msg.get("sendTime"));
            read(group, me, msg.get("msgId"));
            touch(group);
            return ok(map("groupId", group.get("groupId"), "msgId", msg.get("msgId"), "clientMsgId", msg.get("clientMsgId"),
                    "sendTime", msg.get("sendTime"), "unreadUserCount", ((List<Object>) group.get("participantIds")).size() - 1));
        }
        if (p.endsWith("/convers/msgList.action") || p.endsWith("/convers/preMsgList.action") || p.endsWith("/convers/eventMsgList.action")) {
            group = r.s("groupId").isEmpty() ? chatWith(me, r.s("userId")) : group;
            return group == null ? fail(1, "群组不存在") : ok(messages(group, me, r.s("msgId"), r.s("type"), (int) r.num("count", 20)));
        }
        if (p.endsWith("/convers/getFile.action")) {
            Map<String, Object> msg = find("messages", "msgId", r.s("id"));
            Map<String, Object> file = msg == null ? null : find("files", "fileId", msg.get("fileId"));
            return file == null ? fail(1, "文件不存在") : content(file);
        }
        if (p.endsWith("/convers/enterpriseUnCountLite.action")) {
            Long seen = polled.put(me, changes);
            Map<String, Object> flags = map("flag", seen == null || seen < changes);
            if (person.get("appLastUpdateTime") != null) {
                flags.put("appLastUpdateTime", person.get("appLastUpdateTime"));
            }
            return ok(map(me, flags));
        }
        if (!inGroup) {
            return robotPaths(r, p, me);
        }
        if (p.endsWith("/api/cloudwork/work/add4client")) {
            // the message by its id, or by the phone's own id of it while the receipt has not replaced that
            Map<String, Object> msg = find("messages", "msgId", r.s("msgId")) != null ? find("messages", "msgId", r.s("msgId"))
                    : r.s("msgId").isEmpty() ? null : find("messages", "clientMsgId", r.s("msgId"));
            if (!r.s("msgId").isEmpty() && (msg == null || group == null || !group.get("groupId").equals(msg.get("groupId")))) {
                return fail(1, "消息不存在");
            }
            Map<String, Object> work = map("workId", "w" + (++ids), "creatorId", me, "groupId", r.s("groupId"), "msgId", r.s("msgId"),
                    "content", r.s("content").isEmpty() && msg != null ? msg.get("content") : r.s("content"), "startDate", r.num("startDate"),
                    "actors", r.list("actors"));
            list("works").add(work);
            return ok(map("workId", work.get("workId"), "url", base(r) + "/api/cloudwork/work/detail?workId=" + work.get("workId")));
        }
        if (group == null) {
            return fail(1, "群组不存在");
        }
        if (p.endsWith("/convers/notrace/delMsg")) {
            // deleted for the member only: his message lists leave it out from now on
            Map<String, Object> msg = find("messages", "msgId", r.s("msgId"));
            if (msg == null || !group.get("groupId").equals(msg.get("groupId"))) {
                return fail(1, "消息不存在");
            }
            deleted(me).add(msg.get("msgId"));
            return ok(null);
        }
        if (p.endsWith("/convers/readMsgList.action")) {
            read(group, me, r.s("msgId"));
            read(group, me, r.s("lastMsgId"));
            touch(group);
            return ok(null);
        }
        if (p.endsWith("/convers/msgReadUsers.action") || p.endsWith("/convers/unreadNotify.action")) {
            // who of the members has read the message; its sender may remind the others, who find the chat flagged
            List<Map<String, Object>> all = groupMessages(group);
            Map<String, Object> msg = find("messages", "msgId", r.s("msgId"));
            if (msg == null || !all.contains(msg)) {
                return fail(1, "消息不存在");
            }
            List<Object> unread = new ArrayList<>();
            List<Object> readBy = new ArrayList<>();
            for (Object id : (List<Object>) group.get("participantIds")) {
                Map<String, Object> one = find("persons", "id", id);
                if (!id.equals(msg.get("fromUserId")) && one != null) {
                    (readCount(group, (String) id) > all.indexOf(msg) ? readBy : unread).add(p.endsWith("/unreadNotify.action") ? id : open(one));
                }
            }
            if (p.endsWith("/unreadNotify.action")) {
                if (!me.equals(msg.get("fromUserId"))) {
                    return fail(1, "只能提醒自己发送的消息");
                }
                // no SMS is sent nor call made: they are printed, as the SMS codes are
                for (Object id : unread) {
                    System.out.println(("voiceNotify".equals(r.s("notifyType")) ? "Call to " : "SMS to ") + find("persons", "id", id).get("defaultPhone")
                            + ": " + person.get("name") + "提醒你查看消息「" + msg.get("content") + "」");
                }
                msg.put("remindTo", unread);
                touch(group);
                return ok(null);
            }
            boolean sender = me.equals(msg.get("fromUserId"));
            return ok(map("unreadUsers", unread, "readUsers", readBy, "unreadCount", unread.size(), "canSmsNotify", sender, "canVoiceNotify", sender));
        }
        if (p.endsWith("/convers/text/searchAtInGroup")) {
            List<Map<String, Object>> all = groupMessages(group);
            Map<String, Object> anchor = find("messages", "msgId", r.s("msgId"));
            List<Object> found = new ArrayList<>();
            // the mentions after the member's last message read (the chat's lastReadMsgId)
            for (Map<String, Object> msg : all.subList(all.indexOf(anchor) + 1, all.size())) {
                if (mentions(msg, me)) {
                    found.add(map("groupId", group.get("groupId"), "id", msg.get("msgId"), "sender", msg.get("fromUserId"), "sendTime", msg.get("sendTime")));
                }
            }
            return ok(map("list", found.subList(Math.max(0, found.size() - (int) r.num("count", 100)), found.size())));
        }
        if (p.endsWith("/convers/group/setStatus.action")) {
            // the member's own switches: bit 1 new-message alerts, 2 pinned, 3 saved to the contacts
            int bit = Arrays.asList("", "push", "top", "favorite").indexOf(r.s("key"));
            if (bit < 1) {
                return fail(1, "不支持的设置");
            }
            long status = (Long) groupFor(group, me).get("status");
            status = r.num("value") == 1 ? status | (1L << bit) : status & ~(1L << bit);
            ((Map<String, Object>) data.computeIfAbsent("groupStatus", k -> new LinkedHashMap<>())).put(me + "/" + group.get("groupId"), status);
            touch(group);
            return ok(map("status", status));
        }
        if (p.endsWith("/invite/c/groupQrcode/getQrcode")) {
            String token = (String) group.computeIfAbsent("qrToken", k -> "gq" + (++ids));
            String desc = "该二维码7天内有效，扫码加入群聊「" + group.get("groupName") + "」";
            return ok(map("url", base(r) + "/invite/c/groupQrcode/join?token=" + token, "title", group.get("groupName"), "description", desc,
                    "desc", desc, "remainingValidDays", 7, "expireTime", System.currentTimeMillis() + 7L * 24 * 3600 * 1000, "unlimited", 1));
        }
        if (p.endsWith("/docrest/v1/group/groupfile/list/type")) {
            // the files sent in the group, newest first; the pictures and videos apart from the documents
            List<Object> files = new ArrayList<>();
            for (Map<String, Object> msg : groupMessages(group)) {
                Map<String, Object> param = msg.get("param") instanceof Map ? (Map<String, Object>) msg.get("param") : map();
                Map<String, Object> file = find("files", "fileId", msg.containsKey("fileId") ? msg.get("fileId") : param.get("file_id"));
                Map<String, Object> info = file == null ? map("fileId", param.get("file_id"), "fileName", param.get("name"), "fileExt", param.get("ext"),
                        "length", Long.parseLong(s(param, "size").isEmpty() ? "0" : s(param, "size"))) : info(file);
                boolean media = msg.get("msgType").equals(4L) || String.valueOf(info.get("fileExt")).matches("(?i)png|jpe?g|gif|bmp|webp|mp4|mov|3gp");
                if (info.get("fileId") != null && media == "imageAndVideo".equals(r.s("type"))) {
                    Map<String, Object> from = find("persons", "id", msg.get("fromUserId"));
                    info.putAll(map("messageId", msg.get("msgId"), "ownerId", msg.get("fromUserId"), "ownerName", from == null ? "" : from.get("name"),
                            "uploadTime", msg.get("sendTime"), "updateTime", msg.get("sendTime")));
                    files.add(0, info);
                }
            }
            int from = (int) Math.min(files.size(), r.num("fileOffset")), to = (int) Math.min(files.size(), from + r.num("limit", 20));
            return ok(map("groupFolderAndFilesVO", map("myGroupFolderVOList", new ArrayList<>(), "myGroupFileVOList", files.subList(from, to)),
                    "fileOffset", to, "folderOffset", 0));
        }
        return null;
    }

    /** A group's robots: listed to its members, made, changed and removed by its managers; each posts to its group by its webhook. */
    private Object robotPaths(Req r, String p, String me) {
        if (p.startsWith("/robot/send")) {
            Map<String, Object> robot = find("robots", "webhookKey", r.s("key"));
            if (robot == null || !robot.get("status").equals(1L) || r.s("content").isEmpty()) {
                return fail(1, robot == null ? "机器人不存在" : "机器人已停用或消息为空");
            }
            Map<String, Object> group = find("groups", "groupId", robot.get("groupId"));
            Map<String, Object> msg = map("groupId", group.get("groupId"), "msgId", "m" + (++ids), "fromUserId", robot.get("robotId"),
                    "content", r.s("content"), "msgType", 2, "sendTime", now());
            list("messages").add(msg);
            group.putAll(map("lastMsgId", msg.get("msgId"), "lastMsgSendTime", msg.get("sendTime")));
            touch(group);
            return ok(null);
        }
        if (!p.contains("/gateway/xt-robot/") && !p.matches(".*/convers/(getRobotTemplateList|createGroupRobot|updateRobot|enableRobot|delGroupRobot)")) {
            return null;
        }
        if (p.endsWith("/getRobotTemplateList")) {
            List<Object> found = new ArrayList<>();
            for (Map<String, Object> template : list("robotTemplates")) {
                if (r.s("bizType").isEmpty() || r.num("bizType") == (Long) template.get("bizType")) {
                    found.add(template);
                }
            }
            return ok(found);
        }
        List<Object> groupIds = new ArrayList<>(r.list("groupIds"));
        Map<String, Object> robot = find("robots", "robotId", r.s("robotId"));
        String groupId = robot != null ? s(robot, "groupId") : r.s("groupId");
        Map<String, Object> group = find("groups", "groupId", groupId);
        if (!groupIds.isEmpty() || p.endsWith("/getRobotInfoByIds")) {
            Map<String, Object> byGroup = new LinkedHashMap<>();
            List<Object> byId = new ArrayList<>();
            for (Map<String, Object> one : list("robots")) {
                Map<String, Object> in = find("groups", "groupId", one.get("groupId"));
                if (((List<Object>) in.get("participantIds")).contains(me) && groupIds.contains(one.get("groupId"))) {
                    ((List<Object>) byGroup.computeIfAbsent(s(one, "groupId"), k -> new ArrayList<>())).add(robot(one, me, r));
                }
                if (((List<Object>) in.get("participantIds")).contains(me) && r.list("robotIds").contains(one.get("robotId"))) {
                    byId.add(robot(one, me, r));
                }
            }
            for (Object id : groupIds) {
                byGroup.putIfAbsent((String) id, new ArrayList<>());
            }
            return ok(p.endsWith("/getRobotInfoByIds") ? byId : byGroup);
        }
        if (group == null || !((List<Object>) group.get("participantIds")).contains(me)) {
            return fail(10003, "不在群组中");
        }
        if (p.endsWith("/countAllGroupRobot")) {
            return ok(map("count", list("robots").stream().filter(one -> groupId.equals(one.get("groupId"))).count()));
        }
        if (!s(group, "managerIds").contains(me)) {
            return fail(1, "只有群管理员可以管理群机器人");
        }
        if (p.endsWith("/createGroupRobot")) {
            Map<String, Object> template = find("robotTemplates", "bizType", r.num("bizType"));
            if (template == null || list("robots").stream().filter(one -> groupId.equals(one.get("groupId"))
                    && one.get("bizType").equals(template.get("bizType"))).count() >= (Long) template.get("maxPerGroup")) {
                return fail(1, template == null ? "机器人模板不存在" : "该机器人在本群已达上限");
            }
            robot = map("robotId", "BOT-" + (++ids), "groupId", groupId, "robotName", r.s("robotName"), "robotImg", r.s("robotImg"),
                    "robotDesc", r.s("robotDesc"), "bizType", template.get("bizType"), "type", 2, "status", 1, "createUserId", me,
                    "createTime", System.currentTimeMillis(), "webhookKey", "k" + (++ids));
            list("robots").add(robot);
        } else if (robot == null) {
            return fail(1, "机器人不存在");
        } else if (p.endsWith("/delGroupRobot")) {
            list("robots").remove(robot);
        } else {
            for (String key : Arrays.asList("robotName", "robotImg", "robotDesc", "status")) {
                if (!r.s(key).isEmpty()) {
                    robot.put(key, key.equals("status") ? (Object) r.num(key) : r.s(key));
                }
            }
        }
        robot.put("lastUpdateTime", System.currentTimeMillis());
        group.put("robotUpdateTime", System.currentTimeMillis());
        touch(group);
        return ok(robot(robot, me, r));
    }

    /** A robot as the app reads it (RobotCtoModel): its webhook is shown to the one who made it only. */
    private Map<String, Object> robot(Map<String, Object> robot, String me, Req r) {
        Map<String, Object> view = new LinkedHashMap<>(robot);
        view.remove("webhookKey");
        if (me.equals(robot.get("createUserId"))) {
            view.put("fullWebhook", base(r) + "/robot/send?key=" + robot.get("webhookKey"));
        }
        return view;
    }

    /** The group's messages in the order sent. */
    private List<Map<String, Object>> groupMessages(Map<String, Object> group) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> msg : list("messages")) {
            if (group.get("groupId").equals(msg.get("groupId"))) {
                all.add(msg);
            }
        }
        return all;
    }

    /** How many of the group's messages the member has read (all up to the last one read). */
    private long readCount(Map<String, Object> group, String who) {
        Map<String, Object> reads = (Map<String, Object>) data.computeIfAbsent("reads", k -> new LinkedHashMap<>());
        return (Long) reads.getOrDefault(who + "/" + group.get("groupId"), 0L);
    }

    /** The member has read the group up to the message (an unknown id changes nothing). */
    private void read(Map<String, Object> group, String who, Object msgId) {
        List<Map<String, Object>> all = groupMessages(group);
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).get("msgId").equals(msgId) && readCount(group, who) < i + 1) {
                ((Map<String, Object>) data.get("reads")).put(who + "/" + group.get("groupId"), (long) i + 1);
            }
        }
    }

    /**
     * The messages a member chose in a chat: deleted for him only (delMessage.action, as notrace/delMsg), or collected, each
     * person's favourites kept; and a group's banner on top of its chat, its announcement (group/dynamics.action).
     */
    private Object chosenMessagePaths(Req r, String p, String me) {
        if (p.endsWith("/convers/delMessage.action") || p.endsWith("/zone/favorite")) {
            List<Map<String, Object>> chosen = new ArrayList<>();
            for (String id : r.list("msgIds").isEmpty() ? r.list("msgId") : r.list("msgIds")) {
                Map<String, Object> msg = find("messages", "msgId", id);
                Map<String, Object> group = msg == null ? null : find("groups", "groupId", msg.get("groupId"));
                if (group == null || !((List<Object>) group.get("participantIds")).contains(me)
                        || !r.s("groupId").isEmpty() && !r.s("groupId").equals(msg.get("groupId"))) {
                    return fail(1, "消息不存在");
                }
                chosen.add(msg);
            }
            if (p.endsWith("/delMessage.action")) {
                chosen.forEach(msg -> deleted(me).add(msg.get("msgId")));
                return ok(null);
            }
            // the favourite as sent (its source, its file's details), with a copy of its messages
            List<Object> copies = new ArrayList<>(), shown = new ArrayList<>();
            chosen.forEach(msg -> copies.add(new LinkedHashMap<>(msg)));
            chosen.forEach(msg -> shown.add(msg.get("content")));
            Map<String, Object> favorite = new LinkedHashMap<>(r.json);
            favorite.putAll(map("favoriteId", "fv" + (++ids), "messages", copies, "createTime", now()));
            ((List<Object>) ((Map<String, Object>) data.computeIfAbsent("favorites", k -> new LinkedHashMap<>()))
                    .computeIfAbsent(me, k -> new ArrayList<>())).add(favorite);
            System.out.println("Favorite of " + find("persons", "id", me).get("defaultPhone") + ": " + (shown.isEmpty() ? r.s("details") : shown));
            return ok(map("favoriteId", favorite.get("favoriteId")));
        }
        if (!p.endsWith("/convers/group/dynamics.action")) {
            return null;
        }
        Map<String, Object> group = find("groups", "groupId", r.s("groupId"));
        if (group == null || !((List<Object>) group.get("participantIds")).contains(me)) {
            return fail(10003, "不在群组中");
        }
        // the announcement when it changed after the phone's time: the group's newest notice, or gone when none is left
        List<Object> dynamics = new ArrayList<>();
        if (!s(group, "extendUpdateTime").isEmpty() && Long.parseLong(s(group, "extendUpdateTime")) > r.num("updateTime")) {
            Map<String, Object> notice = announcement(group);
            Map<String, Object> banner = map("groupId", group.get("groupId"), "extendUpdateTime", group.get("extendUpdateTime"),
                    "dynamicType", "NOTICE", "deleted", notice == null);
            if (notice != null) {
                banner.putAll(map("personId", notice.get("creatorId"), "createTime", s(notice, "createTime"), "sourceId", notice.get("noticeId"),
                        "params", Json.write(map("title", notice.get("title"), "content", notice.get("content")))));
            }
            dynamics.add(banner);
        }
        return ok(map("dynamics", dynamics));
    }

    /** The group's announcement: its newest notice, or null. */
    private Map<String, Object> announcement(Map<String, Object> group) {
        Map<String, Object> newest = null;
        for (Map<String, Object> notice : list("notices")) {
            newest = group.get("groupId").equals(notice.get("groupId")) ? notice : newest;
        }
        return newest;
    }

    /** The group's newest message that the member has not deleted for himself, or null. */
    private Map<String, Object> newestNotDeleted(Map<String, Object> group, String me) {
        Map<String, Object> newest = null;
        for (Map<String, Object> msg : groupMessages(group)) {
            newest = deleted(me).contains(msg.get("msgId")) ? newest : msg;
        }
        return newest;
    }

    /** The ids of the messages the member deleted for himself (notrace/delMsg). */
    private List<Object> deleted(String me) {
        return (List<Object>) ((Map<String, Object>) data.computeIfAbsent("deleted", k -> new LinkedHashMap<>())).computeIfAbsent(me, k -> new ArrayList<>());
    }

    /** Whether the message @-mentions the person (notifyTo, notifyToAll) or its sender reminded them of it. */
    private boolean mentions(Map<String, Object> msg, String who) {
        Map<String, Object> param = msg.get("param") instanceof Map ? (Map<String, Object>) msg.get("param") : map();
        return !who.equals(msg.get("fromUserId")) && msg.get("withdrawn") == null && (Boolean.TRUE.equals(param.get("notifyToAll"))
                || ((List<Object>) param.getOrDefault("notifyTo", new ArrayList<>())).contains(who)
                || ((List<Object>) msg.getOrDefault("remindTo", new ArrayList<>())).contains(who));
    }

    // ---- workbench, apps, web and mini apps, feed, files ----

    /** The paths of this part, or null for a path it does not know. */
    private Object appPaths(Req r, String p, String me, Map<String, Object> person) {
        List<Object> mine = (List<Object>) ((Map<String, Object>) data.get("userApps")).computeIfAbsent(me, k -> new ArrayList<>());
        List<Object> hidden = (List<Object>) person.computeIfAbsent("hiddenApps", k -> new ArrayList<>());
        if (p.endsWith("/appservice/userapp/userAllApps") || p.endsWith("/appservice/userapp/userSettingAppList")) {
            // the person's apps by category in the person's order; the hidden ones only where the person sets them
            List<Object> categories = new ArrayList<>();
            for (Map<String, Object> category : list("appCategories")) {
                List<Object> apps = new ArrayList<>();
                for (Object id : mine) {
                    Map<String, Object> app = find("apps", "appId", id);
                    if (app != null && category.get("categoryId").equals(app.get("categoryId")) && (p.endsWith("/userSettingAppList") || !hidden.contains(id))) {
                        apps.add(app(app));
                        ((Map<String, Object>) apps.get(apps.size() - 1)).putAll(map("hidden", hidden.contains(id), "seq", apps.size()));
                    }
                }
                if (!apps.isEmpty()) {
                    Map<String, Object> view = new LinkedHashMap<>(category);
                    view.putAll(map("apps", apps, "size", apps.size()));
                    categories.add(view);
                }
            }
            return ok(categories);
        }
        if (p.endsWith("/appservice/order/savePersonalOrder")) {
            List<String> order = new ArrayList<>(r.list("apps"));
            order.addAll(r.list("hideApps"));
            if (!order.containsAll(mine) || !mine.containsAll(order)) {
                return fail(1, "应用列表已变化，请刷新后重试");
            }
            mine.clear();
            mine.addAll(order);
            hidden.clear();
            hidden.addAll(r.list("hideApps"));
            person.put("appLastUpdateTime", now());
            changes++;
            return ok(null);
        }
        if (p.endsWith("/openaccess/lightapp/isHasAppAuth")) {
            return ok(map("isAppAuth", Long.valueOf(1).equals(person.get("isAdmin"))));
        }
        if (p.endsWith("/openaccess/lightapp/getOpenAppAuth") || p.endsWith("/openaccess/lightapp/setOpenAppAuth")) {
            // who may open the app: 0 the admins, 1 everyone (until set), 6 the persons, departments and roles chosen; admins set it
            Map<String, Object> app = find("apps", "appId", r.s("appId"));
            if (app == null) {
                return fail(1, "应用不存在");
            }
            if (p.endsWith("/getOpenAppAuth")) {
                return ok(app.getOrDefault("scope", map("openType", 1, "orgIds", new ArrayList<>(), "personIds", new ArrayList<>(), "roleIds", new ArrayList<>(), "auto", 1)));
            }
            if (!Long.valueOf(1).equals(person.get("isAdmin"))) {
                return fail(1, "只有管理员可以设置应用的使用范围");
            }
            app.put("scope", map("openType", Long.parseLong(r.s("openType")), "orgIds", r.list("orgIds"), "personIds", r.list("personIds"),
                    "roleIds", r.list("roleIds"), "auto", r.num("auto")));
            changes++;
            return ok(null);
        }
        if (p.endsWith("/openaccess/lightapp/RecommendAppList") || p.endsWith("/openaccess/lightapp/queryAppListWithCategory")) {
            // the market: the company's apps by category, and the ones the person has not added
            List<Object> others = new ArrayList<>();
            List<Object> categories = new ArrayList<>();
            for (Map<String, Object> category : list("appCategories")) {
                List<Object> apps = new ArrayList<>();
                for (Map<String, Object> app : list("apps")) {
                    if (category.get("categoryId").equals(app.get("categoryId"))) {
                        // canOpen: the person has it (open), or may add it
                        Map<String, Object> view = app(app);
                        view.put("canOpen", mine.contains(app.get("appId")) ? 1L : 0L);
                        apps.add(view);
                        if (!mine.contains(app.get("appId"))) {
                            others.add(view);
                        }
                    }
                }
                categories.add(map("tagName", category.get("categoryName"), "tagId", category.get("categoryId"), "appList", apps));
            }
            return ok(p.endsWith("/RecommendAppList") ? others : categories);
        }
        if (p.endsWith("/appservice/search/searchManageApp")) {
            // the company's apps an admin manages, by a word of their names
            List<Object> found = new ArrayList<>();
            for (Map<String, Object> app : list("apps")) {
                if (Long.valueOf(1).equals(person.get("isAdmin")) && s(app, "appName").contains(r.s("key"))) {
                    found.add(app(app));
                }
            }
            return ok(found);
        }
        if (p.endsWith("/openaccess/lightapp/openApp")) {
            // an app of the market added (its scope set first): the person has it
            if (find("apps", "appId", r.s("appId")) == null || !Long.valueOf(1).equals(person.get("isAdmin"))) {
                return fail(1, "只有管理员可以添加应用");
            }
            if (!mine.contains(r.s("appId"))) {
                mine.add(r.s("appId"));
            }
            person.put("appLastUpdateTime", now());
            changes++;
            return ok(null);
        }
        if (p.endsWith("/ticket/terminal/lappAccess")) {
            // the workbench's own apps (commonApps, as 应用设置) are everyone's
            Map<String, Object> common = find("commonApps", "appId", r.s("appId"));
            Map<String, Object> app = common != null ? common : find("apps", "appId", r.s("appId"));
            if (app == null || common == null && (!mine.contains(app.get("appId")) || !inScope(app, person))) {
                return fail(1, "没有该应用的使用权限");
            }
            String ticket = "t" + (++ids);
            tickets().put(ticket, me);
            String param = r.s("urlParam").isEmpty() || r.s("urlParam").equals("null") ? "" : "&" + r.s("urlParam");
            return ok(map("url", base(r) + "/lightapp/" + app.get("appId") + "/index.html?ticket=" + ticket + param));
        }
        if (p.matches("/lightapp/[^/]+/index.html")) {
            Map<String, Object> app = find("apps", "appId", p.split("/")[2]);
            app = app != null ? app : find("commonApps", "appId", p.split("/")[2]);
            return app == null || !tickets().containsKey(r.s("ticket")) ? 404
                    : page(s(app, "appName"), "<p>" + s(app, "note") + "</p><p>" + person.get("name") + "</p>");
        }
        if (p.endsWith("/openaccess/lightapp/getEnableHybridApp")) {
            // only the workbench is a hybrid app here: an online page, no offline package
            Map<String, Object> hybrid = find("hybridApps", "appId", r.s("appId"));
            return ok(hybrid == null ? null : map("ver", hybrid.get("ver"), "codeVer", s(hybrid, "ver"), "channel", 0,
                    "appIndex", base(r) + "/hybrid/" + r.s("appId") + "/index.html", "titleBgColor", hybrid.get("titleBgColor")));
        }
        if (p.matches("/hybrid/[^/]+/index.html") && find("hybridApps", "appId", p.split("/")[2]) != null) {
            StringBuilder apps = new StringBuilder();
            for (Object id : mine) {
                Map<String, Object> app = find("apps", "appId", id);
                apps.append(app == null || hidden.contains(id) ? "" : "<li><a href=\"#\" onclick=\"openApp('" + id + "','" + app.get("appName") + "')\">"
                        + app.get("appName") + "</a></li>");
            }
            return page(s(find("hybridApps", "appId", p.split("/")[2]), "name"), "<ul>" + apps + "</ul><script>function openApp(id, name) {"
                    + " AndroidInterface.call('xuntong:gotoLightApp:1:' + encodeURIComponent(JSON.stringify({appId: id, appName: name}))); }</script>");
        }
        if (p.endsWith("/appservice/threeTerminal/comApp/user/clientHomeAppList")) {
            List<Object> apps = new ArrayList<>();
            for (Object id : mine) {
                Map<String, Object> app = find("apps", "appId", id);
                if (app != null && !hidden.contains(id)) {
                    apps.add(map("appId", id, "appName", app.get("appName"), "appType", app.get("appType"),
                            "miniApp", Boolean.TRUE.equals(app.get("miniApp"))));
                }
            }
            return ok(map("singleLine", !Boolean.FALSE.equals(person.get("homeAppSingleLine")), "apps", apps));
        }
        if (p.endsWith("/cloudportal/soulSoother/getSoul")) {
            // the headline of the hour: the one whose time span (HHmm) holds the time now
            String time = now().substring(11, 16).replace(":", "");
            for (Map<String, Object> soul : list("souls")) {
                if (s(soul, "startTime").compareTo(time) <= 0 && time.compareTo(s(soul, "endTime")) <= 0) {
                    return ok(map("soulType", 1, "highlightKey", soul.get("highlightKey"), "soulUrl", soul.get("soulUrl"), "content",
                            map("startTime", soul.get("startTime"), "endTime", soul.get("endTime"), "content", soul.get("content"))));
                }
            }
            return ok(null);
        }
        if (p.endsWith("/pkds/mapp/check")) {
            Map<String, Object> app = find("apps", "appId", r.s("appId"));
            if (app == null || !Boolean.TRUE.equals(app.get("miniApp"))) {
                return fail(1, "小程序不存在");
            }
            if (!inScope(app, person)) {
                return fail(1, "没有该应用的使用权限");
            }
            // the package's id is its hash: a changed package is fetched again
            String url = base(r) + "/pkds/mapp/" + app.get("appId") + ".zip";
            return ok(map("pid", sha1(miniApp(app)).substring(0, 12), "url", url, "auth", sha1(miniApp(app))));
        }
        if (p.matches("/pkds/mapp/[^/]+\\.zip")) {
            Map<String, Object> app = find("apps", "appId", p.substring(11, p.length() - 4));
            return app == null || !Boolean.TRUE.equals(app.get("miniApp")) ? 404 : miniApp(app);
        }
        if (p.endsWith("/tribe/timeline/index.html")) {
            return page("同事圈", "<div id=\"posts\"></div><script>fetch('list').then(function (r) { return r.json(); }).then(function (r) {"
                    + " r.data.forEach(function (post) { var p = document.createElement('p'); p.textContent = post.authorName + ' ' + post.time"
                    + " + ': ' + post.content; document.getElementById('posts').appendChild(p); }); });</script>");
        }
        if (p.endsWith("/tribe/timeline/list")) {
            List<Object> posts = new ArrayList<>();
            for (Map<String, Object> post : list("posts")) {
                Map<String, Object> view = new LinkedHashMap<>(post);
                view.put("authorName", find("persons", "id", post.get("authorId")).get("name"));
                posts.add(0, view);
            }
            return ok(posts);
        }
        if (p.endsWith("/docrest/doc/user/downloadfile") && find("files", "fileId", r.s("fileId")) != null) {
            List<Object> downloads = (List<Object>) person.computeIfAbsent("downloads", k -> new ArrayList<>());
            downloads.remove(r.s("fileId"));
            downloads.add(r.s("fileId"));
            return null;
        }
        if (p.endsWith("/docrest/doc/user/showmydoc") || p.endsWith("/docrest/doc/user/myDocs")) {
            // uploaded (myDocs), downloaded, saved to the disk (stow), or any of them (recent); the latest first
            List<Object> ids = new ArrayList<>();
            String type = p.endsWith("/myDocs") ? "upload" : r.s("type");
            for (Map<String, Object> file : list("files")) {
                if (me.equals(file.get("ownerId")) && (type.equals("upload") || type.equals("recent"))) {
                    ids.add(file.get("fileId"));
                }
            }
            if (type.equals("stow") || type.equals("recent")) {
                ids.addAll(disk(me));
            }
            if (type.equals("download") || type.equals("recent")) {
                ids.addAll((List<Object>) person.getOrDefault("downloads", new ArrayList<>()));
            }
            List<Object> files = new ArrayList<>();
            List<String> exts = Arrays.asList(r.s("fileExt").toLowerCase().split(","));
            for (Object id : ids) {
                Map<String, Object> file = find("files", "fileId", id);
                if (file != null && (r.s("fileExt").isEmpty() || exts.contains(s(file, "fileExt").toLowerCase()))) {
                    files.remove(info(file));
                    files.add(0, info(file));
                }
            }
            return ok(map("data", files, "total", files.size()));
        }
        return null;
    }

    /** Whether the person is in the scope of those who may use the app (setOpenAppAuth). */
    private static boolean inScope(Map<String, Object> app, Map<String, Object> person) {
        Map<String, Object> scope = (Map<String, Object>) app.get("scope");
        return scope == null || Long.valueOf(1).equals(scope.get("openType"))
                || Long.valueOf(0).equals(scope.get("openType")) && Long.valueOf(1).equals(person.get("isAdmin"))
                || Long.valueOf(6).equals(scope.get("openType"))
                && (((List<Object>) scope.get("personIds")).contains(person.get("id")) || ((List<Object>) scope.get("orgIds")).contains(person.get("orgId")));
    }

    /** The light apps' page tickets that lappAccess issued, with the person each was for. */
    private Map<String, Object> tickets() {
        return (Map<String, Object>) data.computeIfAbsent("tickets", k -> new LinkedHashMap<>());
    }

    /** A plain page of this server's, as a phone shows it. */
    private static byte[] page(String title, String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + title
                + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    /** A mini app's package: its app.json (name and entry page) and the entry page. */
    private static byte[] miniApp(Map<String, Object> app) {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip)) {
            java.util.zip.ZipEntry json = new java.util.zip.ZipEntry("app.json");
            json.setTime(0);
            out.putNextEntry(json);
            out.write(Json.write(map("appName", app.get("appName"), "entries", map("mobile", "/index.html"))).getBytes(StandardCharsets.UTF_8));
            java.util.zip.ZipEntry index = new java.util.zip.ZipEntry("index.html");
            index.setTime(0);
            out.putNextEntry(index);
            out.write(page(s(app, "appName"), "<p>" + s(app, "note") + "</p>"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return zip.toByteArray();
    }

    private static String sha1(byte[] bytes) {
        try {
            return String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- check-in and location ----

    /** The paths of this part, or null for a path it does not know. */
    private Object checkinPaths(Req r, String p, String me, Map<String, Object> person) {
        Map<String, Object> rule = (Map<String, Object>) data.get("attendance");
        Map<String, Object> config = (Map<String, Object>) rule.get("signConfig");
        if (p.endsWith("/set/signConfigForce") || p.endsWith("/set/cfgVersionValidate")) {
            // 1000: the phone's version is the current one; 200: here is the current one
            Map<String, Object> answer = ok(map("cfgVersion", rule.get("cfgVersion"), "signConfig", config));
            answer.put("code", p.endsWith("/cfgVersionValidate") && r.s("cfgVersion").equals(rule.get("cfgVersion")) ? 1000 : 200);
            return answer;
        }
        if (p.endsWith("/openface/face/check")) {
            Map<String, Object> face = (Map<String, Object>) faces().get(me);
            return face == null ? fail(1, "尚未录入人脸") : ok(face);
        }
        if (p.endsWith("/openface/face/enroll")) {
            if (r.files.isEmpty()) {
                return fail(1, "没有照片");
            }
            Map<String, Object> face = map("fileId", addFile(me, r.fileNames.get(0), r.files.get(0)).get("fileId"), "createTime", System.currentTimeMillis(),
                    "verifyState", "PASS", "verifyTime", System.currentTimeMillis());
            faces().put(me, face);
            return ok(face);
        }
        if (p.endsWith("/openface/face/compareByFileId")) {
            // a photo just taken, compared with the face enrolled
            if (faces().get(me) == null) {
                return fail(1, "尚未录入人脸");
            }
            if (find("files", "fileId", r.s("fileId")) == null) {
                return fail(1, "照片不存在");
            }
            String token = "ft" + (++ids) + me;
            faceTokens.put(token, me);
            return ok(map("token", token));
        }
        if (p.endsWith("/clockdetail/sign/currentlist")) {
            return ok(map("signs", signs(me), "points", points(rule)));
        }
        if (p.endsWith("/attendance-clock/generateToken")) {
            Map<String, Object> token = map("token", "ct" + (++ids) + me, "time", System.currentTimeMillis());
            clockTokens.put((String) token.get("token"), (Long) token.get("time"));
            return ok(token);
        }
        if (p.endsWith("/signservice/sign/signIn") || p.endsWith("/signservice/sign/signOut") || p.endsWith("/signservice/sign/signPhoto")) {
            // a sign kept offline comes later with the clock token of its time
            Long time = r.s("xtoken").isEmpty() ? Long.valueOf(System.currentTimeMillis()) : clockTokens.remove(r.s("xtoken"));
            if (time == null) {
                return fail(1006, "打卡时间有误");
            }
            boolean inner = p.endsWith("signIn");
            if (inner && !inArea(config, r)) {
                return fail(1004, "不在考勤范围内");
            }
            if (inner && r.s("xtoken").isEmpty() && Boolean.TRUE.equals(config.get("needFaceRecognitionInner"))
                    && !me.equals(faceTokens.remove(String.valueOf(r.headers.getFirst("faceToken"))))) {
                return fail(1111, "请先完成人脸识别");
            }
            String day = day(time);
            Map<String, Object> point = null;
            for (Map<String, Object> one : points(rule)) {
                point = point == null || s(one, "startTime").compareTo(day + " " + time(time)) <= 0 ? one : point;
            }
            // inner 1, outer 2, photo inner 5 / outer 6, as the app reads clockInType
            long type = inner ? 1 : p.endsWith("signOut") ? 2 : r.num("type", 1) == 1 ? 5 : 6;
            Map<String, Object> sign = map("recordId", "s" + (++ids), "userId", me, "time", time, "day", day,
                    "feature", r.s("feature").isEmpty() ? r.s("featureDetail") : r.s("feature"), "featureDetail", r.s("featureDetail").isEmpty() ? r.s("feature") : r.s("featureDetail"),
                    "photoIds", r.s("photoIds"), "clockInType", type, "pointId", point.get("pointId"),
                    "pointIndex", point.get("pointIndex"), "pointType", point.get("pointType"), "pointName", point.get("pointName"));
            ((List<Object>) data.computeIfAbsent("signs", k -> new ArrayList<>())).add(sign);
            return ok(sign);
        }
        if (p.endsWith("/attendance/attendance-feedback-form.json")) {
            // a feedback on one of the person's check-ins, kept with it
            Map<String, Object> sign = find("signs", "recordId", r.s("signId"));
            if (sign == null || !me.equals(sign.get("userId"))) {
                return fail(1, "签到记录不存在");
            }
            list("feedbacks").add(map("signId", sign.get("recordId"), "userId", me, "feedbackType", r.s("feedbackType"),
                    "feedbackContent", r.s("feedbackContent"), "photoId", r.s("photoId"), "time", System.currentTimeMillis()));
            return ok(null);
        }
        if (p.endsWith("/config/remind/get_remind")) {
            return ok(reminders(me));
        }
        if (p.endsWith("/config/remind/set_remind")) {
            Map<String, Object> remind = find("reminders", "id", r.s("id"));
            long op = r.num("operateType");
            if (op != 0 && (remind == null || !me.equals(remind.get("userId")))) {
                return fail(1, "提醒不存在");
            }
            if (op == 2) {
                list("reminders").remove(remind);
                return ok(map("id", remind.get("id")));
            }
            if (op == 0) {
                remind = map("id", "rm" + (++ids), "userId", me);
                list("reminders").add(remind);
            }
            remind.putAll(map("remindTime", r.s("remindTime"), "remind", Boolean.parseBoolean(r.s("isRemind")),
                    "remindWeekDate", r.num("remindWeekDate"), "smartWorkDay", Boolean.parseBoolean(r.s("smartWorkDay"))));
            return ok(map("id", remind.get("id")));
        }
        if (p.endsWith("/maprest/c/map/place-search")) {
            String[] at = r.s("location").split(",");
            List<Object> found = new ArrayList<>();
            for (Map<String, Object> place : list("places")) {
                Map<String, Object> location = (Map<String, Object>) place.get("location");
                if ((s(place, "title") + s(place, "address")).contains(r.s("keyword")) && at.length == 2 && distance(Double.parseDouble(at[0]),
                        Double.parseDouble(at[1]), ((Number) location.get("lat")).doubleValue(), ((Number) location.get("lng")).doubleValue())
                        <= r.num("radius", 1000)) {
                    found.add(place);
                }
            }
            Map<String, Object> answer = ok(found);
            answer.put("count", found.size());
            return answer;
        }
        return attendanceAdminPaths(r, p, me, person, rule, config);
    }

    /** The attendance rules that admins set: groups, advanced settings, roles; and a person's own settings. */
    private Object attendanceAdminPaths(Req r, String p, String me, Map<String, Object> person, Map<String, Object> rule, Map<String, Object> config) {
        boolean admin = Long.valueOf(1).equals(person.get("isAdmin"));
        if (p.endsWith("/attendance/getAttendAdminRole.json")) {
            return ok(map("isCanSetAttPoint", admin, "isCanSetAttMachine", admin, "isSuperAttAdmin", admin, "isOpenBuAdmin", false));
        }
        if (p.endsWith("/attendance/networkSet.json")) {
            return ok(map("showWifiAttSetGroup", false));
        }
        if (p.endsWith("/attendance/personalSet.json")) {
            Map<String, Object> mine = settings(me);
            if (r.method.equals("POST")) {
                mine.put("automaticSignIn", Boolean.parseBoolean(r.s("automaticSignIn")));
            }
            boolean on = Boolean.TRUE.equals(mine.get("automaticSignIn"));
            return ok(map("automaticSignIn", map("status", on ? 1 : 2, "msg", "", "hideView", false)));
        }
        List<Map<String, Object>> groups = (List<Map<String, Object>>) rule.get("groups");
        if (p.endsWith("/attendance/attendanceSetAdvanced.json")) {
            if (r.method.equals("POST")) {
                if (!admin) {
                    return fail(1, "没有权限");
                }
                Map<String, Object> set = (Map<String, Object>) new Json(r.s("jsonParam")).value();
                for (String key : Arrays.asList("needPhotoInner", "needFaceRecognitionInner", "openExtraPicture")) {
                    config.put(key, Boolean.TRUE.equals(set.get(key)));
                }
                // a new version of the rule, which the phones fetch
                String version = String.valueOf(Long.parseLong(s(rule, "cfgVersion")) + 1);
                rule.put("cfgVersion", version);
                config.put("cfgVersion", version);
                return ok(map("id", config.get("configId")));
            }
            return ok(map("needPhotoInner", Boolean.TRUE.equals(config.get("needPhotoInner")),
                    "needFaceRecognitionInner", Boolean.TRUE.equals(config.get("needFaceRecognitionInner")),
                    "openExtraPicture", Boolean.TRUE.equals(config.get("openExtraPicture"))));
        }
        if (p.endsWith("/attendance/checkHasAttSetGroup.json")) {
            // the departments and persons that another group has already
            List<String> depts = new ArrayList<>();
            List<String> users = new ArrayList<>();
            for (Map<String, Object> group : groups) {
                if (!group.get("id").equals(r.s("attSetGroupId"))) {
                    for (Map<String, Object> dept : (List<Map<String, Object>>) group.get("depts")) {
                        if (r.list("deptIds").contains(s(dept, "departmentId"))) {
                            depts.add(s(dept, "departmentId"));
                        }
                    }
                    for (Map<String, Object> user : (List<Map<String, Object>>) group.get("users")) {
                        if (r.list("userIds").contains(s(user, "id"))) {
                            users.add(s(user, "id"));
                        }
                    }
                }
            }
            return ok(map("deptIds", depts, "userIds", users));
        }
        if (p.endsWith("/attendance/findAttendSet4Edit.json") || p.endsWith("/attendance/saveAttSet.json")) {
            return checkPointPaths(r, p, admin, (List<Map<String, Object>>) rule.get("checkPoints"));
        }
        if (p.endsWith("/attendance/attSetGroup.json")) {
            long op = r.num("operateType", 3);
            if (op == 3) {
                int start = (int) Math.min(groups.size(), r.num("start", 0));
                return ok(new ArrayList<Object>(groups.subList(start, (int) Math.min(groups.size(), start + r.num("limit", 10)))));
            }
            if (!admin) {
                return fail(1, "没有权限");
            }
            Map<String, Object> sent = r.s("jsonParam").isEmpty() ? map() : (Map<String, Object>) new Json(r.s("jsonParam")).value();
            Map<String, Object> group = byId(groups, s(sent, "id"));
            if (op != 0 && group == null) {
                return fail(1, "考勤组不存在");
            }
            if (op == 2) {
                groups.remove(group);
                return ok(group);
            }
            if (s(sent, "attendanceSetGroupName").isEmpty()) {
                return fail(1, "请填写考勤组名称");
            }
            if (op == 0) {
                group = map("id", "ag" + (++ids));
                groups.add(group);
            }
            for (String key : Arrays.asList("attendanceSetGroupName", "isShift", "attendanceSets", "depts", "users")) {
                group.put(key, sent.containsKey(key) && sent.get(key) != null ? sent.get(key) : key.equals("isShift") ? false : new ArrayList<>());
            }
            return ok(group);
        }
        return null;
    }

    /**
     * A group's check point, as its editor reads it (place, range, the morning and afternoon work times); and a check
     * point saved from it, kept as a new one: "name|address|remark|lng|lat|offset" and "HH:mm|HH:mm|HH:mm|HH:mm" in
     * order, its name not one of the group's other points.
     */
    private Object checkPointPaths(Req r, String p, boolean admin, List<Map<String, Object>> points) {
        if (!admin) {
            return refused("没有权限");
        }
        if (p.endsWith("/findAttendSet4Edit.json")) {
            Map<String, Object> point = byId(points, r.s("attendSetId"));
            return point == null ? refused("考勤点不存在") : ok(point);
        }
        String[] place = r.s("positions").split("\\|", -1);
        String[] times = r.s("attendanceTimes").split("\\|", -1);
        if (place.length != 6 || place[0].isEmpty() || times.length != 4) {
            return refused("考勤点信息不完整");
        }
        for (int i = 0; i < 4; i++) {
            if (!times[i].matches("([01]\\d|2[0-3]):[0-5]\\d") || (i > 0 && times[i - 1].compareTo(times[i]) > 0)) {
                return refused("考勤时间有误");
            }
        }
        Object others = r.s("sourceAttSetsStr").isEmpty() ? new ArrayList<>() : new Json(r.s("sourceAttSetsStr")).value();
        for (Map<String, Object> other : (List<Map<String, Object>>) others) {
            if (place[0].equals(other.get("pointName"))) {
                return refused("考勤点已存在");
            }
        }
        try {
            Map<String, Object> point = map("id", "cp" + (++ids), "positionName", place[0], "address", place[1], "positionNameRemark", place[2],
                    "lng", Double.parseDouble(place[3]), "lat", Double.parseDouble(place[4]), "offset", Integer.parseInt(place[5]),
                    "startWorkBegin", times[0], "startWorkEnd", times[1], "endWorkBegin", times[2], "endWorkEnd", times[3],
                    "clockInSectionTimes", (int) r.num("clockInSectionTimes", 2));
            points.add(point);
            return ok(map("attendanceSetId", point.get("id")));
        } catch (NumberFormatException e) {
            return refused("考勤点信息不完整");
        }
    }

    /** A refusal as the attendance screens read it (errorMsg). */
    private static Map<String, Object> refused(String message) {
        Map<String, Object> answer = fail(1, message);
        answer.put("errorMsg", message);
        return answer;
    }

    private static Map<String, Object> byId(List<Map<String, Object>> in, String id) {
        for (Map<String, Object> one : in) {
            if (id.equals(one.get("id"))) {
                return one;
            }
        }
        return null;
    }

    /** The persons' enrolled faces. */
    private Map<String, Object> faces() {
        return (Map<String, Object>) data.computeIfAbsent("faces", k -> new LinkedHashMap<>());
    }

    /** The clock tokens given for check-ins kept offline, with their times; the face tokens of passed face checks, with their persons. */
    private final Map<String, Long> clockTokens = new HashMap<>();
    private final Map<String, String> faceTokens = new HashMap<>();

    /** The rule's points of today, their times as the app reads them ("yyyy-MM-dd HH:mm:ss"). */
    private List<Map<String, Object>> points(Map<String, Object> rule) {
        List<Map<String, Object>> points = new ArrayList<>();
        for (Map<String, Object> point : (List<Map<String, Object>>) rule.get("points")) {
            Map<String, Object> today = new LinkedHashMap<>(point);
            for (String key : Arrays.asList("startTime", "middleTime", "endTime")) {
                today.put(key, now().substring(0, 10) + " " + point.get(key) + ":00");
            }
            points.add(today);
        }
        return points;
    }

    /** Whether a check-in comes from the company's Wi-Fi or from within one of its places. */
    private static boolean inArea(Map<String, Object> config, Req r) {
        for (Map<String, Object> wifi : (List<Map<String, Object>>) config.get("wifiAttendanceSets")) {
            if (s(wifi, "bssid").equalsIgnoreCase(r.s("bssid"))) {
                return true;
            }
        }
        for (Map<String, Object> gps : (List<Map<String, Object>>) config.get("gpsAttendanceSets")) {
            if (!r.s("lat").isEmpty() && distance(Double.parseDouble(r.s("lat")), Double.parseDouble(r.s("lng")),
                    ((Number) gps.get("lat")).doubleValue(), ((Number) gps.get("lng")).doubleValue()) <= ((Number) gps.get("offset")).doubleValue()) {
                return true;
            }
        }
        return false;
    }

    /** Metres between two points. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double x = Math.toRadians(lng2 - lng1) * Math.cos(Math.toRadians((lat1 + lat2) / 2));
        return Math.hypot(x, Math.toRadians(lat2 - lat1)) * 6371000;
    }

    private List<Object> reminders(String me) {
        List<Object> mine = new ArrayList<>();
        for (Map<String, Object> remind : list("reminders")) {
            if (me.equals(remind.get("userId"))) {
                Map<String, Object> view = new LinkedHashMap<>(remind);
                view.remove("userId");
                mine.add(view);
            }
        }
        return mine;
    }

    /** The day and the time of day of a moment, in the server's zone as now(). */
    private static String day(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return format.format(new Date(time));
    }

    private static String time(long time) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return format.format(new Date(time));
    }

    // ---- meetings and calls ----

    /** The paths of this part, or null for a path it does not know. */
    private Object meetingPaths(Req r, String p, String me, Map<String, Object> person) {
        if (p.endsWith("/ecLite/convers/pubacct/publicAccountsInfo.action")) {
            // a caller's or an attendee's details, or a public account's as its chat's reader sees it
            return ok(persons(r.list("ids"), me));
        }
        if (p.endsWith("/openaccess/groupAppRest/queryListByEid")) {
            return ok(map("appList", list("chatApps")));
        }
        if (p.contains("/smartcall/app/") || p.endsWith("/openaccess/newrest/smartCall")) {
            return callPaths(r, p, me);
        }
        String op = p.substring(p.lastIndexOf('/') + 1);
        if (!p.contains("/meeting/api/") && !p.contains("/livestream/api/")) {
            return null;
        }
        if (p.endsWith("/meeting/create.json")) {
            List<String> invitees = r.list("inviteeIds");
            long type = r.num("meetingType", 3);
            Map<String, Object> meeting = map("id", "r" + (++ids), "title", person.get("name") + (type == 2 ? "的直播" : "的会议"),
                    "meetingType", type, "status", 1, "creatorUserId", me, "hostUserId", me, "inviteeUserIds", invitees, "userCount", 0,
                    "createTime", System.currentTimeMillis(), "relateGroupId", r.s("groupId"), "mode", 0);
            list("meetings").add(meeting);
            member(meeting, me).putAll(map("status", 1, "conMikeStatus", 4, "lastJoinTime", System.currentTimeMillis()));
            for (String id : invitees) {
                invite(meeting, id);
            }
            return ok(cto(meeting, me));
        }
        if (p.endsWith("/meeting/myRoomList.json")) {
            List<Object> mine = new ArrayList<>();
            for (Map<String, Object> meeting : list("meetings")) {
                if (meeting.get("status").equals(1L) && (me.equals(meeting.get("creatorUserId"))
                        || ((List<Object>) meeting.get("inviteeUserIds")).contains(me))) {
                    mine.add(map("id", meeting.get("id"), "title", meeting.get("title"), "meetingType", meeting.get("meetingType"),
                            "creatorUserId", meeting.get("creatorUserId"), "duration", duration(meeting), "userCount", online(meeting).size()));
                }
            }
            return ok(mine);
        }
        if (p.endsWith("/meeting/myRoomStatus.json")) {
            // the running meeting the person is in, or is called to
            Map<String, Object> mine = null;
            for (Map<String, Object> meeting : list("meetings")) {
                Map<String, Object> member = ((Map<String, Map<String, Object>>) meeting.getOrDefault("members", map())).get(me);
                mine = meeting.get("status").equals(1L) && member != null && !member.get("status").equals(0L) ? meeting : mine;
            }
            return ok(mine == null ? null : roomStatus(mine, me));
        }
        Map<String, Object> meeting = find("meetings", "id", r.s("meetingId"));
        if (meeting == null || (meeting.get("status").equals(2L) && !op.equals("quit.json"))) {
            return fail(40402, meeting == null ? "会议不存在" : "会议已结束");
        }
        Map<String, Object> mine = member(meeting, me);
        boolean host = me.equals(meeting.get("hostUserId"));
        Map<String, Object> other = find("persons", "id", r.s("userId")) == null ? null : member(meeting, r.s("userId"));
        switch (p.contains("/livestream/api/") ? "live/" + p.substring(p.indexOf("/livestream/api/") + 16) : op) {
            case "join.json":
                if (Long.valueOf(1).equals(meeting.get("locked")) && !((List<Object>) meeting.get("inviteeUserIds")).contains(me) && !host) {
                    return fail(1, "会议已锁定");
                }
                mine.put("status", 1L);
                return ok(cto(meeting, me));
            case "enter.json":
            case "createRoomResult.json":
            case "joinRoomResult.json":
            case "rejoin.json":
                mine.putAll(map("status", 1, "lastJoinTime", System.currentTimeMillis()));
                if (!r.s("mikeStatus").isEmpty()) {
                    mine.put("mikeStatus", r.num("mikeStatus"));
                }
                return ok(map("meetingState", state(meeting, me), "relateState", 1, "total", online(meeting).size(), "conMikeSuccess", 1));
            case "heartbeat.json":
                mine.putAll(map("mikeStatus", r.num("mikeStatus"), "cameraStatus", r.num("cameraStatus")));
                return ok(state(meeting, me));
            case "roomStatus.json":
                return ok(roomStatus(meeting, me));
            case "quit.json":
            case "reject.json":
                mine.putAll(map("status", 0, "conMikeStatus", 0, "applyMike", false));
                return ok(state(meeting, me));
            case "destroy.json":
                if (!host) {
                    return fail(1, "只有主持人可以结束会议");
                }
                meeting.put("status", 2L);
                return ok(map());
            case "onlineList.json":
            case "offlineList.json":
            case "conMikeList.json":
            case "applyList.json":
            case "live/mute/list.json":
                return ok(attendees(meeting, op, r.s("lastId"), (int) r.num("pageSize", 500)));
            case "targetUsers.json":
                return ok(map("userIds", new ArrayList<>(online(meeting).keySet())));
            case "getSubtitleSwitch.json":
                return ok(map("subtitleSwitch", meeting.getOrDefault("subtitleSwitch", 0L)));
            case "shareLink.json":
                return ok(map("shareUrl", base(r) + "/meeting/" + meeting.get("id")));
            case "shareGroup.json":
                return ok(map("title", meeting.get("title"), "appName", "会议", "content", person.get("name") + "邀请你加入会议",
                        "cloudHubUrl", "cloudhub://callMeeting?type=1&id=" + meeting.get("id"), "icon", ""));
            case "relateGroup.json":
            case "relateInvited.json":
                for (String id : r.list("userIds")) {
                    invite(meeting, id);
                }
                return ok(map("count", ((List<Object>) meeting.get("inviteeUserIds")).size(), "list", meeting.get("inviteeUserIds")));
            case "reInvite.json":
                return ok(map("list", meeting.get("inviteeUserIds")));
            case "live/privacy/get.json":
                return ok(map("privacy", meeting.getOrDefault("privacy", 3L), "forward", meeting.getOrDefault("forward", 1L),
                        "displayConnect", meeting.getOrDefault("displayConnect", 1L)));
            case "live/comment/send.json":
                ((List<Object>) meeting.computeIfAbsent("comments", k -> new ArrayList<>())).add(map("type", r.num("type"), "msg", r.s("msg"),
                        "msgId", "cm" + (++ids), "userId", me, "event", "sendMessage", "meetingId", meeting.get("id"), "name", person.get("name")));
                return ok(null);
            case "live/comment/list.json":
                List<Object> comments = (List<Object>) meeting.getOrDefault("comments", new ArrayList<>());
                return ok(comments.isEmpty() ? map("meetingId", meeting.get("id")) : comments.get(comments.size() - 1));
            default:
                return controlMeeting(r, op, meeting, me, host, other);
        }
    }

    /** What attendees and the host change in a running meeting; answered with nothing but success, or the refusal. */
    private Object controlMeeting(Req r, String op, Map<String, Object> meeting, String me, boolean host, Map<String, Object> other) {
        Map<String, Object> mine = member(meeting, me);
        List<String> hostOnly = Arrays.asList("kick.json", "removeUser.json", "transferHost.json", "transferHostAndQuit.json", "muteAll.json",
                "muteUser.json", "forbidSpeak.json", "closeCamera.json", "closeMike.json", "agreeApply.json", "declineApply.json",
                "inviteConMike.json", "revokeMike.json", "lock.json", "updateTitle.json", "all.json", "user.json",
                "scope.json", "forward.json", "displayConnect.json");
        if (hostOnly.contains(op) && !host) {
            return fail(1, "只有主持人可以操作");
        }
        if (op.matches("(kick|removeUser|transferHost|transferHostAndQuit|muteUser|forbidSpeak|closeCamera|closeMike|agreeApply|declineApply|"
                + "inviteConMike|revokeMike|user)\\.json") && other == null) {
            return fail(1, "参会人不存在");
        }
        switch (op) {
            case "invite.json":
                for (String id : r.list("userIds")) {
                    invite(meeting, id);
                }
                break;
            case "kick.json":
            case "removeUser.json":
                ((Map<String, Object>) meeting.get("members")).remove(r.s("userId"));
                ((List<Object>) meeting.get("inviteeUserIds")).remove(r.s("userId"));
                break;
            case "transferHost.json":
            case "transferHostAndQuit.json":
                meeting.put("hostUserId", r.s("userId"));
                if (op.startsWith("transferHostAndQuit")) {
                    mine.put("status", 0L);
                }
                break;
            case "muteAll.json":
            case "all.json":
                meeting.put("muteAll", !op.equals("all.json") || r.num("mute") == 1);
                for (Map<String, Object> one : online(meeting).values()) {
                    one.put("mikeStatus", one == mine ? one.get("mikeStatus") : 0L);
                }
                break;
            case "muteUser.json":
            case "user.json":
                other.put("muteStatus", r.num("mute") == 1);
                other.put("mikeStatus", r.num("mute") == 1 ? 0L : other.get("mikeStatus"));
                break;
            case "forbidSpeak.json":
            case "closeMike.json":
                other.put("mikeStatus", 0L);
                break;
            case "closeCamera.json":
                other.put("cameraStatus", 0L);
                break;
            case "link.json":
            case "openDevice.json":
            case "updateDevice.json":
                for (String key : Arrays.asList("mikeStatus", "cameraStatus")) {
                    if (!r.s(key).isEmpty()) {
                        mine.put(key, r.num(key));
                    }
                }
                break;
            case "apply.json":
            case "cancelApply.json":
                mine.put("applyMike", op.equals("apply.json"));
                break;
            case "agreeApply.json":
            case "inviteConMike.json":
            case "declineApply.json":
            case "revokeMike.json":
                other.put("applyMike", false);
                other.put("conMikeStatus", op.equals("agreeApply.json") || op.equals("inviteConMike.json") ? 4L : 0L);
                break;
            case "lock.json":
                meeting.put("locked", r.num("locked"));
                break;
            case "updateTitle.json":
                meeting.put("title", r.s("title"));
                break;
            case "switchSubtitle.json":
                meeting.put("subtitleSwitch", r.num("subtitleSwitch"));
                break;
            case "scope.json":
            case "forward.json":
            case "displayConnect.json":
                String key = op.substring(0, op.indexOf('.')).equals("scope") ? "privacy" : op.substring(0, op.indexOf('.'));
                meeting.put(key, r.num(key));
                break;
            default:
                // sharing, tips and speech are not kept here
                break;
        }
        return ok(null);
    }

    /** A person's place in a meeting: made when first asked for, neither in it nor called. */
    private Map<String, Object> member(Map<String, Object> meeting, String userId) {
        Map<String, Map<String, Object>> members = (Map<String, Map<String, Object>>) meeting.computeIfAbsent("members", k -> new LinkedHashMap<>());
        return members.computeIfAbsent(userId, k -> map("userId", userId, "uid", String.valueOf(1000 + list("persons").indexOf(find("persons", "id", userId)) + 1),
                "status", 0, "mikeStatus", 1, "cameraStatus", 0, "conMikeStatus", 0, "applyMike", false, "lastJoinTime", 0, "inviteTime", 0));
    }

    /** Calls a person to the meeting (status 6, as the app reads it). */
    private void invite(Map<String, Object> meeting, String userId) {
        if (find("persons", "id", userId) == null) {
            return;
        }
        List<Object> invitees = (List<Object>) meeting.get("inviteeUserIds");
        if (!invitees.contains(userId)) {
            invitees.add(userId);
        }
        Map<String, Object> member = member(meeting, userId);
        if (!member.get("status").equals(1L)) {
            member.putAll(map("status", 6, "inviteTime", System.currentTimeMillis()));
        }
    }

    private Map<String, Map<String, Object>> online(Map<String, Object> meeting) {
        Map<String, Map<String, Object>> online = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, Object>> one : ((Map<String, Map<String, Object>>) meeting.getOrDefault("members", map())).entrySet()) {
            if (one.getValue().get("status").equals(1L)) {
                online.put(one.getKey(), one.getValue());
            }
        }
        return online;
    }

    private long duration(Map<String, Object> meeting) {
        return (System.currentTimeMillis() - (Long) meeting.get("createTime")) / 1000;
    }

    /** A meeting as a person joins it (MeetingCtoModel): with the media room (sdk), its token, the person's uid and the screen sizes. */
    private Map<String, Object> cto(Map<String, Object> meeting, String me) {
        Map<String, Object> view = new LinkedHashMap<>(meeting);
        view.remove("members");
        view.remove("comments");
        Map<String, Object> mine = member(meeting, me);
        view.putAll(map("duration", duration(meeting), "userCount", online(meeting).size(),
                "sdk", map("providerType", 1, "appId", "example-meeting", "providerRoomId", meeting.get("id"), "rate", 5000 /* heartbeat period, ms */),
                "sdkToken", map("value", "st" + (++ids) + me), "userInfo", map("uid", mine.get("uid"), "userId", me, "userType", 0),
                "largeScreen", map("width", 640, "height", 360), "smallScreen", map("width", 160, "height", 90)));
        return view;
    }

    /** The meeting's state as a person sees it (MeetingStateBean). */
    private Map<String, Object> state(Map<String, Object> meeting, String me) {
        Map<String, Object> host = member(meeting, (String) meeting.get("hostUserId"));
        return map("hostId", meeting.get("hostUserId"), "mainScreenUid", host.get("uid"), "mainScreenUserId", meeting.get("hostUserId"),
                "title", meeting.get("title"), "duration", duration(meeting), "total", online(meeting).size(),
                "meetingStatus", meeting.get("status"), "mode", meeting.getOrDefault("mode", 0L), "muteAll", Boolean.TRUE.equals(meeting.get("muteAll")),
                "muteStatus", Boolean.TRUE.equals(member(meeting, me).get("muteStatus")), "mainScreenCameraStatus", host.get("cameraStatus"));
    }

    private Map<String, Object> roomStatus(Map<String, Object> meeting, String me) {
        return map("status", meeting.get("status"), "creatorUserId", meeting.get("creatorUserId"), "id", meeting.get("id"),
                "meetingType", meeting.get("meetingType"), "userCount", online(meeting).size(), "meetingState", state(meeting, me));
    }

    /** A list of attendees ({total, list}): in the meeting, not in it (called or left), speaking, asking to speak, or muted. */
    private Map<String, Object> attendees(Map<String, Object> meeting, String op, String lastId, int pageSize) {
        List<Object> found = new ArrayList<>();
        boolean after = lastId.isEmpty();
        for (Map<String, Object> one : ((Map<String, Map<String, Object>>) meeting.getOrDefault("members", map())).values()) {
            boolean in = one.get("status").equals(1L);
            boolean listed = op.equals("onlineList.json") ? in : op.equals("offlineList.json") ? !in
                    : op.equals("conMikeList.json") ? in && one.get("conMikeStatus").equals(4L)
                    : op.equals("applyList.json") ? in && Boolean.TRUE.equals(one.get("applyMike")) : Boolean.TRUE.equals(one.get("muteStatus"));
            if (listed && after && found.size() < pageSize) {
                Map<String, Object> person = find("persons", "id", one.get("userId"));
                Map<String, Object> view = new LinkedHashMap<>(one);
                view.putAll(map("id", one.get("userId"), "name", person.get("name"), "photoUrl", s(person, "photoUrl"),
                        "companyName", ((Map<String, Object>) data.get("company")).get("name")));
                found.add(view);
            }
            after = after || one.get("userId").equals(lastId);
        }
        Map<String, Object> host = member(meeting, (String) meeting.get("hostUserId"));
        return map("total", found.size(), "list", found, "mainScreenUid", host.get("uid"), "shareScreenUid", "");
    }

    /** Free and smart calls: the company's smart-call minutes, a call to a colleague or a number. */
    private Object callPaths(Req r, String p, String me) {
        Map<String, Object> calls = (Map<String, Object>) data.get("smartCall");
        long minutes = (Long) calls.get("minutes");
        if (p.endsWith("/getCallInfo")) {
            // status 0: smart call with minutes left, 1: none left
            return ok(map("status", minutes > 0 ? 0 : 1, "companyName", ((Map<String, Object>) data.get("company")).get("name")));
        }
        String phone = r.s("callingPhone").isEmpty() ? r.s("phone") : r.s("callingPhone");
        Map<String, Object> receiver = r.s("receiverId").isEmpty() ? account(phone) : find("persons", "id", r.s("receiverId"));
        if (receiver == null && !phone.matches("1\\d{10}")) {
            return fail(1, "对方号码不可用");
        }
        if (p.endsWith("/app/call") && minutes <= 0) {
            return fail(2, "当前剩余通话时长为0分钟，已无法使用");
        }
        list("calls").add(map("callerId", me, "receiverId", receiver == null ? "" : receiver.get("id"), "phone", phone, "time", now(),
                "smart", p.endsWith("/app/call")));
        return ok(p.endsWith("/app/call") ? map("status", 1) : null);
    }

    // ---- custom emoji (CustomEmotionModel) ----

    /** The stamp of the latest custom emoji change: the time in ms, one more than the last at least. */
    private long emojiStamp;

    /** The paths of this part, or null for a path it does not know. */
    private Object customEmojiPaths(Req r, String p, String me) {
        if (!p.contains("/msgassist/message/customemoji/")) {
            return null;
        }
        // the person's custom emoji, the first shown first, and those he removed; each with the stamp of its change ("time")
        Map<String, Object> mine = (Map<String, Object>) ((Map<String, Object>) data.computeIfAbsent("customEmoji", k -> new LinkedHashMap<>()))
                .computeIfAbsent(me, k -> map("emoji", new ArrayList<>(), "removed", new ArrayList<>()));
        List<Map<String, Object>> emoji = (List<Map<String, Object>>) mine.get("emoji");
        List<Map<String, Object>> removed = (List<Map<String, Object>>) mine.get("removed");
        if (p.endsWith("/get.json")) {
            // what changed since the stamp the app sent (all with none): added or moved, and removed
            long since = r.num("lastModifiedTime", 0);
            List<Object> added = new ArrayList<>(), gone = new ArrayList<>();
            emoji.stream().filter(one -> (Long) one.get("time") > since).forEach(added::add);
            removed.stream().filter(one -> (Long) one.get("time") > since).forEach(gone::add);
            return ok(map("add", added, "remove", gone, "lastModifiedTime", String.valueOf(emojiStamp)));
        }
        List<String> ids = p.endsWith("/add.json") ? List.of(r.s("emojiId")) : r.list("emojiIds");
        for (String id : ids) {
            if (p.endsWith("/add.json") ? find("files", "fileId", id) == null : emoji.stream().noneMatch(one -> id.equals(one.get("emojiId")))) {
                return fail(1, p.endsWith("/add.json") ? "文件不存在" : "表情不存在");
            }
        }
        // moved (updateEmojiByIdList) or added: first, in the order sent; added again, it moves; removed, it is gone
        Map<String, Object> last = null;
        for (int i = ids.size() - 1; i >= 0; i--) {
            String id = ids.get(i);
            emoji.removeIf(one -> id.equals(one.get("emojiId")));
            removed.removeIf(one -> id.equals(one.get("emojiId")));
            emojiStamp = Math.max(System.currentTimeMillis(), emojiStamp + 1);
            if (p.endsWith("/removeAll.json")) {
                removed.add(map("emojiId", id, "time", emojiStamp));
            } else {
                Map<String, Object> file = find("files", "fileId", id);
                // a picture shows its still thumbnail (type 1), a GIF its animated one
                emoji.add(0, last = map("emojiId", id, "type", "gif".equalsIgnoreCase(s(file, "fileExt")) ? 2 : 1, "time", emojiStamp,
                        "sThumbnailId", id, "dThumbnailId", id));
            }
        }
        String stamp = String.valueOf(emojiStamp);
        return ok(p.endsWith("/add.json") ? map("add", last, "lastModifiedTime", stamp)
                : p.endsWith("/removeAll.json") ? map("success", "true", "lastModifiedTime", stamp) : null);
    }

    // ---- the department picker ----

    /** The paths of this part, or null for a path it does not know. */
    private Object orgPickerPaths(Req r, String p, String me) {
        Map<String, Object> company = (Map<String, Object>) data.get("company");
        if (p.endsWith("/openaccess/org/getorgbyorgid")) {
            // the company's top department without an orgId, else the departments right under it; of the company the app is in
            if (network(r.s("eid")) == null || !members(network(r.s("eid"))).contains(me)) {
                return fail(1, "团队不存在");
            }
            List<Object> found = new ArrayList<>();
            for (Map<String, Object> org : company.get("eid").equals(r.s("eid")) ? list("orgs") : new ArrayList<Map<String, Object>>()) {
                if (s(org, "parentId").equals(r.s("orgId"))) {
                    boolean leaf = find("orgs", "parentId", org.get("id")) == null;
                    found.add(map("id", org.get("id"), "orgName", org.get("name"), "parentId", org.get("parentId"), "isLeaf", leaf,
                            "personCount", String.valueOf(count(org)), "weights", String.valueOf(found.size())));
                }
            }
            return ok(found);
        }
        if (p.endsWith("/openaccess/org/getOrgs")) {
            // the departments of the ids, as the scope of an app lists them
            List<Object> found = new ArrayList<>();
            for (String id : r.list("orgIds")) {
                Map<String, Object> org = find("orgs", "id", id);
                if (org != null) {
                    found.add(map("id", id, "orgInfoId", id, "name", org.get("name")));
                }
            }
            return ok(found);
        }
        return null;
    }

    // ---- sign-in ----

    private Object login(Req r) {
        String name = r.s("userName");
        Map<String, Object> person = account(name);
        if (person == null) {
            return fail(100004, "账号不存在");
        }
        if (!person.get("password").equals(desDecrypt(name, r.s("password")))) {
            return fail(1004, "密码错误");
        }
        // a person with trustedDevices checks the device: another one is confirmed by an SMS code (updatePhoneAccount)
        Map<String, Object> session = session(person, name);
        // the brand as the login's user agent tells it (";brand:<brand>;")
        String brand = r.s("ua").contains(";brand:") ? r.s("ua").split(";brand:")[1].split(";")[0] : "";
        devices().put((String) session.get("token"), map("deviceId", r.s("deviceId"), "deviceName", r.s("deviceType"),
                "deviceIdentifier", r.s("deviceType"), "deviceBrand", brand));
        session.put("isTrustedDevice", person.get("trustedDevices") == null || trusted(person, r.s("deviceId")) != null);
        return ok(session);
    }

    /** The person whose phone or e-mail the account name is, or null. */
    private Map<String, Object> account(String name) {
        Map<String, Object> person = null;
        for (Map<String, Object> one : list("persons")) {
            if (name.equals(one.get("defaultPhone")) || name.equals(one.get("email"))) {
                person = one;
            }
        }
        return person;
    }

    /** A new token of the person, and the login data the app reads. */
    private Map<String, Object> session(Map<String, Object> person, String name) {
        String id = (String) person.get("id");
        String token = "tk" + (++ids) + id;
        tokens.put(token, id);
        lastUser = id;
        lastEid = null;
        Map<String, Object> result = open(person);
        result.putAll(map("token", token, "oauth_token", token, "oauth_token_secret", "sc" + token, "openId", id, "wbUserId", id,
                "userName", name, "bindedPhone", person.get("defaultPhone"), "bindedEmail", person.get("email"),
                "isMobileFirstLogin", person.containsKey("isMobileFirstLogin")));
        return result;
    }

    /** The login password as the app sends it: DES/CBC/PKCS5, key and IV the first 8 bytes of the user name, Base64. */
    static String desDecrypt(String key, String text) {
        try {
            byte[] raw = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(raw, "DES"), new IvParameterSpec(raw));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** The signed-in person a request comes from: by its token, else the latest sign-in. */
    private String user(Req r) {
        String token = token(r);
        return token == null ? lastUser : tokens.get(token);
    }

    /** The token of this server's that the request carries, or null. */
    private String token(Req r) {
        String auth = String.valueOf(r.headers.getFirst("Authorization"));
        int at = auth.indexOf("oauth_token=\"");
        String[] candidates = {r.headers.getFirst("openToken"), r.s("token"), r.s("openToken"),
                at < 0 ? null : auth.substring(at + 13, auth.indexOf('"', at + 13))};
        for (String token : candidates) {
            if (token != null && tokens.containsKey(token)) {
                return token;
            }
        }
        return null;
    }

    /** The company the request's session is in: its token's (the latest session's without one), the data file's own by default. */
    private Map<String, Object> sessionCompany(Req r) {
        String token = token(r), eid = token == null ? lastEid : sessionEids.get(token);
        return network(eid == null ? s((Map<String, Object>) data.get("company"), "eid") : eid);
    }

    /** The picture of a picture code, as a PNG. */
    private static byte[] picture(String code) {
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 40);
        g.setColor(Color.BLUE);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 24));
        g.drawString(code, 14, 30);
        return png(image);
    }

    private static byte[] png(BufferedImage image) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return png.toByteArray();
    }

    // ---- the kept state ----

    private Map<String, Object> settings(String me) {
        return (Map<String, Object>) ((Map<String, Object>) data.computeIfAbsent("settings", k -> new LinkedHashMap<>()))
                .computeIfAbsent(me, k -> new LinkedHashMap<>());
    }

    /** The person's focus mode: his duty state ("state", "time" it ends) and its attributes (meeting_duration, working_day, timezone). */
    private Map<String, Object> focus(String me) {
        return (Map<String, Object>) ((Map<String, Object>) data.computeIfAbsent("focus", k -> new LinkedHashMap<>()))
                .computeIfAbsent(me, k -> new LinkedHashMap<>());
    }

    /** The start (in the person's timezone, GMT+8 unset) of the next working day: days as working_day's first part, 1 Monday to 7 Sunday ("12345" unset). */
    private static long nextWorkingDay(String workingDay, String timezone) {
        String days = workingDay.split(",")[0].isEmpty() ? "12345" : workingDay.split(",")[0];
        java.util.Calendar day = java.util.Calendar.getInstance(TimeZone.getTimeZone(timezone.isEmpty() ? "GMT+8" : timezone));
        day.set(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH), 0, 0, 0);
        day.set(java.util.Calendar.MILLISECOND, 0);
        for (int i = 0; i < 7; i++) {
            day.add(java.util.Calendar.DAY_OF_MONTH, 1);
            if (days.contains(String.valueOf((day.get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7 + 1))) {
                break;
            }
        }
        return day.getTimeInMillis();
    }

    /** The ids of the user agreements the person agreed to. */
    private List<Object> agreed(String me) {
        return (List<Object>) ((Map<String, Object>) data.computeIfAbsent("agreed", k -> new LinkedHashMap<>()))
                .computeIfAbsent(me, k -> new ArrayList<>());
    }

    private List<Map<String, Object>> list(String key) {
        return (List<Map<String, Object>>) data.computeIfAbsent(key, k -> new ArrayList<>());
    }

    private Map<String, Object> find(String key, String field, Object value) {
        for (Map<String, Object> one : list(key)) {
            if (String.valueOf(one.get(field)).equals(String.valueOf(value))) {
                return one;
            }
        }
        return null;
    }

    /** A person as others see it: without the password, with the ids the app reads. */
    private Map<String, Object> open(Map<String, Object> person) {
        Map<String, Object> copy = new LinkedHashMap<>(person);
        copy.remove("password");
        Map<String, Object> company = (Map<String, Object>) data.get("company");
        copy.putAll(map("openId", person.get("id"), "wbUserId", person.get("id"), "oId", person.get("id"), "oid", person.get("id"), "phone", person.get("defaultPhone"),
                "eid", company.get("eid"), "wbNetworkId", company.get("eid"), "companyName", company.get("name")));
        // the card's phone and e-mail rows (PersonInfo's contact), until the person saves his own (savemycontacts)
        List<Object> contact = new ArrayList<>(List.of(map("type", "P", "name", "手机", "value", person.get("defaultPhone"))));
        if (person.get("email") != null) {
            contact.add(map("type", "E", "name", "邮箱", "value", person.get("email")));
        }
        copy.putIfAbsent("contact", contact);
        return copy;
    }

    /** The persons of the ids that exist, as others see them. */
    private List<Object> persons(List<String> ids) {
        return persons(ids, null);
    }

    /** The persons of the ids that exist, as the viewer sees them. */
    private List<Object> persons(List<String> ids, String viewer) {
        List<Object> found = new ArrayList<>();
        for (String id : ids) {
            Map<String, Object> one = find("persons", "id", id.replaceFirst("-\\d+$", ""));
            Map<String, Object> ext = find("extContacts", "extId", id);
            Map<String, Object> account = find("publicAccounts", "id", id);
            if (one != null) {
                // (one of another company's persons, "<id>-<eid>", under that id)
                found.add(open(one));
                ((Map<String, Object>) found.get(found.size() - 1)).put("id", id);
            } else if (ext != null) {
                // an outside contact (extContacts), as its card reads it: the viewer's own contact (his ownerIds) with extStatus 1,
                // the saved status and phone row as a person has them, the title only when the card has one
                Map<String, Object> view = map("id", id, "wbUserId", ext.get("extId"), "name", ext.get("name"), "defaultPhone", ext.get("phone"), "phone", ext.get("phone"),
                        "companyName", ext.get("companyName"), "company", map("name", ext.get("companyName")), "status", ext.get("status"),
                        "extStatus", ((List<Object>) ext.get("ownerIds")).contains(viewer) ? 1 : 0,
                        "contact", List.of(map("type", "P", "name", "手机", "value", ext.get("phone"))));
                if (ext.get("jobTitle") != null) {
                    view.put("jobTitle", ext.get("jobTitle"));
                }
                found.add(view);
            } else if (account != null) {
                found.add(publicAccount(account, viewer));
            }
        }
        return found;
    }

    /** A public account as the viewer sees it: its name and note, whether he follows it and may stop, its followers. */
    private Map<String, Object> publicAccount(Map<String, Object> account, String viewer) {
        Map<String, Object> view = new LinkedHashMap<>(account);
        view.remove("subscriberIds");
        view.putAll(map("subscribe", ((List<Object>) account.get("subscriberIds")).contains(viewer), "canUnsubscribe", true, "status", 3,
                "publicId", account.get("id"), "memberIds", account.get("subscriberIds")));
        return view;
    }

    private Map<String, Object> org(String orgId) {
        Map<String, Object> org = find("orgs", orgId.isEmpty() ? "parentId" : "id", orgId);
        if (org == null) {
            org = find("orgs", "parentId", "");
        }
        List<Object> children = new ArrayList<>();
        for (Map<String, Object> child : list("orgs")) {
            if (org.get("id").equals(child.get("parentId"))) {
                children.add(map("id", child.get("id"), "name", child.get("name"), "parentId", org.get("id"),
                        "personCount", String.valueOf(count(child))));
            }
        }
        List<Object> people = new ArrayList<>();
        for (Map<String, Object> one : list("persons")) {
            if (org.get("id").equals(one.get("orgId"))) {
                people.add(map("personId", one.get("id"), "name", one.get("name"), "job", one.get("jobTitle"),
                        "status", one.get("status"), "orgUserType", one.containsKey("isLeader") ? 1 : 0));
            }
        }
        List<Object> parents = new ArrayList<>();
        for (Map<String, Object> up = find("orgs", "id", org.get("parentId")); up != null; up = find("orgs", "id", up.get("parentId"))) {
            parents.add(0, map("id", up.get("id"), "name", up.get("name")));
        }
        return map("id", org.get("id"), "name", org.get("name"), "parentId", org.get("parentId"), "personCount", String.valueOf(count(org)),
                "children", children, "person", people, "parentOrgList", parents);
    }

    private int count(Map<String, Object> org) {
        int n = 0;
        for (Map<String, Object> one : list("persons")) {
            n += org.get("id").equals(one.get("orgId")) ? 1 : 0;
        }
        for (Map<String, Object> child : list("orgs")) {
            n += org.get("id").equals(child.get("parentId")) ? count(child) : 0;
        }
        return n;
    }

    private String names(List<String> ids) {
        StringBuilder names = new StringBuilder();
        for (String id : ids) {
            Map<String, Object> one = find("persons", "id", id);
            names.append(names.length() == 0 ? "" : "、").append(FILE_HELPER.equals(id) ? FILE_HELPER_NAME : one == null ? id : one.get("name"));
        }
        return names.toString();
    }

    private Map<String, Object> newGroup(String name, int type, List<String> members) {
        Map<String, Object> group = map("groupId", "g" + (++ids), "groupName", name, "groupType", type, "status", 3,
                "participantIds", new ArrayList<Object>(members), "managerIds", members.get(0));
        list("groups").add(group);
        touch(group);
        return group;
    }

    /** The single chat of two persons (or of one with the file helper, a system account), made on first use. */
    private Map<String, Object> single(String me, String other) {
        if (find("persons", "id", other) == null && !FILE_HELPER.equals(other)) {
            return null;
        }
        for (Map<String, Object> group : list("groups")) {
            List<Object> members = (List<Object>) group.get("participantIds");
            if (group.get("groupType").equals(1L) && members.contains(me) && members.contains(other)) {
                return group;
            }
        }
        return newGroup(names(Collections.singletonList(other)), 1, Arrays.asList(me, other));
    }

    /** The person's chat with the other: a followed public account's group (of it alone), or their single chat. */
    private Map<String, Object> chatWith(String me, String other) {
        Map<String, Object> account = find("groups", "participantIds", List.of(other));
        return account == null ? single(me, other) : memberOf(account, me) ? account : null;
    }

    /** Whether the person is in the group: one of its members, or a follower of the public account that is its one member. */
    private boolean memberOf(Map<String, Object> group, String me) {
        List<Object> members = (List<Object>) group.get("participantIds");
        Map<String, Object> account = find("publicAccounts", "id", members.get(0));
        return members.contains(me) || account != null && ((List<Object>) account.get("subscriberIds")).contains(me);
    }

    private void touch(Map<String, Object> group) {
        group.put("updateTime", now());
        changes++;
    }

    /** A group as a member sees it: the others as participants, a single chat named after the other one. */
    private Map<String, Object> groupFor(Map<String, Object> group, String me) {
        Map<String, Object> view = new LinkedHashMap<>(group);
        List<Object> others = new ArrayList<>((List<Object>) group.get("participantIds"));
        others.remove(me);
        view.put("participantIds", others);
        if (group.get("groupType").equals(1L) && !others.isEmpty()) {
            view.put("groupName", names(Collections.singletonList((String) others.get(0))));
        }
        // his newest message that he has not deleted, as msgList gives them; when he deleted all, an empty lastMsgId (the app reads
        // it where no lastMsg is, and keeps the row's old text when neither is)
        Map<String, Object> last = newestNotDeleted(group, me);
        if (last != null) {
            view.put("lastMsg", message(last, me));
            view.putAll(map("lastMsgId", last.get("msgId"), "lastMsgSendTime", last.get("sendTime")));
            // the newest message, which the app compares with the newest it holds to fetch the new ones
            view.put("updateFlag", last.get("msgId"));
        } else if (group.get("lastMsgId") != null) {
            view.put("lastMsgId", "");
            view.remove("lastMsgSendTime");
        }
        // the member's own: switches (group/setStatus), the last message read ("0", before the first, when none is), the messages of
        // others after it (a withdrawal's notice is none), whether one @-mentions them (bit 0 of notifyType; bit 1: the group has an announcement)
        view.put("status", ((Map<String, Object>) data.getOrDefault("groupStatus", map())).getOrDefault(me + "/" + group.get("groupId"), group.get("status")));
        List<Map<String, Object>> unread = groupMessages(group);
        view.put("lastReadMsgId", readCount(group, me) == 0 ? "0" : unread.get((int) readCount(group, me) - 1).get("msgId"));
        unread = unread.subList((int) Math.min(unread.size(), readCount(group, me)), unread.size());
        view.put("unreadCount", unread.stream().filter(msg -> !me.equals(msg.get("fromUserId")) && msg.get("withdrawn") == null && !msg.get("msgType").equals(9L)).count());
        view.put("param", map("notifyType", (unread.stream().anyMatch(msg -> mentions(msg, me)) ? 1 : 0) | (announcement(group) != null ? 2 : 0)));
        return view;
    }

    private Map<String, Object> groups(String me, String since) {
        List<Object> mine = new ArrayList<>();
        long unread = 0;
        for (Map<String, Object> group : list("groups")) {
            Map<String, Object> view = memberOf(group, me) ? groupFor(group, me) : null;
            unread += view == null ? 0 : (Long) view.get("unreadCount");
            if (view != null && s(group, "updateTime").compareTo(since) >= 0) {
                mine.add(view);
            }
        }
        return map("updateTime", now(), "more", false, "count", mine.size(), "unreadTotal", unread, "list", mine);
    }

    private Map<String, Object> message(Map<String, Object> msg, String me) {
        Map<String, Object> view = new LinkedHashMap<>(msg);
        Map<String, Object> from = find("persons", "id", msg.get("fromUserId"));
        view.put("nickname", from == null ? "" : from.get("name"));
        view.put("direction", me.equals(msg.get("fromUserId")) ? 1 : 0);
        view.put("status", 1);
        if (msg.get("withdrawn") != null) {
            // as the notice the receivers store in its place (MsgCacheItem.updateWithDrawMsg)
            view.putAll(map("msgType", 0, "content", msg.get("notice"), "param", map("withdrawMsgType", "replace", "withdrawMsgId", msg.get("msgId"),
                    "type", "withdrawMsg", "sysType", "withdrawMsg", "withdrawMsg", "replace", "originContent", "")));
            if (me.equals(msg.get("fromUserId")) && Long.valueOf(2).equals(msg.get("msgType"))) {
                // its sender keeps his text
                ((Map<String, Object>) view.get("param")).putAll(map("originContent", msg.get("content"), "originMsgType", 2));
            }
        }
        return view;
    }

    /** The chat's messages after the given one ("new", the default) or before it ("old"), at most count. */
    private Map<String, Object> messages(Map<String, Object> group, String me, String msgId, String type, int count) {
        List<Map<String, Object>> all = new ArrayList<>();
        int anchor = -1;
        for (Map<String, Object> msg : list("messages")) {
            if (group.get("groupId").equals(msg.get("groupId"))) {
                anchor = msg.get("msgId").equals(msgId) ? all.size() : anchor;
                all.add(msg);
            }
        }
        int from = "old".equals(type) ? Math.max(0, (anchor < 0 ? all.size() : anchor) - count) : anchor < 0 ? Math.max(0, all.size() - count) : anchor + 1;
        int to = "old".equals(type) ? (anchor < 0 ? all.size() : anchor) : Math.min(all.size(), from + count);
        List<Object> page = new ArrayList<>();
        for (Map<String, Object> msg : all.subList(from, to)) {
            if (!deleted(me).contains(msg.get("msgId"))) {
                page.add(message(msg, me));
            }
        }
        return map("groupId", group.get("groupId"), "count", page.size(), "more", "old".equals(type) ? from > 0 : to < all.size(), "list", page);
    }

    private Map<String, Object> app(Map<String, Object> app) {
        Map<String, Object> view = new LinkedHashMap<>(app);
        Map<String, Object> category = find("appCategories", "categoryId", app.get("categoryId"));
        view.put("categoryName", category.get("categoryName"));
        return view;
    }

    private List<Object> userApps(String me) {
        List<Object> mine = (List<Object>) ((Map<String, Object>) data.get("userApps")).getOrDefault(me, Collections.emptyList());
        List<Object> categories = new ArrayList<>();
        for (Map<String, Object> category : list("appCategories")) {
            List<Object> apps = new ArrayList<>();
            for (Map<String, Object> app : list("apps")) {
                if (mine.contains(app.get("appId")) && category.get("categoryId").equals(app.get("categoryId"))) {
                    apps.add(app(app));
                }
            }
            if (!apps.isEmpty()) {
                Map<String, Object> view = new LinkedHashMap<>(category);
                view.put("apps", apps);
                categories.add(view);
            }
        }
        return categories;
    }

    private Map<String, Object> addFile(String me, String name, byte[] bytes) {
        int dot = name.lastIndexOf('.');
        Map<String, Object> file = map("fileId", "f" + (++ids), "fileName", name, "fileExt", dot < 0 ? "" : name.substring(dot + 1),
                "ownerId", me, "ownerName", find("persons", "id", me).get("name"), "uploadTime", String.valueOf(System.currentTimeMillis()),
                "content", Base64.getEncoder().encodeToString(bytes), "base64", true);
        list("files").add(file);
        return file;
    }

    private byte[] content(Map<String, Object> file) {
        return Boolean.TRUE.equals(file.get("base64")) ? Base64.getDecoder().decode(s(file, "content"))
                : s(file, "content").getBytes(StandardCharsets.UTF_8);
    }

    private Map<String, Object> info(Map<String, Object> file) {
        Map<String, Object> view = new LinkedHashMap<>(file);
        view.remove("content");
        view.remove("base64");
        view.put("length", content(file).length);
        view.put("updateTime", file.get("uploadTime"));
        return view;
    }

    private List<Object> disk(String me) {
        return (List<Object>) ((Map<String, Object>) data.computeIfAbsent("disk", k -> new LinkedHashMap<>()))
                .computeIfAbsent(me, k -> new ArrayList<>());
    }

    private List<Object> diskFiles(String me) {
        List<Object> files = new ArrayList<>();
        for (Object id : disk(me)) {
            Map<String, Object> file = find("files", "fileId", id);
            if (file != null) {
                files.add(0, info(file));
            }
        }
        return files;
    }

    private List<Object> signs(String me) {
        List<Object> today = new ArrayList<>();
        for (Map<String, Object> sign : list("signs")) {
            if (me.equals(sign.get("userId")) && now().startsWith((String) sign.get("day"))) {
                today.add(sign);
            }
        }
        return today;
    }

    // ---- small helpers ----

    /** This server's address as the app reached it, for the links it answers. */
    private static String base(Req r) {
        return "http://" + r.headers.getFirst("Host");
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The time now as the app reads the server's times: in the server's zone, GMT+8, whatever the machine's. */
    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return format.format(new Date());
    }

    private static String s(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object value = keyValues[i + 1];
            map.put((String) keyValues[i], value instanceof Integer ? Long.valueOf((Integer) value) : value);
        }
        return map;
    }

    private static Map<String, Object> ok(Object data) {
        return map("success", true, "errorCode", 0, "data", data);
    }

    private static Map<String, Object> fail(int code, String message) {
        return map("success", false, "errorCode", code, "error", message, "errorMessage", message, "data", null);
    }

    /** A request's values: JSON body, form or multipart fields, and query, looked up by name. */
    static final class Req {
        final String method;
        final String path;
        final com.sun.net.httpserver.Headers headers;
        final Map<String, String> params = new HashMap<>();
        Map<String, Object> json = Collections.emptyMap();
        final List<String> fileNames = new ArrayList<>();
        final List<byte[]> files = new ArrayList<>();
        String fileName;
        byte[] file;

        Req(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            headers = exchange.getRequestHeaders();
            byte[] body = exchange.getRequestBody().readAllBytes();
            form(exchange.getRequestURI().getRawQuery());
            String type = String.valueOf(headers.getFirst("Content-Type"));
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (type.startsWith("multipart/")) {
                multipart(new String(body, StandardCharsets.ISO_8859_1), type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            } else if (text.startsWith("{")) {
                json = (Map<String, Object>) new Json(text).value();
            } else {
                form(text);
            }
        }

        private void form(String text) {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }

        private void multipart(String body, String boundary) {
            for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int end = part.indexOf("\r\n\r\n");
                if (end < 0) {
                    continue;
                }
                String head = part.substring(0, end);
                String value = part.substring(end + 4, Math.max(end + 4, part.length() - 2));
                int name = head.indexOf("name=\"");
                int fileAt = head.indexOf("filename=\"");
                if (fileAt >= 0) {
                    fileName = new String(head.substring(fileAt + 10, head.indexOf('"', fileAt + 10)).getBytes(StandardCharsets.ISO_8859_1),
                            StandardCharsets.UTF_8);
                    file = value.getBytes(StandardCharsets.ISO_8859_1);
                    fileNames.add(fileName);
                    files.add(file);
                } else if (name >= 0) {
                    params.put(head.substring(name + 6, head.indexOf('"', name + 6)),
                            new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }

        String s(String key) {
            Object value = json.containsKey(key) ? json.get(key) : params.get(key);
            return value == null ? "" : String.valueOf(value);
        }

        long num(String key, long otherwise) {
            try {
                return Long.parseLong(s(key));
            } catch (NumberFormatException e) {
                return otherwise;
            }
        }

        long num(String key) {
            return num(key, 0);
        }

        /** A list value: a JSON array, a JSON array as text, or comma-separated text. */
        List<String> list(String key) {
            Object value = json.get(key);
            String text = s(key).trim();
            if (!(value instanceof List) && text.startsWith("[")) {
                value = new Json(text).value();
            }
            List<String> items = new ArrayList<>();
            if (value instanceof List) {
                for (Object item : (List<Object>) value) {
                    items.add(String.valueOf(item));
                }
            } else if (!text.isEmpty()) {
                items.addAll(Arrays.asList(text.split(",")));
            }
            return items;
        }
    }

    /** A tiny JSON reader (objects, arrays, strings, numbers as Long or Double, true, false, null) and writer. */
    static final class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            space();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                space();
                if (s.charAt(i) == '}') {
                    i++;
                    return map;
                }
                do {
                    space();
                    String key = string();
                    space();
                    i++;
                    map.put(key, value());
                    space();
                } while (s.charAt(i++) == ',');
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                space();
                if (s.charAt(i) == ']') {
                    i++;
                    return list;
                }
                do {
                    list.add(value());
                    space();
                } while (s.charAt(i++) == ',');
                return list;
            }
            if (c == '"') {
                return string();
            }
            int start = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) {
                i++;
            }
            String word = s.substring(start, i);
            if (word.equals("true") || word.equals("false")) {
                return Boolean.valueOf(word);
            }
            if (word.equals("null")) {
                return null;
            }
            return word.matches("-?\\d+") ? (Object) Long.valueOf(word) : (Object) Double.valueOf(word);
        }

        private String string() {
            StringBuilder out = new StringBuilder();
            i++;
            for (char c = s.charAt(i++); c != '"'; c = s.charAt(i++)) {
                if (c == '\\') {
                    c = s.charAt(i++);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                        i += 4;
                    } else {
                        int at = "nrtbf".indexOf(c);
                        c = at < 0 ? c : "\n\r\t\b\f".charAt(at);
                    }
                }
                out.append(c);
            }
            return out.toString();
        }

        private void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        static String write(Object value) {
            StringBuilder out = new StringBuilder();
            write(value, out);
            return out.toString();
        }

        private static void write(Object value, StringBuilder out) {
            if (value instanceof Map) {
                out.append('{');
                for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                    out.append(out.charAt(out.length() - 1) == '{' ? "" : ",");
                    write(entry.getKey(), out);
                    out.append(':');
                    write(entry.getValue(), out);
                }
                out.append('}');
            } else if (value instanceof List) {
                out.append('[');
                for (Object item : (List<Object>) value) {
                    out.append(out.charAt(out.length() - 1) == '[' ? "" : ",");
                    write(item, out);
                }
                out.append(']');
            } else if (value instanceof String) {
                out.append('"');
                for (char c : ((String) value).toCharArray()) {
                    if (c == '"' || c == '\\') {
                        out.append('\\').append(c);
                    } else if (c < 0x20) {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
                }
                out.append('"');
            } else {
                out.append(value);
            }
        }
    }

    /** The phones of the phone contacts the person uploaded, with when each was first uploaded. */
    private Map<String, Object> phoneContacts(String me) {
        return (Map<String, Object>) ((Map<String, Object>) data.computeIfAbsent("phoneContacts", k -> new LinkedHashMap<>()))
                .computeIfAbsent(me, k -> new LinkedHashMap<>());
    }

    /** The names the phone contacts the person uploaded have in his address book, by phone. */
    private Map<String, Object> phoneNames(String me) {
        return (Map<String, Object>) ((Map<String, Object>) data.computeIfAbsent("phoneNames", k -> new LinkedHashMap<>()))
                .computeIfAbsent(me, k -> new LinkedHashMap<>());
    }
}
