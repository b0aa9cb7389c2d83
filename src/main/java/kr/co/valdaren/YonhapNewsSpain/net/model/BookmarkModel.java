/*
 * Models a bookmark reply in three nested levels: a NewsData holding a list of Data article
 * records whose fields are plain strings that stay null until assigned.
 */
package kr.co.valdaren.YonhapNewsSpain.net.model;

import java.io.Serializable;
import java.util.List;

public class BookmarkModel implements Serializable {
    NewsData NEWS_CID;

    public NewsData getNEWS_CID() {
        return NEWS_CID;
    }

    public void setNEWS_CID(NewsData NEWS_CID) {
        this.NEWS_CID = NEWS_CID;
    }

    public class NewsData implements Serializable{
        List<Data> DATA;

        public List<Data> getDATA() {
            return DATA;
        }

        public void setDATA(List<Data> DATA) {
            this.DATA = DATA;
        }

        /**
         * Inner class, so each instance needs an enclosing NewsData; with no accessors, its fields
         * are reachable only from this package.
         */
        public class Data implements Serializable{
            String BODY;    // 기사 본문
            String CATTR;
            String CID;
            String CONTENTS_ID; // 기사 ID
            String CTYPE;
            String DATETIME;    // 등록일시
            String LANG; // 언어
            String TITLE;   // 기사 제목
            String URL; // 기사 URL

        }
    }
}
