/*
 * The replacement server's sticker and shading endpoints (see MimoServer): the catalogue ActivatePendant lists and the
 * downloads of its pictures (small placeholder PNGs made here), under "assets" + each entry's Url.
 */
package com.velmelio.mimo.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class PendantApi {

    /** Sticker categories: {Id, Type, TempMaterial: [{Id, Url, Width, Height}]}; sizes in mm (at least 50). */
    private final List<Map<String, Object>> stickers = new ArrayList<>();
    /** Shading categories: {TempMaterial: [...]}; a shading covers any page (at least as large as the biggest). */
    private final List<Map<String, Object>> shadings = new ArrayList<>();

    public PendantApi(MimoServer server) {
        String[] types = {"花草", "节日"};
        for (int c = 0; c < types.length; c++) {
            List<Map<String, Object>> items = new ArrayList<>();
            for (int i = 1; i <= 3; i++) {
                Color color = new Color(60 * i, 120, 200 - 50 * c);
                items.add(item(server, "decoration", (c + 1) * 100 + i, 200, 150, color));
            }
            stickers.add(MimoServer.map("Id", c + 1, "Type", types[c], "TempMaterial", items));
        }
        List<Map<String, Object>> items = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            items.add(item(server, "shading", 300 + i, 2000, 2000, new Color(230, 220 - 30 * i, 200)));
        }
        shadings.add(MimoServer.map("TempMaterial", items));
        // The app reads the fresh answer's top-level lists, and the copy it caches (table pendantshading) under Data.
        server.on("WebApi/UserInfo/ActivatePendant", r -> {
            Map<String, Object> answer = MimoServer.answer(true, "", MimoServer.map(
                    "materialList", Collections.singletonList(MimoServer.map("TempClassify", stickers)),
                    "shadingList", Collections.singletonList(MimoServer.map("TempClassify", shadings))));
            answer.put("decorationList", stickers);
            answer.put("shadingList", shadings);
            return answer;
        });
    }

    /** A catalogue entry, its picture served at "assets" + its Url. */
    private static Map<String, Object> item(MimoServer server, String kind, int id, int width, int height,
            Color color) {
        String url = "/" + kind + "/" + id + ".png";
        byte[] png = png(width / 10, height / 10, color);
        server.on("assets" + url, r -> png);
        return MimoServer.map("Id", id, "Url", url, "Width", width, "Height", height);
    }

    private static byte[] png(int width, int height, Color color) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
