// Stand-in for the app's server (which can't be had): the actions behind each ApiService path the app
// calls, computed from the data file and the kept state. Returns the "data" of the answer envelope.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import stubserver.Store.Book;
import stubserver.Store.Chapter;
import stubserver.Store.User;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

final class Api {

    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    final Store s;
    private final String base;
    private final long started = System.currentTimeMillis();
    private final SecureRandom random = new SecureRandom();
    private KeyPair rsa;

    Api(Store s, String base) {
        this.s = s;
        this.base = base;
    }

    /** Answers with the message as msg and as data (the callers of String answers act only on a non-empty data). */
    private static String done(StubServer.Req r, String msg) {
        r.msg = msg;
        return msg;
    }

    static Fail fail(String msg) {
        return new Fail(100, msg);
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    private static String now() {
        return time(System.currentTimeMillis());
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private String abs(String path) {
        return path == null || path.isEmpty() ? "" : base + path.substring(1);
    }

    Object call(String c, String a, StubServer.Req r) {
        int bt = c.equals("indexmh") ? 1 : c.equals("indexts") ? 3 : 2;
        switch (c + "/" + a) {
            case "pub/indexlogo":
                return s.firstAd.stream().map(f -> m("ptype", f.ptype, "url", abs(f.pic), "endtime", String.valueOf(started / 1000 + f.days * 86400L))).collect(Collectors.toList());
            case "update/index":
                return page("sanxiang");
            case "index/wx":
                return s.wx;
            case "index/xsbanner": case "indexmh/xsbanner": case "indexts/xsbanner":
                return m("items", s.banners.stream().filter(b -> b.btype == bt).map(b -> m("pic", abs("/img/banner_" + b.book + ".png"), "url", base + "page/book/" + b.book)).collect(Collectors.toList()));
            case "index/xsnew": case "indexmh/xsnew": case "indexts/xsnew":
                return m("items", cards(books(bt).filter(b -> "1".equals(b.isnew)).sorted(Comparator.comparing(this::updated).reversed())));
            case "index/xsrank": case "indexmh/xsrank": case "indexts/xsrank":
                return m("items", cards(books(bt).sorted(by(r.get("type")))));
            case "index/xsvip": case "indexmh/xsvip": case "indexts/xsvip":
                return vip(bt);
            case "index/xsclasslist": case "indexmh/xsclasslist": case "indexts/xsclasslist":
                return classify(bt, r);
            case "index/xsclass":
                return s.categories;
            case "index/region":
                return m("items", s.regions.stream().filter(g -> g.btype == r.num("btype")).map(g -> m("region_id", g.id, "region_name", g.name,
                        "list", cards(books(g.btype).filter(b -> b.region == g.id)))).collect(Collectors.toList()));
            case "index/search": {
                String k = r.get("keyword").toLowerCase();
                return m("items", cards(s.books.stream().filter(b -> (r.num("btype") == 0 || b.btype == r.num("btype"))
                        && (b.title + " " + b.author + " " + b.remark + " " + b.tag).toLowerCase().contains(k))));
            }
            case "index/xsinfo":
                return detail(book(r.num("id")), user(r));
            case "index/xschapter": {
                Book b = book(r.num("id"));
                List<Object> items = new ArrayList<>();
                for (int i = 1; i <= b.chapters.size(); i++) {
                    items.add(m("anid", "" + b.id, "chaps", "" + i, "id", chapterId(b, i), "title", b.chapters.get(i - 1).title, "info", b.btype == 3 ? audio(b, i) : ""));
                }
                return m("items", items, "count", items.size(), "total_pages", 1, "page", 1, "size", items.size());
            }
            case "index/news": {
                Book b = book(r.num("id"));
                Chapter ch = b.chapters.get(b.chapters.size() - 1);
                return m("create_time", ch.time, "id", chapterId(b, b.chapters.size()), "title", ch.title);
            }
            case "index/interest": {
                Book b = book(r.num("id"));
                Set<String> tags = tags(b);
                return cards(books(r.num("btype") == 0 ? b.btype : r.num("btype")).filter(o -> o.id != b.id)
                        .sorted(Comparator.comparing((Book o) -> -(int) tags(o).stream().filter(tags::contains).count()).thenComparing(by("hots"))).limit(6));
            }
            case "index/xslook":
                return read(book(r.num("id")), r.num("chaps"), r);
            case "index/xsflip": {
                int id = r.num("id"), anid = r.num("anid"), chaps = r.num("chaps");
                return read(book(anid != 0 ? anid : id / 100), chaps != 0 ? chaps : id % 100, r);
            }
            case "index/xscollect": {
                User u = need(r);
                Book b = book(r.num("anid"));
                if (s.collects.stream().anyMatch(x -> x.user.equals(u.id) && x.anid == b.id)) throw fail("已经收藏过了");
                Store.Collect x = new Store.Collect();
                x.id = s.next();
                x.user = u.id;
                x.anid = b.id;
                x.time = now();
                s.collects.add(0, x);
                return done(r, "收藏成功");
            }
            case "index/xscollectlist": {
                User u = need(r);
                return page(s.collects.stream().filter(x -> x.user.equals(u.id)).map(x -> {
                    Book b = book(x.anid);
                    return m("id", "" + x.id, "title", b.title, "anid", "" + b.id, "coverpic", cover(b), "create_time", x.time, "btype", b.btype);
                }).collect(Collectors.toList()), r);
            }
            case "index/xscollectdel": {
                User u = need(r);
                if (!s.collects.removeIf(x -> x.user.equals(u.id) && String.valueOf(x.id).equals(r.get("id")))) throw fail("收藏不存在");
                return done(r, "删除成功");
            }
            case "index/xscollectalldel": {
                User u = need(r);
                Set<String> ids = idList(r.get("id"));
                s.collects.removeIf(x -> x.user.equals(u.id) && ids.contains(String.valueOf(x.id)));
                return done(r, "删除成功");
            }
            case "index/readshistory": {
                User u = need(r);
                return page(s.records.stream().filter(x -> x.user.equals(u.id)).map(x -> {
                    Book b = book(x.anid);
                    return m("id", "" + x.id, "title", b.title, "anid", "" + b.id, "coverpic", cover(b), "remark", b.chapters.get(x.chaps - 1).title,
                            "create_time", x.time, "btype", "" + b.btype, "chaps", "" + x.chaps);
                }).collect(Collectors.toList()), r);
            }
            case "index/alldelhistory": {
                User u = need(r);
                Set<String> ids = idList(r.get("id"));
                s.records.removeIf(x -> x.user.equals(u.id) && ids.contains(String.valueOf(x.id)));
                return done(r, "删除成功");
            }
            case "index/shareurl": {
                User u = user(r);
                if (u == null) u = s.users.stream().filter(x -> !x.openid.isEmpty() && x.openid.equals(r.get("openid"))).findFirst().orElse(null);
                return new GsonBuilder().disableHtmlEscaping().create().toJson(m("url", "index.php?m=App&c=Index&a=shareto&uid=" + (u == null ? "0" : u.id)));
            }
            case "indexmy/index": {
                if (r.get("token").isEmpty()) return "";
                return userJson(need(r));
            }
            case "indexmy/share":
                return m("shareurl", base + "index.php?m=App&c=Index&a=shareto&uid=" + need(r).id);
            case "indexmy/sign": {
                User u = need(r);
                if (LocalDate.now().toString().equals(u.lastSign)) throw fail("今天已经签到过了");
                u.lastSign = LocalDate.now().toString();
                u.money += s.settings.signCoins;
                return done(r, "签到成功，获得" + s.settings.signCoins + "书币");
            }
            case "indexmy/charge": {
                User u = user(r);
                Map<String, Object> out = m("items1", s.packages.items1, "items2", s.packages.items2);
                if (u != null) out.put("user", m("money", "" + u.money, "viptime", vipTime(u)));
                return out;
            }
            case "indexmy/edit": {
                User u = need(r);
                if (!r.get("nickname").isEmpty()) u.nickname = r.get("nickname");
                if (r.file != null) {
                    u.avatar = r.file;
                    u.avatarType = r.fileType;
                    u.avatarVersion++;
                }
                return userJson(u);
            }
            case "pub/vcode": {
                String mobile = r.get("mobile");
                if (!mobile.matches("1\\d{10}")) throw fail("手机号码格式不正确");
                Store.Code code = new Store.Code();
                code.code = String.format("%06d", random.nextInt(1000000));
                code.time = System.currentTimeMillis();
                s.sms.put(mobile, code);
                // The code goes only to this server's log and is not texted to the number, so
                // whoever registers, resets a password or binds a phone must read it from the log.
                // A real sign-up server sends it by SMS.
                StubServer.log("SMS to " + mobile + ": 验证码 " + code.code);
                return m("return_sms_code", "0");
            }
            case "pub/register": {
                String mobile = r.get("mobile");
                if (byMobile(mobile) != null) throw fail("该手机号已注册");
                if (r.get("pass").isEmpty()) throw fail("请输入密码");
                checkCode(mobile, r.get("code"));
                User u = newUser("书友" + mobile.substring(Math.max(0, mobile.length() - 4)));
                u.mobile = mobile;
                u.pass = r.get("pass");
                return userJson(login(u));
            }
            case "pub/logins": {
                User u = byMobile(r.get("mobile"));
                if (u == null || !u.pass.equals(r.get("pass"))) throw fail("手机号或密码错误");
                return userJson(login(u));
            }
            case "pub/wxlogin": case "pub/qqlogin": {
                String openid = r.get("openid");
                if (openid.isEmpty() || r.get("access_token").isEmpty()) throw fail("授权失败");
                User u = s.users.stream().filter(x -> x.openid.equals(openid)).findFirst().orElse(null);
                if (u == null) {
                    u = newUser((a.equals("wxlogin") ? "微信用户" : "QQ用户") + openid.substring(Math.max(0, openid.length() - 4)));
                    u.openid = openid;
                }
                return userJson(login(u));
            }
            case "pub/findpass": {
                User u = byMobile(r.get("mobile"));
                if (u == null) throw fail("该手机号未注册");
                if (r.get("pass").isEmpty()) throw fail("请输入密码");
                checkCode(u.mobile, r.get("code"));
                u.pass = r.get("pass");
                return done(r, "密码已修改");
            }
            case "pub/bind": {
                User u = need(r);
                User other = byMobile(r.get("mobile"));
                if (other != null && other != u) throw fail("该手机号已绑定其他账号");
                checkCode(r.get("mobile"), r.get("code"));
                u.mobile = r.get("mobile");
                return done(r, "绑定成功");
            }
            case "pub/logouts": {
                User u = need(r);
                u.token = "";
                u.tokenTime = 0;
                return done(r, "已退出登录");
            }
            case "pub/closeaccount": {
                User u = need(r);
                if (!u.mobile.equals(r.get("mobile")) && !(u.openid.equals(r.get("openid")) && !u.openid.isEmpty())) throw fail("账号信息不符");
                s.users.remove(u);
                s.collects.removeIf(x -> x.user.equals(u.id));
                s.records.removeIf(x -> x.user.equals(u.id));
                return done(r, "账号已注销");
            }
            case "pay/charge": case "pays/alipay": {
                User u = need(r);
                JsonObject p = pack(r.get("id"));
                String kind = s.packages.items1.contains(p) ? "coins" : "vip";
                Store.Order o = order(u, c.equals("pay") ? "wechat" : "alipay", kind, r.get("id"), p.get("money").getAsString());
                return c.equals("pay") ? wechat(o) : alipay(o, p.get("desc").getAsString());
            }
            case "paysp/pay": {
                User u = need(r);
                Store.Video v = video(r.num("id"));
                if (!"1".equals(v.isfw)) throw fail("该视频免费观看");
                boolean wechat = "1".equals(r.get("paymodel"));
                Store.Order o = order(u, wechat ? "wechat" : "alipay", "video", "" + v.id, v.money);
                return wechat ? wechat(o) : alipay(o, v.title);
            }
            case "indexsp/splist":
                return m("items", s.videos.stream().map(this::videoCard).collect(Collectors.toList()));
            case "indexsp/search": {
                String k = r.get("keyword").toLowerCase();
                return m("items", s.videos.stream().filter(v -> (v.title + " " + v.remark).toLowerCase().contains(k)).map(this::videoCard).collect(Collectors.toList()));
            }
            case "indexsp/details": {
                Store.Video v = video(r.num("id"));
                User u = user(r);
                boolean paid = u != null && s.orders.stream().anyMatch(o -> o.user.equals(u.id) && o.kind.equals("video") && o.item.equals("" + v.id) && o.status.equals("paid"));
                Map<String, Object> d = videoCard(v);
                d.put("appid", "");
                d.put("fileid", "" + v.id);
                d.put("info", base + "media/video_" + v.id + ".mp4");
                d.put("is_pay", "1".equals(v.isfw) && !paid ? 2 : 1);
                return m("items", d);
            }
            case "indexsp/lists":
                return m("items", s.videos.stream().filter(v -> v.id != r.num("id")).map(v -> m("id", v.id, "title", v.title)).collect(Collectors.toList()));
            case "prize/info":
                return m("user_money", "" + need(r).money, "price_info", s.settings.rewardPrices.stream().map(p -> m("value", p)).collect(Collectors.toList()));
            case "prize/reward": {
                User u = need(r);
                Book b = book(r.num("anid"));
                int prize = r.num("prize");
                if (!s.settings.rewardPrices.contains(String.valueOf(prize))) throw fail("请选择打赏的书币");
                if (u.money < prize) throw fail("书币余额不够，请先充值");
                u.money -= prize;
                String time = now();
                return m("sn", "RW" + s.next(), "user_id", u.id, "nickname", u.nickname, "anid", "" + b.id, "atitle", b.title, "coverpic", cover(b),
                        "money", "" + prize, "pay_time", time, "date", time.substring(0, 10), "create_time", time, "separate", "0");
            }
            case "comment/add": {
                User u = need(r);
                Book b = book(r.num("anid"));
                if (r.get("content").isEmpty()) throw fail("评论内容不能为空");
                Store.Comment x = new Store.Comment();
                x.id = s.next();
                x.anid = b.id;
                x.user_id = u.id;
                x.nickname = u.nickname;
                x.headimg = head(u);
                x.content = r.get("content");
                x.create_time = now();
                s.comments.add(x);
                r.msg = "评论成功";
                return comment(x);
            }
            case "comment/getlist": {
                List<Object> items = comments(book(r.num("anid"))).stream().map(this::comment).collect(Collectors.toList());
                return m("items", items, "count", items.size(), "total_pages", 1, "page", 1, "size", items.size());
            }
            default:
                throw fail("没有这个接口: " + c + "/" + a);
        }
    }

    // Books

    private java.util.stream.Stream<Book> books(int btype) {
        return s.books.stream().filter(b -> b.btype == btype);
    }

    private Book book(int id) {
        return s.books.stream().filter(b -> b.id == id).findFirst().orElseThrow(() -> fail("作品不存在"));
    }

    private static Set<String> tags(Book b) {
        return new HashSet<>(Arrays.asList(b.tag.split("/")));
    }

    private String cover(Book b) {
        return abs("/img/cover_" + b.id + ".png");
    }

    private static String chapterId(Book b, int chaps) {
        return String.valueOf(b.id * 100 + chaps);
    }

    private String audio(Book b, int chaps) {
        return base + "media/audio_" + b.id + "_" + chaps + ".wav";
    }

    private String updated(Book b) {
        return b.chapters.get(b.chapters.size() - 1).time;
    }

    /** 1 paid, 2 free: the codes of the app's filter (ClassifyActivity) and of its search list. */
    private static String isfw(Book b) {
        return b.paychapter < b.chapters.size() ? "1" : "2";
    }

    private List<Store.Comment> comments(Book b) {
        List<Store.Comment> l = s.comments.stream().filter(x -> x.anid == b.id).collect(Collectors.toList());
        l.sort(Comparator.comparing((Store.Comment x) -> x.create_time).reversed());
        return l;
    }

    /** A ranking value: hots (views added), thermal (chapter reads added), likes (collections added), comments. */
    private int value(Book b, String kind) {
        switch (kind) {
            case "thermal":
                return b.thermal + s.reads.getOrDefault(b.id, 0);
            case "likes":
                return b.likes + (int) s.collects.stream().filter(x -> x.anid == b.id).count();
            case "comments":
                return comments(b).size();
            default:
                return b.hots + s.views.getOrDefault(b.id, 0);
        }
    }

    private Comparator<Book> by(String kind) {
        return Comparator.comparing((Book b) -> -value(b, kind)).thenComparing(b -> b.id);
    }

    private List<Object> cards(java.util.stream.Stream<Book> books) {
        return books.map(b -> (Object) m("id", "" + b.id, "title", b.title, "coverpic", cover(b), "infopic", abs("/img/info_" + b.id + ".png"),
                "remark", b.remark, "tag", b.tag, "hots", "" + value(b, "hots"), "isfw", isfw(b), "btype", "" + b.btype)).collect(Collectors.toList());
    }

    private Object vip(int bt) {
        List<String> t = s.settings.vipTitles;
        return m("items1", cards(books(bt).filter(b -> isfw(b).equals("1")).sorted(by("hots"))), "items1_title", t.get(0),
                "items2", cards(books(bt).filter(b -> isfw(b).equals("1")).sorted(Comparator.comparing((Book b) -> b.create_time).reversed())), "items2_title", t.get(1),
                "items3", cards(books(bt).filter(b -> !"1".equals(b.iswz)).sorted(by("likes"))), "items3_title", t.get(2),
                "tag", s.settings.vipTag);
    }

    private Object classify(int bt, StubServer.Req r) {
        String swz = r.get("swz"), fw = r.get("isfw"), islong = r.get("islong"), tag = r.get("tag");
        Set<String> cates = new HashSet<>(Arrays.asList(r.get("cateids").split(",")));
        List<Object> l = cards(books(bt)
                .filter(b -> swz.equals("1") ? "1".equals(b.iswz) : !swz.equals("2") || !"1".equals(b.iswz))
                .filter(b -> fw.equals("1") ? isfw(b).equals("1") : !fw.equals("2") || isfw(b).equals("2"))
                .filter(b -> islong.isEmpty() || islong.equals("0") || islong.equals(b.islong))
                .filter(b -> cates.contains("") || cates.contains("0") || cates.contains(b.cateid))
                .filter(b -> tag.isEmpty() || tag.equals("0") || tag.equals("全部") || tags(b).contains(tag))
                .sorted(by(r.get("type"))));
        return page(l, r);
    }

    /** One page of a list, by the page and limit fields (limit defaults to the data's page size). */
    private Object page(List<?> all, StubServer.Req r) {
        int size = r.num("limit") > 0 ? r.num("limit") : s.settings.pageSize, page = Math.max(1, r.num("page"));
        List<?> items = all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size));
        return m("items", items, "count", all.size(), "total_pages", (all.size() + size - 1) / size, "page", "" + page, "size", size);
    }

