/*
 * Holds a result as a boolean flag, a message string and a response string, each behind a plain
 * accessor; unlike the other models it does not implement Serializable.
 */
package kr.co.valdaren.YonhapNewsSpain.net.model;

public class UserInsertModel {
    String responseData;
    String resultMsg;
    /**
     * Primitive, so it reads false until setReturnCd(true) runs.
     */
    boolean returnCd;

    public String getResponseData() {
        return responseData;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public boolean isReturnCd() {
        return returnCd;
    }

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public void setReturnCd(boolean returnCd) {
        this.returnCd = returnCd;
    }
}
