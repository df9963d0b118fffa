// Stand-in backend: the in-memory data store of the stub server (replaces the real server's database).
package backend;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {
    public Config config = new Config();
    public List<Nav> nav_cate_list = new ArrayList<>();
    public List<Banner> banners = new ArrayList<>();
    public List<Notice> notices = new ArrayList<>();
    public List<Category> categories = new ArrayList<>();
    public List<Course> courses = new ArrayList<>();
    public List<Teacher> teachers = new ArrayList<>();
    public List<Activity> activities = new ArrayList<>();
    public List<Apply> applies = new ArrayList<>();
    public List<Category> question_categories = new ArrayList<>();
    public List<Banner> question_banners = new ArrayList<>();
    public List<Question> questions = new ArrayList<>();
    public List<Category> appraisal_categories = new ArrayList<>();
    public List<Banner> appraisal_banners = new ArrayList<>();
    public List<Appraisal> appraisals = new ArrayList<>();
    public List<TestRun> test_runs = new ArrayList<>();
    public List<User> users = new ArrayList<>();
    public List<Contributor> contributors = new ArrayList<>();
    public List<Message> messages = new ArrayList<>();
    public List<Comment> comments = new ArrayList<>();
    public List<Log> money_logs = new ArrayList<>();
    public List<Log> score_logs = new ArrayList<>();
    public List<Order> orders = new ArrayList<>();
    public List<Feedback> feedbacks = new ArrayList<>();
    /** Membership redeem codes. The seed ships none; only test code adds some. */
    public List<Cdkey> cdkeys = new ArrayList<>();
    /** Last SMS code per "mobile#event". */
    public transient Map<String, String> sms = new HashMap<>();
    /** Uploaded files by name (served under /files/). */
    public transient Map<String, byte[]> files = new HashMap<>();
    int seq = 100000;

    public static class Config {
        public Welcome welcome = new Welcome();
        public String member_price = "199.00";
        public int sign_in_integral = 5;
        public String service_tel = "";
        public String share_base = "";
        public String share_title = "";
        public String share_desc = "";
        public String share_img = "";
    }

    public static class Welcome {
        public int id, shijian, createtime;
        public String image = "";
    }

    public static class Nav {
        public int id;
        public String name = "", logo = "";
    }

    public static class Banner {
        public String path = "";
        public int video_subject_id;
    }

    public static class Notice {
        public int id, view;
        public String name = "", content = "";
    }

    public static class Category {
        public int id, pid;
        public String name = "", logo = "";
        public List<String> banner_list = new ArrayList<>();
    }

    public static class Course {
        public int id, video_category_id, heat, like_count, collect_count;
        public String name = "", path = "", description = "", introduce_content = "";
        /** Home section flags (0/1). */
        public int excellent, is_new, classic, free;
        public List<Chapter> chapters = new ArrayList<>();
    }

    public static class Chapter {
        public int id, view_count;
        /** 0/1 free, 2 VIP only, 3 paid per chapter. */
        public int is_free;
        public String name = "", video_image = "", video_file = "", audio_file = "", price = "0.00";
    }

    public static class Teacher {
        public int id;
        public String name = "", avatar = "", teacher_label = "", description = "", content = "";
    }

    public static class Activity {
        public int id;
        public String cover = "", name = "", description = "", active_start_time = "", content = "";
    }

    public static class Apply {
        public int id, active_id, user_id, gender;
        public String name = "", mobile = "", createtime = "";
    }

    public static class Question {
        public int id, question_category_id, user_id, is_anonymity, check, view;
        public String title = "", des = "", know_how = "", teacher_nickname = "", teacher_avatar = "";
        public String price = "9.90", createtime = "", updatetime = "";
        public List<String> salutation_label = new ArrayList<>();
        /** Users who opened the detail, in order. */
        public List<Integer> viewers = new ArrayList<>();
    }

    public static class Appraisal {
        public int id, appraisal_category_id, appraisal_amount, is_recommend, snap_up;
        public String name = "", des = "", path = "", price = "0.00", original_price = "0.00";
        public String appraisal_content = "", createtime = "";
        public List<Topic> topics = new ArrayList<>();
        public List<Report> reports = new ArrayList<>();
    }

    public static class Topic {
        public int id, type = 1;
        public String name = "";
        public List<Option> json = new ArrayList<>();
    }

    public static class Option {
        public String key = "", value = "", point = "0";
        public int jump, is_jump;
    }

    public static class Report {
        public int min, max;
        public String name = "", content = "";
    }

    /** One attempt of a test by a user; order_id 0 while not submitted. */
    public static class TestRun {
        public int order_id, user_id, appraisal_storeroom_id, point, seq;
        public boolean submitted;
        public Map<Integer, String> answers = new LinkedHashMap<>();
    }

    public static class User {
        public int id, is_vip, score, inviter_id, createtime;
        public String mobile = "", nickname = "", avatar = "", token = "", vip_end_time = "", money = "0.00";
        public String invitation_code = "", invitation_code_ewm = "", jointime = "";
        public String bankcard_name = "", bankcard_number = "", bankcard_id_number = "", bankcard_mobile = "";
        /** "platform:openid" links of third-party logins. */
        public List<String> openids = new ArrayList<>();
        public List<Integer> likes = new ArrayList<>(), collects = new ArrayList<>();
        public List<Integer> bought_chapters = new ArrayList<>(), bought_questions = new ArrayList<>(), bought_appraisals = new ArrayList<>();
        /** Viewed courses / questions, most recent first. */
        public List<Integer> record = new ArrayList<>(), recent_questions = new ArrayList<>();
        /** Signed days "yyyy-MM-dd". */
        public List<String> sign_days = new ArrayList<>();
    }

    public static class Contributor {
        public int id;
        public String nickname = "", avatar = "";
    }

    public static class Message {
        /** user_id 0 = for every user. type 1 资产, 2 锦囊, 3 会员, 4 系统. */
        public int id, user_id, type;
        public String title = "", memo = "", createtime = "";
    }

    public static class Comment {
        public int id, video_subject_id, user_id;
        public String content = "", createtime = "";
    }

    /** A money or score log row; type 1 = +, 2 = −. */
    public static class Log {
        public int id, user_id, type, score;
        public String money = "0.00", memo = "", createtime = "";
    }

    public static class Order {
        public int id, user_id, type, pay_type, detail_id;
        public String out_trade_no = "", amount = "0.00", createtime = "";
        public boolean paid;
    }

    public static class Feedback {
        public int id, user_id;
        public String content = "", images = "", createtime = "";
    }

    public static class Cdkey {
        public String code = "";
        public boolean used;
        public int user_id;

        public Cdkey() {
        }

        public Cdkey(String code) {
            this.code = code;
        }
    }

    static Store load() {
        try (Reader r = new InputStreamReader(Store.class.getResourceAsStream("/backend/seed.json"), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(r, Store.class);
        } catch (Exception e) {
            throw new RuntimeException("cannot load /backend/seed.json", e);
        }
    }

    // ---- helpers the tests use ----

    /** The last code sent to this mobile for this event (1 login, 2 bind, 3 change mobile), or null. */
    public String smsCode(String mobile, int event) {
        return sms.get(mobile + "#" + event);
    }

    public User userByMobile(String mobile) {
        for (User u : users) if (!u.mobile.isEmpty() && u.mobile.equals(mobile)) return u;
        return null;
    }

    // ---- internal helpers ----

    static final SecureRandom RND = new SecureRandom();

    int nextId() {
        return ++seq;
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    static String money(BigDecimal v) {
        return v.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
    }

    User userByToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (User u : users) if (token.equals(u.token)) return u;
        return null;
    }

    User user(int id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    Course course(int id) {
        for (Course c : courses) if (c.id == id) return c;
        return null;
    }

    Chapter chapter(int id) {
        for (Course c : courses) for (Chapter ch : c.chapters) if (ch.id == id) return ch;
        return null;
    }

    Category category(int id) {
        for (Category c : categories) if (c.id == id) return c;
        return null;
    }

    Question question(int id) {
        for (Question q : questions) if (q.id == id) return q;
        return null;
    }

    Appraisal appraisal(int id) {
        for (Appraisal a : appraisals) if (a.id == id) return a;
        return null;
    }

    Activity activity(int id) {
        for (Activity a : activities) if (a.id == id) return a;
        return null;
    }

    void addMessage(int userId, int type, String title, String memo) {
        Message m = new Message();
        m.id = nextId();
        m.user_id = userId;
        m.type = type;
        m.title = title;
        m.memo = memo;
        m.createtime = now();
        messages.add(m);
    }

    void addMoneyLog(User u, int type, BigDecimal amount, String memo) {
        Log l = new Log();
        l.id = nextId();
        l.user_id = u.id;
        l.type = type;
        l.money = money(amount);
        l.memo = memo;
        l.createtime = now();
        money_logs.add(l);
    }

    void addScoreLog(User u, int type, int score, String memo) {
        Log l = new Log();
        l.id = nextId();
        l.user_id = u.id;
        l.type = type;
        l.score = score;
        l.memo = memo;
        l.createtime = now();
        score_logs.add(l);
    }

    /** Puts id at the front of list, without repeats. */
    static void front(List<Integer> list, int id) {
        list.remove(Integer.valueOf(id));
        list.add(0, id);
    }

    static String randomToken() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) sb.append("0123456789abcdef".charAt(RND.nextInt(16)));
        return sb.toString();
    }
}