    private Object detail(Book b, User u) {
        s.views.merge(b.id, 1, Integer::sum);
        Store.Record rec = u == null ? null : s.records.stream().filter(x -> x.user.equals(u.id) && x.anid == b.id).findFirst().orElse(null);
        List<Book> ranked = books(b.btype).sorted(by("hots")).collect(Collectors.toList());
        return m("author", b.author, "coverpic", cover(b), "create_time", updated(b).substring(0, 10), "hots", "" + value(b, "hots"), "id", "" + b.id,
                "infopic", abs("/img/info_" + b.id + ".png"), "iscollect", u != null && s.collects.stream().anyMatch(x -> x.user.equals(u.id) && x.anid == b.id) ? 1 : 0,
                "isfw", isfw(b), "islong", b.islong, "isnew", b.isnew, "iswz", b.iswz, "likes", "" + value(b, "likes"), "remark", b.remark, "tag", b.tag,
                "thermal", "" + value(b, "thermal"), "title", b.title, "rand", "" + (ranked.indexOf(b) + 1), "paychapter", "" + b.paychapter, "money", "" + b.money,
                "comments", comments(b).stream().limit(5).map(this::comment).collect(Collectors.toList()), "chaps", rec == null ? "1" : "" + rec.chaps);
    }

    /** A chapter read: paid chapters (after paychapter) need a login and VIP time, an earlier purchase or enough coins. */
    private Object read(Book b, int chaps, StubServer.Req r) {
        if (chaps < 1 || chaps > b.chapters.size()) throw fail("章节不存在");
        Chapter ch = b.chapters.get(chaps - 1);
        User u = user(r);
        if (chaps > b.paychapter) {
            u = need(r);
            String key = b.id + ":" + chaps;
            if (u.vipUntil < System.currentTimeMillis() && !u.bought.contains(key)) {
                if (u.money < b.money) throw fail("您的书币不够，本章需要" + b.money + "书币，当前余额" + u.money + "书币");
                u.money -= b.money;
                u.bought.add(key);
            }
        }
        if (u != null) {
            User reader = u;
            Store.Record rec = s.records.stream().filter(x -> x.user.equals(reader.id) && x.anid == b.id).findFirst().orElseGet(() -> {
                Store.Record x = new Store.Record();
                x.id = s.next();
                x.user = reader.id;
                x.anid = b.id;
                return x;
            });
            rec.chaps = chaps;
            rec.time = now();
            s.records.remove(rec);
            s.records.add(0, rec);
        }
        s.reads.merge(b.id, 1, Integer::sum);
        String info;
        if (b.btype == 1) {
            List<String> pages = new ArrayList<>();
            for (int i = 1; i <= ch.pages; i++) pages.add(abs("/img/page_" + b.id + "_" + chaps + "_" + i + ".png"));
            info = String.join(",", pages);
        } else if (b.btype == 3) {
            info = audio(b, chaps);
        } else {
            info = Arrays.stream(ch.text.split("\n")).map(p -> "<p>" + p + "</p>").collect(Collectors.joining());
        }
        Store.ReaderAd ad = s.settings.readerAd;
        return m("id", chapterId(b, chaps), "anid", "" + b.id, "title", ch.title, "coverpic", cover(b), "chaps", "" + chaps, "info", info,
                "create_time", ch.time, "pic", abs(ad.pic), "url", base + "page/book/" + ad.book);
    }

