/*
 * Models a notice response: the envelope strings _CREATE, _TX and _WORK plus a list of Data notice
 * entries, each with title, body, fields for two buttons and several status strings. Every field
 * starts null except NOTICE_SEQ, which starts at zero, and the accessors only read or write
 * fields, so no check or conversion happens here. Data is an inner class, so each notice keeps a
 * reference to its NoticeModel, and serializing one notice also writes the model and its whole
 * list.
 */
package kr.co.valdaren.YonhapNewsSpain.net.model;

import java.io.Serializable;
import java.util.List;

public class NoticeModel implements Serializable {
    /**
     * Null until setDATA runs; getDATA returns this same list rather than a copy, so edits through
     * it change the model.
     */
    List<Data> DATA;
    /**
     * Accessor names keep the leading underscore, giving get_CREATE and set_CREATE rather than a
     * conventional camel-case form.
     */
    String _CREATE;
    String _TX;
    String _WORK;

    public List<Data> getDATA() {
        return DATA;
    }

    public String get_CREATE() {
        return _CREATE;
    }

    public String get_TX() {
        return _TX;
    }

    public String get_WORK() {
        return _WORK;
    }

    public void setDATA(List<Data> DATA) {
        this.DATA = DATA;
    }

    public void set_CREATE(String _CREATE) {
        this._CREATE = _CREATE;
    }

    public void set_TX(String _TX) {
        this._TX = _TX;
    }

    public void set_WORK(String _WORK) {
        this._WORK = _WORK;
    }

    /**
     * Fields are package-private, so code outside this package reaches them only through the
     * accessors below.
     */
    public class Data implements Serializable {
        String APPCODE;
        /**
         * Kept as text, so comparing it with an installed version needs numeric parsing: as
         * strings, 1.10 sorts before 1.9 because 1 is compared against 9.
         */
        String APP_VERSION;    // 앱 버전
        String BODY;        // 공지사항 상세
        String BODY_TYPE;
        /**
         * Each button is spread over action type, link URL and name fields; nothing here requires
         * all three to be set together, so a button may have a name with a null link.
         */
        String BUTTON1_ACTION_TYPE;
        String BUTTON1_LINK_URL;
        String BUTTON1_NAME;        // url 버튼명
        String BUTTON2_ACTION_TYPE;
        String BUTTON2_LINK_URL;
        String BUTTON2_NAME;
        /**
         * Stored as a string, so callers test it by text comparison rather than as a boolean.
         */
        String DELETE_YN;
        /**
         * Primitive int, so an unset sequence reads as zero instead of null, unlike every other
         * field in this class, and cannot be told apart from a sequence that really is zero.
         */
        int NOTICE_SEQ;         // 공지 시퀀스 번호
        String NOTICE_TYPE;
        String OPEN_YN;
        String POPUP_TYPE;
        String PUSH_YN;
        /**
         * Timestamps are raw strings; ordering notices by them depends on the text format stored.
         */
        String REGIST_DATETIME;
        String REGIST_ID;
        String TITLE;           // 공지사항 제목
        String UPDATE_DATETIME;
        String UPDATE_ID;

        public String getAPPCODE() {
            return APPCODE;
        }

        public String getAPP_VERSION() {
            return APP_VERSION;
        }

        public String getBODY() {
            return BODY;
        }

        public String getBODY_TYPE() {
            return BODY_TYPE;
        }

        public String getBUTTON1_ACTION_TYPE() {
            return BUTTON1_ACTION_TYPE;
        }

        public String getBUTTON1_LINK_URL() {
            return BUTTON1_LINK_URL;
        }

        public String getBUTTON1_NAME() {
            return BUTTON1_NAME;
        }

        public String getBUTTON2_ACTION_TYPE() {
            return BUTTON2_ACTION_TYPE;
        }

        public String getBUTTON2_LINK_URL() {
            return BUTTON2_LINK_URL;
        }

