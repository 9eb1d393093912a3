/* The replacement server's photo-print endpoints (see MimoServer): the papers and templates on sale, and each
 * user's prints (the photos of a print work with their copies), stored by IsertPhotoPrint, changed by UpdateXmlText. */
package com.velmelio.mimo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PrintApi {

    /** A print work's photos (CreateWork made the work, IsertPhotoPrint its photos). */
    public static final class Print {
        public WorkApi.Work work;
        public int paperId;
        /** Print id (one per photo) → copies. */
        public final Map<Integer, Integer> counts = new LinkedHashMap<>();
        public String designData;
    }

    /** The papers on sale, as objList rows: each paper kind (a tab in the app) in each print size. */
    public final List<Map<String, Object>> papers = new ArrayList<>();
    /** One template per print size (product), as photoPrintTemplateList rows. */
    public final List<Map<String, Object>> templates = new ArrayList<>();
    /** Work id → its print. */
    public final Map<Integer, Print> prints = new HashMap<>();
    private final MimoServer server;

    public PrintApi(MimoServer server) {
        this.server = server;
        String[] kinds = {"丝面", "光面", "绒面", "粗面"};
        String[] sizes = {"5寸-3.5x5", "6寸-4x6", "7寸-5x7"};
        int[][] pixels = {{1500, 1050}, {1800, 1200}, {2100, 1500}};
        double[][] prices = {{0.99, 1.29, 1.99}, {0.79, 0.99, 1.59}, {0.89, 1.19, 1.79}, {1.09, 1.39, 2.09}};
        for (int k = 0; k < kinds.length; k++) {
            for (int s = 0; s < sizes.length; s++) {
                papers.add(MimoServer.map("PaperName", kinds[k], "ProductName", sizes[s], "Price", prices[k][s],
                        "Minimum", 1, "PaperId", 41 + k, "ProductId", 7001 + s, "PictureUrl", ""));
            }
        }
        for (int s = 0; s < sizes.length; s++) {
            Map<String, Object> box = MimoServer.map("width", pixels[s][0], "height", pixels[s][1], "index", 0,
                    "x", 0, "y", 0, "rotation", 0, "name", "photo");
            templates.add(MimoServer.map("height", pixels[s][1], "num", "1", "product_id", 7001 + s,
                    "width", pixels[s][0], "template_name", sizes[s].split("-")[0], "imagebox_list", Arrays.asList(box)));
        }
        server.on("WebApi/UserInfo/ActivatePhotoPrintInfo", r -> MimoServer.answer(true, "", MimoServer.map(
                "objList", papers, "promotionHint", "冲印满50元包邮", "photoPrintTemplateList", templates)));
        server.on("WebApi/UserCenter/IsertPhotoPrint", this::insert);
        // UpdateXmlText saves books too (WorkApi's endpoint, registered before): a print's request carries DesignData.
        MimoServer.Endpoint books = server.endpoint("WebApi/UserCenter/UpdateXmlText");
        server.on("WebApi/UserCenter/UpdateXmlText",
                r -> books == null || r.param("OrderInfos").contains("\"DesignData\"") ? update(r) : books.handle(r));
    }

    /** designData: one entry per photo ({data, count, productId, ...}) of the work; answers a print id per photo. */
    private Object insert(MimoServer.Request r) {
        List<Integer> ids = new ArrayList<>();
        Store.User u = server.store.user(r);
        WorkApi.Work w;
        synchronized (server.works) {
            w = r.param("workid").matches("\\d+") ? server.works.works.get(Integer.parseInt(r.param("workid"))) : null;
        }
        if (u == null || w == null || w.owner != u) {
            return MimoServer.answer(false, u == null ? "请先登录" : "作品不存在", MimoServer.map("printIdList", ids));
        }
        JsonArray design = JsonParser.parseString(r.param("designData")).getAsJsonArray();
        int paperId = Integer.parseInt(r.param("paperType"));
        String wrong = check(design, paperId, w.productId);
        if (wrong != null) {
            return MimoServer.answer(false, wrong, MimoServer.map("printIdList", ids));
        }
        Print p = new Print();
        p.work = w;
        p.paperId = paperId;
        for (JsonElement e : design) {
            int id = server.store.nextId();
            ids.add(id);
            p.counts.put(id, e.getAsJsonObject().get("count").getAsInt());
            e.getAsJsonObject().addProperty("id", id);
        }
        p.designData = design.toString();
        synchronized (this) {
            prints.put(w.id, p);
        }
        return MimoServer.answer(true, "", MimoServer.map("printIdList", ids));
    }

    /** OrderInfos.Works: a print names its PrintWorkId as WorkId, the paper, and in DesignData its photos' copies. */
    private Object update(MimoServer.Request r) {
        Store.User u = server.store.user(r);
        if (u == null) {
            return MimoServer.answer(false, "请先登录", null);
        }
        JsonArray works = JsonParser.parseString(r.param("OrderInfos")).getAsJsonObject().getAsJsonArray("Works");
        synchronized (this) {
            for (JsonElement item : works) {
                JsonObject work = item.getAsJsonObject();
                Print p = byPrintWorkId(u, work.get("WorkId").getAsInt());
                if (p == null || p.work.ordered) {
                    return MimoServer.answer(false, p == null ? "作品不存在" : "已提交订单，无法编辑", null);
                }
                JsonArray design = JsonParser.parseString(work.get("DesignData").getAsString()).getAsJsonArray();
                int paperId = work.get("Paper").getAsInt();
                String wrong = check(design, paperId, p.work.productId);
                if (wrong == null && !p.counts.keySet().equals(ids(design))) {
                    wrong = "照片与作品不符";
                }
                if (wrong != null) {
                    return MimoServer.answer(false, wrong, null);
                }
                p.paperId = paperId;
                for (JsonElement e : design) {
                    p.counts.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject().get("count").getAsInt());
                }
                p.designData = design.toString();
            }
        }
        return MimoServer.answer(true, "修改成功", null);
    }

    /** Why the photos can't be printed on that paper in that size, or null. */
    private String check(JsonArray design, int paperId, int productId) {
        if (design.size() == 0) {
            return "没有照片";
        }
        if (paper(paperId, productId) == null) {
            return "该纸张没有这个尺寸";
        }
        for (JsonElement e : design) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("productId").getAsInt() != productId || o.get("count").getAsInt() < 0) {
                return "冲印数据有误";
            }
        }
        return null;
    }

    /** The paper on sale with that id in that size, or null. */
    public Map<String, Object> paper(int paperId, int productId) {
        for (Map<String, Object> p : papers) {
            if (p.get("PaperId").equals(paperId) && p.get("ProductId").equals(productId)) {
                return p;
            }
        }
        return null;
    }

    /** The user's print whose work has that PrintWorkId, or null. */
    public synchronized Print byPrintWorkId(Store.User u, int printWorkId) {
        for (Print p : prints.values()) {
            if (p.work.printWorkId == printWorkId && p.work.owner == u) {
                return p;
            }
        }
        return null;
    }

    private static Set<Integer> ids(JsonArray design) {
        Set<Integer> ids = new HashSet<>();
        for (JsonElement e : design) {
            ids.add(e.getAsJsonObject().get("id").getAsInt());
        }
        return ids;
    }
}