    private Object comment(Store.Comment x) {
        Book b = book(x.anid);
        return m("id", "" + x.id, "status", "1", "anid", "" + b.id, "cid", "0", "btype", "" + b.btype, "title", b.title, "coverpic", cover(b),
                "user_id", x.user_id, "headimg", x.headimg.startsWith("/") ? abs(x.headimg) : x.headimg, "nickname", x.nickname, "content", x.content, "create_time", x.create_time);
    }

    private static Set<String> idList(String json) {
        Set<String> ids = new HashSet<>();
        try {
            for (JsonElement e : JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("id")) ids.add(e.getAsString());
        } catch (RuntimeException e) {
            ids.addAll(Arrays.asList(json.split(",")));
        }
        return ids;
    }

    // Videos

    private Store.Video video(int id) {
        return s.videos.stream().filter(v -> v.id == id).findFirst().orElseThrow(() -> fail("视频不存在"));
    }

    private Map<String, Object> videoCard(Store.Video v) {
        return m("coverpic", abs("/img/video_" + v.id + ".png"), "create_time", v.create_time, "id", "" + v.id, "isfw", v.isfw, "money", v.money,
                "remark", v.remark, "title", v.title, "trys", v.trys);
    }

    // Users

    User byMobile(String mobile) {
        return s.users.stream().filter(u -> !u.mobile.isEmpty() && u.mobile.equals(mobile)).findFirst().orElse(null);
    }

