/*
 * The replacement server's order endpoints (see MimoServer): postage, the promotions the server holds (a test
 * registers one with promotion()) and the coupons users redeem from them, each user's orders priced from the price
 * table and the papers on sale, payment from the user's balance (0 until a test's own call gives some) and points,
 * the WeChat prepay data (the app's WeChat stand-in never pays it), cancelling, shipping (a test's call: ship()) with
 * its tracking, and a paid order's summary.
 */
package com.velmelio.mimo.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class OrderApi {

    /** Delivery types 1 申通, 2 顺丰, 3 EMS: name and postage (yuan). */
    private static final String[] DELIVERY = {"申通快递", "顺丰快递", "EMS"};
    private static final double[] POSTAGE = {8, 12, 20};
    /** Spending (yuan, paid orders) from which a user holds each level. */
    private static final String[] LEVELS = {"银卡会员", "金卡会员", "钻石会员"};
    private static final double[] SPENT = {500, 2000, 5000};

    /** A promotion: Type "2" takes Discount percent of the price, "3" / "4" / "8" take Discount yuan off. */
    public static final class Promotion {
        public int id;
        public String code, name, type, discount, introduce = "";
        public String start = now(), end = "2099-12-31 23:59:59";
    }

    /** An order as SubmitOrders makes it. */
    public static final class Order {
        public int id;
        public String orderCode, payOrderCode, remark = "", promotionCode = "";
        public Store.User owner;
        /** The AcquireOrder WorksList rows. */
        public final List<Map<String, Object>> works = new ArrayList<>();
        /** The works the order holds (they can't be edited until it is cancelled). */
        final List<WorkApi.Work> held = new ArrayList<>();
        public Map<String, Object> address;
        public int deliveryType;
        /** Goods, promotion discount, postage, points' value and what is left to pay (yuan). */
        public double goods, discount, postage, byPoints, total;
        public int points;
        /** What the balances cover once OrderByStoreValue has run. */
        public double storeValue;
        /** PayStatus 1 unpaid, 2 paid; SendStatus -1 unpaid, 0 to be sent, 2 sent. */
        public int payStatus = 1, sendStatus = -1;
        public boolean cancelled, upgraded;
        /** Tracking events, newest first: time, context. */
        public final List<Map<String, Object>> express = new ArrayList<>();
        /** Prepay id → the amount a WeChat payment of it would pay. */
        public final Map<String, Double> prepay = new HashMap<>();
    }

    public final Map<String, Promotion> promotions = new HashMap<>();
    public final Map<Integer, Order> orders = new HashMap<>();
    /** User id → the codes of the coupons the user redeemed, and the codes the user's orders used. */
    private final Map<Integer, List<String>> coupons = new HashMap<>();
    private final Map<Integer, Set<String>> used = new HashMap<>();
    /** User id → what the user's paid orders came to. */
    private final Map<Integer, Double> spent = new HashMap<>();
    private final MimoServer server;
    private final Store store;

    public OrderApi(MimoServer server) {
        this.server = server;
        store = server.store;
        server.on("WebApi/UserCenter/AcquirePostages", r -> {
            Store.User u = store.user(r);
            int type = r.param("deliveryType").matches("[123]") ? Integer.parseInt(r.param("deliveryType")) : 0;
            if (u == null || type == 0) {
                return MimoServer.answer(false, u == null ? "请先登录" : "请选择配送方式", null);
            } else if (!r.param("addressId").isEmpty() && address(u, r.param("addressId")) == null) {
                return MimoServer.answer(false, "地址不存在", null);
            }
            double postage = POSTAGE[type - 1];
            return MimoServer.answer(true, "", MimoServer.map("OriginalPostage", postage, "CurrentPostage", postage,
                    "Hint", ""));
        });
        server.on("WebApi/UserCenter/ActivatePromoCode", r -> {
            Store.User u = store.user(r);
            Object p = u == null ? "请先登录" : promotion(u, r.param("promotionCode"));
            Order priced = new Order();
            String why = p instanceof String ? (String) p : price(u, works(r.param("OrderInfos")), priced, false);
            return why != null ? MimoServer.answer(false, why, null) : MimoServer.answer(true, "", MimoServer.map(
                    "UpgradePrice", money(discount((Promotion) p, priced.goods)), "deliveryFeeDiscount", "0"));
        });
        server.on("WebApi/UserCenter/AcquirePromotionList", r -> {
            Store.User u = store.user(r);
            List<Map<String, Object>> list = new ArrayList<>();
            if (u != null) {
                synchronized (this) {
                    for (String code : coupons(u)) {
                        list.add(row(u, promotions.get(code)));
                    }
                }
            }
            Map<String, Object> answer = MimoServer.answer(u != null, u == null ? "请先登录" : "",
                    MimoServer.map("PromotionList", list));
            answer.put("Level", u == null ? "" : u.level);
            return answer;
        });
        server.on("WebApi/UserCenter/ActivatePromotion", r -> {
            Store.User u = store.user(r);
            String code = r.param("promotion_code").trim();
            synchronized (this) {
                Promotion p = promotions.get(code);
                String why = u == null ? "请先登录" : p == null ? "兑换码不存在"
                        : coupons(u).contains(code) ? "您已兑换过该优惠券" : null;
                if (why != null) {
                    return MimoServer.answer(false, why, MimoServer.map("PromotionList", new ArrayList<>()));
                }
                coupons(u).add(code);
                List<Map<String, Object>> list = new ArrayList<>();
                list.add(row(u, p));
                return MimoServer.answer(true, "兑换成功", MimoServer.map("PromotionList", list));
            }
        });
        server.on("WebApi/UserCenter/AcquireBalance", r -> {
            Store.User u = store.user(r);
            Map<String, Object> answer = u == null ? MimoServer.answer(false, "请先登录", null)
                    : MimoServer.answer(true, "查询成功", MimoServer.map("Balance", money(u.balance),
                            "GiftBalance", money(u.giftBalance)));
            answer.put("Level", u == null ? "" : u.level);
            return answer;
        });
        server.on("WebApi/UserCenter/SubmitOrders", this::submit);
        server.on("WebApi/UserCenter/OrderByIntegral", r -> {
            Order o = unpaid(r);
            synchronized (this) {
                String why = o == null ? "订单不存在或已支付" : o.points > 0 ? "已使用积分" : o.owner.points < 50 ? "积分不足" : null;
                if (why == null) {
                    // 50 points make a yuan; points pay at most a fifth of the goods after the discount. Counted as
                    // the pay screen counts them: whole points, the yuan in its format.
                    double worth = Math.min(o.owner.points / 50.0, (o.goods - o.discount) * 0.2);
                    double yuan = Double.parseDouble(new DecimalFormat("######0.00").format(worth));
                    o.points = (int) (worth * 50);
                    o.owner.points -= o.points;
                    o.byPoints = yuan;
                    o.total = round(o.total - yuan);
                }
                return MimoServer.answer(why == null, why == null ? "" : why,
                        MimoServer.map("TotalMoney", o == null ? "0.00" : money(o.total)));
            }
        });
        server.on("WebApi/UserCenter/OrderByStoreValue", r -> {
            Order o = unpaid(r);
            synchronized (this) {
                String why = o == null ? "订单不存在或已支付" : !o.promotionCode.isEmpty() ? "优惠券与预存支付不能同时使用"
                        : o.owner.balance + o.owner.giftBalance <= 0 ? "余额不足" : null;
                if (why == null) {
                    o.storeValue = Math.min(o.total, o.owner.balance + o.owner.giftBalance);
                }
                return MimoServer.answer(why == null, why == null ? "" : why, MimoServer.map("OrderList",
                        MimoServer.map("realOrderMoeny", o == null ? "0.00" : money(o.total - o.storeValue))));
            }
        });
        server.on("WebApi/UserCenter/BalancePay", r -> {
            Order o = unpaid(r);
            synchronized (this) {
                if (o == null || o.owner.balance + o.owner.giftBalance < o.total) {
                    return MimoServer.answer(false, o == null ? "订单不存在或已支付" : "余额不足", null);
                }
                // The gift balance is spent first.
                double gift = Math.min(o.owner.giftBalance, o.total);
                o.owner.giftBalance = round(o.owner.giftBalance - gift);
                o.owner.balance = round(o.owner.balance - (o.total - gift));
                paid(o);
            }
            return MimoServer.answer(true, "支付成功", null);
        });
        server.on("WebApi/UserCenter/PrepareWeChatPayData", r -> weChat(unpaid(r), false));
        server.on("WebApi/UserCenter/MixturePay", r -> weChat(unpaid(r), true));
        server.on("WebApi/UserCenter/AcquireOrderList", r -> {
            Store.User u = store.user(r);
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (this) {
                for (Order o : orders.values()) {
                    if (o.owner == u && !o.cancelled) {
                        list.add(0, MimoServer.map("Id", String.valueOf(o.id), "OrderCode", o.orderCode, "TotalMoney",
                                money(o.total), "DiliveryType", o.deliveryType, "DiliveryTypeName",
                                DELIVERY[o.deliveryType - 1], "SendStatus", o.sendStatus, "SendStatusName",
                                o.sendStatus == 2 ? "已发货" : o.sendStatus == 0 ? "待发货" : "未发货", "PayStatus",
                                o.payStatus, "PayStatusName", o.payStatus == 2 ? "已支付" : "未支付"));
                    }
                }
            }
            return MimoServer.answer(u != null, u == null ? "请先登录" : "", list);
        });
        server.on("WebApi/UserCenter/AcquireOrder", r -> {
            Order o = order(r);
            if (o == null) {
                return MimoServer.answer(false, "订单不存在", null);
            }
            synchronized (this) {
                return MimoServer.answer(true, "", MimoServer.map("WorksList", o.works,
                        "Address", o.address.get("Address"), "UserName", o.address.get("UserName"),
                        "Phone", o.address.get("Phone").toString().isEmpty() ? o.address.get("Telphone")
                                : o.address.get("Phone"),
                        "OrderCode", o.orderCode, "DiliveryTypeName", DELIVERY[o.deliveryType - 1],
                        "DiliveryFee", money(o.postage), "Remark", o.remark, "TotalMoney", money(o.total),
                        "PayStatus", String.valueOf(o.payStatus), "PayStatusName", o.payStatus == 2 ? "已支付" : "未支付",
                        "PromotionCode", o.promotionCode, "PayOrderCode", o.payOrderCode, "Id", String.valueOf(o.id),
                        "PromotionDiscount", o.promotionCode.isEmpty() ? "" : money(o.discount)));
            }
        });
        server.on("WebApi/UserCenter/CancelOrderById", r -> {
            Order o = unpaid(r);
            if (o == null) {
                return MimoServer.answer(false, "订单不存在或已支付", null);
            }
            synchronized (this) {
                o.cancelled = true;
                o.owner.points += o.points;
                used(o.owner).remove(o.promotionCode);
                for (WorkApi.Work w : o.held) {
                    w.ordered = false;
                }
            }
            return MimoServer.answer(true, "撤销成功", null);
        });
        server.on("WebApi/UserCenter/ExpressDetails", r -> {
            Store.User u = store.user(r);
            synchronized (this) {
                for (Order o : orders.values()) {
                    if (o.owner == u && o.orderCode.equals(r.param("orderCode")) && o.sendStatus == 2) {
                        return MimoServer.answer(true, "", MimoServer.map("data", o.express));
                    }
                }
            }
            return MimoServer.answer(false, u == null ? "请先登录" : "暂无物流信息", null);
        });
        server.on("WebApi/UserCenter/ShowOrderInfo", r -> {
            Order o = order(r);
            if (o == null || o.payStatus != 2) {
                return MimoServer.answer(false, o == null ? "订单不存在" : "订单未支付", null);
            }
            return MimoServer.answer(true, "", MimoServer.map("TotalMoney", money(o.total), "Level", o.owner.level,
                    "Upgrade", String.valueOf(o.upgraded),
                    "Integral", MimoServer.map("Amount", String.valueOf(o.owner.points))));
        });
    }

    /** Registers a promotion a user may redeem (CouponActivity) and use on an order. */
    public synchronized Promotion promotion(String code, String name, String type, String discount) {
        Promotion p = new Promotion();
        p.id = store.nextId();
        p.code = code;
        p.name = name;
        p.type = type;
        p.discount = discount;
        promotions.put(code, p);
        return p;
    }

    /** The shop sends a paid order: its tracking starts with these events, oldest first. */
    public synchronized void ship(Order o, String... events) {
        if (o.payStatus != 2) {
            throw new IllegalStateException("not paid");
        }
        o.sendStatus = 2;
        for (String e : events) {
            o.express.add(0, MimoServer.map("time", now(), "context", e));
        }
    }

    private Object submit(MimoServer.Request r) throws Exception {
        Store.User u = store.user(r);
        if (u == null) {
            return MimoServer.answer(false, "请先登录", null);
        }
        synchronized (this) {
            Order o = new Order();
            o.owner = u;
            o.address = address(u, r.param("addressId"));
            o.deliveryType = r.param("deliveryType").matches("[123]") ? Integer.parseInt(r.param("deliveryType")) : 0;
            Object p = r.param("PromoCode").isEmpty() ? null : promotion(u, r.param("PromoCode"));
            String why = o.address == null ? "请选择收货地址" : o.deliveryType == 0 ? "请选择配送方式"
                    : p instanceof String ? (String) p : price(u, works(r.param("OrderInfos")), o, true);
            if (why != null) {
                return MimoServer.answer(false, why, null);
            }
            if (p != null) {
                o.promotionCode = r.param("PromoCode");
                o.discount = discount((Promotion) p, o.goods);
                used(u).add(o.promotionCode);
            }
            o.id = store.nextId();
            o.orderCode = new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%06d", o.id);
            o.payOrderCode = "P" + o.orderCode;
            o.remark = r.param("Remark");
            o.address = new HashMap<>(o.address);
            o.postage = POSTAGE[o.deliveryType - 1];
            o.total = round(o.goods - o.discount + o.postage);
            for (WorkApi.Work w : o.held) {
                w.ordered = true;
            }
            orders.put(o.id, o);
            return MimoServer.answer(true, "", MimoServer.map("Id", String.valueOf(o.id),
                    "PayOrderCode", o.payOrderCode, "TotalMoney", money(o.total)));
        }
    }

    /**
     * Prices the works into o (goods, and with rows the WorksList rows and the works it holds): a book at the price
     * table's price for its options times Count, less the quantity discount the app shows; a print at its paper's
     * price times the copies stored for it. Answers why they can't be ordered, or null.
     */
    private String price(Store.User u, List<JsonObject> works, Order o, boolean rows) throws Exception {
        if (works.isEmpty()) {
            return "购物车为空";
        }
        for (JsonObject item : works) {
            int workId = item.get("WorkId").getAsInt();
            WorkApi.Work work;
            PrintApi.Print print = null;
            double unit;
            int count = item.get("Count").getAsInt();
            if (item.has("designData")) {
                print = server.print.byPrintWorkId(u, workId);
                work = print == null ? null : print.work;
                Map<String, Object> paper = print == null ? null : server.print.paper(print.paperId, work.productId);
                unit = paper == null ? 0
                        : (Double) paper.get("Price") * print.counts.values().stream().mapToInt(i -> i).sum();
            } else {
                synchronized (server.works) {
                    work = server.works.works.get(workId);
                }
                Double price = bookPrice(item.get("ProductId").getAsString(), item.get("Binding").getAsString() + "_"
                        + item.get("Paper").getAsString() + "_" + item.get("Page").getAsString() + "_"
                        + item.get("Color").getAsString());
                unit = price == null ? 0 : price;
            }
            if (work == null || work.owner != u || work.ordered) {
                return work == null || work.owner != u ? "作品不存在" : "作品已在其他订单中";
            } else if (unit <= 0 || count < 1) {
                return "作品选项有误";
            }
            String cover = "";
            for (JsonElement md5 : item.getAsJsonArray("PhotoList")) {
                String path = WorkApi.photoPath(u, md5.getAsString());
                synchronized (server.works) {
                    if (!server.works.files.containsKey(path)) {
                        return "照片未上传";
                    }
                }
                cover = cover.isEmpty() ? path : cover;
            }
            double line = round(unit * count
                    * (count < 10 ? 1 : count < 30 ? 0.8 : count <= 50 ? 0.75 : count <= 100 ? 0.7 : 0.67));
            o.goods = round(o.goods + line);
            if (rows) {
                o.held.add(work);
                Map<String, Object> paper = print == null ? null : server.print.paper(print.paperId, work.productId);
                o.works.add(MimoServer.map("CoverImgUrl", cover, "ProductName", paper == null ? "照片书"
                                : paper.get("ProductName") + " " + paper.get("PaperName"),
                        "Page", item.get("Page").getAsString(), "Name", item.get("Name").getAsString(),
                        "TotalMoney", money(line), "Count", String.valueOf(count),
                        "Color", item.get("Color").getAsString()));
            }
        }
        return null;
    }

    /** The price table's price (AccountApi's AcquireProductPrice) of a book product with binding_paper_pages_color. */
    private Double bookPrice(String product, String key) throws Exception {
        Map<?, ?> table = (Map<?, ?>) server.endpoint("WebApi/UserInfo/AcquireProductPrice")
                .handle(new MimoServer.Request(""));
        for (Object row : (List<?>) table.get("Data")) {
            if (product.equals(((Map<?, ?>) row).get("ProductId"))) {
                Object price = ((Map<?, ?>) ((Map<?, ?>) row).get("Price")).get(key);
                return price == null ? null : Double.valueOf(price.toString());
            }
        }
        return null;
    }

    private static List<JsonObject> works(String orderInfos) {
        List<JsonObject> works = new ArrayList<>();
        if (!orderInfos.isEmpty()) {
            for (JsonElement e : JsonParser.parseString(orderInfos).getAsJsonObject().getAsJsonArray("Works")) {
                works.add(e.getAsJsonObject());
            }
        }
        return works;
    }

    /** The promotion of that code, if u may use it on an order; otherwise why not. */
    private synchronized Object promotion(Store.User u, String code) {
        Promotion p = promotions.get(code);
        return p == null ? "优惠码无效" : used(u).contains(code) ? "优惠券已使用" : p;
    }

    private static double discount(Promotion p, double goods) {
        double off = "2".equals(p.type) ? goods * (100 - Double.parseDouble(p.discount)) / 100
                : Double.parseDouble(p.discount);
        return round(Math.min(goods, off));
    }

    /** A coupon row of AcquirePromotionList / ActivatePromotion. */
    private Map<String, Object> row(Store.User u, Promotion p) {
        return MimoServer.map("UserId", String.valueOf(u.id), "Name", p.name, "PromotionId", String.valueOf(p.id),
                "PromotionCode", p.code, "StartTime", p.start, "EndTime", p.end, "UseTime", "", "Status",
                used(u).contains(p.code) ? "1" : "0", "Code", p.code, "CreaterId", "0", "CreateTime", p.start,
                "Discount", p.discount, "Introduce", p.introduce, "Pages", "", "PrintType", "", "ProductType", "",
                "Remark", "", "Repeat", "0", "Type", p.type, "UpdateTime", p.start, "WorksId", "");
    }

    private synchronized List<String> coupons(Store.User u) {
        return coupons.computeIfAbsent(u.id, k -> new ArrayList<>());
    }

    private synchronized Set<String> used(Store.User u) {
        return used.computeIfAbsent(u.id, k -> new HashSet<>());
    }

    private Map<String, Object> address(Store.User u, String id) {
        for (Map<String, Object> a : server.address.of(u)) {
            if (a.get("Id").equals(id)) {
                return a;
            }
        }
        return null;
    }

    /** The request's order (orderId or OrderId), if it is the signed-in user's and not cancelled. */
    private synchronized Order order(MimoServer.Request r) {
        String id = r.param("orderId").isEmpty() ? r.param("OrderId") : r.param("orderId");
        Order o = id.matches("\\d+") ? orders.get(Integer.parseInt(id)) : null;
        return o != null && o.owner == store.user(r) && !o.cancelled ? o : null;
    }

    private synchronized Order unpaid(MimoServer.Request r) {
        Order o = order(r);
        return o != null && o.payStatus == 1 ? o : null;
    }

    /** The order is paid: it waits to be sent, earns a point a yuan, and may lift the owner's level. */
    private void paid(Order o) {
        o.payStatus = 2;
        o.sendStatus = 0;
        o.owner.points += (int) o.total;
        double total = spent.merge(o.owner.id, o.total, Double::sum);
        for (int i = LEVELS.length - 1; i >= 0; i--) {
            if (total >= SPENT[i]) {
                o.upgraded = !LEVELS[i].equals(o.owner.level);
                o.owner.level = LEVELS[i];
                break;
            }
        }
    }

    /** WeChat's prepay data for the order's amount (with the balances' part taken off when mixed). */
    private Object weChat(Order o, boolean mixed) throws Exception {
        Map<String, Object> data = MimoServer.map("appid", "", "partnerid", "", "prepayid", "", "package", "",
                "noncestr", "", "timestamp", "", "sign", "");
        if (o == null || mixed && o.storeValue <= 0) {
            return MimoServer.answer(false, o == null ? "订单不存在或已支付" : "请先选择预存支付", data);
        }
        synchronized (this) {
            String prepay = "wx" + UUID.randomUUID().toString().replace("-", "");
            o.prepay.put(prepay, round(o.total - (mixed ? o.storeValue : 0)));
            data.putAll(MimoServer.map("appid", "wxmimo", "partnerid", "1000000001", "prepayid", prepay, "package",
                    "Sign=WXPay", "noncestr", UUID.randomUUID().toString().replace("-", ""), "timestamp",
                    String.valueOf(System.currentTimeMillis() / 1000)));
            // The sign here is the uppercase MD5 of the six app-pay fields alone, in WeChat Pay's
            // sorted order; WeChat Pay's own app-pay sign appends the merchant's API key to this
            // string before hashing.
            String signed = "appid=wxmimo&noncestr=" + data.get("noncestr") + "&package=Sign=WXPay&partnerid=1000000001"
                    + "&prepayid=" + prepay + "&timestamp=" + data.get("timestamp");
            data.put("sign", String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5")
                    .digest(signed.getBytes("UTF-8")))));
        }
        return MimoServer.answer(true, "", data);
    }

    private static String money(double yuan) {
        return String.format("%.2f", yuan);
    }

    private static double round(double yuan) {
        return Math.round(yuan * 100) / 100.0;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
