// Stand-in backend: course detail, chapter gate, likes, comments and course share of the stub server.
package backend;

import backend.Store.Chapter;
import backend.Store.Comment;
import backend.Store.Course;
import backend.Store.User;

import java.util.ArrayList;
import java.util.List;

import static backend.Api.err;
import static backend.Api.m;
import static backend.Api.ok;
import static backend.Api.page;

final class CourseApi {
    private CourseApi() {
    }

    static void register(StubServer s) {
        s.route("Course/courseDetail", true, r -> {
            Course c = r.store.course(r.i("video_subject_id"));
            if (c == null) return err("课程不存在");
            User u = r.user;
            Store.front(u.record, c.id);
            List<Object> list = new ArrayList<>();
            boolean allPaid = true;
            String price = "0.00";
            for (Chapter ch : c.chapters) {
                boolean play = mayPlay(u, ch);
                if (ch.is_free == 3) {
                    if (!u.bought_chapters.contains(ch.id)) allPaid = false;
                    if (price.equals("0.00")) price = ch.price;
                }
                list.add(m("id", ch.id, "name", ch.name, "video_image", image(c, ch),
                        "video_file", play ? ch.video_file : "", "audio_file", play ? ch.audio_file : "",
                        "view_count", ch.view_count, "price", ch.price, "is_free", ch.is_free,
                        "is_pay", ch.is_free == 3 && u.bought_chapters.contains(ch.id) ? 1 : 0));
            }
            return m("subject", m("is_collect", u.collects.contains(c.id) ? 1 : 0, "is_like", u.likes.contains(c.id) ? 1 : 0,
                    "comment_count", String.valueOf(commentCount(r.store, c.id)), "like_count", String.valueOf(c.like_count),
                    "introduce_content", c.introduce_content, "price", price, "is_free", c.free, "is_vip", u.is_vip,
                    "is_pay", allPaid ? 1 : 0), "list", list);
        });

        s.route("Course/getCourseChapter", true, r -> {
            Course c = r.store.course(r.i("video_subject_id"));
            if (c == null) return err("课程不存在");
            Chapter ch = null;
            for (Chapter x : c.chapters) if (x.id == r.i("video_chapter_id")) ch = x;
            if (ch == null) return err("章节不存在");
            if (ch.is_free == 2 && r.user.is_vip != 1) return Api.code(20003, "需开通会员", m());
            if (ch.is_free == 3 && !r.user.bought_chapters.contains(ch.id)) return Api.code(20004, "需要付费", m());
            ch.view_count++;
            Store.front(r.user.record, c.id);
            return m("id", ch.id, "name", ch.name, "video_image", image(c, ch), "video_file", ch.video_file);
        });

        s.route("Like/collectOperation", true, r -> {
            Course c = r.store.course(r.i("video_subject_id"));
            if (c == null) return err("课程不存在");
            if (r.user.collects.remove(Integer.valueOf(c.id))) {
                c.collect_count = Math.max(0, c.collect_count - 1);
                return ok("已取消收藏");
            }
            r.user.collects.add(c.id);
            c.collect_count++;
            return ok("收藏成功");
        });

        s.route("Like/likeOperation", true, r -> {
            Course c = r.store.course(r.i("video_subject_id"));
            if (c == null) return err("课程不存在");
            if (r.user.likes.remove(Integer.valueOf(c.id))) {
                c.like_count = Math.max(0, c.like_count - 1);
                return ok("已取消点赞");
            }
            r.user.likes.add(c.id);
            c.like_count++;
            return ok("点赞成功");
        });

        s.route("Comment/commentList", true, r -> {
            int id = r.i("video_subject_id");
            List<Object> rows = new ArrayList<>();
            for (Comment cm : Api.reversed(r.store.comments)) {
                if (cm.video_subject_id != id) continue;
                User a = r.store.user(cm.user_id);
                rows.add(m("id", cm.id, "content", cm.content, "createtime", cm.createtime,
                        "user", m("id", cm.user_id, "nickname", a == null ? "" : a.nickname, "avatar", a == null ? "" : a.avatar)));
            }
            return page(rows, r);
        });

        s.route("Comment/addComment", true, r -> {
            Course c = r.store.course(r.i("video_subject_id"));
            if (c == null) return err("课程不存在");
            if (!r.has("content")) return err("请输入评论内容");
            Comment cm = new Comment();
            cm.id = r.store.nextId();
            cm.video_subject_id = c.id;
            cm.user_id = r.user.id;
            cm.content = r.s("content");
            cm.createtime = Store.now();
            r.store.comments.add(cm);
            return ok("评论成功");
        });

        s.route("Comment/commentDel", true, r -> {
            for (Comment cm : r.store.comments) {
                if (cm.id != r.i("video_comment_id")) continue;
                if (cm.user_id != r.user.id) return err("只能删除自己的评论");
                r.store.comments.remove(cm);
                return ok("删除成功");
            }
            return err("评论不存在");
        });

        s.route("Share/shareApi", true, r -> {
            Course c = r.store.course(r.i("video_subject_id"));
            if (c == null) return err("课程不存在");
            Store.Config cf = r.store.config;
            return m("share_url", cf.share_base + "/course?id=" + c.id, "share_title", c.name,
                    "share_img", c.path, "share_desc", c.description);
        });
    }

    /** Whether this user may play the chapter: free, VIP-only for a VIP, paid and bought. */
    static boolean mayPlay(User u, Chapter ch) {
        if (ch.is_free == 2) return u.is_vip == 1;
        if (ch.is_free == 3) return u.bought_chapters.contains(ch.id);
        return true;
    }

    private static String image(Course c, Chapter ch) {
        return ch.video_image.isEmpty() ? c.path : ch.video_image;
    }

    /** comment_count follows the stored comments. */
    static int commentCount(Store st, int courseId) {
        int n = 0;
        for (Comment cm : st.comments) if (cm.video_subject_id == courseId) n++;
        return n;
    }
}
