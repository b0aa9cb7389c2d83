/*
 * Models the app configuration as a tree of nested inner classes: a list of DomainList entries, a
 * MobileAppConfig holding update, fixed URL and message settings, and a MobileAppMenu whose
 * AppMenus groups hold AppGroupMenu items that may hold AppChildMenu items. Every field is
 * package-private and starts null, or false for IS_LEFT_MENU, until its setter runs, so code
 * walking the tree has to check each level. Because the nested classes are inner, not static, each
 * instance is created through its enclosing instance, and serializing one also writes every
 * enclosing object up to the root.
 */
package kr.co.valdaren.YonhapNewsSpain.net.model;

import java.io.Serializable;
import java.util.List;

public class MobileAppMenuModel implements Serializable {

    /**
     * Getters in this class return the stored reference, not a copy, so changes made to a list
     * obtained here show up in the model.
     */
    List<DomainList> DOMAIN_LIST;
    /**
     * A single object rather than a list; if it was never set, every setting beneath it is out of
     * reach, so callers must null-check it first.
     */
    MobileAppConfig MOBILE_APP_CONFIG;
    /**
     * Entry point of the menu tree, which runs MobileAppMenu, AppMenus, AppGroupMenu,
     * AppChildMenu, each step reached through a list getter that may return null.
     */
    MobileAppMenu MOBILE_APP_MENU;

    public List<DomainList> getDOMAIN_LIST() {
        return DOMAIN_LIST;
    }

    public MobileAppConfig getMOBILE_APP_CONFIG() {
        return MOBILE_APP_CONFIG;
    }

    public MobileAppMenu getMOBILE_APP_MENU() {
        return MOBILE_APP_MENU;
    }

    /**
     * Setters replace the reference outright; the previous list or object is dropped, not merged.
     */
    public void setDOMAIN_LIST(List<DomainList> DOMAIN_LIST) {
        this.DOMAIN_LIST = DOMAIN_LIST;
    }

    public void setMOBILE_APP_CONFIG(MobileAppConfig MOBILE_APP_CONFIG) {
        this.MOBILE_APP_CONFIG = MOBILE_APP_CONFIG;
    }

    public void setMOBILE_APP_MENU(MobileAppMenu MOBILE_APP_MENU) {
        this.MOBILE_APP_MENU = MOBILE_APP_MENU;
    }

    /**
     * Three unrelated strings with no checks; each getter returns whatever was last set, including
     * null.
     */
    public class DomainList implements Serializable {
        String DOMAIN_NAME;     // 도메인 이름 (주소)
        String DOMAIN_TITLE;    // 도메인 뉴스출처명
        String LANG_ORIGIN_NAME;    // 한글 명칭

        public String getDOMAIN_NAME() {
            return DOMAIN_NAME;
        }

        public String getDOMAIN_TITLE() {
            return DOMAIN_TITLE;
        }

        public String getLANG_ORIGIN_NAME() {
            return LANG_ORIGIN_NAME;
        }

        public void setDOMAIN_NAME(String DOMAIN_NAME) {
            this.DOMAIN_NAME = DOMAIN_NAME;
        }

        public void setDOMAIN_TITLE(String DOMAIN_TITLE) {
            this.DOMAIN_TITLE = DOMAIN_TITLE;
        }

        public void setLANG_ORIGIN_NAME(String LANG_ORIGIN_NAME) {
            this.LANG_ORIGIN_NAME = LANG_ORIGIN_NAME;
        }
    }

    /**
     * Four independent settings; an unset one reads as null, and nothing here fills in defaults.
     */
    public class MobileAppConfig implements Serializable{
        AppUpdateInfo APP_UPDATE_INFO;
        /**
         * Raw text rather than a date type, and separate from the CREATE_DATE held by
         * MobileAppMenu; the two are set independently.
         */
        String CREATE_DATE;
        StaticMenuUrlInfo STATIC_MENU_URL_INFO;
        VariablePhase VARIABLE_PHASE;

