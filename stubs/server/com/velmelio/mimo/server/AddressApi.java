/* The replacement server's delivery-address endpoints (see MimoServer): each signed-in user's address book. */
package com.velmelio.mimo.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AddressApi {

    /** User id → that user's addresses, each with the fields AcquireDeliveryAddress answers. */
    private final Map<Integer, List<Map<String, Object>>> books = new HashMap<>();
    private final Store store;

    public AddressApi(MimoServer server) {
        store = server.store;
        server.on("WebApi/UserCenter/AcquireDeliveryAddress", r -> {
            Store.User u = store.user(r);
            return u == null ? MimoServer.answer(false, "请先登录", new ArrayList<>())
                    : MimoServer.answer(true, "", of(u));
        });
        server.on("WebApi/UserCenter/AddDeliveryAddress", r -> save(r, null));
        server.on("WebApi/UserCenter/UpdateDeliveryAddress", r -> save(r, r.param("address_id")));
        server.on("WebApi/UserCenter/RemoveDeliveryAddress", r -> {
            Store.User u = store.user(r);
            if (u == null) {
                return MimoServer.answer(false, "请先登录", null);
            }
            synchronized (this) {
                Map<String, Object> a = find(u, r.param("address_id"));
                if (a == null) {
                    return MimoServer.answer(false, "地址不存在", null);
                }
                of(u).remove(a);
            }
            return MimoServer.answer(true, "删除成功", null);
        });
    }

    /** The user's addresses (the live list). */
    public synchronized List<Map<String, Object>> of(Store.User u) {
        return books.computeIfAbsent(u.id, k -> new ArrayList<>());
    }

    /** Adds an address to the user's book; a default one (Sort 1) takes the mark from the others. */
    public synchronized Map<String, Object> add(Store.User u, String name, String address, String zip, String phone,
            String telphone, boolean isDefault) {
        Map<String, Object> a = MimoServer.map("Id", String.valueOf(store.nextId()));
        of(u).add(a);
        fill(u, a, name, address, zip, phone, telphone, isDefault);
        return a;
    }

    private Object save(MimoServer.Request r, String id) {
        Store.User u = store.user(r);
        if (u == null) {
            return MimoServer.answer(false, "请先登录", null);
        }
        if (r.param("user_name").trim().isEmpty() || r.param("address").trim().isEmpty()
                || (r.param("phone").trim().isEmpty() && r.param("telphone").trim().isEmpty())) {
            return MimoServer.answer(false, "请填写收货人、电话和地址", null);
        }
        String name = r.param("user_name"), address = r.param("address"), zip = r.param("zip_code");
        boolean isDefault = "1".equals(r.param("sort"));
        synchronized (this) {
            Map<String, Object> a = id == null ? add(u, name, address, zip, r.param("phone"), r.param("telphone"),
                    isDefault) : find(u, id);
            if (a == null) {
                return MimoServer.answer(false, "地址不存在", null);
            } else if (id != null) {
                fill(u, a, name, address, zip, r.param("phone"), r.param("telphone"), isDefault);
            }
            return MimoServer.answer(true, "保存成功", MimoServer.map("Id", a.get("Id")));
        }
    }

    private Map<String, Object> find(Store.User u, String id) {
        for (Map<String, Object> a : of(u)) {
            if (a.get("Id").equals(id)) {
                return a;
            }
        }
        return null;
    }

    private void fill(Store.User u, Map<String, Object> a, String name, String address, String zip, String phone,
            String telphone, boolean isDefault) {
        if (isDefault) {
            for (Map<String, Object> other : of(u)) {
                other.put("Sort", 0);
            }
        }
        a.put("UserName", name);
        a.put("Address", address);
        a.put("ZipCode", zip);
        a.put("Phone", phone);
        a.put("Telphone", telphone);
        a.put("Sort", isDefault ? 1 : 0);
    }
}
