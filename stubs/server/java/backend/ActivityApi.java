// Stand-in backend: sign-in, activities, teachers and messages of the stub server (replaces the real server's).
package backend;

import backend.Store.Activity;
import backend.Store.Message;
import backend.Store.Teacher;
import backend.Store.User;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.Api.err;
import static backend.Api.m;
import static backend.Api.ok;
import static backend.Api.page;

final class ActivityApi {
    private ActivityApi() {
    }

    static void register(StubServer s) {
        s.route("Signin/signInData", true, r -> {
            User u = r.user;
            LocalDate today = LocalDate.now();
            String month = r.has("month") ? r.s("month") : today.toString().substring(0, 7);
            List<String> mask = new ArrayList<>();
            for (String d : u.sign_days) if (d.startsWith(month + "-")) mask.add(d);
            LocalDate day = u.sign_days.contains(today.toString()) ? today : today.minusDays(1);
            int streak = 0;
            while (u.sign_days.contains(day.toString())) {
                streak++;
                day = day.minusDays(1);
            }
            return m("date_month", month, "mask", mask, "continue_sign_month", streak,
                    "sign_in_integral", String.valueOf(r.store.config.sign_in_integral),
                    "is_sign", u.sign_days.contains(today.toString()) ? 1 : 0);
        });

        s.route("Signin/addSignIn", true, r -> {
            String today = LocalDate.now().toString();
            if (r.user.sign_days.contains(today)) return err("今日已签到");
            r.user.sign_days.add(today);
            int points = r.store.config.sign_in_integral;
            r.user.score += points;
            r.store.addScoreLog(r.user, 1, points, "签到");
            return ok("签到成功，积分+" + points);
        });

        s.route("Activity/activityList", true, r -> {
            List<Object> rows = new ArrayList<>();
            for (Activity a : r.store.activities) rows.add(actRow(a));
            return page(rows, r);
        });

        s.route("Activity/activityDetail", true, r -> {
            Activity a = r.store.activity(r.i("active_id"));
            if (a == null) return err("活动不存在");
            return m("id", a.id, "name", a.name, "path", a.cover, "content", a.content,
                    "is_apply", applied(r.store, r.user, a.id) ? 1 : 0);
        });

        s.route("Activity/activityApply", true, r -> {
            Activity a = r.store.activity(r.i("active_id"));
            if (a == null) return err("活动不存在");
            if (!r.has("name")) return err("请输入姓名");
            if (!r.has("mobile")) return err("请输入手机号");
            int gender = r.i("gender");
            if (gender != 1 && gender != 2) return err("请选择性别");
            if (applied(r.store, r.user, a.id)) return err("您已报名");
            Store.Apply ap = new Store.Apply();
            ap.id = r.store.nextId();
            ap.active_id = a.id;
            ap.user_id = r.user.id;
            ap.name = r.s("name");
            ap.mobile = r.s("mobile");
            ap.gender = gender;
            ap.createtime = Store.now();
            r.store.applies.add(ap);
            return ok("报名成功");
        });

        s.route("Activity/myactivityList", true, r -> {
            List<Object> rows = new ArrayList<>();
            for (Store.Apply ap : Api.reversed(r.store.applies)) {
                Activity a = r.store.activity(ap.active_id);
                if (ap.user_id == r.user.id && a != null) rows.add(actRow(a));
            }
            return page(rows, r);
        });

        s.route("Lecturer/lecturerList", true, r -> {
            List<Object> rows = new ArrayList<>();
            for (Teacher t : r.store.teachers)
                if (t.name.contains(r.s("name")))
                    rows.add(m("id", t.id, "name", t.name, "avatar", t.avatar, "teacher_label", t.teacher_label,
                            "description", t.description));
            return page(rows, r);
        });

        s.route("Lecturer/lecturerDetail", true, r -> {
            for (Teacher t : r.store.teachers)
                if (t.id == r.i("video_teacher_id")) return m("id", t.id, "name", t.name, "content", t.content);
            return err("讲师不存在");
        });

        s.route("User/messageCenter", true, r -> {
            String[] keys = {"property_message", "know_how_message", "member_message", "system_message"};
            Map<String, Object> out = m();
            for (int type = 1; type <= 4; type++) {
                List<Message> list = messages(r.store, r.user, type);
                if (!list.isEmpty())
                    out.put(keys[type - 1], m("createtime", list.get(0).createtime, "memo", list.get(0).memo));
            }
            return out;
        });

        s.route("User/messageList", true, r -> {
            List<Object> rows = new ArrayList<>();
            for (Message msg : messages(r.store, r.user, r.i("type")))
                rows.add(m("id", msg.id, "title", msg.title, "memo", msg.memo, "createtime", msg.createtime));
            return page(rows, r);
        });
    }

    private static Map<String, Object> actRow(Activity a) {
        return m("id", a.id, "cover", a.cover, "name", a.name, "description", a.description,
                "active_start_time", a.active_start_time);
    }

    private static boolean applied(Store st, User u, int activeId) {
        for (Store.Apply ap : st.applies) if (ap.user_id == u.id && ap.active_id == activeId) return true;
        return false;
    }

    /** This user's messages of a type (user_id 0 = everyone's), newest first. */
    private static List<Message> messages(Store st, User u, int type) {
        List<Message> out = new ArrayList<>();
        for (Message msg : st.messages) if (msg.type == type && (msg.user_id == 0 || msg.user_id == u.id)) out.add(msg);
        out.sort((a, b) -> a.createtime.equals(b.createtime) ? b.id - a.id : b.createtime.compareTo(a.createtime));
        return out;
    }
}
