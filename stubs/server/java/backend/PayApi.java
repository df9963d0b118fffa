// Stand-in backend: orders, membership price and redeem codes of the stub server (replaces the real payment backend).
package backend;

import backend.Store.User;

import java.math.BigDecimal;

import static backend.Api.err;
import static backend.Api.m;
import static backend.Api.ok;

/** Nothing here pays an order by itself: only the user's own wallet money (pay_type 3) or a stored unused cdkey grants anything. */
final class PayApi {
    private PayApi() {
    }

    static void register(StubServer s) {
        s.route("Pay/createPay", true, r -> {
            Store st = r.store;
            User u = r.user;
            int type = r.i("type"), payType = r.i("pay_type"), detail = r.i("detail_id");
            String price, title;
            boolean owned;
            if (type == 1) {
                Store.Appraisal a = st.appraisal(detail);
                if (a == null) return err("测评不存在");
                price = a.price;
                title = "购买测评：" + a.name;
                owned = u.bought_appraisals.contains(a.id);
            } else if (type == 2) {
                price = st.config.member_price;
                title = "开通会员";
                owned = u.is_vip == 1;
            } else if (type == 3) {
                Store.Question q = st.question(detail);
                if (q == null) return err("锦囊不存在");
                price = q.price;
                title = "购买锦囊：" + q.title;
                owned = u.bought_questions.contains(q.id) || q.user_id == u.id;
            } else if (type == 5) {
                Store.Chapter ch = st.chapter(detail);
                if (ch == null) return err("章节不存在");
                if (ch.is_free != 3) return err("该章节无需购买");
                price = ch.price;
                title = "购买章节：" + ch.name;
                owned = u.bought_chapters.contains(ch.id);
            } else {
                return err("支付类型错误");
            }
            if (owned) return err("已购买，无需重复支付");
            BigDecimal amount = new BigDecimal(price);
            if (amount.signum() <= 0) return err("该内容免费，无需支付");
            if (payType != 1 && payType != 2 && payType != 3) return err("请选择支付方式");

            Store.Order o = new Store.Order();
            o.id = st.nextId();
            o.user_id = u.id;
            o.type = type;
            o.pay_type = payType;
            o.detail_id = detail;
            o.amount = Store.money(amount);
            o.out_trade_no = "TY" + System.currentTimeMillis() + o.id;
            o.createtime = Store.now();

            if (payType == 3) {
                BigDecimal balance = new BigDecimal(u.money);
                if (balance.compareTo(amount) < 0) return err("余额不足");
                u.money = Store.money(balance.subtract(amount));
                o.paid = true;
                st.orders.add(o);
                if (type == 1) u.bought_appraisals.add(detail);
                else if (type == 3) u.bought_questions.add(detail);
                else if (type == 5) u.bought_chapters.add(detail);
                else {
                    u.is_vip = 1;
                    u.vip_end_time = "终身";
                }
                st.addMoneyLog(u, 2, amount, title);
                if (type == 2) st.addMessage(u.id, 3, "会员开通成功", "您已使用余额开通终身会员，支付" + o.amount + "元。");
                else st.addMessage(u.id, 1, "余额支付", title + "，支付" + o.amount + "元。");
                return ok("支付成功");
            }
            // Alipay / WeChat: an unpaid order that no SDK can pay here (nothing ever marks it paid).
            st.orders.add(o);
            String nonce = Store.randomToken();
            // The returned sign is a fixed string marked unsigned, and appid and partnerid are
            // fixed values. A real Alipay or WeChat order is signed for the app's merchant
            // account, and its SDK rejects unsigned parameters like these.
            String sign = "app_id=stub&method=alipay.trade.app.pay&out_trade_no=" + o.out_trade_no
                    + "&total_amount=" + o.amount + "&sign=unsigned";
            return ok("订单已创建", m("sign", sign, "appid", "wx_stub_appid", "partnerid", "0000000000",
                    "prepayid", "wx" + o.out_trade_no, "noncestr", nonce,
                    "timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
        });

        s.route("Member/memberPrice", true, r -> m("value", r.store.config.member_price));

        s.route("Member/memberConversion", true, r -> {
            String code = r.s("cdkey");
            for (Store.Cdkey k : r.store.cdkeys) {
                if (k.used || code.isEmpty() || !k.code.equals(code)) continue;
                k.used = true;
                k.user_id = r.user.id;
                r.user.is_vip = 1;
                r.user.vip_end_time = "终身";
                r.store.addMessage(r.user.id, 3, "会员开通成功", "您已通过兑换码开通终身会员。");
                return ok("兑换成功");
            }
            return err("兑换码无效");
        });
    }
}
