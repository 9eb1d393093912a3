/*
 * The replacement server's work endpoints (see MimoServer): each user's works (photo books and print works), the
 * photos uploaded for them (kept under their MD5) and the downloads of those photos and of the page assets.
 */
package com.velmelio.mimo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class WorkApi {

    /** A work: what CreateWork starts and UpdateXmlText fills in. */
    public static final class Work {
        public int id;
        public int printWorkId;
        public Store.User owner;
        public int productId;
        public String name = "";
        /** The book, as the app's JSON text. */
        public String xmlText = "";
        public int cover;
        public int paper;
        public int binding;
        public int page;
        /** The MD5s of the work's photos, cover first. */
        public List<String> photos = new ArrayList<>();
        /** Seconds. */
        public long updateTime = System.currentTimeMillis() / 1000;
        /** Set once an order holds the work: then it can't be edited. */
        public boolean ordered;
    }

    /** The photo books, product code → name, as the works list names them. */
    private static final Map<Integer, String> BOOKS = new HashMap<>();

    static {
        int[] codes = {1000, 1001, 1005, 1004, 3100, 3101, 3102, 1009, 3200, 3201, 3202, 3600, 3601, 3602};
        String[] names = {"软皮映画本-小方册", "软皮映画本-小横册", "软皮映画本-小竖册", "精装书衣本-大横册", "精装书衣本-超大方册",
                "精装书衣本-大竖册", "精装书衣本-超大横册", "精装海绵本-大横册", "精装海绵本-超大方册", "精装海绵本-超大横册",
                "精装海绵本-大竖册", "对裱写真本-小方册", "对裱写真本-方册", "对裱写真本-竖册"};
        for (int i = 0; i < codes.length; i++) {
            BOOKS.put(codes[i], names[i]);
        }
    }

    public final Map<Integer, Work> works = new LinkedHashMap<>();
    /** Uploaded photos and page assets by download path, e.g. photos/456/123456/&lt;MD5&gt;_edit.jpg. */
    public final Map<String, byte[]> files = new HashMap<>();
    private final MimoServer server;
    private final Store store;

    public WorkApi(MimoServer server) {
        this.server = server;
        store = server.store;
        server.on("WebApi/UserCenter/CreateWork", r -> {
            Store.User u = store.user(r);
            if (u == null) {
                return MimoServer.answer(false, "请先登录", null);
            }
            JsonObject item = firstWork(r.param("OrderInfos"));
            int product = item == null ? 0 : item.get("ProductId").getAsInt();
            if (product <= 0) {
                return MimoServer.answer(false, "产品不存在", null);
            }
            Work w = create(u, product);
            return MimoServer.answer(true, "", MimoServer.map("WorkId", w.id, "PrintWorkId", w.printWorkId));
        });
        server.on("WebApi/UserCenter/UpdateXmlText", r -> {
            JsonObject item = firstWork(r.param("OrderInfos"));
            synchronized (this) {
                Work w = owned(r, item != null ? item.get("WorkId").getAsString() : r.param("WorkId"));
                if (w == null || w.ordered) {
                    return MimoServer.answer(false, w == null ? "作品不存在" : "已提交订单，无法编辑", null);
                }
                if (item != null) {
                    w.productId = item.get("ProductId").getAsInt();
                    w.cover = item.get("Cover").getAsInt();
                    w.paper = item.get("Paper").getAsInt();
                    w.binding = item.get("Binding").getAsInt();
                    w.photos.clear();
                    for (JsonElement md5 : item.getAsJsonArray("PhotoList")) {
                        w.photos.add(md5.getAsString());
                    }
                    w.xmlText = item.get("XmlText").getAsString();
                    w.name = item.get("Name").getAsString();
                } else {
                    w.xmlText = r.param("XmlText");
                    w.name = r.param("Name");
                }
                JsonElement xml = JsonParser.parseString(w.xmlText);
                JsonElement count = xml.isJsonObject() ? xml.getAsJsonObject().get("page_count") : null;
                w.page = count != null ? count.getAsInt() : item != null ? item.get("Page").getAsInt() : w.page;
                w.updateTime = System.currentTimeMillis() / 1000;
            }
            return MimoServer.answer(true, "保存成功", null);
        });
        server.on("WebApi/UserCenter/AcquireWorkIsEdit", r -> {
            Work w = owned(r, r.param("workId"));
            return MimoServer.answer(w != null && !w.ordered, w == null ? "作品不存在" : w.ordered ? "已提交订单" : "", null);
        });
        server.on("WebApi/UserCenter/AcquireWorksList", r -> {
            Store.User u = store.user(r);
            if (u == null) {
                return MimoServer.answer(false, "请先登录", null);
            }
            int size = r.param("pageCount").isEmpty() ? 10 : Integer.parseInt(r.param("pageCount"));
            int from = (Math.max(1, Integer.parseInt(r.param("pageIndex"))) - 1) * size;
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (this) {
                List<Work> books = new ArrayList<>();
                for (Work w : works.values()) {
                    if (w.owner == u && BOOKS.containsKey(w.productId)) {
                        books.add(0, w);
                    }
                }
                books.sort((a, b) -> Long.compare(b.updateTime, a.updateTime));
                for (Work w : books.subList(Math.min(from, books.size()), Math.min(from + size, books.size()))) {
                    String cover = w.photos.isEmpty() ? "" : photoPath(u, w.photos.get(0));
                    list.add(MimoServer.map("CoverImgUrl", files.containsKey(cover) ? cover : "", "Name", w.name,
                            "PageCount", String.valueOf(w.page), "WorkId", w.id, "UpdateTime",
                            String.valueOf(w.updateTime), "ProductName", BOOKS.get(w.productId), "PaperType", w.paper,
                            "ProductType", w.productId));
                }
                return MimoServer.answer(true, "", MimoServer.map("bookList", list));
            }
        });
        server.on("WebApi/UserCenter/AcquireBookData", r -> {
            Work w = owned(r, r.param("WorkId"));
            if (w == null) {
                return MimoServer.answer(false, "作品不存在", null);
            }
            synchronized (this) {
                List<Map<String, Object>> photos = new ArrayList<>();
                for (String md5 : w.photos) {
                    if (files.containsKey(photoPath(w.owner, md5))) {
                        photos.add(MimoServer.map("src", photoPath(w.owner, md5)));
                    }
                }
                return MimoServer.answer(true, "", MimoServer.map("XmlText", w.xmlText, "UpdateTime", w.updateTime,
                        "OptionBinding", String.valueOf(w.binding), "OptionCover", String.valueOf(w.cover),
                        "ProductType", String.valueOf(w.productId), "OptionPaper", String.valueOf(w.paper),
                        "photos", photos));
            }
        });
        server.on("WebApi/UserCenter/CopyWork", r -> {
            Work w = owned(r, r.param("WorkId"));
            if (w == null) {
                return MimoServer.answer(false, "作品不存在", null);
            }
            synchronized (this) {
                Work copy = create(w.owner, w.productId);
                copy.name = w.name + "-附件";
                copy.xmlText = w.xmlText;
                copy.cover = w.cover;
                copy.paper = w.paper;
                copy.binding = w.binding;
                copy.page = w.page;
                copy.photos.addAll(w.photos);
                return MimoServer.answer(true, "复制成功", MimoServer.map("NewWorkId", copy.id));
            }
        });
        server.on("WebApi/UserCenter/RemoveWorkById", r -> {
            Work w = owned(r, r.param("WorkId"));
            if (w == null) {
                return MimoServer.answer(false, "作品不存在", null);
            }
            synchronized (this) {
                works.remove(w.id);
            }
            return MimoServer.answer(true, "删除成功", null);
        });
        MimoServer.Endpoint check = r -> {
            Store.User u = store.user(r);
            if (u == null) {
                return MimoServer.answer(false, "请先登录", new ArrayList<>());
            }
            List<Map<String, Object>> data = new ArrayList<>();
            for (JsonElement md5 : JsonParser.parseString(r.param("photoList")).getAsJsonArray()) {
                data.add(MimoServer.map("UniqueValue", md5.getAsString(), "IsUploaded",
                        files.containsKey(photoPath(u, md5.getAsString()))));
            }
            return MimoServer.answer(true, "", data);
        };
        server.on("WebApi/UserInfo/CheckPhotoIsUploaded", check);
        server.on("WebApi/UserCenter/CheckPhotoIsUploaded", check);
        server.on("WebApi/UserCenter/UploadPhoto", r -> {
            Store.User u = store.user(r);
            byte[] photo = r.files.get("path");
            if (u == null || photo == null) {
                return MimoServer.answer(false, u == null ? "请先登录" : "没有文件", null);
            }
            String md5 = md5(photo);
            if (!md5.equals(r.param("uniqueValue"))) {
                return MimoServer.answer(false, "文件校验失败", null);
            }
            put(photoPath(u, md5), photo);
            return MimoServer.answer(true, "上传成功", null);
        });
    }

    /** Starts a work of the user's (CreateWork). */
    public synchronized Work create(Store.User owner, int productId) {
        Work w = new Work();
        w.id = store.nextId();
        w.printWorkId = store.nextId();
        w.owner = owner;
        w.productId = productId;
        works.put(w.id, w);
        return w;
    }

    /** Keeps a file for download at path (relative to the server's root), e.g. an uploaded photo or a sticker. */
    public synchronized void put(String path, byte[] bytes) {
        files.put(path, bytes);
        server.on(path, r -> bytes);
    }

    /** Where the app downloads a user's photo from: MIMO.PHOTOS + (uid % 1000) / uid / MD5 _edit.jpg. */
    public static String photoPath(Store.User u, String md5) {
        return "photos/" + u.id % 1000 + "/" + u.id + "/" + md5 + "_edit.jpg";
    }

    /** The MD5 as the app writes it (UploadService.getMd5ByFile): lower-case hex, 8-4-4-4-12. */
    public static String md5(byte[] bytes) throws Exception {
        String hex = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        return hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16) + "-"
                + hex.substring(16, 20) + "-" + hex.substring(20);
    }

    /** The request's work, if it belongs to the signed-in user. */
    private synchronized Work owned(MimoServer.Request r, String workId) {
        Store.User u = store.user(r);
        Work w = workId.matches("\\d+") ? works.get(Integer.parseInt(workId)) : null;
        return u != null && w != null && w.owner == u ? w : null;
    }

    private static JsonObject firstWork(String orderInfos) {
        if (orderInfos.isEmpty()) {
            return null;
        }
        JsonArray list = JsonParser.parseString(orderInfos).getAsJsonObject().getAsJsonArray("Works");
        return list == null || list.size() == 0 ? null : list.get(0).getAsJsonObject();
    }
}
