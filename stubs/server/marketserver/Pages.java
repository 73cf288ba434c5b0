/*
 * Stand-in of the app's server: the /m/ web pages, plain HTML built from the seed. /m/ is the home
 * tab's storefront; its links call the app's JavaScript bridge ptsWebView.postMessage(json) with the
 * funName / data pairs MainTabFragment1.ptsWebViewAction handles. Also the life page
 * (/m/index.php/news/shenghuo.html), product / set-meal / shop share pages and the download page.
 */
package marketserver;

import org.json.JSONObject;

import java.util.List;

final class Pages {

    private final Api api;

    Pages(Api api) {
        this.api = api;
    }

    static String notFound() {
        return html("页面不存在", "<p>页面不存在</p>");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static String js(String s) {
        return s.replace("\\", "\\\\").replace("'", "\\'");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body>" + body + "</body></html>";
    }

    /** A link that posts one message to the app: funName plus, for productList, the data object. */
    private static String action(String label, String funName, String data) {
        String call = "go({funName:'" + js(funName) + "'" + (data == null ? "" : ",data:JSON.stringify(" + data + ")") + "})";
        return "<li><a href=\"javascript:void(0)\" onclick=\"" + esc(call) + "\">" + esc(label) + "</a></li>";
    }

    private static String productList(String name, String extra) {
        return action(name, "productList", "{name:'" + js(name) + "'," + extra + "}");
    }

    synchronized String page(String path) {
        synchronized (api) {
            if (path.equals("/m") || path.equals("/m/") || path.equals("/m/index.html") || path.equals("/m/index.php")) {
                return storefront();
            }
            if (path.equals("/m/index.php/news/shenghuo.html")) {
                return life();
            }
            if (path.equals("/m/down.html")) {
                return html("下载菜市场APP", "<h2>菜市场APP</h2><p>" + esc(api.seed.optJSONObject("share").optString("content")) + "</p>");
            }
            String id = path.replaceAll("^/m/(product|taocan|shop)/(\\d+)\\.html$", "$2");
            if (!id.equals(path)) {
                String kind = path.split("/")[2];
                List<JSONObject> from = "product".equals(kind) ? api.products : "taocan".equals(kind) ? api.taocans : api.shops;
                for (JSONObject o : from) {
                    if (String.valueOf(o.optInt("id")).equals(id)) {
                        String price = o.has("price_yh") ? "<p>￥" + Api.money(o.optDouble("price_yh")) + "</p>" : "";
                        return html(o.optString("name"), "<h2>" + esc(o.optString("name")) + "</h2>" + price
                                + o.optString("content") + "<p><a href=\"/m/down.html\">下载菜市场APP</a></p>");
                    }
                }
            }
            return null;
        }
    }

    private String storefront() {
        StringBuilder b = new StringBuilder();
        b.append("<script>function go(o){ptsWebView.postMessage(JSON.stringify(o));}</script>");
        b.append("<h2>菜市场</h2><ul>");
        b.append(action("公告栏", "gonggao", null));
        b.append(action("生活服务", "Life", null));
        b.append(action("每日签到", "qiandao", null));
        b.append("</ul><h3>推荐</h3><ul>");
        b.append(productList("今日特价", "tuijian:1"));
        b.append(productList("精品推荐", "tuijian:2"));
        b.append(productList("打折商品", "tuijian:3"));
        b.append("</ul><h3>服务</h3><ul>");
        b.append(productList("美食订餐", "typeID:1"));
        b.append(productList("菜套餐", "typeID:2"));
        b.append(productList("产地直供", "typeID:3"));
        b.append(productList("特殊订购", "teshu:1"));
        b.append(productList("菜谱食疗", "caipu:1"));
        b.append("</ul><h3>分类</h3><ul>");
        for (JSONObject c : api.categories) {
            if (c.optInt("tid") == 108) {
                b.append(productList(c.optString("name"), "pid:" + c.optInt("id")));
            }
        }
        b.append("</ul><h3>公告</h3><ul>");
        int n = 0;
        for (JSONObject g : api.posts) {
            if (g.optInt("pid") == 4 && n++ < 3) {
                b.append("<li>").append(esc(g.optString("name"))).append("</li>");
            }
        }
        b.append("</ul>");
        return html("菜市场", b.toString());
    }

    private String life() {
        StringBuilder b = new StringBuilder("<h2>生活服务</h2><h3>今日菜谱</h3><ul>");
        int n = 0;
        for (JSONObject r : api.recipes) {
            if (n++ < 5) {
                b.append("<li><b>").append(esc(r.optString("name"))).append("</b> ").append(esc(r.optString("summary"))).append("</li>");
            }
        }
        b.append("</ul><h3>市场公告</h3><ul>");
        n = 0;
        for (JSONObject g : api.posts) {
            if (g.optInt("pid") == 4 && n++ < 5) {
                b.append("<li>").append(esc(g.optString("name"))).append("：").append(esc(g.optString("content"))).append("</li>");
            }
        }
        b.append("</ul>");
        return html("生活服务", b.toString());
    }
}
