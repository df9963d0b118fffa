// Stand-in backend: the 测评 (test) endpoints of the stub server (replaces the real server's).
package backend;

import backend.Store.Appraisal;
import backend.Store.TestRun;
import backend.Store.Topic;
import backend.Store.User;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.Api.err;
import static backend.Api.m;
import static backend.Api.ok;
import static backend.Api.page;

final class AppraisalApi {
    private AppraisalApi() {
    }

    static void register(StubServer s) {
        s.route("Appraisal/appraisalIndex", true, r -> {
            List<Object> banners = new ArrayList<>(), cats = new ArrayList<>();
            for (Store.Banner b : r.store.appraisal_banners) banners.add(m("path", b.path, "video_subject_id", b.video_subject_id));
            for (Store.Category c : r.store.appraisal_categories) cats.add(m("id", c.id, "name", c.name, "logo", c.logo));
            return m("banner_list", banners, "appraisal_category_list", cats);
        });

        s.route("Appraisal/appraisalIndexList", true, r -> {
            List<Appraisal> list = new ArrayList<>();
            for (Appraisal a : r.store.appraisals) if (r.i("type") != 1 || a.is_recommend == 1) list.add(a);
            if (r.i("type") == 2)
                list.sort((a, b) -> a.createtime.equals(b.createtime) ? b.id - a.id : b.createtime.compareTo(a.createtime));
            return page(rows(list), r);
        });

        s.route("Appraisal/appraisalList", true, r -> {
            List<Appraisal> list = new ArrayList<>();
            for (Appraisal a : r.store.appraisals) if (a.appraisal_category_id == r.i("appraisal_category_id")) list.add(a);
            return page(rows(list), r);
        });

        s.route("Appraisal/appraisalDetail", true, r -> {
            Appraisal a = r.store.appraisal(r.i("appraisal_storeroom_id"));
            if (a == null) return err("测评不存在");
            return m("id", a.id, "name", a.name, "path", a.path, "price", a.price,
                    "is_pay", mayTake(r.user, a) ? 1 : 0, "appraisal_content", a.appraisal_content);
        });

        s.route("Appraisal/appraisalTopicList", true, r -> {
            Appraisal a = r.store.appraisal(r.i("appraisal_storeroom_id"));
            if (a == null) return err("测评不存在");
            if (!mayTake(r.user, a)) return err("请先购买该测评");
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < a.topics.size(); i++) {
                Topic t = a.topics.get(i);
                List<Object> opts = new ArrayList<>();
                for (Store.Option o : t.json)
                    opts.add(m("key", o.key, "value", o.value, "point", o.point, "jump", o.jump, "is_jump", o.is_jump));
                list.add(m("id", t.id, "type", t.type, "name", t.name, "is_last", i == a.topics.size() - 1 ? 1 : 0, "json", opts));
            }
            // not paged: every topic on the one page
            return m("total", list.size(), "per_page", list.size(), "current_page", 1, "last_page", 1, "data", list);
        });

        s.route("Appraisal/appraisalAnswer", true, r -> {
            Appraisal a = r.store.appraisal(r.i("appraisal_storeroom_id"));
            if (a == null) return err("测评不存在");
            if (!mayTake(r.user, a)) return err("请先购买该测评");
            Topic t = null;
            for (Topic x : a.topics) if (x.id == r.i("appraisal_topic_id")) t = x;
            if (t == null) return err("题目不存在");
            if (!r.has("user_answer")) return err("请先选择此题答案");
            for (String key : r.s("user_answer").split(",")) if (option(t, key.trim()) == null) return err("答案有误");
            openRun(r.store, r.user, a.id, true).answers.put(t.id, r.s("user_answer"));
            return ok("ok");
        });

