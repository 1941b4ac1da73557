/*
 * Serves a loopback HTTP imitation of the app's backend for tests. The constructor binds a free
 * port, registers one handler per path prefix and calls reset before start, because reset writes
 * baseUrl, which needs the bound port, into the seed text. An /api request goes from handleApi
 * (unwrap and decrypt) to dispatch (look up the spec, check the session and required params) to
 * handle (one case per kind), and the reply is encrypted back with the same key. The /api and
 * upload handlers and most test accessors work on the shared tables, objects, sessions, logs and
 * id counter under the instance lock, and handlers change stored rows in place.
 */
package com.cx580.paludina.stubserver;

import com.drarinor.network.util.crypto.CipherUtils;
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

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend (one POST endpoint for every command, see ProtocolManager) and for its
 * picture host. Runs on a free port of 127.0.0.1. The wire crypto is the app's own CipherUtils with the key
 * the caller hands in (the app's own setting). State is kept in memory as tables of JSON rows, loaded from
 * seed.json beside this file; each command is routed by the spec table below to a generic handler (view,
 * list, page, add, update, delete, ...) or to a small computed reply (counts and totals from the rows).
 *
 * Paths: /api (commands), /upload (picture host), /pic/N.jpg (stored pictures; N_thumbnail.jpg when the upload
 * asked for a thumbnail), /file/N.csv (exported reports), /icon/NAME.png (menu icons, from icons/ beside
 * the seed), /h5/... (a plain page).
 */
public class StubServer {

    /**
     * Codes for the "code" field of /api replies; /upload answers with its own "0" and "1"
     * instead.
     */
    public static final String SUCCESS = "1000";
    /**
     * Given by dispatch when the token has no session, or when its session's userId no longer has
     * a user row.
     */
    public static final String TOKEN_INVALID = "4444";
    /**
     * Also used for a wrong old password and a wrong verify code, not only for a failed login.
     */
    public static final String WRONG_PASSWORD = "3001";
    /**
     * Given for the first field of a spec's required column that is absent, null or an empty
     * string.
     */
    public static final String MISSING_FIELD = "3002";
    public static final String UNKNOWN_COMMAND = "3003";
    public static final String NOT_FOUND = "3004";
    /**
     * Given when the request body cannot be unwrapped or parsed, and when handling throws a
     * RuntimeException.
     */
    public static final String BAD_REQUEST = "3005";

    /**
     * command kind table id listKey required opts. "-" = none. opts: k=v pairs split by ';'.
     * Kinds: login, view, list, page, add, update, delete, savelist, exists, obj, objset, ok, and computed
     * ones named after their command. savelist with whole=F: the list is the whole table, one row per name F;
     * show=S: the own shop's S lists the selected names. An update writes only the fields sent with a value.
     */
    private static final String[] SPECS = {
            "service.app.login               login   user        userId   -  accountNo,accountPassword  noauth",
            "service.user.view               view    user        userId   -  userId  -",
            "service.app.logout              logout  -           -        -  -  -",
            "service.user.update             update  user        userId   -  userId  -",
            "service.user.updatePassword     password user       userId   -  userId,oldPassword,newPassword  -",
            "service.app.getVerifyCode       ok      -           -        -  phoneNumber  noauth",
            "service.app.reSetPassword       resetpw user        userId   -  phoneNumber,verifyCode,accountPassword  noauth",
            "service.wallet.view             obj     wallet      -        -  -  -",
            "service.wallet.bankCardList     list    bankCard    cardId   bankCardList  -  -",
            "tianluo.customer.findCustomerlist page  customer    customerId customerList  -  search=customerName,telephone,carNumber",
            "tianluo.member.viewMemberTypeList list  memberType  memberTypeId memberTypeList  -  -",
            "tianluo.customer.addMchMember   add     customer    customerId -  -  today=createTime",
            "tianluo.message.getMerFee       obj     merFee      -        -  -  -",
            "tianluo.message.updateMerSendStatus objset merFee   merFee   -  status  -",
            "tianluo.user.addMerUser         add     user        userId   -  -  today=createTime;recharge=rechargeValue",
            "service.app.getSettings         list    setting     eventId  settingList  -  noauth",
            "service.app.getAppNewVersionInfo obj    versionInfo -        -  deviceType  noauth",
            "service.app.menuList            cached  menu        menuId   menuList  -  -",
            "service.app.total               total   -           -        -  -  -",
            "service.get.manageTotal         manageTotal -       -        -  -  -",
            "tianluo.reception.findReportCount reportCount -     -        -  -  -",
            "tianluo.count.excel.export      export  reception   -        -  startTime,endTime  -",
            "service.app.bindXiaoMiPushParams ok     -           -        -  -  -",
            "service.app.permissions         permissions permission permissionId -  -  -",
            "service.tianluo.role.findPermission rolePermissions role roleId -  roleId  -",
            "service.profession.getH5Token   obj     h5Token     -        -  telephone  -",
            "service.get.messageList         list    message     id       messageList  -  -",
            "service.update.messageInfo      ok      -           -        -  -  -",
            "service.im.chatList             list    conversation id      chatList  -  -",
            "service.im.getInfoByIm          view    conversation customerImAccount -  customerImAccount  -",
            "service.im.getIconList          cached  icon        eventId  iconList  -  -",
            "service.im.isMerchantCustomer   exists  conversation customerImAccount -  customerImAccount  flag=isMerchantCustomer",
            "service.im.startChat            ok      -           -        -  customerImAccount  -",
            "service.order.getOrderlist      page    order       orderId  orderList  -  filter=orderStatus,productId,channelKey",
            "service.order.productList       productList -       -        -  -  -",
            "service.order.validity          view    ticket      ticketNumber -  ticketNumber  -",
            "tianluo.car.findMerCarList      page    car         carId    carList  -  -",
            "service.cars.getInfoByOCR       obj     ocrCar      -        -  photoFile  -",
            "service.cars.addCar             add     car         carId    -  carNumber  today=createTime;url=carDetailUrl",
            "service.cars.updateCar          update  car         carId    -  carId  -",
            "service.cars.deleteCar          delete  car         carId    -  carId  -",
            "tianluo.carno.recognition       obj     plate       -        -  typeValue  -",
            "tianluo.cars.findCarExist       exists  car         carNumber -  carNumber  flag=exist;ret=carId",
            "tianluo.cars.findCarInfo        view    car         carId    -  carId  -",
            "tianluo.cars.addReceiveCar      add     car         carId    -  carNumber  today=createTime;url=carDetailUrl;reception=1",
            "tianluo.cars.updateCar          update  car         carId    -  -  alt=id",
            "tianluo.reception.update        update  reception   receiveId -  receiveId  -",
            "tianluo.reception.findHomeByTodayCount todayCount - -        -  -  -",
            "tianluo.car.updateCarNumber     carNumber car       carId    -  oldCarNumber,newCarNumber  -",
            "service.shop.view               view    shop        shopId   -  -  own",
            "service.shop.add                add     shop        shopId   -  name  own",
            "service.shop.update             update  shop        shopId   -  shopId  -",
            "service.shop.operate            update  shop        shopId   -  shopId,status  -",
            "service.shop.getPartShop        view    shop        shopId   -  -  own",
            "service.shop.getChannelList     channelCount channel -       -  -  -",
            "service.shop.getShopProductList list    shopProduct id       -  -  nullIfEmpty",
            "service.shop.getDefaultShopProductList list defaultProduct id -  -  -",
            "service.shop.editProduct        savelist shopProduct id      shopProducts  shopProducts  whole=productName;show=productShow",
            "service.shop.addProduct         savelist shopProduct id      shopProducts  shopProducts  whole=productName;show=productShow",
            "service.product.list            list    product     productId productList  -  -",
            "service.product.view            view    product     productId -  productId  -",
            "service.channel.list            list    channel     channelId channelList  -  -",
            "service.channel.getShopChannelStatus list channel   channelId shopList  -  -",
            "tianluo.pay.payList             list    payConfig   paymentTypeId paymentTypeConfigList  -  -",
            "tianluo.pay.addPay              add     payConfig   paymentId -  paymentTypeId  nested=mchPaymentTypeList,paymentTypeId",
            "tianluo.pay.updatePay           update  payConfig   paymentId -  paymentId  nested=mchPaymentTypeList,paymentTypeId",
            "tianluo.pay.updatePaySort       savelist payConfig  paymentTypeId paymentTypeConfigList  paymentTypeConfigList  -",
            "tianluo.basis.projectList       list    projectType projectTypeId mchBasisProjectTypeList  -  -",
            "tianluo.basis.addProject        add     projectType projectId -  projectTypeId,serviceProjectName  nested=mchBasisProjectList,projectTypeId",
            "tianluo.basis.updateProject     update  projectType projectId -  projectId  nested=mchBasisProjectList,projectTypeId",
            "tianluo.basis.updateProjectSortNO savelist projectType projectTypeId mchBasisProjectTypeList  mchBasisProjectTypeList  -",
            "service.pay.getPayInfo          obj     payInfo     -        -  pay_info  -",
            "tianluo.user.getMerUserList     list    user        userId   -  -  -",
            "tianluo.user.getMerRoleList     list    role        roleId   -  -  -",
            "tianluo.user.getMerUserInfo     view    user        accountNo -  accountNo  -",
            "tianluo.user.editMerUser        update  user        userId   -  userId  -",
            "tianluo.user.deleteMerUser      delete  user        userId   -  userId  -",
            "service.mchActivity.list        list    activity    id       activityList  -  filter=activityStatus",
            "service.activity.view           view    activity    id       -  id  -",
            "service.activity.editStatus     update  activity    id       -  id,activityStatus  -",
            "service.activity.add            add     activity    id       -  activityTitle  today=createTime",
            "service.activityModel.list      list    activityModel id     -  -  -",
    };

    /**
     * serializeNulls keeps "data": null in error replies; without it Gson drops object members
     * whose value is JsonNull.
     */
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /**
     * One parsed SPECS line: the seven whitespace-separated columns, with "-" kept as it is in
     * table, id and listKey, and turned into an empty list or map for required and opts.
     */
    private static class Spec {
        String command, kind, table, id, listKey;
        List<String> required = new ArrayList<>();
        Map<String, String> opts = new HashMap<>();
    }

    /**
     * Command name to spec; if a command appeared twice, the later line would win.
     */
    private static final Map<String, Spec> SPEC_MAP = new HashMap<>();

    static {
        for (String line : SPECS) {
            // Splitting on runs of whitespace makes the column alignment irrelevant, but every
            // line needs exactly seven columns, so "-" fills empty ones. Example: the login line
            // gives kind login, table user, id userId, listKey "-", required [accountNo,
            // accountPassword] and opts {noauth=""}.
            String[] f = line.trim().split("\\s+");
            Spec s = new Spec();
            s.command = f[0];
            s.kind = f[1];
            s.table = f[2];
            s.id = f[3];
            s.listKey = f[4];
            if (!"-".equals(f[5])) s.required.addAll(Arrays.asList(f[5].split(",")));
            if (!"-".equals(f[6])) {
                // opts are split on ';' only, so a value may itself hold commas
                // (nested=mchPaymentTypeList,paymentTypeId); a flag without '=' such as own or
                // noauth maps to the empty string, which is why handlers test flags with
                // containsKey.
                for (String kv : f[6].split(";")) {
                    int i = kv.indexOf('=');
                    s.opts.put(i < 0 ? kv : kv.substring(0, i), i < 0 ? "" : kv.substring(i + 1));
                }
            }
            SPEC_MAP.put(s.command, s);
        }
    }

    private final HttpServer http;
    private final File seedFile;
    private final Callable<String> key;
    /**
     * Table name to its rows; handlers edit these arrays and their rows in place, and reset
     * replaces them from the seed.
     */
    private final Map<String, JsonArray> tables = new HashMap<>();
    /**
     * Single seeded objects (wallet, merFee, ...), answered by the obj kind and changed by objset.
     */
    private final Map<String, JsonObject> objects = new HashMap<>();
    /**
     * Token to userId; filled by login, emptied by reset and expireTokens.
     */
    private final Map<String, String> sessions = new HashMap<>();
    /**
     * Each decrypted request, logged before dispatch, so rejected ones appear too.
     */
    private final List<JsonObject> requests = new ArrayList<>();
    /**
     * Uploaded pictures by their file name under /pic/, such as 0.jpg and 0_thumbnail.jpg.
     */
    private final Map<String, byte[]> pictures = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private JsonObject meta = new JsonObject();
    /**
     * One counter for tokens and generated ids; reset restarts it at 100, so the same ids and
     * tokens come back after a reset.
     */
    private int nextId;

    /**
     * @param seedFile the seed (tables, objects and meta)
     * @param key      gives the protocol key at each request (the app's own setting)
     */
    public StubServer(File seedFile, Callable<String> key) throws IOException {
        this.seedFile = seedFile;
        this.key = key;
        // Port 0 lets the system choose a free port; the socket is bound here, so baseUrl works
        // before start.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/api", this::handleApi);
        http.createContext("/upload", this::handleUpload);
        http.createContext("/pic/", this::handlePicture);
        http.createContext("/file/", this::handleFile);
        // Echoes the request URI as a page; the carDetailUrl links made by the add kind point
        // here.
        http.createContext("/h5/", ex -> send(ex, 200, "text/html; charset=utf-8",
                ("<html><body>" + ex.getRequestURI() + "</body></html>").getBytes(StandardCharsets.UTF_8)));
        http.createContext("/icon/", this::handleIcon);
        // reset must run after create (it writes baseUrl into the seed) and before start, so the
        // first request already sees the seed.
        reset();
        http.start();
    }

    public void stop() {
        // A delay of 0 stops without waiting for exchanges in progress.
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String apiUrl() {
        return baseUrl() + "/api";
    }

    public String uploadUrl() {
        return baseUrl() + "/upload";
    }

    /** Reloads the seed: tables, objects, no sessions, no logged requests, no pictures. */
    public synchronized void reset() throws IOException {
        // Plain text substitution before parsing: each @today becomes the current "yyyy-MM-dd
        // HH:mm:ss" time and each @base this server's URL, so seeded rows can be dated today and
        // link back here.
        String text = new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8)
                .replace("@today", now())
                .replace("@base", baseUrl());
        // The seed must hold "tables", "objects" and "meta" objects; getAsJsonObject gives null
        // for a missing one and the loops below would throw.
        JsonObject seed = new JsonParser().parse(text).getAsJsonObject();
        tables.clear();
        objects.clear();
        sessions.clear();
        requests.clear();
        pictures.clear();
        files.clear();
        nextId = 100;
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("tables").entrySet()) {
            tables.put(e.getKey(), e.getValue().getAsJsonArray());
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("objects").entrySet()) {
            objects.put(e.getKey(), e.getValue().getAsJsonObject());
        }
        meta = seed.getAsJsonObject("meta");
    }

    // ------------------------------------------------------------------ what tests read

    /** The rows of a table as stored now (a copy). */
    public synchronized List<JsonObject> rows(String table) {
        List<JsonObject> out = new ArrayList<>();
        // Going through table() registers an empty table for an unknown name; the deep copies keep
        // test edits off the stored rows.
        for (JsonElement e : table(table)) out.add(e.getAsJsonObject().deepCopy());
        return out;
    }

    /** The row whose field equals value, or null. */
    public synchronized JsonObject row(String table, String field, String value) {
        // find matches nothing for an empty value, so asking for "" always gives null.
        JsonObject r = find(table(table), field, value);
        return r == null ? null : r.deepCopy();
    }

    /** A seeded object (wallet, merFee, versionInfo, ...), live: tests may change it. */
    public synchronized JsonObject object(String name) {
        return objects.get(name);
    }

    /** Every decrypted request received so far (client fields, command, params), oldest first. */
    public synchronized List<JsonObject> requests() {
        // A new list, but holding the same logged objects.
        return new ArrayList<>(requests);
    }

    /** The params of the last request with this command, or null. */
    public synchronized JsonObject lastParams(String command) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            JsonObject r = requests.get(i);
            if (command.equals(str(r, "command"))) {
                JsonElement p = r.get("params");
                // An empty object, not null, when the command was sent without object params, so
                // null only means the command was never sent.
                return p != null && p.isJsonObject() ? p.getAsJsonObject() : new JsonObject();
            }
        }
        return null;
    }

    /** The seed's meta value (account, password, verifyCode, ...). */
    public String meta(String name) {
        // Not synchronized; gives "" for a name the meta lacks.
        return str(meta, name);
    }

    /** Changes a meta value (mchPermission, ...) until the next reset. */
    public synchronized void setMeta(String name, String value) {
        meta.addProperty(name, value);
    }

    /** Ends every session, so the next request with an old token gets TOKEN_INVALID. */
    public synchronized void expireTokens() {
        sessions.clear();
    }

    /** Bytes of a stored picture (or of its thumbnail) by its URL, or null. */
    public synchronized byte[] picture(String url) {
        // The key is whatever follows the last "/pic/", so both a full URL and the bare path work:
        // "/pic/3_thumbnail.jpg" reads key "3_thumbnail.jpg".
        int i = url.lastIndexOf("/pic/");
        return i < 0 ? null : pictures.get(url.substring(i + 5));
    }

    // ------------------------------------------------------------------ HTTP

    private void handleApi(HttpExchange ex) throws IOException {
        String cipherKey;
        try {
            // Fetched per request, so a changed key setting applies from the next request; a
            // failing supplier is rethrown as an IOException before the body is read.
            cipherKey = key.call();
        } catch (Exception e) {
            throw new IOException(e);
        }
        JsonObject inner = null;
        try {
            // The body must be a JSON object whose "data" is a string; any failure from here to
            // the inner parse leaves inner null.
            JsonObject outer = new JsonParser().parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            String data = outer.get("data").getAsString();
            String plain = CipherUtils.decrypt(cipherKey, data);
            // When decrypt gives null the data is parsed as it stands, so a request sent as plain
            // JSON is accepted too.
            inner = new JsonParser().parse(plain != null ? plain : data).getAsJsonObject();
        } catch (Exception e) {
            inner = null;
        }
        JsonObject reply;
        if (inner == null) {
            reply = reply(BAD_REQUEST, "请求无法解析", JsonNull.INSTANCE);
        } else {
            // The lock makes logging and dispatch one step with respect to the test accessors and
            // other requests.
            synchronized (this) {
                requests.add(inner);
                try {
                    reply = dispatch(inner);
                } catch (RuntimeException e) {
                    // Any RuntimeException from dispatch, including a kind with no case, becomes a
                    // BAD_REQUEST reply carrying the exception text.
                    reply = reply(BAD_REQUEST, "请求无法处理: " + e, JsonNull.INSTANCE);
                }
            }
        }
        JsonObject outer = new JsonObject();
        // protocolVersion is empty only for a body that could not be parsed.
        outer.addProperty("protocolVersion", inner == null ? "" : "1.0");
        outer.addProperty("keyVersion", "");
        // Error replies are encrypted with the same key as successful ones.
        outer.addProperty("data", CipherUtils.encrypt(cipherKey, GSON.toJson(reply)));
        send(ex, 200, "text/html; charset=utf-8", GSON.toJson(outer).getBytes(StandardCharsets.UTF_8));
    }

    private void handleUpload(HttpExchange ex) throws IOException {
        JsonObject body;
        try {
            // Expects a JSON body with base64 "content" and an optional "thumbnail" size "WxH"; a
            // body that is not JSON counts as having no content.
            body = new JsonParser().parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            body = new JsonObject();
        }
        JsonObject out = new JsonObject();
        String content = str(body, "content");
        byte[] bytes = null;
        try {
            // The MIME decoder accepts base64 broken into lines; empty or bad base64 gives a reply
            // with code "1".
            bytes = content.isEmpty() ? null : Base64.getMimeDecoder().decode(content);
        } catch (IllegalArgumentException e) {
            bytes = null;
        }
        if (bytes == null) {
            out.addProperty("code", "1");
            out.addProperty("msg", "content missing or not base64");
        } else {
            String url;
            synchronized (this) {
                // Names come from the map size, and a thumbnail adds a second entry: the first
                // upload with a thumbnail stores 0.jpg and 0_thumbnail.jpg, and the next upload
                // becomes 2.jpg.
                String n = String.valueOf(pictures.size());
                url = baseUrl() + "/pic/" + n + ".jpg";
                // When a thumbnail is asked for a picture that scaled cannot read, null is stored
                // as the thumbnail, and its URL then answers 404.
                pictures.put(n + ".jpg", bytes);
                // the app derives the thumbnail's address by inserting "_thumbnail" before the extension
                if (!str(body, "thumbnail").isEmpty()) pictures.put(n + "_thumbnail.jpg", scaled(bytes, str(body, "thumbnail")));
            }
            // Success here is "0", unlike the /api code SUCCESS.
            out.addProperty("code", "0");
            JsonObject data = new JsonObject();
            data.addProperty("url", url);
            out.add("data", data);
        }
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    /** A picture scaled to size ("WxH") as a JPEG, or null if ImageIO cannot read it. */
    private static byte[] scaled(byte[] picture, String size) {
        try {
            BufferedImage in = ImageIO.read(new ByteArrayInputStream(picture));
            if (in == null) return null;
            // The size is width "x" height, e.g. "120x90" gives a 120 by 90 image; the picture is
            // stretched to it, not cropped.
            String[] wh = size.split("x");
            // An RGB image without alpha, which the JPEG writer accepts.
            BufferedImage out = new BufferedImage(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = out.createGraphics();
            g.drawImage(in, 0, 0, out.getWidth(), out.getHeight(), null);
            g.dispose();
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            ImageIO.write(out, "jpg", jpeg);
            return jpeg.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    private void handlePicture(HttpExchange ex) throws IOException {
        sendFound(ex, "image/jpeg", picture(ex.getRequestURI().getPath()));
    }

    /** A menu icon: the file of that name in the icons folder beside the seed. */
    private void handleIcon(HttpExchange ex) throws IOException {
        // Only the last segment of the path names the file, so /icon/x/home.png reads
        // icons/home.png; a missing file answers 404.
        File icon = new File(new File(seedFile.getParentFile(), "icons"), new File(ex.getRequestURI().getPath()).getName());
        sendFound(ex, "image/png", icon.isFile() ? Files.readAllBytes(icon.toPath()) : null);
    }

    private synchronized void handleFile(HttpExchange ex) throws IOException {
        // The name after /file/, such as 0.csv for the first export since reset.
        sendFound(ex, "text/csv; charset=utf-8", files.get(ex.getRequestURI().getPath().substring("/file/".length())));
    }

    /** The body with status 200, or an empty 404 when there is none. */
    private static void sendFound(HttpExchange ex, String type, byte[] body) throws IOException {
        if (body == null) {
            send(ex, 404, "text/plain", new byte[0]);
        } else {
            send(ex, 200, type, body);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // For HttpServer a length of -1 means no body, while 0 would mean a chunked body of
        // unknown length.
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
        // Closing ends the exchange, also when no body stream was opened.
        ex.close();
    }

    // ------------------------------------------------------------------ commands

    private JsonObject dispatch(JsonObject inner) {
        String command = str(inner, "command");
        JsonElement pe = inner.get("params");
        // Missing or non-object params count as empty, so the required checks then fail rather
        // than throw.
        JsonObject params = pe != null && pe.isJsonObject() ? pe.getAsJsonObject() : new JsonObject();
        Spec s = SPEC_MAP.get(command);
        if (s == null) {
            return reply(UNKNOWN_COMMAND, "未知命令: " + command, JsonNull.INSTANCE);
        }
        JsonObject user = null;
        // Specs without the noauth flag need a token with a session whose user row still exists;
        // that live row goes to handle, where password, logout and own adds read or change it.
        if (!s.opts.containsKey("noauth")) {
            String userId = sessions.get(str(inner, "token"));
            user = userId == null ? null : find(table("user"), "userId", userId);
            if (user == null) {
                return reply(TOKEN_INVALID, "登录信息过期，请重新登录", JsonNull.INSTANCE);
            }
        }
        // Checked in column order, so the reply names the first missing field.
        for (String field : s.required) {
            if (isBlank(params.get(field))) {
                return reply(MISSING_FIELD, "缺少参数: " + field, JsonNull.INSTANCE);
            }
        }
        return handle(s, params, user);
    }

    private JsonObject handle(Spec s, JsonObject params, JsonObject user) {
        // A "-" table leaves rows null; in SPECS every "-" table goes with a kind that does not
        // use rows.
        JsonArray rows = "-".equals(s.table) ? null : table(s.table);
        switch (s.kind) {
            case "login": {
                JsonObject u = find(rows, "accountNo", str(params, "accountNo"));
                if (u == null || !str(u, "accountPassword").equals(str(params, "accountPassword"))) {
                    return reply(WRONG_PASSWORD, "账号或密码错误", JsonNull.INSTANCE);
                }
                // Each login adds a new token, e.g. "tk100" for the first one after a reset; older
                // tokens of the same user stay valid.
                String token = "tk" + (nextId++);
                sessions.put(token, str(u, "userId"));
                JsonObject d = new JsonObject();
                d.addProperty("token", token);
                d.addProperty("userId", str(u, "userId"));
                return ok(d);
            }
            case "logout":
                // Removes one session of the caller's userId, so any other tokens of that user
                // remain.
                sessions.values().remove(str(user, "userId"));
                return ok(new JsonObject());
            case "ok":
                return ok(new JsonObject());
            case "obj":
                // A copy, or an empty object when the seed has no object of that name.
                return ok(objects.containsKey(s.table) ? objects.get(s.table).deepCopy() : new JsonObject());
            case "objset": {
                JsonObject o = objects.get(s.table);
                // With id "-" the params go into the object itself, otherwise into its child
                // object named by the id column: for updateMerSendStatus that is
                // objects["merFee"]["merFee"]. Unlike update, blank values are written too.
                JsonObject target = "-".equals(s.id) ? o : o.getAsJsonObject(s.id);
                for (Map.Entry<String, JsonElement> e : params.entrySet()) target.add(e.getKey(), e.getValue());
                return ok(new JsonObject());
            }
            case "view": {
                // The id comes from the params, or else from the caller's user row: user.view
                // without userId shows the caller, and shop.view reads the caller's shopId.
                String value = params.has(s.id) ? str(params, s.id) : str(user, s.id);
                JsonObject r = find(rows, s.id, value);
                // the user's own shop before it has one: no data
                if (r == null && s.opts.containsKey("own") && value.isEmpty()) return ok(JsonNull.INSTANCE);
                if (r == null) return reply(NOT_FOUND, "记录不存在", JsonNull.INSTANCE);
                return ok(clean(r));
            }
            case "exists": {
                // Trimmed before matching; for findCarExist a known number gives {exist: "1",
                // carId: its id} and an unknown one {exist: "0", carId: ""}.
                JsonObject r = find(rows, s.id, str(params, s.id).trim());
                JsonObject d = new JsonObject();
                d.addProperty(s.opts.get("flag"), r == null ? "0" : "1");
                if (s.opts.containsKey("ret")) d.addProperty(s.opts.get("ret"), r == null ? "" : str(r, s.opts.get("ret")));
                return ok(d);
            }
            case "list":
            case "page":
            case "cached": {
                List<JsonObject> list = filter(rows, s, params);
                JsonArray arr = new JsonArray();
                int from = 0, to = list.size();
                if (s.kind.equals("page")) {
                    // pageNo counts from 1 and both values are clamped to at least 1. With 25 rows
                    // and pageSize 10, pageNo 3 gives rows 20 to 24 and nextFlag "0"; pageNo 4
                    // gives from = 25 and an empty page.
                    int pageSize = Math.max(1, num(params, "pageSize", 10));
                    from = Math.min(list.size(), (Math.max(1, num(params, "pageNo", 1)) - 1) * pageSize);
                    to = Math.min(list.size(), from + pageSize);
                }
                for (JsonObject r : list.subList(from, to)) arr.add(clean(r));
                // With no listKey the data is the bare array; nullIfEmpty turns an empty one into
                // null.
                if ("-".equals(s.listKey)) {
                    return ok(arr.size() == 0 && s.opts.containsKey("nullIfEmpty") ? JsonNull.INSTANCE : arr);
                }
                JsonObject d = new JsonObject();
                if (s.kind.equals("cached")) {
                    // The meta key is the table name plus UpdateTime, such as menuUpdateTime. When
                    // the client's updateTime equals it, updateFlag is "0" and the list is left
                    // out; with neither set both are "", which also counts as fresh.
                    String updateTime = meta(s.table + "UpdateTime");
                    boolean fresh = updateTime.equals(str(params, "updateTime"));
                    d.addProperty("updateTime", updateTime);
                    d.addProperty("updateFlag", fresh ? "0" : "1");
                    if (!fresh) d.add(s.listKey, arr);
                    return ok(d);
                }
                d.add(s.listKey, arr);
                if (s.kind.equals("page")) {
                    // nextFlag is "1" while rows remain past this page.
                    d.addProperty("nextFlag", to < list.size() ? "1" : "0");
                    d.addProperty("searchTime", String.valueOf(System.currentTimeMillis()));
                }
                return ok(d);
            }
            case "add": {
                // The new row is every param as sent, plus the generated id and options below.
                JsonObject row = params.deepCopy();
                // The id is up to four letters of the table name and the counter: with nextId 105,
                // table customer gives "cust105" and table car "car105".
                String id = s.table.substring(0, Math.min(4, s.table.length())) + (nextId++);
                row.addProperty(s.id, id);
                if (s.opts.containsKey("today")) row.addProperty(s.opts.get("today"), now());
                // A url the client sent is kept; otherwise the row links to an /h5 page naming
                // table and id.
                if (s.opts.containsKey("url") && str(row, s.opts.get("url")).isEmpty()) {
                    row.addProperty(s.opts.get("url"), baseUrl() + "/h5/" + s.table + "?" + s.id + "=" + id);
                }
                // nested=list,key appends the row to the child list of the parent row whose key
                // matches the param, creating that list if needed; addPay puts a payment into
                // mchPaymentTypeList of the payConfig row with its paymentTypeId.
                if (s.opts.containsKey("nested")) {
                    String[] n = s.opts.get("nested").split(",");
                    JsonObject parent = find(rows, n[1], str(params, n[1]));
                    if (parent == null) return reply(NOT_FOUND, "记录不存在", JsonNull.INSTANCE);
                    if (!parent.has(n[0])) parent.add(n[0], new JsonArray());
                    parent.getAsJsonArray(n[0]).add(row);
                } else if (s.opts.containsKey("recharge") && params.has(s.opts.get("recharge"))) {
                    // For addMerUser, a rechargeValue param sends the row to the recharge table
                    // instead of user, where todayCount counts it.
                    table("recharge").add(row);
                } else {
                    rows.add(row);
                }
                // addReceiveCar also opens a reception row with status "1", taking a second
                // counter value for its receiveId.
                if (s.opts.containsKey("reception")) {
                    JsonObject rec = new JsonObject();
                    rec.addProperty("receiveId", "rece" + (nextId++));
                    rec.addProperty("carId", id);
                    rec.addProperty("carNumber", str(row, "carNumber"));
                    rec.addProperty("status", "1");
                    rec.addProperty("createTime", now());
                    table("reception").add(rec);
                }
                // own writes the new id into the caller's user row, so after service.shop.add the
                // shop view finds the caller's shop.
                if (s.opts.containsKey("own")) user.addProperty(s.id, id);
                JsonObject d = new JsonObject();
                d.addProperty(s.id, id);
                if (s.opts.containsKey("url")) d.addProperty(s.opts.get("url"), str(row, s.opts.get("url")));
                return ok(d);
            }
            case "update": {
                // The id comes from the id column's param, or from the alt param
                // (tianluo.cars.updateCar reads "id"); an empty id finds nothing and gives
                // NOT_FOUND.
                String id = params.has(s.id) ? str(params, s.id)
                        : s.opts.containsKey("alt") ? str(params, s.opts.get("alt")) : "";
                JsonObject r = null;
                if (s.opts.containsKey("nested")) {
                    String childList = s.opts.get("nested").split(",")[0];
                    // Nested rows are searched in every parent's child list, and the first match
                    // is kept.
                    for (JsonElement p : rows) {
                        JsonArray children = p.getAsJsonObject().getAsJsonArray(childList);
                        if (r == null && children != null) r = find(children, s.id, id);
                    }
                } else {
                    r = find(rows, s.id, id);
                }
                if (r == null) return reply(NOT_FOUND, "记录不存在", JsonNull.INSTANCE);
                for (Map.Entry<String, JsonElement> e : params.entrySet()) {
                    // The id column field is never rewritten, but an alt param such as "id" is not
                    // excluded and lands on the row.
                    if (!e.getKey().equals(s.id) && !isBlank(e.getValue())) r.add(e.getKey(), e.getValue());
                }
                return ok(new JsonObject());
            }
            case "delete": {
                JsonObject r = find(rows, s.id, str(params, s.id));
                if (r == null) return reply(NOT_FOUND, "记录不存在", JsonNull.INSTANCE);
                rows.remove(r);
                return ok(new JsonObject());
            }
            case "savelist": {
                if (s.opts.containsKey("whole")) {
                    // The sent list replaces the whole table. Later items repeating a name are
                    // dropped, and an item without an id takes the id of the old row of that name
                    // or a new one. Example: A (status 1), B (status 0), A again gives rows A and
                    // B and sets the caller shop's productShow to "A".
                    String name = s.opts.get("whole");
                    JsonArray saved = new JsonArray();
                    List<String> shown = new ArrayList<>();
                    // dispatch has already made sure the list param is present; a value that is
                    // not an array throws and becomes BAD_REQUEST.
                    for (JsonElement e : params.getAsJsonArray(s.listKey)) {
                        JsonObject item = e.getAsJsonObject().deepCopy();
                        if (find(saved, name, str(item, name)) != null) continue;
                        if (str(item, s.id).isEmpty()) {
                            JsonObject old = find(rows, name, str(item, name));
                            item.addProperty(s.id, old != null ? str(old, s.id) : s.table.substring(0, 4) + (nextId++));
                        }
                        saved.add(item);
                        if ("1".equals(str(item, "status"))) shown.add(str(item, name));
                    }
                    tables.put(s.table, saved);
                    // When the caller has no shop, the shown names are not recorded anywhere.
                    JsonObject shop = find(table("shop"), "shopId", str(user, "shopId"));
                    if (shop != null) shop.addProperty(s.opts.get("show"), String.join("、", shown));
                    return ok(new JsonObject());
                }
                // Without whole, items merge by id: a known id overwrites the row's fields with
                // every sent field, blank or not, and keeps the row in its place; an unknown or
                // empty id appends a copy, with a new id if it had none.
                for (JsonElement e : params.getAsJsonArray(s.listKey)) {
                    JsonObject item = e.getAsJsonObject();
                    JsonObject r = find(rows, s.id, str(item, s.id));
                    if (r == null) {
                        item = item.deepCopy();
                        if (str(item, s.id).isEmpty()) item.addProperty(s.id, s.table.substring(0, 4) + (nextId++));
                        rows.add(item);
                    } else {
                        for (Map.Entry<String, JsonElement> f : item.entrySet()) r.add(f.getKey(), f.getValue());
                    }
                }
                return ok(new JsonObject());
            }
            case "password": {
                // Checked against the live user row; the new password holds from the next login
                // and existing sessions stay.
                if (!str(user, "accountPassword").equals(str(params, "oldPassword"))) {
                    return reply(WRONG_PASSWORD, "原密码错误", JsonNull.INSTANCE);
                }
                user.addProperty("accountPassword", str(params, "newPassword"));
                return ok(new JsonObject());
            }
            case "resetpw": {
                // The phone number is tried as a telephone, then as an accountNo; an unknown
                // account is reported before the verify code is checked.
                JsonObject u = find(rows, "telephone", str(params, "phoneNumber"));
                if (u == null) u = find(rows, "accountNo", str(params, "phoneNumber"));
                if (u == null) return reply(NOT_FOUND, "账号不存在", JsonNull.INSTANCE);
                if (!meta("verifyCode").equals(str(params, "verifyCode"))) {
                    return reply(WRONG_PASSWORD, "验证码错误", JsonNull.INSTANCE);
                }
                u.addProperty("accountPassword", str(params, "accountPassword"));
                return ok(new JsonObject());
            }
            case "carNumber": {
                String old = str(params, "oldCarNumber");
                // The old value may be a car number or a carId.
                JsonObject r = find(rows, "carNumber", old);
                if (r == null) r = find(rows, "carId", old);
                if (r == null) return reply(NOT_FOUND, "记录不存在", JsonNull.INSTANCE);
                r.addProperty("carNumber", str(params, "newCarNumber"));
                return ok(new JsonObject());
            }
            case "rolePermissions": {
                // Checked here so an unknown role gives NOT_FOUND; the helper alone would give an
                // empty list.
                JsonObject role = find(rows, "roleId", str(params, "roleId"));
                if (role == null) return reply(NOT_FOUND, "记录不存在", JsonNull.INSTANCE);
                return ok(rolePermissions(str(role, "roleId")));
            }
            case "permissions": {
                JsonObject d = new JsonObject();
                d.addProperty("mchPermission", meta("mchPermission"));
                // The caller's roleId picks the function permissions; mchPermission comes from
                // meta, which setMeta can change.
                d.add("functionPermissions", rolePermissions(str(user, "roleId")));
                return ok(d);
            }
            case "export": {
                // the reception rows whose day lies in [startTime, endTime], as a CSV file served under /file/
                StringBuilder csv = new StringBuilder("receiveId,carNumber,status,createTime\n");
                for (JsonElement e : rows) {
                    JsonObject r = e.getAsJsonObject();
                    String day = str(r, "createTime");
                    // Days compare as strings, which orders "yyyy-MM-dd" correctly. A startTime
                    // with a time part sorts after its bare day, so that first day is left out,
                    // while an endTime with a time part keeps its day; rows with a createTime
                    // under 10 characters get day "" and fall outside any non-empty start.
                    day = day.length() < 10 ? "" : day.substring(0, 10);
                    if (day.compareTo(str(params, "startTime")) >= 0 && day.compareTo(str(params, "endTime")) <= 0) {
                        csv.append(String.join(",", str(r, "receiveId"), str(r, "carNumber"), str(r, "status"), str(r, "createTime"))).append('\n');
                    }
                }
                // Files are numbered by their count since reset, the first export being 0.csv; the
                // reply's data is the link to it.
                String name = files.size() + ".csv";
                files.put(name, csv.toString().getBytes(StandardCharsets.UTF_8));
                return ok(new JsonPrimitive(baseUrl() + "/file/" + name));
            }
            case "total": {
                JsonObject d = new JsonObject();
                // saleTotal sums every order's orderAmount, channelTotal only orders with a
                // channelName. Amounts 12.5 and 30 give "42.50".
                d.addProperty("saleTotal", money(sum(table("order"), "orderAmount", null)));
                d.addProperty("channelTotal", money(sum(table("order"), "orderAmount", "channelName")));
                return ok(d);
            }
            case "manageTotal": {
                JsonObject d = new JsonObject();
                // Plain row counts of the two tables, as strings.
                d.addProperty("productCount", String.valueOf(table("product").size()));
                d.addProperty("commentCount", String.valueOf(table("comment").size()));
                return ok(d);
            }
            case "reportCount": {
                JsonObject d = new JsonObject();
                // Customers and receptions are counted by createTime, while income sums
                // orderAmount by orderTime.
                d.add("chezhuCount", periodCount(table("customer"), "createTime", null));
                d.add("incomeCount", periodCount(table("order"), "orderTime", "orderAmount"));
                d.add("receiveCount", periodCount(table("reception"), "createTime", null));
                return ok(d);
            }
            case "todayCount": {
                JsonObject d = new JsonObject();
                // The first ten characters of now(), the day in yyyy-MM-dd form.
                String today = now().substring(0, 10);
                JsonArray rec = table("reception");
                d.addProperty("totalCount", String.valueOf(rec.size()));
                // Under construction means reception rows with status "1".
                d.addProperty("constructionCount", String.valueOf(count(rec, "status", "1", null)));
                // count matches the date prefix against createTime followed by orderTime, so a row
                // without createTime is dated by its orderTime.
                d.addProperty("todayReceiveCount", String.valueOf(count(rec, null, null, today)));
                d.addProperty("todayCardCount", String.valueOf(count(table("customer"), null, null, today)));
                d.addProperty("todayWriteOffCount", String.valueOf(count(table("order"), "orderType", "writeOff", today)));
                d.addProperty("todayRechargeCount", String.valueOf(count(table("recharge"), null, null, today)));
                return ok(d);
            }
            case "channelCount": {
                JsonObject d = new JsonObject();
                d.addProperty("shopChannelCount", String.valueOf(count(table("channel"), "status", "1", null)));
                return ok(d);
            }
            case "productList": {
                JsonObject d = new JsonObject();
                // A copy of the whole channel table, while each product is cut down to productId
                // and name.
                d.add("channelList", table("channel").deepCopy());
                JsonArray products = new JsonArray();
                for (JsonElement e : table("product")) {
                    JsonObject p = new JsonObject();
                    p.addProperty("productId", str(e.getAsJsonObject(), "productId"));
                    p.addProperty("name", str(e.getAsJsonObject(), "name"));
                    products.add(p);
                }
                d.add("productList", products);
                return ok(d);
            }
            default:
                // Reached by a kind in SPECS with no case here; handleApi turns the exception into
                // BAD_REQUEST.
                throw new IllegalStateException("no handler for kind " + s.kind);
        }
    }

    /** The permission rows of a role (its permissionIds); none for an unknown role. */
    private JsonArray rolePermissions(String roleId) {
        JsonArray out = new JsonArray();
        JsonObject role = find(table("role"), "roleId", roleId);
        if (role == null) return out;
        // A role row must hold a permissionIds array; ids with no permission row are skipped.
        for (JsonElement id : role.getAsJsonArray("permissionIds")) {
            JsonObject p = find(table("permission"), "permissionId", id.getAsString());
            if (p != null) out.add(p.deepCopy());
        }
        return out;
    }

    private List<JsonObject> filter(JsonArray rows, Spec s, JsonObject params) {
        List<JsonObject> out = new ArrayList<>();
        // The search text always comes from the "key" param.
        String search = str(params, "key");
        for (JsonElement e : rows) {
            JsonObject r = e.getAsJsonObject();
            boolean keep = true;
            if (s.opts.containsKey("filter")) {
                for (String f : s.opts.get("filter").split(",")) {
                    String want = str(params, f);
                    // Every filter field must match. A param may list several values split by ';'
                    // or ',', so orderStatus "1,3" keeps status 1 or 3; an empty param does not
                    // filter.
                    if (!want.isEmpty() && !Arrays.asList(want.split("[;,]")).contains(str(r, f))) keep = false;
                }
            }
            // A row the filters kept stays only if any search field contains the text, compared
            // case-sensitively.
            if (keep && s.opts.containsKey("search") && !search.isEmpty()) {
                keep = false;
                for (String f : s.opts.get("search").split(",")) {
                    if (str(r, f).contains(search)) keep = true;
                }
            }
            if (keep) out.add(r);
        }
        return out;
    }

    // ------------------------------------------------------------------ helpers

    private JsonArray table(String name) {
        // An unknown name gets a new empty table, registered so that later adds and counts share
        // it.
        JsonArray t = tables.get(name);
        if (t == null) {
            t = new JsonArray();
            tables.put(name, t);
        }
        return t;
    }

    private static JsonObject find(JsonArray rows, String field, String value) {
        // A null or empty value matches nothing, even rows whose field is empty; otherwise the
        // first row with that field value wins.
        if (value == null || value.isEmpty()) return null;
        for (JsonElement e : rows) {
            if (value.equals(str(e.getAsJsonObject(), field))) return e.getAsJsonObject();
        }
        return null;
    }

    /** A copy without the stored password. */
    private static JsonObject clean(JsonObject r) {
        JsonObject c = r.deepCopy();
        c.remove("accountPassword");
        return c;
    }

    /** No value: absent, null or an empty string. */
    private static boolean isBlank(JsonElement v) {
        // An object or array counts as a value.
        return v == null || v.isJsonNull() || (v.isJsonPrimitive() && v.getAsString().isEmpty());
    }

    private static String str(JsonObject o, String field) {
        if (o == null) return "";
        JsonElement e = o.get(field);
        // Objects and arrays give "", numbers and booleans their text (12 gives "12"), so missing
        // values compare as empty strings everywhere.
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    private static int num(JsonObject o, String field, int def) {
        try {
            // Parsed as a double and truncated: "2.9" gives 2; an empty or non-numeric value gives
            // def.
            return (int) Double.parseDouble(str(o, field));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * nonEmpty, when set, skips rows where that field is empty; amounts that do not parse add
     * nothing.
     */
    private static double sum(JsonArray rows, String field, String nonEmpty) {
        double total = 0;
        for (JsonElement e : rows) {
            JsonObject r = e.getAsJsonObject();
            if (nonEmpty != null && str(r, nonEmpty).isEmpty()) continue;
            try {
                total += Double.parseDouble(str(r, field));
            } catch (NumberFormatException ignored) {
            }
        }
        return total;
    }

    private static int count(JsonArray rows, String field, String value, String datePrefix) {
        int n = 0;
        for (JsonElement e : rows) {
            JsonObject r = e.getAsJsonObject();
            // With field null the value test is skipped and value may be null; with datePrefix
            // null the date test is skipped.
            if (field != null && !value.equals(str(r, field))) continue;
            if (datePrefix != null && !(str(r, "createTime") + str(r, "orderTime")).startsWith(datePrefix)) continue;
            n++;
        }
        return n;
    }

    /** {monthTotal, todayTotal}: row counts, or sums of sumField, by the date in dateField. */
    private static JsonObject periodCount(JsonArray rows, String dateField, String sumField) {
        // The month is the "yyyy-MM" prefix of today, so a row dated today counts in both totals.
        String today = now().substring(0, 10), month = today.substring(0, 7);
        double m = 0, t = 0;
        for (JsonElement e : rows) {
            JsonObject r = e.getAsJsonObject();
            double v = 1;
            if (sumField != null) {
                try {
                    v = Double.parseDouble(str(r, sumField));
                } catch (NumberFormatException ex) {
                    // A non-numeric amount adds 0, not the row count of 1.
                    v = 0;
                }
            }
            String date = str(r, dateField);
            if (date.startsWith(month)) m += v;
            if (date.startsWith(today)) t += v;
        }
        JsonObject o = new JsonObject();
        // Counts are written as whole numbers, sums with two decimals.
        o.addProperty("monthTotal", sumField == null ? String.valueOf((int) m) : money(m));
        o.addProperty("todayTotal", sumField == null ? String.valueOf((int) t) : money(t));
        return o;
    }

    private static String money(double v) {
        // Locale.US keeps '.' as the decimal separator whatever the default locale.
        return String.format(java.util.Locale.US, "%.2f", v);
    }

    private static String now() {
        // Local time in the default time zone; reset, add and the today counts all rely on this
        // form.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static JsonObject ok(JsonElement data) {
        return reply(SUCCESS, "", data);
    }

    /**
     * Every /api reply has this shape; ok gives code SUCCESS with an empty msg.
     */
    private static JsonObject reply(String code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data);
        return o;
    }
}
