/*
 * Carries a list of bookmarked articles, each a BookmarkNews record whose getters and setters read
 * and write public fields. Unlike the other models, every string field starts as an empty string
 * and UPLOAD_TIME as zero, so a fresh record returns empty text rather than null until values are
 * assigned.
 */
package kr.co.valdaren.YonhapNewsSpain.net.model;

import java.io.Serializable;
import java.util.List;

public class BookmarkNewsModel implements Serializable {
    /**
     * Null until setDATA runs; no empty list is created by default, and the getter returns this
     * same list.
     */
    List<BookmarkNews> DATA;

    public List<BookmarkNews> getDATA() {
        return DATA;
    }

    public void setDATA(List<BookmarkNews> DATA) {
        this.DATA = DATA;
    }

    /**
     * Inner class: creating one needs an enclosing BookmarkNewsModel, and serializing one also
     * writes that enclosing object with its whole list.
     */
    public class BookmarkNews implements Serializable {
        /**
         * Kept as text, so arithmetic on the page count needs parsing first.
         */
        public String P_COUNT = "";     // 기사 페이지 수
        public String SECTION_CODE = "";    // 기사 섹션 코드
        /**
         * A long, unlike the string DATETIME, so it can be compared numerically; it reads zero
         * when never set.
         */
        public long UPLOAD_TIME = 0;    // 서버로 부터 온 timestamp
        public String SITE_NAME = ""; // 사이트 명
        public String NEWS_URL = "";   // 기사 주소
        public String CONTENTS_ID = "";// 기사 id
        public String IMG = ""; // 기사 이미지
        public String DATETIME = "";    // 기사 글 쓴 일자
        public String KEYWORD = "";     // 키워드
        public String TITLE = ""; // 기사 제목
        /**
         * Fields are public, so code can bypass these setters entirely.
         */
        public String CID = "";

        public String getCID() {
            return CID;
        }

        public void setCID(String CID) {
            this.CID = CID;
        }

        public String getCONTENTS_ID() {
            return CONTENTS_ID;
        }

        public void setCONTENTS_ID(String CONTENTS_ID) {
            this.CONTENTS_ID = CONTENTS_ID;
        }

        public String getDATETIME() {
            return DATETIME;
        }

        public void setDATETIME(String DATETIME) {
            this.DATETIME = DATETIME;
        }

        public String getIMG() {
            return IMG;
        }

        public void setIMG(String IMG) {
            this.IMG = IMG;
        }

        public String getKEYWORD() {
            return KEYWORD;
        }

        public void setKEYWORD(String KEYWORD) {
            this.KEYWORD = KEYWORD;
        }

        public String getNEWS_URL() {
            return NEWS_URL;
        }

        public void setNEWS_URL(String NEWS_URL) {
            this.NEWS_URL = NEWS_URL;
        }

        public String getP_COUNT() {
            return P_COUNT;
        }

        /**
         * Parameter name differs only in the case of its first letter; it still assigns the
         * P_COUNT field.
         */
        public void setP_COUNT(String p_COUNT) {
            this.P_COUNT = p_COUNT;
        }

        public String getSECTION_CODE() {
            return SECTION_CODE;
        }

        public void setSECTION_CODE(String SECTION_CODE) {
            this.SECTION_CODE = SECTION_CODE;
        }

        public String getSITE_NAME() {
            return SITE_NAME;
        }

        public void setSITE_NAME(String SITE_NAME) {
            this.SITE_NAME = SITE_NAME;
        }

        public String getTITLE() {
            return TITLE;
        }

        public void setTITLE(String TITLE) {
            this.TITLE = TITLE;
        }

        public long getUPLOAD_TIME() {
            return UPLOAD_TIME;
        }

        public void setUPLOAD_TIME(long UPLOAD_TIME) {
            this.UPLOAD_TIME = UPLOAD_TIME;
        }
    }
}
