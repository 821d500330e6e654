/*
 * Maps string rank codes from "-1" to "15" to a display name and to a left and a right chat-bubble
 * drawable id. A static initializer fills three public static HashMaps once, when the class is
 * initialized, so they are full before any getter runs. Lookups of unknown codes fall back instead
 * of returning null: getRankName gives the top rank's name, and the bubble getters use the entry
 * stored under "15".
 */
package com.jalvonex.quickwork.config;

import com.jalvonex.quickwork.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 学霸等级名称与聊天气泡对应表
 */
public class StudyGodCode {
    /**
     * Codes are decimal strings because they serve as HashMap<String,...> keys; an int rank must
     * be converted first (3 becomes "3"), or every lookup falls back to the top rank.
     */
    public static final String xueba0 = "0";        //00:  学霸：学徒
    public static final String xueba1 = "1";        //00:  学霸：一段
    public static final String xueba2 = "2";        //00:  学霸：二段
    public static final String xueba3 = "3";        //00:  学霸：三段
    public static final String xuezun1 = "4";       //00:  学尊：一段
    public static final String xuezun2 = "5";       //00:  学尊：二段
    public static final String xuezun3 = "6";       //00:  学尊：三段
    public static final String xueshen1 = "7";      //00:  学神：一段
    public static final String xueshen2 = "8";      //00:  学神：二段
    public static final String xueshen3 = "9";      //00:  学神：三段
    public static final String xueshen4 = "10";     //00:  学神：四段
    public static final String xuesheng1 = "11";    //00:  学圣：一段
    public static final String xuesheng2 = "12";    //00:  学圣：二段
    public static final String xuesheng3 = "13";    //00:  学圣：三段
    public static final String xuesheng4 = "14";    //00:  学圣：四段
    public static final String xuehuang = "15";     //00:  学皇
    /**
     * The only negative code: its name entry is empty and its bubbles are the plain bg_chat_*
     * drawables rather than chat_item_*.
     */
    public static final String noXueba = "-1";      //普通

    //等级编号对应名字
    public static Map<String,String> rankMap = new HashMap<String,String>();
    //等级编号对应气泡
    public static Map<String,Integer> leftQipaoMap = new HashMap<String,Integer>();
    /**
     * Same keys as leftQipaoMap, holding the right-side bubble. Both maps are public and mutable,
     * so a put from elsewhere changes what every getter returns.
     */
    public static Map<String,Integer> rightQipaoMap = new HashMap<String,Integer>();
    /**
     * The || short-circuits, so Integer.valueOf only parses codes already found in rankMap, and a
     * null or non-numeric unknown code reaches the fallback without throwing. For example, "20"
     * and null both give 学皇, "-1" gives an empty name, and "7" gives 学神一段.
     */
    public static String getRankName(String rankCode){
        if(rankMap.get(rankCode) == null || 15 < Integer.valueOf(rankCode))
            return "学皇";
        else
            return rankMap.get(rankCode);
    }