    User byId(String id) {
        return s.users.stream().filter(u -> u.id.equals(id)).findFirst().orElse(null);
    }

    /** The user of the request's token, or null. */
    private User user(StubServer.Req r) {
        try {
            return need(r);
        } catch (Fail f) {
            return null;
        }
    }

    /** The user of the request's token: 102 when no token came, 101 when it is unknown or expired. */
    private User need(StubServer.Req r) {
        String t = r.get("token");
        if (t.isEmpty()) throw new Fail(102, "请先登录");
        for (User u : s.users) {
            if (!u.token.isEmpty() && u.token.equals(t)) {
                if (u.tokenTime < System.currentTimeMillis() / 1000) throw new Fail(101, "登录已过期，请重新登录");
                return u;
            }
        }
        throw new Fail(101, "登录已失效，请重新登录");
    }

    private User newUser(String nickname) {
        User u = new User();
        u.id = String.valueOf(s.next());
        u.nickname = nickname;
        u.join_time = now();
        s.users.add(u);
        return u;
    }

    private User login(User u) {
        byte[] t = new byte[16];
        random.nextBytes(t);
        StringBuilder hex = new StringBuilder();
        for (byte x : t) hex.append(String.format("%02x", x));
        u.token = hex.toString();
        u.tokenTime = System.currentTimeMillis() / 1000 + s.settings.tokenDays * 86400L;
        return u;
    }

