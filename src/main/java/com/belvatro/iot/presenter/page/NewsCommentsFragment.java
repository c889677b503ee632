package com.belvatro.iot.presenter.page;

import com.belvatro.iot.Utils.Check;
import com.belvatro.iot.Utils.ValueFormat;
import com.belvatro.iot.repository.network.IOTCommentList;

/**
 * Holds the page models of news comments used by NewsCommentManager, IDomain.getNewsCommentList
 * and SubCommentView. The news comment screen itself is CommentsFragment, so this class has no
 * screen of its own.
 */
public class NewsCommentsFragment {

    private NewsCommentsFragment() {
    }

    /**
     * A top-level comment: the reply target of NewsCommentManager. create reads nothing from this
     * instance, so any NewsMainComment can serve as the factory.
     */
    public static class NewsMainComment implements RefreshFragment.TypeConvert<NewsMainComment, IOTCommentList.Comment> {
        public int id;
        public String username;

        public NewsMainComment() {
        }

        /**
         * Returns null for a null comment. Missing or non-numeric ids become 0.
         */
        @Override
        public NewsMainComment create(IOTCommentList.Comment comment) {
            if (!Check.notNull(comment)) return null;
            NewsMainComment mode = new NewsMainComment();
            mode.id = ValueFormat.get(comment.getID(), 0);
            mode.username = comment.getUNickName();
            return mode;
        }
    }

    /**
     * A reply under a top-level comment. reuser is the name of the user replied to, which may be
     * empty.
     */
    public static class NewsSubComment implements RefreshFragment.TypeConvert<NewsSubComment, IOTCommentList.BaseComment> {
        public int id;
        public String username;
        public String reuser;
        public String msg;

        public NewsSubComment() {
        }

        /**
         * Returns null for a null comment. Missing or non-numeric ids become 0.
         */
        @Override
        public NewsSubComment create(IOTCommentList.BaseComment comment) {
            if (!Check.notNull(comment)) return null;
            NewsSubComment mode = new NewsSubComment();
            mode.id = ValueFormat.get(comment.getID(), 0);
            mode.username = comment.getUNickName();
            mode.reuser = comment.getReUser();
            mode.msg = comment.getMsg();
            return mode;
        }
    }
}