    /**
     * Reads the map twice and auto-unboxes the Integer into an int. A missing code such as "16" or
     * "-2" takes the "15" entry, chat_item_left6.
     */
    public static  int getLeftQipao(String num){
        return leftQipaoMap.get(num)==null? leftQipaoMap.get("15"):leftQipaoMap.get(num);
    }
    public static  int getRightQipao(String num){
        return rightQipaoMap.get(num)==null? rightQipaoMap.get("15"):rightQipaoMap.get(num);
    }
    static {
        rankMap.put(noXueba, "");
        rankMap.put(xueba0, "学霸学徒");
        rankMap.put(xueba1, "学霸一段");
        rankMap.put(xueba2, "学霸二段");
        rankMap.put(xueba3, "学霸三段");
        rankMap.put(xuezun1, "学尊一段");
        rankMap.put(xuezun2, "学尊二段");
        rankMap.put(xuezun3, "学尊三段");
        rankMap.put(xueshen1, "学神一段");
        rankMap.put(xueshen2, "学神二段");
        rankMap.put(xueshen3, "学神三段");
        rankMap.put(xueshen4, "学神四段");
        rankMap.put(xuesheng1, "学圣一段");
        rankMap.put(xuesheng2, "学圣二段");
        rankMap.put(xuesheng3, "学圣三段");
        rankMap.put(xuesheng4, "学圣四段");
        rankMap.put(xuehuang, "学皇");

        // Bubbles are grouped by tier, not by step: code 0 alone gets left1, codes 1–3 share
        // left2, 4–6 left3, 7–10 left4, 11–14 left5 and 15 left6. The "15" entry must stay,
        // because both getters fall back to it.
        leftQipaoMap.put(noXueba, R.drawable.bg_chat_left);//普通气泡
        leftQipaoMap.put(xueba0, R.drawable.chat_item_left1);// 学霸学徒
        leftQipaoMap.put(xueba1, R.drawable.chat_item_left2);// 学霸一段
        leftQipaoMap.put(xueba2, R.drawable.chat_item_left2);// 学霸二段
        leftQipaoMap.put(xueba3, R.drawable.chat_item_left2);// 学霸三段
        leftQipaoMap.put(xuezun1, R.drawable.chat_item_left3);// 学尊一段
        leftQipaoMap.put(xuezun2, R.drawable.chat_item_left3);// 学尊二段
        leftQipaoMap.put(xuezun3, R.drawable.chat_item_left3);// 学尊三段
        leftQipaoMap.put(xueshen1, R.drawable.chat_item_left4);// 学神一段
        leftQipaoMap.put(xueshen2, R.drawable.chat_item_left4);// 学神二段
        leftQipaoMap.put(xueshen3, R.drawable.chat_item_left4);// 学神三段
        leftQipaoMap.put(xueshen4, R.drawable.chat_item_left4);// 学神四段
        leftQipaoMap.put(xuesheng1, R.drawable.chat_item_left5);// 学圣一段
        leftQipaoMap.put(xuesheng2, R.drawable.chat_item_left5);// 学圣二段
        leftQipaoMap.put(xuesheng3, R.drawable.chat_item_left5);// 学圣三段
        leftQipaoMap.put(xuesheng4, R.drawable.chat_item_left5);// 学圣四段
        leftQipaoMap.put(xuehuang, R.drawable.chat_item_left6);// 学皇
        // The same tier grouping as the left map, using the right_N drawables.
        rightQipaoMap.put(noXueba, R.drawable.bg_chat_right);//普通气泡
        rightQipaoMap.put(xueba0, R.drawable.chat_item_right1);// 学霸学徒
        rightQipaoMap.put(xueba1, R.drawable.chat_item_right2);// 学霸一段
        rightQipaoMap.put(xueba2, R.drawable.chat_item_right2);// 学霸二段
        rightQipaoMap.put(xueba3, R.drawable.chat_item_right2);// 学霸三段
        rightQipaoMap.put(xuezun1, R.drawable.chat_item_right3);// 学尊一段
        rightQipaoMap.put(xuezun2, R.drawable.chat_item_right3);// 学尊二段
        rightQipaoMap.put(xuezun3, R.drawable.chat_item_right3);// 学尊三段
        rightQipaoMap.put(xueshen1, R.drawable.chat_item_right4);// 学神一段
        rightQipaoMap.put(xueshen2, R.drawable.chat_item_right4);// 学神二段
        rightQipaoMap.put(xueshen3, R.drawable.chat_item_right4);// 学神三段
        rightQipaoMap.put(xueshen4, R.drawable.chat_item_right4);// 学神四段
        rightQipaoMap.put(xuesheng1, R.drawable.chat_item_right5);// 学圣一段
        rightQipaoMap.put(xuesheng2, R.drawable.chat_item_right5);// 学圣二段
        rightQipaoMap.put(xuesheng3, R.drawable.chat_item_right5);// 学圣三段
        rightQipaoMap.put(xuesheng4, R.drawable.chat_item_right5);// 学圣四段
        rightQipaoMap.put(xuehuang, R.drawable.chat_item_right6);// 学皇
    }
}
