// Stand-in for the app's server (which can't be had): the shapes of its data file stubs/server/data.json
// and the state it keeps in memory (users, SMS codes, collections, reading history, comments, orders).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Gson fills this straight from the data file. It skips the transient fields, which start empty on
 * each load, so collections, records, orders, SMS codes and counters never outlive the process.
 * load turns each user's vipDays into an absolute vipUntil from the current time, stamps
 * join_time, and numbers comments from 1.
 */
final class Store {

    static final class Settings {
        int signCoins, tokenDays, pageSize, smsMinutes;
        List<String> rewardPrices, vipTitles;
        String vipTag;
        ReaderAd readerAd;
    }

    static final class ReaderAd {
        String pic;
        int book;
    }

    static final class FirstAd {
        String ptype, pic;
        int days;
    }

    static final class Text {
        String title, text;
    }

    static final class Category {
        String id, name;
    }

    static final class Region {
        int id, btype;
        String name;
    }

    static final class Banner {
        int btype, book;
    }

    static final class Chapter {
        String title, text, time;
        int pages;
    }

    static final class Book {
        int id, btype, region, hots, thermal, likes, paychapter, money;
        String title, author, remark, tag, cateid, iswz, islong, isnew, create_time;
        List<Chapter> chapters;
    }

    static final class Video {
        int id;
        String title, remark, isfw, money, trys, create_time;
    }

    static final class Comment {
        int id, anid;
        String user_id = "0", nickname, headimg, content, create_time;
    }

    static final class User {
        String id, mobile = "", pass = "", nickname, openid = "", token = "", join_time = "", lastSign = "";
        int money, vipDays;
        long tokenTime, vipUntil;
        byte[] avatar;
        String avatarType;
        int avatarVersion;
        final Set<String> bought = new HashSet<>();
    }

    static final class Packages {
        List<JsonObject> items1, items2;
    }

    // From the data file
    Settings settings;
    JsonObject wx, alipay;
    List<FirstAd> firstAd;
    Text sanxiang;
    List<Category> categories;
    List<Region> regions;
    List<Banner> banners;
    Packages packages;
    List<User> users;
    List<Book> books;
    List<Video> videos;
    List<Comment> comments;

    // Kept state
    static final class Code {
        String code;
        long time;
    }

    static final class Collect {
        int id, anid;
        String user, time;
    }

    static final class Record {
        int id, anid, chaps;
        String user, time;
    }

    static final class Order {
        String sn, user, channel, kind, item, amount, time, status = "unpaid";
    }

    transient Map<String, Code> sms = new HashMap<>();
    transient List<Collect> collects = new ArrayList<>();
    transient List<Record> records = new ArrayList<>();
    transient List<Order> orders = new ArrayList<>();
    transient Map<Integer, Integer> views = new HashMap<>(), reads = new HashMap<>();
    transient int seq = 10000;

    static Store load(Path file) throws IOException {
        Store s = new Gson().fromJson(new String(Files.readAllBytes(file), StandardCharsets.UTF_8), Store.class);
        long now = System.currentTimeMillis();
        for (User u : s.users) {
            u.vipUntil = u.vipDays > 0 ? now + u.vipDays * 86400000L : 0;
            u.join_time = Api.time(now);
        }
        int id = 1;
        for (Comment c : s.comments) c.id = id++;
        return s;
    }

    int next() {
        return ++seq;
    }
}