    private void checkCode(String mobile, String code) {
        Store.Code c = s.sms.get(mobile);
        if (c == null || !c.code.equals(code)) throw fail("验证码错误");
        if (System.currentTimeMillis() - c.time > s.settings.smsMinutes * 60000L) throw fail("验证码已过期");
        s.sms.remove(mobile);
    }

    private String head(User u) {
        return u.avatar != null ? base + "avatar/" + u.id + ".png?v=" + u.avatarVersion : abs("/img/head_" + u.id + ".png");
    }

    private String vipTime(User u) {
        return u.vipUntil > System.currentTimeMillis() ? time(u.vipUntil).substring(0, 10) : "未开通";
    }

    private Object userJson(User u) {
        boolean vip = u.vipUntil > System.currentTimeMillis();
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : new String[]{"mch", "unionid", "sex", "true_name", "pass", "birth", "cardno", "subscribe", "parent", "agents",
                "autobuy", "isblack", "wxpic", "qq", "weixin"}) m.put(k, "");
        m.putAll(m("id", u.id, "rmb", "0", "charge_total", "0", "money", "" + u.money, "openid", u.openid, "nickname", u.nickname, "headimg", head(u), "mobile", u.mobile,
                "join_time", u.join_time, "title", vip ? "VIP会员" : "普通会员", "viptime", vipTime(u), "token", u.token, "token_time", "" + u.tokenTime,
                "name", u.nickname, "role", vip ? "VIP" : "书友"));
        return m;
    }

    // Orders: created with the fields the pay SDKs take; nothing here ever pays them.

    private JsonObject pack(String id) {
        List<JsonObject> all = new ArrayList<>(s.packages.items1);
        all.addAll(s.packages.items2);
        return all.stream().filter(p -> p.get("id").getAsString().equals(id)).findFirst().orElseThrow(() -> fail("套餐不存在"));
    }

    private Store.Order order(User u, String channel, String kind, String item, String amount) {
        Store.Order o = new Store.Order();
        o.sn = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + s.next();
        o.user = u.id;
        o.channel = channel;
        o.kind = kind;
        o.item = item;
        o.amount = amount;
        o.time = now();
        s.orders.add(o);
        StubServer.log("order " + o.sn + " " + channel + " " + kind + " " + item + " " + amount + " yuan for user " + u.id + " (unpaid)");
        return o;
    }

    private Object wechat(Store.Order o) {
        String nonce = Long.toHexString(random.nextLong()), ts = String.valueOf(System.currentTimeMillis() / 1000);
        // The prepay id is made up locally from the order number. A real WeChat Pay prepay id is
        // issued by WeChat's unified-order API, so WeChat has no order behind this one, though the
        // sign follows the WeChat Pay rule.
        String prepay = "wx" + o.sn;
        String signed = "appid=" + s.wx.get("app_id").getAsString() + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + s.wx.get("mch_id").getAsString()
                + "&prepayid=" + prepay + "&timestamp=" + ts + "&key=" + s.wx.get("mch_key").getAsString();
        return m("partnerid", s.wx.get("mch_id").getAsString(), "prepayid", prepay, "noncestr", nonce, "sign", md5(signed), "packages", "Sign=WXPay", "timestamp", ts);
    }

    private Object alipay(Store.Order o, String subject) {
        try {
            // The RSA key pair is made on first use and lasts only for this server run. Alipay
            // checks RSA2 signatures against the public key registered for the app id, which this
            // key is not, so Alipay would not accept the signed order string.
            if (rsa == null) {
                KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
                g.initialize(2048);
                rsa = g.generateKeyPair();
            }
            Map<String, String> p = new TreeMap<>();
            p.put("app_id", s.alipay.get("app_id").getAsString());
            p.put("biz_content", new Gson().toJson(m("out_trade_no", o.sn, "total_amount", o.amount, "subject", subject, "product_code", "QUICK_MSECURITY_PAY")));
            p.put("charset", "utf-8");
            p.put("method", "alipay.trade.app.pay");
            p.put("sign_type", "RSA2");
            p.put("timestamp", o.time);
            p.put("version", "1.0");
            String plain = p.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
            Signature sig = Signature.getInstance("SHA256withRSA");
            sig.initSign(rsa.getPrivate());
            sig.update(plain.getBytes(StandardCharsets.UTF_8));
            p.put("sign", Base64.getEncoder().encodeToString(sig.sign()));
            String content = p.entrySet().stream().map(e -> e.getKey() + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8)).collect(Collectors.joining("&"));
            return m("id", o.sn, "app_id", p.get("app_id"), "private_key", "", "public_key", Base64.getEncoder().encodeToString(rsa.getPublic().getEncoded()), "content", content);
        } catch (Exception e) {
            throw fail("下单失败: " + e);
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02X", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // Pages the app's web views open (banner and reader-ad links, the Sanxiang tab, a shared link)

    String page(String path) {
        if (path.equals("sanxiang")) return html(s.sanxiang.title, s.sanxiang.text);
        if (path.startsWith("book/")) {
            try {
                Book b = book(Integer.parseInt(path.substring(5)));
                return html(b.title, b.author + " 著\n" + b.remark + "\n" + b.tag + "\n共" + b.chapters.size() + "章，最新：" + b.chapters.get(b.chapters.size() - 1).title);
            } catch (RuntimeException e) {
                return null;
            }
        }
        return null;
    }

    String sharePage(String uid) {
        User u = uid == null ? null : byId(uid);
        String top = books(2).sorted(by("hots")).limit(3).map(b -> "《" + b.title + "》").collect(Collectors.joining(" "));
        return html("邀请你来读书", (u == null ? "书友" : u.nickname) + "邀请你一起读小说、看漫画、听书。\n热读：" + top);
    }

    private static String html(String title, String text) {
        Function<String, String> esc = t -> t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc.apply(title) + "</title></head><body><h3>" + esc.apply(title) + "</h3>"
                + Arrays.stream(text.split("\n")).map(p -> "<p>" + esc.apply(p) + "</p>").collect(Collectors.joining()) + "</body></html>";
    }
}
