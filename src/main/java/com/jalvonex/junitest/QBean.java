/*
 * Plain data holder with getters and setters for a number, a question count and a list of
 * QuestionBean items.
 */
package com.jalvonex.junitest;

import com.jalvonex.quickwork.bean.QuestionBean;

import java.util.List;

public class QBean {

    private int P_num;
    private int P_quescount;
    /**
     * The list is stored and returned as given, without copying.
     */
    private List<QuestionBean> P_question;
    public int getP_num() {
        return P_num;
    }
    public void setP_num(int p_num) {
        P_num = p_num;
    }
    public int getP_quescount() {
        return P_quescount;
    }
    public void setP_quescount(int p_quescount) {
        P_quescount = p_quescount;
    }
    public List<QuestionBean> getP_question() {
        return P_question;
    }
    public void setP_question(List<QuestionBean> p_question) {
        P_question = p_question;
    }
    
    

   
}
