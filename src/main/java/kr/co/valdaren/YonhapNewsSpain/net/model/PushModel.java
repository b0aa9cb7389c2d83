/*
 * Models a list of push messages: a DATA list of Data entries, each with text, an image string,
 * read state and the time in two forms, the string DATETIME and the long PUSH_TIME. Fields start
 * null, or zero for PUSH_TIME, until set.
 */
package kr.co.valdaren.YonhapNewsSpain.net.model;

import java.io.Serializable;
import java.util.List;

public class PushModel implements Serializable {
    List<Data> DATA;

    public List<Data> getDATA() {
        return DATA;
    }

    public void setDATA(List<Data> DATA) {
        this.DATA = DATA;
    }

    public class Data implements Serializable {
        String BODY;    // push 내용
        String CID;
        String DATETIME;
        String IMG;
        /**
         * Kept as text, so marking a message read means storing a new string through setIS_READ.
         */
        String IS_READ; // 읽은 메세지는 Y(true), 읽지 않은 메세지는 N(false)
        /**
         * As a primitive, an unset time reads as zero, not null, and cannot be told from an
         * explicit zero.
         */
        long PUSH_TIME; // push timestamp

        public String getBODY() {
            return BODY;
        }

        public String getCID() {
            return CID;
        }

        public String getDATETIME() {
            return DATETIME;
        }

        public String getIMG() {
            return IMG;
        }

        public String getIS_READ() {
            return IS_READ;
        }

        public long getPUSH_TIME() {
            return PUSH_TIME;
        }

        public void setBODY(String BODY) {
            this.BODY = BODY;
        }

        public void setCID(String CID) {
            this.CID = CID;
        }

        public void setDATETIME(String DATETIME) {
            this.DATETIME = DATETIME;
        }

        public void setIMG(String IMG) {
            this.IMG = IMG;
        }

        public void setIS_READ(String IS_READ) {
            this.IS_READ = IS_READ;
        }

        public void setPUSH_TIME(long PUSH_TIME) {
            this.PUSH_TIME = PUSH_TIME;
        }
    }
}
