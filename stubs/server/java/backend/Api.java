// Stand-in backend: shared plumbing of the stub server's handlers (request, reply, paging helpers).
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Api {
    private Api() {
    }

    /** One endpoint: answers a Reply, or any other object as the data of a 200. */
    interface Fn {
        Object call(Req r) throws Exception;
    }

    static final class Part {
        String name = "", filename = "";
        byte[] data = new byte[0];
    }

    static final class Req {
        final StubServer server;
        final Store store;
        final Map<String, String> form;
        final List<Part> parts;
        /** The token's user, or null (routes that need one answer 40001 before calling). */
        final Store.User user;

        Req(StubServer server, Store store, Map<String, String> form, List<Part> parts, Store.User user) {
            this.server = server;
            this.store = store;
            this.form = form;
            this.parts = parts;
            this.user = user;
        }

        String s(String k) {
            String v = form.get(k);
            return v == null ? "" : v.trim();
        }

        int i(String k) {
            try {
                return (int) Double.parseDouble(s(k));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        boolean has(String k) {
            return !s(k).isEmpty();
        }

        int page() {
            return Math.max(1, i("page"));
        }
    }

    static final class Reply {
        final int code;
        final String msg;
        final Object data;

        Reply(int code, String msg, Object data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }
    }

    static Reply ok(String msg, Object data) {
        return new Reply(200, msg, data == null ? m() : data);
    }

    static Reply ok(String msg) {
        return ok(msg, m());
    }

    /** A refused request: code 0 with a message, data {}. */
    static Reply err(String msg) {
        return new Reply(0, msg, m());
    }

    static Reply code(int code, String msg, Object data) {
        return new Reply(code, msg, data);
    }

    /** An ordered JSON object from key, value pairs. */
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) map.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return map;
    }

    static final int PER_PAGE = 10;

    /** The paged shape {total, per_page, current_page, last_page, data} of one page of all. */
    static Map<String, Object> page(List<?> all, Req r) {
        int page = r.page();
        int total = all.size();
        int last = Math.max(1, (total + PER_PAGE - 1) / PER_PAGE);
        int from = Math.min(total, (page - 1) * PER_PAGE);
        int to = Math.min(total, from + PER_PAGE);
        return m("total", total, "per_page", PER_PAGE, "current_page", page, "last_page", last,
                "data", new ArrayList<Object>(all.subList(from, to)));
    }

    static <T> List<T> reversed(List<T> list) {
        List<T> out = new ArrayList<>(list);
        Collections.reverse(out);
        return out;
    }

    static boolean isMobile(String s) {
        return s.matches("1[3-9]\\d{9}");
    }
}