        /**
         * Any of these getters may return null, since no field of MobileAppConfig has an
         * initializer.
         */
        public AppUpdateInfo getAPP_UPDATE_INFO() {
            return APP_UPDATE_INFO;
        }

        public String getCREATE_DATE() {
            return CREATE_DATE;
        }

        public StaticMenuUrlInfo getSTATIC_MENU_URL_INFO() {
            return STATIC_MENU_URL_INFO;
        }

        public VariablePhase getVARIABLE_PHASE() {
            return VARIABLE_PHASE;
        }

        public void setAPP_UPDATE_INFO(AppUpdateInfo APP_UPDATE_INFO) {
            this.APP_UPDATE_INFO = APP_UPDATE_INFO;
        }

        public void setCREATE_DATE(String CREATE_DATE) {
            this.CREATE_DATE = CREATE_DATE;
        }

        public void setSTATIC_MENU_URL_INFO(StaticMenuUrlInfo STATIC_MENU_URL_INFO) {
            this.STATIC_MENU_URL_INFO = STATIC_MENU_URL_INFO;
        }

        public void setVARIABLE_PHASE(VariablePhase VARIABLE_PHASE) {
            this.VARIABLE_PHASE = VARIABLE_PHASE;
        }

        /**
         * Both values are strings, so comparing VERSION_NUMBER with an installed version needs
         * numeric parsing: compared as strings, 10 orders before 9 because the first characters 1
         * and 9 are compared first.
         */
        public class AppUpdateInfo implements Serializable {
            String DOWNLOAD_URL;    // 다운로드 주소
            String VERSION_NUMBER;  // 버전 코드

            public String getDOWNLOAD_URL() {
                return DOWNLOAD_URL;
            }

            public String getVERSION_NUMBER() {
                return VERSION_NUMBER;
            }

            public void setDOWNLOAD_URL(String DOWNLOAD_URL) {
                this.DOWNLOAD_URL = DOWNLOAD_URL;
            }

            public void setVERSION_NUMBER(String VERSION_NUMBER) {
                this.VERSION_NUMBER = VERSION_NUMBER;
            }
        }

        /**
         * Twelve separate string slots, each with one getter and one setter; no slot has a
         * default, so an unset one reads as null.
         */
        public class StaticMenuUrlInfo implements Serializable {
            String ABOUT_YONHAP;
            String BOOKMARK_LIST;
            String DEL_LIST;
            String MOBILE_SERVICE;
            String MOST_VIEWED;
            String NOTICE_FORCE_LIST;
            String PUSH_LIST;
            String RSS;
            String SEARCH;
            String TOP_NEWS;
            String URS;
            String WEATHER;

            public String getABOUT_YONHAP() {
                return ABOUT_YONHAP;
            }

            public String getBOOKMARK_LIST() {
                return BOOKMARK_LIST;
            }

            public String getDEL_LIST() {
                return DEL_LIST;
            }

            public String getMOBILE_SERVICE() {
                return MOBILE_SERVICE;
            }

            public String getMOST_VIEWED() {
                return MOST_VIEWED;
            }

            public String getNOTICE_FORCE_LIST() {
                return NOTICE_FORCE_LIST;
            }

            public String getPUSH_LIST() {
                return PUSH_LIST;
            }

            public String getRSS() {
                return RSS;
            }

            public String getSEARCH() {
                return SEARCH;
            }

            public String getTOP_NEWS() {
                return TOP_NEWS;
            }

            public String getURS() {
                return URS;
            }

            public String getWEATHER() {
                return WEATHER;
            }

            /**
             * Setters store the argument as given, so passing null clears a slot that was set
             * before.
             */
            public void setABOUT_YONHAP(String ABOUT_YONHAP) {
                this.ABOUT_YONHAP = ABOUT_YONHAP;
            }

            public void setBOOKMARK_LIST(String BOOKMARK_LIST) {
                this.BOOKMARK_LIST = BOOKMARK_LIST;
            }

            public void setDEL_LIST(String DEL_LIST) {
                this.DEL_LIST = DEL_LIST;
            }

