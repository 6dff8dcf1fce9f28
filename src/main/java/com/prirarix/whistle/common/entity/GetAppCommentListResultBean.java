package com.prirarix.whistle.common.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Response of the app comment list: the comments (list_data).
 */
public class GetAppCommentListResultBean implements Serializable {
    private List<Comment> list_data = new ArrayList<>();

    public List<Comment> getList_data() {
        return list_data;
    }

    /** One user's comment on an app, with the score (1 to 5) they gave it. */
    public static class Comment implements Serializable {
        private String user_name;
        private String content;
        private int score;

        public String getUser_name() {
            return user_name;
        }

        public String getContent() {
            return content;
        }

        public int getScore() {
            return score;
        }
    }
}
