// Stand-in backend: the "mine" tab endpoints and uploads of the stub server (replaces the real server's).
package backend;

import backend.Store.Course;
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

final class MineApi {
    private MineApi() {
    }

    static void register(StubServer s) {
        s.route("User/getUserInfo", true, r -> StartApi.userBean(r, r.user));

        s.route("User/profile", true, r -> {
            if (r.has("avatar")) r.user.avatar = r.s("avatar");
            else if (r.has("nickname")) r.user.nickname = r.s("nickname");
            else return err("请输入要修改的内容");
            return ok("修改成功");
        });

        s.route("User/changeMobile", true, r -> {
            String mobile = r.s("mobile");
            if (!Api.isMobile(mobile)) return err("手机号格式错误");
            String code = r.store.smsCode(mobile, 3);
            if (code == null || !code.equals(r.s("code"))) return err("验证码错误");
            User holder = r.store.userByMobile(mobile);
            if (holder != null && holder != r.user) return err("该手机号已被占用");
            r.user.mobile = mobile;
            return ok("修改成功");
        });

        s.route("BankCard/bindBankCard", true, r -> {
            if (!r.has("name")) return err("请输入持卡人姓名");
            if (!r.has("id_number")) return err("请输入身份证号");
            if (!r.has("bank_card_number")) return err("请输入银行卡号");
            if (!r.has("mobile")) return err("请输入手机号");
            r.user.bankcard_name = r.s("name");
            r.user.bankcard_id_number = r.s("id_number");
            r.user.bankcard_number = r.s("bank_card_number");
            r.user.bankcard_mobile = r.s("mobile");
            return ok("绑定成功");
        });

        s.route("User/moneyLog", true, r -> {
            List<Object> rows = new ArrayList<>();
            for (Store.Log l : Api.reversed(r.store.money_logs))
                if (l.user_id == r.user.id)
                    rows.add(m("id", l.id, "memo", l.memo, "createtime", l.createtime, "type", l.type, "money", l.money));
            Map<String, Object> out = page(rows, r);
            out.put("money", r.user.money);
            return out;
        });

        s.route("User/scoreLog", true, r -> {
            List<Object> rows = new ArrayList<>();
            for (Store.Log l : Api.reversed(r.store.score_logs))
                if (l.user_id == r.user.id)
                    rows.add(m("id", l.id, "memo", l.memo, "createtime", l.createtime, "type", l.type, "score", l.score));
            Map<String, Object> out = page(rows, r);
            out.put("score", r.user.score);
            return out;
        });

        s.route("Withdraw/destoonFinanceCash", true, r -> {
            User u = r.user;
            if (u.bankcard_number.isEmpty()) return err("请先绑定银行卡");
            BigDecimal amount;
            try {
                amount = new BigDecimal(r.s("withdraw_money"));
            } catch (NumberFormatException e) {
                return err("金额有误");
            }
            if (amount.signum() <= 0 || amount.scale() > 2) return err("金额有误");
            BigDecimal balance = new BigDecimal(u.money);
            if (amount.compareTo(balance) > 0) return err("余额不足");
            u.money = Store.money(balance.subtract(amount));
            r.store.addMoneyLog(u, 2, amount, "提现");
            String tail = u.bankcard_number.length() > 4 ? u.bankcard_number.substring(u.bankcard_number.length() - 4) : u.bankcard_number;
            r.store.addMessage(u.id, 1, "提现申请已提交", "您申请提现" + Store.money(amount) + "元至尾号" + tail + "的银行卡，请留意到账。");
            return ok("提现申请已提交");
        });

        s.route("Course/myCourseList", true, r -> {
            Set<Integer> ids = new LinkedHashSet<>();
            for (int id : Api.reversed(r.user.collects)) ids.add(id);
            for (int chId : Api.reversed(r.user.bought_chapters))
                for (Course c : r.store.courses)
                    for (Store.Chapter ch : c.chapters) if (ch.id == chId) ids.add(c.id);
            return page(courseRows(r, ids), r);
        });

        s.route("Course/myRecord", true, r -> page(courseRows(r, r.user.record), r));

        s.route("User/myTeam", true, r -> {
            List<Object> rows = new ArrayList<>();
            for (User x : r.store.users)
                if (x.inviter_id == r.user.id && x.id != r.user.id)
                    rows.add(m("id", x.id, "nickname", x.nickname, "avatar", x.avatar, "jointime", x.jointime, "mobile", mask(x.mobile)));
            Map<String, Object> out = page(rows, r);
            out.put("count", rows.size());
            out.put("download_count", rows.size());
            return out;
        });

        s.route("User/schoolContributor", true, r -> {
            List<Object> rows = new ArrayList<>();
            for (Store.Contributor c : r.store.contributors) rows.add(m("id", c.id, "nickname", c.nickname, "avatar", c.avatar));
            Map<String, Object> out = page(rows, r);
            out.put("count", rows.size());
            return out;
        });

        s.route("User/shareApi", true, r -> {
            Store.Config cf = r.store.config;
            return m("share_url", cf.share_base + "/invite?code=" + r.user.invitation_code, "share_title", cf.share_title,
                    "share_img", cf.share_img, "share_desc", cf.share_desc);
        });

        s.route("User/feedback", true, r -> {
            if (!r.has("content")) return err("请输入反馈内容");
            Store.Feedback f = new Store.Feedback();
            f.id = r.store.nextId();
            f.user_id = r.user.id;
            f.content = r.s("content");
            f.images = r.s("images");
            f.createtime = Store.now();
            r.store.feedbacks.add(f);
            return ok("感谢您的反馈");
        });

        s.route("Common/upload", true, r -> {
            for (Api.Part p : r.parts) if (p.name.equals("file")) return ok("上传成功", save(r, p));
            return err("请选择文件");
        });

        s.route("Common/uploadArr", true, r -> {
            List<String> urls = new ArrayList<>();
            for (Api.Part p : r.parts) if (p.name.equals("file[]")) urls.add(save(r, p));
            if (urls.isEmpty()) return err("请选择文件");
            return ok("上传成功", m("imgs", urls));
        });
    }

    private static List<Object> courseRows(Api.Req r, Iterable<Integer> ids) {
        List<Object> rows = new ArrayList<>();
        for (int id : ids) {
            Course c = r.store.course(id);
            if (c != null) rows.add(HomeApi.courseRow(r, c));
        }
        return rows;
    }

    private static String mask(String mobile) {
        return mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile;
    }

    /** Keeps an uploaded file in memory under a new name; answers its absolute URL. */
    private static String save(Api.Req r, Api.Part p) {
        String ext = "";
        int dot = p.filename.lastIndexOf('.');
        if (dot >= 0 && p.filename.length() - dot <= 5) ext = p.filename.substring(dot).toLowerCase().replaceAll("[^.a-z0-9]", "");
        String name = "up_" + r.store.nextId() + "_" + Store.randomToken().substring(0, 8) + ext;
        r.store.files.put(name, p.data);
        return r.server.fileUrl(name);
    }
}