            public void setMOBILE_SERVICE(String MOBILE_SERVICE) {
                this.MOBILE_SERVICE = MOBILE_SERVICE;
            }

            public void setMOST_VIEWED(String MOST_VIEWED) {
                this.MOST_VIEWED = MOST_VIEWED;
            }

            public void setNOTICE_FORCE_LIST(String NOTICE_FORCE_LIST) {
                this.NOTICE_FORCE_LIST = NOTICE_FORCE_LIST;
            }

            public void setPUSH_LIST(String PUSH_LIST) {
                this.PUSH_LIST = PUSH_LIST;
            }

            public void setRSS(String RSS) {
                this.RSS = RSS;
            }

            public void setSEARCH(String SEARCH) {
                this.SEARCH = SEARCH;
            }

            public void setTOP_NEWS(String TOP_NEWS) {
                this.TOP_NEWS = TOP_NEWS;
            }

            public void setURS(String URS) {
                this.URS = URS;
            }

            public void setWEATHER(String WEATHER) {
                this.WEATHER = WEATHER;
            }
        }

        /**
         * Holds one message string; a caller displaying it has to handle null when it was never
         * set.
         */
        public class VariablePhase implements Serializable {
            String SRCH_LIMIT_MSG;

            public String getSRCH_LIMIT_MSG() {
                return SRCH_LIMIT_MSG;
            }

            public void setSRCH_LIMIT_MSG(String SRCH_LIMIT_MSG) {
                this.SRCH_LIMIT_MSG = SRCH_LIMIT_MSG;
            }
        }
    }
    /**
     * Holds the menu tree's own timestamp text and the top-level list of AppMenus groups.
     */
    public class MobileAppMenu implements Serializable {
        String CREATE_DATE;
        /**
         * Order in this list is whatever order was set; nothing here sorts entries by
         * DISPLAY_ORDER or SEQ.
         */
        List<AppMenus> MENUS;

        public String getCREATE_DATE() {
            return CREATE_DATE;
        }

        public List<AppMenus> getMENUS() {
            return MENUS;
        }

        public void setCREATE_DATE(String CREATE_DATE) {
            this.CREATE_DATE = CREATE_DATE;
        }

        public void setMENUS(List<AppMenus> MENUS) {
            this.MENUS = MENUS;
        }

        /**
         * Created through a MobileAppMenu instance and keeps a reference to it, as an inner class
         * does.
         */
        public class AppMenus implements Serializable {
            String CATEGORY;    // top: 상단, bottom: 하단
            /**
             * Primitive boolean, so an unset value reads false rather than null, unlike every
             * other field in this tree.
             */
            boolean IS_LEFT_MENU;
            List<AppGroupMenu> MENU;

            /**
             * Returns the raw category text; matching it against the values noted on the field is
             * left to the caller.
             */
            public String getCATEGORY() {
                return CATEGORY;
            }

            /**
             * Uses the get prefix instead of is for a primitive boolean, so code looking up the
             * property by method name has to ask for getIS_LEFT_MENU.
             */
            public boolean getIS_LEFT_MENU() {
                return IS_LEFT_MENU;
            }

            public List<AppGroupMenu> getMENU() {
                return MENU;
            }

            public void setCATEGORY(String CATEGORY) {
                this.CATEGORY = CATEGORY;
            }

            public void setIS_LEFT_MENU(boolean IS_LEFT_MENU) {
                this.IS_LEFT_MENU = IS_LEFT_MENU;
            }

            public void setMENU(List<AppGroupMenu> MENU) {
                this.MENU = MENU;
            }

