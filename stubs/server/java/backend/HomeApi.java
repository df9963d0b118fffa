// Stand-in backend: home page, categories and course lists of the stub server (replaces the real server's).
package backend;

import backend.Store.Category;
import backend.Store.Course;
import backend.Store.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.Api.err;
import static backend.Api.m;
import static backend.Api.page;

final class HomeApi {
    private HomeApi() {
    }

    static void register(StubServer s) {
        s.route("Index/index", true, r -> {
            Store st = r.store;
            List<Object> banners = new ArrayList<>(), navs = new ArrayList<>(), notices = new ArrayList<>();
            for (Store.Banner b : st.banners) banners.add(m("path", b.path, "video_subject_id", b.video_subject_id));
            for (Store.Nav n : st.nav_cate_list) navs.add(m("id", n.id, "name", n.name, "logo", n.logo));
            for (Store.Notice n : st.notices) notices.add(m("id", n.id, "name", n.name, "content", n.content, "view", n.view));
            List<Object> exce = summaries(section(st, -1), 4);
            Map<String, Object> home = m("banner_list", banners, "nav_cate_list", navs, "notice_list", notices);
            if (!exce.isEmpty()) home.put("excellent_list", exce.get(0));
            home.put("exce_list", exce);
            home.put("new_list", summaries(section(st, -2), 6));
            home.put("classic_list", summaries(section(st, -3), 6));
            return home;
        });

        s.route("Index/indexTopCate", true, r -> {
            List<Object> list = new ArrayList<>();
            for (Category c : r.store.categories) if (c.pid == 0) list.add(m("id", c.id, "name", c.name));
            return m("data", list);
        });

        s.route("Index/videoCateIndex", true, r -> {
            Category cat = r.store.category(r.i("video_category_id"));
            if (cat == null) return err("分类不存在");
            List<Object> rows = summaries(section(r.store, cat.id), Integer.MAX_VALUE);
            return m("banner_list", new ArrayList<>(cat.banner_list), "two_cate_list", children(r.store, cat.id),
                    "video_subject_list", page(rows, r));
        });

        s.route("Index/getFreeList", true, r -> {
            List<Object> rows = new ArrayList<>();
            for (Course c : section(r.store, -4))
                rows.add(m("id", c.id, "name", c.name, "description", c.description, "heat", c.heat, "path", c.path));
            return page(rows, r);
        });

        s.route("Course/courseList", true, r -> {
            List<Course> list = r.has("video_category_id") && r.i("video_category_id") != 0
                    ? section(r.store, r.i("video_category_id")) : new ArrayList<>(r.store.courses);
            String name = r.s("name");
            List<Object> rows = new ArrayList<>();
            for (Course c : list) if (c.name.contains(name)) rows.add(courseRow(r, c));
            return page(rows, r);
        });

        s.route("Course/twoVideoCate", true, r ->
                m("data", children(r.store, r.i("video_category_id"))));
    }

    /** Courses of a category (a top one includes its children), or of a home section (-1..-4). */
    static List<Course> section(Store st, int id) {
        List<Course> out = new ArrayList<>();
        for (Course c : st.courses) {
            boolean in;
            if (id == -1) in = c.excellent == 1;
            else if (id == -2) in = c.is_new == 1;
            else if (id == -3) in = c.classic == 1;
            else if (id == -4) in = c.free == 1;
            else {
                Category cat = st.category(c.video_category_id);
                in = c.video_category_id == id || (cat != null && cat.pid == id);
            }
            if (in) out.add(c);
        }
        return out;
    }

    private static List<Object> summaries(List<Course> list, int max) {
        List<Object> out = new ArrayList<>();
        for (Course c : list) if (out.size() < max) out.add(m("id", c.id, "name", c.name, "path", c.path));
        return out;
    }

    private static List<Object> children(Store st, int pid) {
        List<Object> out = new ArrayList<>();
        for (Category c : st.categories) if (c.pid == pid) out.add(m("id", c.id, "name", c.name, "logo", c.logo));
        return out;
    }

    /** A CourseListBean row with this user's like/collect flags. */
    static Map<String, Object> courseRow(Api.Req r, Course c) {
        User u = r.user;
        return m("id", c.id, "name", c.name, "path", c.path, "like_count", c.like_count, "collect_count", c.collect_count,
                "comment_count", CourseApi.commentCount(r.store, c.id),
                "is_like", u != null && u.likes.contains(c.id) ? 1 : 0,
                "is_collect", u != null && u.collects.contains(c.id) ? 1 : 0, "is_free", c.free);
    }
}
