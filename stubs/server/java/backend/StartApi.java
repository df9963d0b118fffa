// Stand-in backend: splash, SMS and login endpoints of the stub server (replaces the real server's).
package backend;

import backend.Store.User;

import java.util.Map;

import static backend.Api.err;
import static backend.Api.m;
import static backend.Api.ok;

final class StartApi {
    private StartApi() {
    }

    static void register(StubServer s) {
        s.route("index/getIndexLunbo", false, r -> {
            Store.Welcome w = r.store.config.welcome;
            if (w == null) return err("暂无启动页");
            return m("info", m("id", w.id, "image", w.image, "shijian", w.shijian, "createtime", w.createtime));
        });

        s.route("Sms/send", false, r -> {
            String mobile = r.s("mobile");
            if (!Api.isMobile(mobile)) return err("手机号格式错误");
            int event = r.i("event");
            String code = String.format("%04d", Store.RND.nextInt(10000));
            r.store.sms.put(mobile + "#" + event, code);
            // The code is only printed to standard output and no message reaches the phone, so a
            // tester must read it from the server console. A real SMS endpoint delivers the code
            // as a text message.
            System.out.println("[sms] " + mobile + " event=" + event + " code=" + code);
            return ok("发送成功");
        });

        s.route("User/mobileLogin", false, r -> {
            String mobile = r.s("mobile");
            if (!Api.isMobile(mobile)) return err("手机号格式错误");
            if (!checkCode(r, mobile, 1)) return err("验证码错误");
            User u = r.store.userByMobile(mobile);
            if (u == null) {
                u = newUser(r.store);
                u.mobile = mobile;
                u.nickname = "用户" + mobile.substring(7);
            }
            return login(r, u);
        });

        s.route("User/thirdLogin", false, r -> {
            String openid = r.s("openid");
            if (openid.isEmpty()) return err("授权失败");
            String link = r.s("platform") + ":" + openid;
            User u = null;
            for (User x : r.store.users) if (x.openids.contains(link)) u = x;
            if (u != null && !u.mobile.isEmpty()) return login(r, u);
            if (u == null) {
                u = newUser(r.store);
                u.openids.add(link);
            }
            if (r.has("nickname")) u.nickname = r.s("nickname");
            if (r.has("avatar")) u.avatar = r.s("avatar");
            return Api.code(250, "请绑定手机号", m("user_id", u.id));
        });

        s.route("User/bindMobile", false, r -> {
            User pending = r.store.user(r.i("user_id"));
            if (pending == null || !pending.mobile.isEmpty()) return err("用户不存在");
            String mobile = r.s("mobile");
            if (!Api.isMobile(mobile)) return err("手机号格式错误");
            if (!checkCode(r, mobile, 2)) return err("验证码错误");
            User holder = r.store.userByMobile(mobile);
            if (holder != null && holder != pending) {
                // the mobile already has an account: link the third-party login to it
                for (String link : pending.openids) if (!holder.openids.contains(link)) holder.openids.add(link);
                if (pending.mobile.isEmpty()) r.store.users.remove(pending);
                return login(r, holder);
            }
            pending.mobile = mobile;
            return login(r, pending);
        });
    }

    private static boolean checkCode(Api.Req r, String mobile, int event) {
        String code = r.store.smsCode(mobile, event);
        return code != null && code.equals(r.s("code"));
    }

    private static User newUser(Store st) {
        User u = new User();
        u.id = st.nextId();
        u.avatar = "/files/avatar_default.png";
        String code;
        do {
            StringBuilder sb = new StringBuilder("TY");
            for (int i = 0; i < 6; i++) sb.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(Store.RND.nextInt(32)));
            code = sb.toString();
        } while (codeTaken(st, code));
        u.invitation_code = code;
        u.invitation_code_ewm = "/files/qr_" + code + ".png";
        u.createtime = (int) (System.currentTimeMillis() / 1000);
        u.jointime = Store.now();
        st.users.add(u);
        return u;
    }

    private static boolean codeTaken(Store st, String code) {
        for (User u : st.users) if (code.equals(u.invitation_code)) return true;
        return false;
    }

    private static Api.Reply login(Api.Req r, User u) {
        u.token = Store.randomToken();
        return ok("登录成功", userBean(r, u));
    }

    /** UserBean: top-level user fields plus the userinfo copy. */
    static Map<String, Object> userBean(Api.Req r, User u) {
        int expires = 30 * 24 * 3600;
        int now = (int) (System.currentTimeMillis() / 1000);
        Map<String, Object> info = m("id", u.id, "user_id", u.id, "username", u.mobile, "nickname", u.nickname,
                "mobile", u.mobile, "avatar", u.avatar, "score", u.score, "token", u.token,
                "createtime", u.createtime, "expires_in", expires, "expiretime", now + expires);
        Map<String, Object> bean = m("id", u.id, "user_id", u.id, "username", u.mobile, "nickname", u.nickname,
                "mobile", u.mobile, "avatar", u.avatar, "score", u.score, "token", u.token,
                "createtime", u.createtime, "expires_in", expires, "expiretime", now + expires,
                "is_vip", u.is_vip, "vip_end_time", u.vip_end_time,
                "invitation_code", u.invitation_code, "invitation_code_ewm", u.invitation_code_ewm,
                "bankcard_name", u.bankcard_name, "bankcard_number", u.bankcard_number,
                "bankcard_id_number", u.bankcard_id_number, "bankcard_mobile", u.bankcard_mobile,
                "service_tel", r.store.config.service_tel);
        bean.put("userinfo", info);
        return bean;
    }
}