            /**
             * Declares every field of AppChildMenu plus MENU, so group entries can hold children
             * while child entries cannot nest further; the tree therefore stops two levels below
             * AppMenus.
             */
            public class AppGroupMenu implements Serializable {
                String DEPTH;   // menu or group
                /**
                 * Order is stored as text, so sorting needs numeric parsing: compared as strings,
                 * 10 sorts before 2.
                 */
                String DISPLAY_ORDER;
                String FOOTER_TYPE; // menu type; web, game
                String ICON_SET;    // menu image type; single, double
                String ICON_URL;    // menu image url
                String ID;          // menu id
                /**
                 * A string rather than a boolean, so a test must compare against the exact letter;
                 * equals is case-sensitive, so y would not match Y.
                 */
                String IS_FAVORITE; // favorite; Y, N
                String LINK_TYPE;   // menu action type; inner_language, class, url, system_browser
                String LINK_VALUE;  // menu action type value; if action type is url, system_browser then LINK_VALUE is external link url
                /**
                 * Shares the name MENU with the list in AppMenus but holds AppChildMenu items;
                 * null until setMENU runs.
                 */
                List<AppChildMenu> MENU;
                String NAME;
                /**
                 * Links an entry to a group by id alongside the nesting through MENU; this class
                 * does not keep the two in step.
                 */
                String PARENT_ID;   // group menu id
                String SEQ;
                String TYPE;    // icon type; all, phone, pc, tablet
                String VIEW_NAME;   // menu label to show in the app

                /**
                 * Getters return stored values directly with no defaults, so any unset attribute
                 * comes back as null.
                 */
                public String getDEPTH() {
                    return DEPTH;
                }

                public String getDISPLAY_ORDER() {
                    return DISPLAY_ORDER;
                }

                public String getFOOTER_TYPE() {
                    return FOOTER_TYPE;
                }

                public String getICON_SET() {
                    return ICON_SET;
                }

                public String getICON_URL() {
                    return ICON_URL;
                }

                public String getID() {
                    return ID;
                }

                public String getIS_FAVORITE() {
                    return IS_FAVORITE;
                }

                public String getLINK_TYPE() {
                    return LINK_TYPE;
                }

                /**
                 * The meaning of this value depends on LINK_TYPE; no code here checks that the
                 * pair is consistent.
                 */
                public String getLINK_VALUE() {
                    return LINK_VALUE;
                }

                /**
                 * Returns the stored list itself, so adding or removing children through it
                 * changes this entry.
                 */
                public List<AppChildMenu> getMENU() {
                    return MENU;
                }

                public String getNAME() {
                    return NAME;
                }

                public String getPARENT_ID() {
                    return PARENT_ID;
                }

                public String getSEQ() {
                    return SEQ;
                }

                public String getTYPE() {
                    return TYPE;
                }

                public String getVIEW_NAME() {
                    return VIEW_NAME;
                }

                /**
                 * Setters assign without validation or trimming, so any text, including null, is
                 * accepted.
                 */
                public void setDEPTH(String DEPTH) {
                    this.DEPTH = DEPTH;
                }

                public void setDISPLAY_ORDER(String DISPLAY_ORDER) {
                    this.DISPLAY_ORDER = DISPLAY_ORDER;
                }

                public void setFOOTER_TYPE(String FOOTER_TYPE) {
                    this.FOOTER_TYPE = FOOTER_TYPE;
                }

                public void setICON_SET(String ICON_SET) {
                    this.ICON_SET = ICON_SET;
                }

                public void setICON_URL(String ICON_URL) {
                    this.ICON_URL = ICON_URL;
                }

                public void setID(String ID) {
                    this.ID = ID;
                }

                public void setIS_FAVORITE(String IS_FAVORITE) {
                    this.IS_FAVORITE = IS_FAVORITE;
                }

                public void setLINK_TYPE(String LINK_TYPE) {
                    this.LINK_TYPE = LINK_TYPE;
                }

                public void setLINK_VALUE(String LINK_VALUE) {
                    this.LINK_VALUE = LINK_VALUE;
                }

                public void setMENU(List<AppChildMenu> MENU) {
                    this.MENU = MENU;
                }

                public void setNAME(String NAME) {
                    this.NAME = NAME;
                }

                public void setPARENT_ID(String PARENT_ID) {
                    this.PARENT_ID = PARENT_ID;
                }

                public void setSEQ(String SEQ) {
                    this.SEQ = SEQ;
                }

                public void setTYPE(String TYPE) {
                    this.TYPE = TYPE;
                }

                public void setVIEW_NAME(String VIEW_NAME) {
                    this.VIEW_NAME = VIEW_NAME;
                }

