// Stand-in backend: the 锦囊 (question and answer) endpoints of the stub server (replaces the real server's).
package backend;

import backend.Store.Question;
import backend.Store.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.Api.err;
import static backend.Api.m;
import static backend.Api.ok;
import static backend.Api.page;

final class KitApi {
    private KitApi() {
    }

    static void register(StubServer s) {
        s.route("Question/questionsBanner", true, r -> {
            List<Object> list = new ArrayList<>();
            for (Store.Banner b : r.store.question_banners) list.add(m("path", b.path));
            return m("list", list);
        });

        s.route("Question/questionsCateList", true, r -> {
            List<Object> list = new ArrayList<>();
            for (Store.Category c : r.store.question_categories) list.add(m("id", c.id, "name", c.name));
            return m("list", list);
        });

        s.route("Question/questionsList", true, r -> {
            List<Question> list = new ArrayList<>();
            int owner = r.i("user_id"), cate = r.i("question_category_id");
            for (Question q : r.store.questions) {
                if (r.has("user_id") ? q.user_id != owner : q.check != 1) continue;
                if (cate > 0 && q.question_category_id != cate) continue;
                if (!q.title.contains(r.s("seacher"))) continue;
                list.add(q);
            }
            if (r.i("order") == 2) list.sort((a, b) -> b.view - a.view);
            else list.sort((a, b) -> a.createtime.equals(b.createtime) ? b.id - a.id : b.createtime.compareTo(a.createtime));
            List<Object> rows = new ArrayList<>();
            for (Question q : list) rows.add(row(r, q));
            return page(rows, r);
        });

        s.route("Question/questionsRecentlyList", true, r -> {
            List<Object> rows = new ArrayList<>();
            for (int id : r.user.recent_questions) {
                Question q = r.store.question(id);
                if (q != null) rows.add(row(r, q));
            }
            return page(rows, r);
        });

        s.route("Question/questionsDetail", true, r -> {
            Question q = r.store.question(r.i("question_id"));
            if (q == null) return err("锦囊不存在");
            User u = r.user;
            q.view++;
            if (!q.viewers.contains(u.id)) q.viewers.add(u.id);
            Store.front(u.recent_questions, q.id);
            List<Object> avatars = new ArrayList<>();
            for (int id : q.viewers) {
                User v = r.store.user(id);
                if (v != null) avatars.add(m("avatar", v.avatar));
            }
            User asker = r.store.user(q.user_id);
            return m("id", q.id, "is_anonymity", q.is_anonymity, "user_nickname", asker == null ? "" : asker.nickname,
                    "user_avatar", asker == null ? "" : asker.avatar, "title", q.title, "des", q.des, "check", q.check,
                    "user_view_avatar", avatars, "view", q.view, "teacher_avatar", q.teacher_avatar,
                    "teacher_nickname", q.teacher_nickname, "updatetime", q.updatetime,
                    "salutation_label", new ArrayList<>(q.salutation_label), "is_pay", full(u, q) ? 1 : 0,
                    "price", q.price, "know_how", knowHow(u, q));
        });

        s.route("Question/addQuestions", true, r -> {
            if (!r.has("title")) return err("请输入问题标题");
            if (!r.has("des")) return err("请输入详细描述");
            if (r.i("question_category_id") <= 0) return err("请选择问题类型");
            Question q = new Question();
            q.id = r.store.nextId();
            q.question_category_id = r.i("question_category_id");
            q.user_id = r.user.id;
            q.title = r.s("title");
            q.des = r.s("des");
            q.is_anonymity = r.i("is_anonymity") == 1 ? 1 : 0;
            q.createtime = Store.now();
            r.store.questions.add(q);
            return ok("提问成功，请等待导师解答");
        });
    }

    private static Map<String, Object> row(Api.Req r, Question q) {
        User asker = r.store.user(q.user_id);
        return m("id", q.id, "title", q.title, "teacher_nickname", q.teacher_nickname, "know_how", knowHow(r.user, q),
                "view", q.view, "is_anonymity", q.is_anonymity, "user_nickname", asker == null ? "" : asker.nickname);
    }

    /** The asker and buyers read the whole answer. */
    private static boolean full(User u, Question q) {
        return q.user_id == u.id || u.bought_questions.contains(q.id);
    }

    /** The answer, or only an excerpt for those who have not paid. */
    private static String knowHow(User u, Question q) {
        if (q.know_how.isEmpty() || full(u, q)) return q.know_how;
        int[] cps = q.know_how.codePoints().toArray();
        return new String(cps, 0, Math.min(15, cps.length)) + "…";
    }
}