        public String getBUTTON2_NAME() {
            return BUTTON2_NAME;
        }

        public String getDELETE_YN() {
            return DELETE_YN;
        }

        public int getNOTICE_SEQ() {
            return NOTICE_SEQ;
        }

        public String getNOTICE_TYPE() {
            return NOTICE_TYPE;
        }

        public String getOPEN_YN() {
            return OPEN_YN;
        }

        public String getPOPUP_TYPE() {
            return POPUP_TYPE;
        }

        public String getPUSH_YN() {
            return PUSH_YN;
        }

        public String getREGIST_DATETIME() {
            return REGIST_DATETIME;
        }

        public String getREGIST_ID() {
            return REGIST_ID;
        }

        public String getTITLE() {
            return TITLE;
        }

        public String getUPDATE_DATETIME() {
            return UPDATE_DATETIME;
        }

        public String getUPDATE_ID() {
            return UPDATE_ID;
        }

        /**
         * Setters assign the argument unchanged; passing null clears a field.
         */
        public void setAPPCODE(String APPCODE) {
            this.APPCODE = APPCODE;
        }

        public void setAPP_VERSION(String APP_VERSION) {
            this.APP_VERSION = APP_VERSION;
        }

        public void setBODY(String BODY) {
            this.BODY = BODY;
        }

        public void setBODY_TYPE(String BODY_TYPE) {
            this.BODY_TYPE = BODY_TYPE;
        }

        public void setBUTTON1_ACTION_TYPE(String BUTTON1_ACTION_TYPE) {
            this.BUTTON1_ACTION_TYPE = BUTTON1_ACTION_TYPE;
        }

        public void setBUTTON1_LINK_URL(String BUTTON1_LINK_URL) {
            this.BUTTON1_LINK_URL = BUTTON1_LINK_URL;
        }

        public void setBUTTON1_NAME(String BUTTON1_NAME) {
            this.BUTTON1_NAME = BUTTON1_NAME;
        }

        public void setBUTTON2_ACTION_TYPE(String BUTTON2_ACTION_TYPE) {
            this.BUTTON2_ACTION_TYPE = BUTTON2_ACTION_TYPE;
        }

        public void setBUTTON2_LINK_URL(String BUTTON2_LINK_URL) {
            this.BUTTON2_LINK_URL = BUTTON2_LINK_URL;
        }

        public void setBUTTON2_NAME(String BUTTON2_NAME) {
            this.BUTTON2_NAME = BUTTON2_NAME;
        }

        public void setDELETE_YN(String DELETE_YN) {
            this.DELETE_YN = DELETE_YN;
        }

        public void setNOTICE_SEQ(int NOTICE_SEQ) {
            this.NOTICE_SEQ = NOTICE_SEQ;
        }

        public void setNOTICE_TYPE(String NOTICE_TYPE) {
            this.NOTICE_TYPE = NOTICE_TYPE;
        }

        public void setOPEN_YN(String OPEN_YN) {
            this.OPEN_YN = OPEN_YN;
        }

        public void setPOPUP_TYPE(String POPUP_TYPE) {
            this.POPUP_TYPE = POPUP_TYPE;
        }

        public void setPUSH_YN(String PUSH_YN) {
            this.PUSH_YN = PUSH_YN;
        }

        public void setREGIST_DATETIME(String REGIST_DATETIME) {
            this.REGIST_DATETIME = REGIST_DATETIME;
        }

        public void setREGIST_ID(String REGIST_ID) {
            this.REGIST_ID = REGIST_ID;
        }

        public void setTITLE(String TITLE) {
            this.TITLE = TITLE;
        }

        public void setUPDATE_DATETIME(String UPDATE_DATETIME) {
            this.UPDATE_DATETIME = UPDATE_DATETIME;
        }

        public void setUPDATE_ID(String UPDATE_ID) {
            this.UPDATE_ID = UPDATE_ID;
        }
    }
}