                /**
                 * Inner class four levels deep, so creating one needs an AppGroupMenu instance,
                 * and serializing it also writes the group, its AppMenus, the MobileAppMenu and
                 * the root model.
                 */
                public class AppChildMenu implements Serializable {
                    /**
                     * Same field names as AppGroupMenu but declared separately, so adding a field
                     * to one class leaves the other unchanged.
                     */
                    String DEPTH;
                    String DISPLAY_ORDER;
                    String FOOTER_TYPE;
                    String ICON_SET;
                    String ICON_URL;
                    String ID;
                    String IS_FAVORITE;
                    String LINK_TYPE;
                    String LINK_VALUE;
                    String NAME;
                    /**
                     * Stored independently of the enclosing AppGroupMenu that this inner instance
                     * already references, so the two can disagree.
                     */
                    String PARENT_ID;
                    String SEQ;
                    String TYPE;
                    String VIEW_NAME;

                    /**
                     * Getters return fields directly; an unset field reads as null.
                     */
                    public String getDEPTH() {
                        return DEPTH;
                    }

                    public String getDISPLAY_ORDER() {
                        return DISPLAY_ORDER;
                    }

                    public String getFOOTER_TYPE() {
                        return FOOTER_TYPE;
                    }

                    public String getICON_SET() {
                        return ICON_SET;
                    }

                    public String getICON_URL() {
                        return ICON_URL;
                    }

                    public String getID() {
                        return ID;
                    }

                    public String getIS_FAVORITE() {
                        return IS_FAVORITE;
                    }

                    public String getLINK_TYPE() {
                        return LINK_TYPE;
                    }

                    public String getLINK_VALUE() {
                        return LINK_VALUE;
                    }

                    public String getNAME() {
                        return NAME;
                    }

                    public String getPARENT_ID() {
                        return PARENT_ID;
                    }

                    public String getSEQ() {
                        return SEQ;
                    }

                    public String getTYPE() {
                        return TYPE;
                    }

                    public String getVIEW_NAME() {
                        return VIEW_NAME;
                    }

                    /**
                     * Setters only assign; a child entry may carry any DEPTH or LINK_TYPE text,
                     * because no value is checked here.
                     */
                    public void setDEPTH(String DEPTH) {
                        this.DEPTH = DEPTH;
                    }

                    public void setDISPLAY_ORDER(String DISPLAY_ORDER) {
                        this.DISPLAY_ORDER = DISPLAY_ORDER;
                    }

                    public void setFOOTER_TYPE(String FOOTER_TYPE) {
                        this.FOOTER_TYPE = FOOTER_TYPE;
                    }

                    public void setICON_SET(String ICON_SET) {
                        this.ICON_SET = ICON_SET;
                    }

                    public void setICON_URL(String ICON_URL) {
                        this.ICON_URL = ICON_URL;
                    }

                    public void setID(String ID) {
                        this.ID = ID;
                    }

                    public void setIS_FAVORITE(String IS_FAVORITE) {
                        this.IS_FAVORITE = IS_FAVORITE;
                    }

                    public void setLINK_TYPE(String LINK_TYPE) {
                        this.LINK_TYPE = LINK_TYPE;
                    }

                    public void setLINK_VALUE(String LINK_VALUE) {
                        this.LINK_VALUE = LINK_VALUE;
                    }

                    public void setNAME(String NAME) {
                        this.NAME = NAME;
                    }

                    public void setPARENT_ID(String PARENT_ID) {
                        this.PARENT_ID = PARENT_ID;
                    }

                    public void setSEQ(String SEQ) {
                        this.SEQ = SEQ;
                    }

                    public void setTYPE(String TYPE) {
                        this.TYPE = TYPE;
                    }

                    /**
                     * The tree offers no method that walks or flattens its levels, so callers
                     * traverse the nested lists themselves.
                     */
                    public void setVIEW_NAME(String VIEW_NAME) {
                        this.VIEW_NAME = VIEW_NAME;
                    }
                }
            }
        }
    }

}