        s.route("Appraisal/appraisalSubmit", true, r -> {
            Appraisal a = r.store.appraisal(r.i("appraisal_storeroom_id"));
            if (a == null) return err("测评不存在");
            if (!mayTake(r.user, a)) return err("请先购买该测评");
            TestRun run = openRun(r.store, r.user, a.id, false);
            if (run == null || run.answers.isEmpty()) return err("请先答题");
            BigDecimal sum = BigDecimal.ZERO;
            for (Topic t : a.topics) {
                String ans = run.answers.get(t.id);
                if (ans == null) continue;
                for (String key : ans.split(",")) {
                    Store.Option o = option(t, key.trim());
                    if (o != null) sum = sum.add(new BigDecimal(o.point));
                }
            }
            run.point = sum.intValue();
            run.order_id = r.store.nextId();
            run.seq = r.store.nextId();
            run.submitted = true;
            a.appraisal_amount++;
            return m("appraisal_user_order_id", run.order_id, "point", String.valueOf(run.point));
        });

        s.route("Appraisal/accessAppraisalReport", true, r -> {
            for (TestRun run : r.store.test_runs) {
                if (!run.submitted || run.user_id != r.user.id || run.order_id != r.i("appraisal_user_order_id")
                        || run.appraisal_storeroom_id != r.i("appraisal_storeroom_id")) continue;
                Appraisal a = r.store.appraisal(run.appraisal_storeroom_id);
                Store.Report found = null;
                for (Store.Report rep : a.reports) if (run.point >= rep.min && run.point <= rep.max) found = rep;
                if (found == null && !a.reports.isEmpty()) found = a.reports.get(a.reports.size() - 1);
                if (found == null) return err("报告生成中");
                return m("name", found.name, "content", found.content, "point", String.valueOf(run.point));
            }
            return err("测评记录不存在");
        });

        s.route("Appraisal/AppraisalHistoryList", true, r -> {
            User u = r.user;
            Set<Integer> done = new LinkedHashSet<>(), open = new LinkedHashSet<>();
            List<TestRun> runs = new ArrayList<>(r.store.test_runs);
            runs.sort((a, b) -> b.seq - a.seq);
            for (TestRun run : runs) {
                if (run.user_id != u.id) continue;
                if (run.submitted) done.add(run.appraisal_storeroom_id);
                else if (!run.answers.isEmpty()) open.add(run.appraisal_storeroom_id);
            }
            for (int id : Api.reversed(u.bought_appraisals)) if (!done.contains(id)) open.add(id);
            List<Object> rows = new ArrayList<>();
            for (int id : r.i("type") == 2 ? done : open) {
                Appraisal a = r.store.appraisal(id);
                if (a == null) continue;
                int order = 0;
                for (TestRun run : runs) if (run.user_id == u.id && run.submitted && run.appraisal_storeroom_id == id && order == 0) order = run.order_id;
                rows.add(m("id", a.id, "name", a.name, "des", a.des, "path", a.path, "appraisal_amount", a.appraisal_amount,
                        "appraisal_user_order_id", order, "appraisal_status", r.i("type") == 2 ? 1 : 0));
            }
            return page(rows, r);
        });
    }

    private static List<Object> rows(List<Appraisal> list) {
        List<Object> rows = new ArrayList<>();
        for (Appraisal a : list) rows.add(row(a));
        return rows;
    }

    private static Map<String, Object> row(Appraisal a) {
        return m("id", a.id, "name", a.name, "des", a.des, "price", a.price, "original_price", a.original_price,
                "appraisal_amount", a.appraisal_amount, "is_recommend", a.is_recommend, "snap_up", a.snap_up, "path", a.path);
    }

    /** Free tests, or tests this user bought. */
    private static boolean mayTake(User u, Appraisal a) {
        return new BigDecimal(a.price).signum() <= 0 || u.bought_appraisals.contains(a.id);
    }

    private static Store.Option option(Topic t, String key) {
        for (Store.Option o : t.json) if (o.key.equals(key)) return o;
        return null;
    }

    /** The user's unsubmitted run of a test (made if asked). */
    private static TestRun openRun(Store st, User u, int testId, boolean create) {
        for (TestRun run : st.test_runs) if (!run.submitted && run.user_id == u.id && run.appraisal_storeroom_id == testId) {
            if (create) run.seq = st.nextId();
            return run;
        }
        if (!create) return null;
        TestRun run = new TestRun();
        run.user_id = u.id;
        run.appraisal_storeroom_id = testId;
        run.seq = st.nextId();
        st.test_runs.add(run);
        return run;
    }
}
