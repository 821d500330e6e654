// Replacement for the QuickWork backend (not the real server): every HTTP path that the app calls, answered from in-memory state.
package quickworkserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalvonex.quickwork.config.Constant;
import com.jalvonex.quickwork.config.ReportTypeCons;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Stand-in for the QuickWork backend: in-memory state and every HTTP path the app calls. */
final class Api {
    static final String UNREAD = "0001-01-01 00:00:00", PHOTO = "http://pic2.homework-app.example/img/photo/boydef.gif",
            PIC = "http://zuoyepic1.example/upload/qwpic", APK = "http://homework.example/apk/QuickWork", SEP = "[\\f]";
    static final Gson G = new GsonBuilder().disableHtmlEscaping().create();
    static final String[] GRADES = {"x1", "x2", "x3", "x4", "x5", "x6", "c1", "c2", "c3", "g1", "g2", "g3"};
    static final String[] SUBJ = {"", "语文", "数学", "英语", "物理", "化学", "地理", "历史", "政治", "生物"};
    static final int[] STAGE = {7, 15, 30}, STAGE_AWARD = {10, 20, 50};
    static final long RUSH_MS = 1000L * Integer.getInteger("quickwork.rush.seconds", 1800);
    static final long RISE_MS = 1000L * Integer.getInteger("quickwork.rise.seconds", 86400);
    static final RuntimeException NOSESSION = new RuntimeException("NL");
    static final Map<String, String> MSG = new HashMap<String, String>();
    static {
        String[] m = {"1-001", "操作成功", "2-001", "参数错误", "2-002", "验证码错误", "2-003", "加密串错误", "2-004", "输入字数过长",
            "3-001", "账号或密码错误", "3-002", "用户被锁定", "3-005", "魔豆不足", "3-006", "手机达到注册量", "3-008", "查询用户信息错误",
            "3-009", "修改年级超过限制次数", "3-010", "用户未绑定手机", "3-011", "短信验证码超过次数限制", "3-013", "QQ号未绑定魔方号",
            "3-015", "原密码错误", "3-016", "该QQ号已经绑定了其他的魔方号", "5-001", "其他错误", "6-001", "问题不存在", "6-002", "答案不存在",
            "6-003", "该数据已存在", "6-004", "该答案已赞过", "6-005", "此题已被其他童鞋\"得手\"啦", "6-006", "问题已闭合",
            "6-008", "不能重复回答", "6-009", "不能回答自己的提问", "6-014", "你已经有一道题目求助，请等待结果", "7-001", "上传文件为空",
            "8-001", "已经签到过了", "10-004", "未停止"};
        for (int i = 0; i < m.length; i += 2) MSG.put(m[i], m[i + 1]);
    }

    static final class Req {
        String path = "", sid, cap, remote = "";
        final Map<String, String> p = new HashMap<String, String>();
        byte[] file;
    }

    static final class Res {
        String type = "application/json; charset=utf-8";
        byte[] body;
        int code = 200;
        final List<String> cookies = new ArrayList<String>();
    }

    static final class U {
        int id, edu, wenli, pushType, beans, exp, xb = -1, protect, gradeUsed, gradeYear, praise, seenRound;
        String pwd, alias, photo = PHOTO, inclass, seed = "", qq = "", phone = "", goodat = "", manifesto = "";
        boolean locked, xbOpened;
        long reg = System.currentTimeMillis();
    }

    static final class Q {
        int id, asker, sub, grade, pattern, offer, finish, clicks, report, shareType = -1;
        String body, pic, source;
        long time = System.currentTimeMillis(), firstAns, rushAt;
        final List<Integer> curr = new ArrayList<Integer>(), party = new ArrayList<Integer>(), gaveUp = new ArrayList<Integer>();
        Rep inform;
    }

    static final class A {
        int id, qid, uid, type, adopt, report;
        String body, pic, source;
        long time = System.currentTimeMillis();
        final Set<Integer> likes = new HashSet<Integer>();
        Rep inform;
    }

    static final class C {
        int aid, from;
        String type, body, pic;
        long time = System.currentTimeMillis();
    }

    static final class M {
        int id, to, from, type, pattern, qid, aid;
        String text;
        long time = System.currentTimeMillis(), read;
    }

    static final class Rep {
        int id, type, qid, aid, by, against, quser, qtype, state, apply;
        long time = System.currentTimeMillis();
    }

    static final class Goods {
        int id, zone, need, total, surplus, status = 1;
        String title, sub, desc;
    }

    static final class Round {
        int id, level;
        long end;
        boolean settled;
        final List<Integer> members = new ArrayList<Integer>(), promoted = new ArrayList<Integer>();
        final Map<Integer, Integer> award = new HashMap<Integer, Integer>();
    }

    static final class Ch {
        int id, uid, round, brains, attach;
        long start = System.currentTimeMillis(), end;
        boolean failed;
        final List<Integer> ans = new ArrayList<Integer>(), give = new ArrayList<Integer>();
    }

    Im im;
    private final SecureRandom rnd = new SecureRandom();
    private int seq = 1000, uidSeq = 100000;
    final Map<Integer, U> users = new LinkedHashMap<Integer, U>();
    private final Map<String, Integer> sessions = new HashMap<String, Integer>(), tickets = new HashMap<String, Integer>(),
            guids = new HashMap<String, Integer>(), counters = new HashMap<String, Integer>();
    private final Map<String, String> captchas = new HashMap<String, String>(), smsCodes = new HashMap<String, String>();
    private final Map<Integer, String[]> phoneCodes = new HashMap<Integer, String[]>();
    private final Map<Integer, Q> qs = new LinkedHashMap<Integer, Q>();
    private final Map<Integer, A> as = new LinkedHashMap<Integer, A>();
    private final List<C> convs = new ArrayList<C>();
    private final List<M> msgs = new ArrayList<M>();
    private final List<Object[]> bills = new ArrayList<Object[]>(), follows = new ArrayList<Object[]>(),
            signs = new ArrayList<Object[]>(), exchanges = new ArrayList<Object[]>(), trends = new ArrayList<Object[]>(),
            diary = new ArrayList<Object[]>(), feedback = new ArrayList<Object[]>();
    private final Map<Integer, Rep> reps = new LinkedHashMap<Integer, Rep>();
    private final Map<Integer, Goods> goods = new LinkedHashMap<Integer, Goods>();
    private final List<Round> rounds = new ArrayList<Round>();
    private final Map<Integer, Ch> chs = new LinkedHashMap<Integer, Ch>();
    private final Map<Integer, byte[]> pics = new HashMap<Integer, byte[]>();
    private final Set<String> praises = new HashSet<String>();
    private final byte[][] keys;
    private Req r;
    private Res res;
    private U me;

    Api() {
        String k = Constant.DES_KEY;
        byte[] hex = new byte[8];
        for (int i = 0; i < 8; i++) hex[i] = (byte) (hexv(k.charAt(2 * i)) * 16 + hexv(k.charAt(2 * i + 1)));
        byte[] raw = new byte[8];
        System.arraycopy(k.getBytes(StandardCharsets.UTF_8), 0, raw, 0, 8);
        keys = new byte[][]{hex, raw};
        String[][] cat = {{"0", "精美笔记本", "学霸同款", "200", "50"}, {"1", "卡通书包", "开学必备", "800", "20"},
            {"2", "学习机", "高等级专享", "3000", "5"}};
        for (String[] c : cat) {
            Goods g = new Goods();
            g.id = ++seq;
            g.zone = Integer.parseInt(c[0]);
            g.title = c[1];
            g.sub = c[2];
            g.desc = c[1] + "，" + c[2];
            g.need = Integer.parseInt(c[3]);
            g.total = g.surplus = Integer.parseInt(c[4]);
            goods.put(g.id, g);
        }
        for (String id : System.getProperty("quickwork.moderators", "").split(",")) {
            if (!id.trim().isEmpty()) counters.put("mod:" + id.trim(), 2);
        }
    }

    /** Sample.encrypt derives its DES key from pairs of characters ('a'..'f' as hex, the rest as c-48). */
    private static int hexv(char c) {
        return c >= 'a' && c <= 'f' ? c - 'a' + 10 : c - 48;
    }

    // ---------------------------------------------------------------- entry

    synchronized Res call(Req req) {
        r = req;
        res = new Res();
        Integer uid = r.sid == null ? null : sessions.get(r.sid);
        me = uid == null ? null : users.get(uid);
        settle();
        Object o;
        try {
            o = route(r.path);
        } catch (RuntimeException e) {
            if (e != NOSESSION) throw e;
            o = "NL";
        }
        if (o == null) {
            res.code = 404;
            o = "";
        }
        if (o instanceof byte[]) {
            res.body = (byte[]) o;
        } else {
            if (o instanceof String) res.type = "text/plain; charset=utf-8";
            res.body = (o instanceof String ? (String) o : G.toJson(o)).getBytes(StandardCharsets.UTF_8);
        }
        return res;
    }

    private Object route(String path) {
        switch (path) {
            // accounts
            case "/account/loginappsecurity": return login(user(s("id")), dec(s("pwd")));
            case "/account/appqqlogin": {
                U u = byQq(s("openId"));
                return u == null ? err("3-013") : login(u, u.pwd);
            }
            case "/account/registappsecurity": return regist(dec(s("pwd")), "");
            case "/account/registapps": return regist(s("pwd"), s("openId"));
            case "/account/appbindqq": {
                U u = me(), o = byQq(s("openId"));
                if (s("openId").isEmpty()) return err("2-001");
                if (o != null && o != u) return err("3-016");
                u.qq = s("openId");
                return ok("");
            }
            case "/comm/makecaptchas": return captcha();
            case "/account/checkcommoncodes": {
                String c = r.cap == null ? null : captchas.get(r.cap);
                if (c == null) c = captchas.get("ip:" + r.remote);
                if (c == null || !c.equalsIgnoreCase(s("code"))) return err("2-002");
                U u = user(s("id"));
                if (u == null || u.phone.isEmpty()) return err("2-001");
                captchas.values().remove(c);
                String mes = token();
                tickets.put(mes, u.id);
                return ok(m("phone", u.phone.substring(0, 3) + "****" + u.phone.substring(7), "mes", mes));
            }
            case "/account/sendcodeapps": {
                U u = user(s("id"));
                Integer t = tickets.get(s("mes"));
                if (u == null || t == null || t != u.id) return err("2-001");
                if (count("sms:" + u.id + ":" + day(now())) > 5) return err("3-011");
                String code = digits(6);
                smsCodes.put("" + u.id, code);
                QuickWorkServer.SMS.add(new String[]{u.phone, "【QuickWork】找回密码验证码：" + code});
                return ok("");
            }
            case "/account/checkphonecodes": {
                if (s("code").isEmpty() || !s("code").equals(smsCodes.get(s("id")))) return err("2-002");
                smsCodes.remove(s("id"));
                String g = UUID.randomUUID().toString().replace("-", "");
                guids.put(g, Integer.valueOf(s("id")));
                return ok(g);
            }
            case "/account/findpwdchappsecurity": {
                U u = user(s("id"));
                Integer g = guids.get(s("guid").replace("\"", ""));
                if (u == null || g == null || g != u.id) return err("2-001");
                String p = dec(s("pwd"));
                if (p == null) return err("2-003");
                if (p.length() < 6 || p.length() > 20) return err("2-001");
                guids.remove(s("guid").replace("\"", ""));
                u.pwd = p;
                return ok("");
            }
            case "/user/updatepwdappsecurity": {
                U u = me();
                String p = dec(s("pwd")), o = dec(s("opwd"));
                if (p == null || o == null) return err("2-003");
                if (!o.equals(u.pwd)) return err("3-015");
                if (p.length() < 6 || p.length() > 20) return err("2-001");
                u.pwd = p;
                return ok("");
            }
            case "/user/updateinfoapps": {
                U u = me();
                if (!"2".equals(s("type")) || s("content").trim().isEmpty()) return "-2";
                if (width(s("content")) > 20) return err("2-004");
                u.alias = s("content").trim();
                return ok("");
            }
            case "/account/sendphonecodes": {
                U u = me();
                if (!s("phone").matches("1\\d{10}")) return err("2-001");
                if (count("bind:" + u.id + ":" + day(now())) > 5) return err("3-011");
                String code = digits(6);
                phoneCodes.put(u.id, new String[]{s("phone"), code});
                QuickWorkServer.SMS.add(new String[]{s("phone"), "【QuickWork】绑定手机验证码：" + code});
                return ok("");
            }
            case "/account/bingphones": {
                U u = me();
                String[] pc = phoneCodes.get(u.id);
                if (pc == null || !pc[1].equals(s("code"))) return err("2-002");
                phoneCodes.remove(u.id);
                u.phone = pc[0];
                return ok("");
            }
            case "/grzx/userbindinfo": {
                U u = me();
                return ok(m("P_phone", u.phone, "P_bindQQ", u.qq.isEmpty() ? "0" : "1"));
            }
            case "/grzx/getmodifytimes": return ok(gradeUsed(me()));
            case "/grzx/updateuserclass": {
                U u = me();
                if (gnum(s("u_grade")) == 0) return err("2-001");
                if (gradeUsed(u) >= 6) return err("3-009");
                u.inclass = s("u_grade");
                u.gradeUsed++;
                return ok("");
            }
            case "/grzx/uploaduserphoto": {
                U u = me();
                if (r.file == null || r.file.length == 0) return err("7-001");
                String url = store();
                if (!s("fileExt").isEmpty()) return url;
                u.photo = url;
                return ok(m("state", "0", "photoUrl", url));
            }
            case "/user/getuserbean": return ok(me().beans);
            case "/user/getuserbyids": {
                me();
                List<Object> l = new ArrayList<Object>();
                for (String id : s("ids").split(",")) {
                    U u = user(id);
                    if (u != null) l.add(m("P_photo", u.photo, "P_alias", u.alias));
                }
                return l;
            }
            case "/account/getregistcount": return ok(users.size());
            case "/iteration/user/getuserinfo": {
                U u = me(), t = s("uid").isEmpty() ? u : user(s("uid"));
                return t == null ? err("3-008") : ok(info(t));
            }
            case "/iteration/comm/getuserinfo": {
                U u = me();
                return ok(m("P_dosub", u.goodat, "pushtype", u.pushType));
            }
            case "/iteration/user/setuserpushtype": me().pushType = i("pushType", 0); return ok("");
            case "/myquest/setusergoodssub": {
                U u = me();
                int sub = i("sub", 0);
                if (sub < 1 || sub > 9) return "-3";
                u.goodat = s("sub");
                return "0";
            }
            case "/iteration/user/feedback": feedback.add(new Object[]{me().id, s("data"), now()}); return ok("");
            // start-up and home
            case "/iteration/comm/checkupdate": {
                String v = System.getProperty("quickwork.release", "");
                return ok(m("P_ver", v, "P_dsc", v.isEmpty() ? "" : "QuickWork " + v, "P_url", v.isEmpty() ? "" : APK + v + ".apk",
                    "P_store", "", "P_level", "0", "P_time", ""));
            }
            case "/iteration/comm/geth5config":
                return ok(m("maxCloseCount", 3, "shareConfig", Collections.singletonList(m("id", 1, "shareTitle",
                    "我在QuickWork发起了挑战", "shareContent", "这道题你会吗？快来帮我解答吧！", "sharePic",
                    "http://service.example/Content/Css/H5/Img/share.png"))));
            case "/iteration/comm/getshare":
                return ok(m("_id", "", "P_body", "", "P_title", "", "P_type", 0, "P_url", "", "P_shareText", "", "P_sharePic", ""));
            case "/iteration/comm/getqcount": {
                int solved = 0, open = 0;
                for (Q q : qs.values()) {
                    if (q.finish == 1) solved++;
                    else if (q.finish == 0) open++;
                }
                return ok(m("P_solve", "" + solved, "P_rob", "" + open, "P_challenge", "" + chs.size()));
            }
            case "/super/home/getracetrend": {
                me();
                long since = l(s("updateTime")), last = since;
                List<Object> l = new ArrayList<Object>();
                for (Object[] t : trends) {
                    if ((Long) t[0] > since) {
                        l.add(t[1]);
                        last = (Long) t[0];
                    }
                }
                return ok(m("P_updateTime", "" + last, "P_trends", l));
            }
            case "/super/comm/makeeventcount": count("event:" + s("eventName")); return ok("");
            case "/iteration/comm/smunload": count("unload:" + s("phoneid")); return ok("");
            // asking and answering
            case "/upload/uploadwendapicnew": {
                me();
                return r.file == null || r.file.length == 0 ? err("7-001") : ok(store());
            }
            case "/iteration/qeustion/addquestion": return addQuestion(me());
            case "/iteration/user/getusertalkcount": return ok(m("count", Math.max(0, 3 - talkToday(me()))));
            case "/iteration/qeustion/getquestionlist": return questionList(me());
            case "/iteration/comm/addqclick": {
                me();
                Q q = q(s("qId"));
                if (q != null) q.clicks++;
                return ok("");
            }
            case "/iteration/qeustion/getquestiondetail": {
                U u = me();
                Q q = q(s("qId"));
                if (q == null) return err("6-001");
                expire(q);
                List<Object> l = new ArrayList<Object>();
                for (A a : answersOf(q.id, -1)) l.add(answerItem(a));
                int accept = 0;
                for (Integer p : q.party) if (p != q.asker) accept++;
                return ok(m("P_question", questionItem(q, u), "P_answer", l, "P_h5Share",
                    m("P_sharetype", q.shareType, "P_acceptcount", "" + accept, "P_giveupcount", "" + q.gaveUp.size())));
            }
            case "/iteration/qeustion/replenishques": return replenish(me());
            case "/iteration/answer/getotheranswer": {
                me();
                List<Object> l = new ArrayList<Object>();
                Q q = q(s("qId"));
                if (q == null) return err("6-001");
                for (A a : answersOf(q.id, 0)) if (a.adopt < 0) l.add(answerItem(a));
                return ok(l);
            }
            case "/iteration/comm/praiseanswer": {
                U u = me();
                A a = a(s("aId"));
                if (a == null) return err("6-002");
                return a.likes.add(u.id) ? ok("") : err("6-004");
            }
            case "/iteration/answer/getanswerstate": {
                me();
                return ok(a(s("aId")) != null ? "1" : "0");
            }
            case "/iteration/answer/raceanswerhome":
            case "/iteration/answer/raceanswer": return race(me(), q(s("qId")), null);
            case "/iteration/answer/answerques": return answer(me());
            case "/iteration/answer/attachanswer": return attach(me());
            case "/iteration/answer/getattachanswerlist": return chat(me());
            case "/iteration/answer/cancelanswer": {
                U u = me();
                Q q = q(s("qId"));
                if (q == null) return err("6-001");
                if (q.curr.contains(u.id)) {
                    q.curr.remove((Integer) u.id);
                    q.gaveUp.add(u.id);
                }
                Ch c = ch(u);
                if (c != null && !c.give.contains(q.id)) {
                    c.give.add(q.id);
                    if (c.give.size() >= 5) finishCh(c, true);
                }
                return ok("");
            }
            case "/iteration/answer/dealanswer": return deal(me());
            // user centre
            case "/iteration/user/attentuser": {
                U u = me(), t = user(s("userId"));
                if (t == null || t == u) return err("2-001");
                Object[] f = follow(u.id, t.id);
                if ("1".equals(s("type"))) follows.remove(f);
                else if (f == null) follows.add(new Object[]{++seq, u.id, t.id});
                return ok("");
            }
            case "/iteration/user/getuseratts": {
                U u = me();
                int who = i("userId", u.id), max = i("maxId", 0), n = i("count", 20);
                boolean fans = "2".equals(s("type"));
                List<Object> l = new ArrayList<Object>();
                for (int k = follows.size() - 1; k >= 0 && l.size() < n; k--) {
                    Object[] f = follows.get(k);
                    if ((Integer) f[fans ? 2 : 1] != who || (max > 0 && (Integer) f[0] >= max)) continue;
                    U o = users.get((Integer) f[fans ? 1 : 2]);
                    l.add(m("P_id", "" + f[0], "P_uId", "" + o.id, "P_alias", o.alias, "P_photo", o.photo, "P_level",
                        "" + lvl(o.exp), "P_attr", follow(u.id, o.id) != null ? 1 : 0));
                }
                return ok(l);
            }
            case "/iteration/user/getuseranswers": {
                U u = me(), t = s("userId").isEmpty() ? u : user(s("userId"));
                if (t == null) return err("3-008");
                int max = i("maxId", 0), n = i("count", 10);
                boolean done = "2".equals(s("type"));
                List<A> mine = new ArrayList<A>();
                for (A a : as.values()) if (a.uid == t.id && a.type == 0) mine.add(a);
                List<Object> l = new ArrayList<Object>();
                for (int k = mine.size() - 1; k >= 0 && l.size() < n; k--) {
                    A a = mine.get(k);
                    Q q = qs.get(a.qid);
                    if ((q.finish != 0) != done || (max > 0 && q.id >= max)) continue;
                    U ask = users.get(q.asker);
                    l.add(m("P_aId", "" + a.id, "P_qId", "" + q.id, "P_body", a.body, "P_pic", a.pic, "P_adopt", a.adopt,
                        "P_report", "" + a.report, "P_timeF", rel(a.time), "P_time", fmt(a.time), "P_offervalue", q.offer,
                        "P_systemvalue", 0, "P_finishtype", "" + q.finish, "P_asker", "" + q.asker, "P_subject", "" + q.sub,
                        "P_pattern", q.pattern, "P_answcount", answersOf(q.id, 0).size(), "P_alias", ask.alias,
                        "p_photo", ask.photo, "P_offerGet", a.adopt > 0 ? q.offer : 0, "P_sysGet", 0));
                }
                return ok(m("list", l, "user", m("p_alias", t.alias, "p_photo", t.photo, "p_pId", "" + t.id)));
            }
            case "/iteration/user/getuserquestions": {
                U u = me(), t = s("userId").isEmpty() ? u : user(s("userId"));
                if (t == null) return err("3-008");
                int max = i("maxId", 0), n = i("count", 10);
                boolean done = "2".equals(s("type"));
                List<Q> l0 = new ArrayList<Q>(qs.values());
                List<Object> l = new ArrayList<Object>();
                for (int k = l0.size() - 1; k >= 0 && l.size() < n; k--) {
                    Q q = l0.get(k);
                    if (q.asker != t.id || (q.finish != 0) != done || (max > 0 && q.id >= max)) continue;
                    l.add(m("P_qId", "" + q.id, "P_sortId", "" + q.id, "P_body", q.body, "P_pic", q.pic, "P_offervalue",
                        "" + q.offer, "P_systemvalue", "0", "P_pattern", q.pattern, "P_report", "" + q.report, "P_subject",
                        "" + q.sub, "P_timeaskF", rel(q.time), "P_answcount", "" + answersOf(q.id, 0).size(),
                        "P_coutPrect", "0", "P_timeask", fmt(q.time)));
                }
                return ok(m("list", l, "user", m("p_alias", t.alias, "p_photo", t.photo, "p_pId", "" + t.id)));
            }
            case "/iteration/user/getuserbill": {
                U u = me();
                int size = Math.max(1, i("pagesize", 10)), skip = (Math.max(1, i("pageindex", 1)) - 1) * size;
                List<Object> l = new ArrayList<Object>();
                for (int k = bills.size() - 1; k >= 0 && l.size() < size; k--) {
                    Object[] b = bills.get(k);
                    if ((Integer) b[0] != u.id || skip-- > 0) continue;
                    l.add(m("P_billname", b[1], "P_leavebean", "" + b[3], "P_addbean", b[2], "P_time", fmt((Long) b[4])));
                }
                return ok(l);
            }
            case "/iteration/user/getuserconanswer": return calendar(s("userId").isEmpty() ? me() : user(s("userId")));
            // messages
            case "/iteration/message/getmessagelist": {
                U u = me();
                int min = i("minId", 0), n = i("count", 20);
                List<Object> l = new ArrayList<Object>();
                for (int k = msgs.size() - 1; k >= 0 && l.size() < n; k--) {
                    M x = msgs.get(k);
                    if (x.to != u.id || (!s("typeId").isEmpty() && x.type != i("typeId", 0)) || (min > 0 && x.id >= min)) continue;
                    l.add(m("_id", "" + x.id, "P_typeId", x.type, "P_pattern", x.pattern, "P_Msg", x.text, "P_timeF", rel(x.time),
                        "P_ReadTime", x.read == 0 ? UNREAD : fmt(x.read), "P_QID", x.qid == 0 ? "" : "" + x.qid, "P_AnswerId", x.aid == 0 ? "" : "" + x.aid,
                        "P_FromMfgID", "" + x.from, "P_SendTime", fmt(x.time)));
                }
                return ok(l);
            }
            case "/iteration/message/getmessagetotcount": {
                U u = me();
                int n = 0, pr = protect(u);
                for (M x : msgs) {
                    // the messages tab shows types 1, 3, 5, 6, 8 and 12, reports (11) to guardians, ban requests (13) to admins
                    if (x.to == u.id && x.read == 0 && (",1,3,5,6,8,12,".contains("," + x.type + ",") || (x.type == 11 && pr > 0)
                        || (x.type == 13 && pr == 2))) n++;
                }
                return ok(n);
            }
            case "/iteration/message/getmodularcount": {
                U u = me();
                List<Object> l = new ArrayList<Object>();
                for (M x : msgs) if (x.to == u.id && x.read == 0) l.add(m("typeId", x.type));
                return l;
            }
            case "/iteration/message/setmsgstate": {
                U u = me();
                if (!"1".equals(s("type"))) return ok("");
                boolean hit = false;
                for (M x : msgs) {
                    if (x.to == u.id && s("mesId").equals("" + x.id)) {
                        hit = true;
                        if (x.read == 0) x.read = now();
                    }
                }
                if (!hit && !s("typeId").isEmpty()) for (M x : msgs) if (x.to == u.id && x.type == i("typeId", -9) && x.read == 0) x.read = now();
                return ok("");
            }
            // reports
            case "/iteration/inform/informmessage": return inform(me());
            case "/iteration/inform/informlist":
            case "/iteration/inform/informapplylist": {
                U u = me();
                boolean apply = path.endsWith("applylist");
                int min = i("minInformId", 0), n = i("count", 20);
                List<Rep> l0 = new ArrayList<Rep>(reps.values());
                List<Object> l = new ArrayList<Object>();
                for (int k = l0.size() - 1; k >= 0 && l.size() < n; k--) {
                    Rep p = l0.get(k);
                    boolean show = apply ? protect(u) == 2 && p.apply == 1
                        : protect(u) > 0 ? p.state == 0 : p.against == u.id || p.by == u.id;
                    if (!show || (min > 0 && p.id >= min)) continue;
                    l.add(m("P_InformType", "" + p.type, "P_Message", repText(p), "P_InformID", "" + p.id, "P_QuestionID",
                        "" + p.qid, "P_AnswerID", p.aid == 0 ? "" : "" + p.aid, "P_InformTime", fmt(p.time), "P_InformUser",
                        "" + p.by, "P_InformedUser", "" + p.against, "P_QuestionType", p.qtype, "P_QuestionUser", "" + p.quser));
                }
                for (M x : msgs) if (x.to == u.id && x.type == (apply ? 13 : 11) && x.read == 0) x.read = now();
                return ok(m("P_informlist", l));
            }
            case "/iteration/inform/informlimit": {
                int pr = protect(me());
                List<Object> l = new ArrayList<Object>();
                if (pr > 0) Collections.addAll(l, "1|举报属实", "2|举报不属实", pr == 2 ? "4|封号" : "5|申请封号");
                return ok(l);
            }
            case "/iteration/inform/checkinform": return checkInform(me());
            case "/iteration/inform/informmfgidcount": {
                me();
                int n = 0;
                for (Rep p : reps.values()) if (("" + p.against).equals(s("mfgId")) && (p.state == 1 || p.state == 4)) n++;
                return ok(n);
            }
            case "/iteration/inform/handleblockapply": {
                U u = me();
                Rep p = reps.get(i("informId", 0));
                if (protect(u) != 2) return err("2-001");
                if (p == null) return err("6-001");
                if (p.apply != 1) return err("6-003");
                boolean block = "1".equals(s("opType"));
                p.apply = block ? 2 : 3;
                p.state = block ? 4 : 1;
                if (as.get(p.aid) != null) as.get(p.aid).report = 2;
                else qs.get(p.qid).report = 2;
                if (block) lock(users.get(p.against));
                sys(p.by, "你的举报已处理：" + (block ? "该用户已被封号" : "管理员未同意封号"));
                return ok("");
            }
            // rankings
            case "/iteration/rank/getweekrank": {
                me();
                List<Object[]> rk = rank("1".equals(s("type")));
                int size = Math.max(1, i("size", 10)), from = (Math.max(1, i("page", 1)) - 1) * size;
                List<Object> l = new ArrayList<Object>();
                for (int k = from; k < rk.size() && k < from + size; k++) l.add(rankItem(rk.get(k), k + 1));
                return ok(l);
            }
            case "/iteration/rank/getuserrank": {
                U u = me();
                List<Object[]> rk = rank("1".equals(s("type")));
                for (int k = 0; k < rk.size(); k++) if (rk.get(k)[0] == u) return ok(rankItem(rk.get(k), k + 1));
                return ok(rankItem(new Object[]{u, weekCount(u, "1".equals(s("type")))}, 0));
            }
            // sign-in
            case "/qd/comm/getqdinfo": {
                U u = s("userId").isEmpty() ? me() : user(s("userId"));
                if (u == null) return err("3-008");
                int sday = streak(u, signs), total = 0, cur = 0, next = 0, award = 0;
                boolean today = false;
                for (Object[] g : signs) {
                    if ((Integer) g[1] != u.id) continue;
                    if (day(now()).equals(g[2])) today = true;
                    else total++;
                }
                for (int k = 0; k <= STAGE.length; k++) {
                    next = k < STAGE.length ? STAGE[k] : (sday / 30 + 1) * 30;
                    award = k < STAGE.length ? STAGE_AWARD[k] : STAGE_AWARD[STAGE.length - 1];
                    if (sday < next) break;
                    cur = next;
                }
                return ok(m("P_cur", cur, "P_next", next, "P_sday", sday, "P_ncount", award, "P_totalct", total,
                    "P_issign", today ? 1 : 0));
            }
            case "/qd/comm/getqdlist": {
                U u = s("userId").isEmpty() ? me() : user(s("userId"));
                if (u == null) return err("3-008");
                int min = i("minId", 0), n = i("count", 5);
                List<Object> l = new ArrayList<Object>();
                for (int k = signs.size() - 1; k >= 0 && l.size() < n; k--) {
                    Object[] g = signs.get(k);
                    if ((Integer) g[1] != u.id || (min > 0 && (Integer) g[0] >= min)) continue;
                    l.add(m("P_id", g[0], "P_content", g[3], "P_timeF", rel((Long) g[4]), "P_time", fmt((Long) g[4])));
                }
                return ok(l);
            }
            case "/qd/index/dailyqd": {
                U u = me();
                for (Object[] g : signs) if ((Integer) g[1] == u.id && day(now()).equals(g[2])) return err("8-001");
                signs.add(new Object[]{++seq, u.id, day(now()), s("content"), now()});
                bill(u, "每日签到", 2);
                u.exp += 1;
                int sday = streak(u, signs);
                for (int k = 0; k < STAGE.length; k++) {
                    if (sday == STAGE[k] || (k == STAGE.length - 1 && sday > STAGE[k] && sday % STAGE[k] == 0)) {
                        bill(u, "连续签到" + sday + "天奖励", STAGE_AWARD[k]);
                    }
                }
                return ok("");
            }
            // mall
            case "/shop/shop/getconfig":
                me();
                return ok(m("P_adPic", "", "P_changeDate", "1-31", "P_Level", "1-3||4-6||7-99"));
            case "/shop/shop/getshoplist": {
                me();
                int zone = i("inPart", 0), size = Math.max(1, i("pageSize", 10)), skip = (Math.max(1, i("pageIndex", 1)) - 1) * size;
                List<Object> l = new ArrayList<Object>();
                for (Goods g : goods.values()) if (g.zone == zone && skip-- <= 0 && l.size() < size) l.add(goodsItem(g, null));
                return ok(l);
            }
            case "/shop/shop/getshopdetail": {
                U u = me();
                Goods g = goods.get(i("waresId", 0));
                if (g == null) return err("4-001");
                Map<String, Object> o = goodsItem(g, null);
                o.put("P_order", exchanged(u, g) ? "1" : "0");
                o.put("P_status", "" + g.status);
                return ok(o);
            }
            case "/shop/shop/exchangewares": {
                U u = me();
                Goods g = goods.get(i("waresId", 0));
                if (g == null) return err("4-001");
                int lv = lvl(u.exp), lo = new int[]{1, 4, 7}[g.zone], hi = new int[]{3, 6, 99}[g.zone];
                String code = g.status == 2 ? "-6" : exchanged(u, g) ? "-8" : lv < lo || lv > hi ? "-2"
                    : u.phone.isEmpty() ? "-5" : g.surplus <= 0 ? "-4" : u.beans < g.need ? "-3" : "1";
                if ("1".equals(code)) {
                    g.surplus--;
                    exchanges.add(new Object[]{u.id, g.id, now()});
                    bill(u, "兑换" + g.title, -g.need);
                    sys(u.id, "你已成功兑换" + g.title);
                    im.push(u.id, "010035" + u.id + SEP + "你已成功兑换" + g.title + SEP
                        + "http://shop.example/Shop/Shop/Shopdetail/" + g.id + SEP + "兑换成功");
                }
                return ok(code);
            }
            case "/shop/shop/getusershops": {
                U u = me();
                int size = Math.max(1, i("pageSize", 10)), skip = (Math.max(1, i("pageIndex", 1)) - 1) * size;
                List<Object> l = new ArrayList<Object>();
                for (int k = exchanges.size() - 1; k >= 0 && l.size() < size; k--) {
                    Object[] e = exchanges.get(k);
                    if ((Integer) e[0] == u.id && skip-- <= 0) l.add(goodsItem(goods.get((Integer) e[1]), (Long) e[2]));
                }
                return ok(l);
            }
            // sharing
            case "/iteration/comm/sharetohtml": {
                U u = me();
                Q q = q(s("qId"));
                if (q != null && q.asker == u.id && !s("type").isEmpty()) q.shareType = i("type", -1);
                count("share:" + s("qId"));
                return ok("");
            }
            case "/iteration/comm/questionshare": me(); count("share:" + s("qId")); return ok("");
            case "/super/user/sharerisk": me(); count("risk:" + s("riserankId")); return ok("");
            case "/iteration/comm/sharedprizeapp": {
                U u = me();
                boolean first = count("prize:" + u.id + ":" + day(now())) == 1;
                if (first) {
                    bill(u, "分享奖励", 5);
                    u.exp += 2;
                }
                return ok(m("P_addbean", first ? 5 : 0, "P_addexp", first ? 2 : 0));
            }
            // study god
            case "/super/home/superenter": return ok(raceStatus(me(), true));
            case "/super/user/updatemanifesto": {
                U u = me();
                if (s("manifesto").trim().isEmpty()) return err("2-001");
                u.manifesto = s("manifesto").trim();
                if (!u.xbOpened) {
                    u.xbOpened = true;
                    u.xb = Math.max(0, u.xb);
                }
                diary(u, "更新了学霸宣言：" + u.manifesto);
                return ok("");
            }
            case "/super/rise/searchrival": return searchRival(me());
            case "/super/rise/openchallenge": {
                U u = me();
                Ch c = chs.get(i("challengeId", 0));
                if (c == null || c.uid != u.id || c.end != 0) {
                    Round rd = round(u);
                    if (rd == null || rd.settled) return err("10-004");
                    c = new Ch();
                    c.id = ++seq;
                    c.uid = u.id;
                    c.round = rd.id;
                    chs.put(c.id, c);
                }
                int n = 0;
                for (Ch x : chs.values()) if (x.uid == u.id && x.round == c.round) n++;
                return ok(m("P_challengeId", "" + c.id, "P_currentRound", n, "P_giveUp", c.give.size(), "P_brains", c.brains,
                    "P_shakeStatus", 0));
            }
            case "/super/rise/challengeinfo": {
                Ch c = ch(me());
                if (c == null) return err("2-001");
                return ok(m("P_brains", c.brains, "P_giveUp", c.give, "P_answer", c.ans));
            }
            case "/super/rise/randomquestion": return randomQuestion(me());
            case "/super/rise/getquestionstatus": {
                U u = me();
                Q q = q(s("questionId"));
                if (q == null) return err("6-001");
                A a = mine(q, u);
                return ok(q.finish == 0 && (q.curr.contains(u.id) || (a != null && a.adopt == 0)) ? "" + q.id : "");
            }
            case "/super/rise/challengeresult": {
                U u = me();
                Ch c = ch(u);
                if (c == null) return err("2-001");
                if (c.end == 0) finishCh(c, c.ans.size() < 5);
                Round rd = roundById(c.round);
                return ok(m("P_brains", "" + c.brains, "P_attachbrains", "" + c.attach, "P_useTime", (int) ((c.end - c.start) / 1000),
                    "P_leftTime", rd == null ? 0 : Math.max(0, (rd.end - now()) / 1000)));
            }
            case "/super/rise/giveupchallenge": {
                Ch c = ch(me());
                if (c == null) return err("2-001");
                if (c.end == 0) finishCh(c, true);
                return ok("");
            }
            case "/super/rise/getriseinfo": {
                U u = me();
                Round rd = round(u);
                if (rd == null) return ok(m("P_id", "", "P_level", "" + Math.max(0, u.xb), "P_leftTime", "0", "P_status", "0",
                    "P_userInfo", new ArrayList<Object>()));
                return ok(m("P_id", "" + rd.id, "P_level", "" + rd.level, "P_leftTime", "" + Math.max(0, (rd.end - now()) / 1000),
                    "P_status", rd.settled ? "1" : "0", "P_userInfo", members(rd, true)));
            }
            case "/super/rise/riseresult": {
                U u = me();
                Round rd = round(u);
                if (rd == null || !rd.settled) return err("10-004");
                u.seenRound = rd.id;
                boolean up = rd.promoted.contains(u.id);
                int mine = brains(rd, u.id), best = 0;
                for (Round o : rounds) if (o != rd && o.members.contains(u.id)) best = Math.max(best, brains(o, u.id));
                Integer aw = rd.award.get(u.id);
                return ok(m("P_id", "" + rd.id, "P_level", "" + (rd.level + (up ? 1 : 0)), "P_breakRecord",
                    mine > best ? "1" : "0", "P_riseCount", "" + rd.promoted.size(), "P_award", "" + (aw == null ? 0 : aw),
                    "P_vipDay", "0", "P_rankRes", up ? "1" : "0", "P_userInfo", members(rd, false)));
            }
            case "/super/user/superinfo": {
                U u = me(), t = s("userId").isEmpty() ? u : user(s("userId"));
                if (t == null) return err("3-008");
                int win = 0, lose = 0, lower = 0, open = 0;
                for (Round rd : rounds) {
                    if (!rd.settled || !rd.members.contains(t.id)) continue;
                    if (rd.promoted.contains(t.id)) win++;
                    else lose++;
                }
                for (U o : users.values()) {
                    if (!o.xbOpened) continue;
                    open++;
                    if (o.xb < t.xb) lower++;
                }
                return ok(m("P_praise", "" + t.praise, "P_alias", t.alias, "P_photo", t.photo, "P_manifesto", t.manifesto,
                    "P_level", "" + Math.max(0, t.xb), "P_record", win + "/" + lose, "P_lead", "" + (open == 0 ? 0 : lower * 100 / open),
                    "P_raceStatus", "" + raceStatus(t, false)));
            }
            case "/super/user/superdiary": {
                U u = me(), t = s("userId").isEmpty() ? u : user(s("userId"));
                if (t == null) return err("3-008");
                int size = Math.max(1, i("count", 10)), skip = (Math.max(1, i("pageIndex", 1)) - 1) * size;
                List<Object> l = new ArrayList<Object>();
                for (int k = diary.size() - 1; k >= 0 && l.size() < size; k--) {
                    Object[] d = diary.get(k);
                    if ((Integer) d[1] == t.id && skip-- <= 0) l.add(m("P_id", "" + d[0], "P_time", fmt((Long) d[3]), "P_record", d[2]));
                }
                return ok(l);
            }
            case "/super/user/praise": {
                U u = me(), t = user(s("userId"));
                if (t == null) return err("3-008");
                if (!praises.add(u.id + ":" + t.id + ":" + day(now()))) return err("6-004");
                t.praise++;
                M x = msg(t.id, u.id, 12, 2, 0, 0, u.alias + "赞了你的学霸日记");
                im.push(t.id, "010033" + t.id + SEP + u.id + SEP + x.text);
                return ok("");
            }
            // legacy history paths: questions (with their answers and chats) stored before quickwork.history.before are old records
            case "/detailque/getdetailsquestionapp": me(); return oldQuestion(q(s("qid")));
            case "/detailque/getdetailsanswerapp": me(); return oldChat(q(s("qid")), a(s("aid")));
            case "/detailque/addquestionapp": return oldTalk(me(), q(s("qid")), a(s("aid")));
            case "/myquest/getonequestapp": {
                me();
                int max = i("qid", 0), n = i("size", 10);
                List<Object> l = new ArrayList<Object>();
                for (Q q : oldQuestions(i("id", 0))) {
                    if (l.size() < n && (max == 0 || q.id < max)) l.add(m("P_qid", "" + q.id, "P_qclass", "" + q.grade, "P_qsub", "" + q.sub,
                        "P_qbody", q.body, "P_qpic", q.pic, "P_qtime", fmt(q.time), "P_acount", "" + answersOf(q.id, 0).size(),
                        "P_offerct", "" + q.offer, "P_countPrect", "0"));
                }
                return l;
            }
            case "/myquest/getoneanswerapp": {
                me();
                int max = i("aid", 0), n = i("size", 10);
                List<Object> l = new ArrayList<Object>();
                for (A a : oldAnswers(i("id", 0))) {
                    Q q = qs.get(a.qid);
                    if (l.size() < n && (max == 0 || a.id < max)) l.add(m("P_qid", "" + q.id, "P_aid", "" + a.id, "P_abody", a.body,
                        "P_apic", a.pic, "P_time", fmt(a.time), "P_isaccpt", a.adopt > 0 ? "1" : q.finish == 1 ? "-1" : "0",
                        "P_offerct", "" + q.offer, "P_askerId", "" + q.asker, "P_redbean", "0"));
                }
                return l;
            }
            case "/detailque/getqesrednum": me(); return m("count", 0, "user", "", "Msg", m("mid", "", "mcont", ""));
            // Tencent QQ user info (sign-in service stand-in)
            case "/user/get_user_info": {
                String id = s("openid");
                // QQ's get_user_info needs access_token and oauth_consumer_key and answers with
                // the account's own profile. This path reads only openid. It answers ret -1 when
                // openid is empty, and otherwise 0 with the nickname "QQ用户" plus the last four
                // characters of openid. Every account gets the same default photo.
                return m("ret", id.isEmpty() ? -1 : 0, "msg", "", "nickname", "QQ用户" + (id.length() > 4 ? id.substring(id.length() - 4) : id),
                    "figureurl_qq_2", PHOTO);
            }
            case "/chelp/helpandroid3_0.html": {
                res.type = "text/html; charset=utf-8";
                try {
                    return java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/quickworkserver/help.html"));
                } catch (java.io.IOException e) {
                    return null;
                }
            }
            default: {
                String v = System.getProperty("quickwork.release", "");
                if (!v.isEmpty() && path.equals(("/apk/quickwork" + v + ".apk").toLowerCase())) {
                    res.type = "application/vnd.android.package-archive";
                    try {
                        return java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(System.getProperty("quickwork.release.apk")));
                    } catch (java.io.IOException e) {
                        return null;
                    }
                }
                Matcher x = Pattern.compile("qwpic(\\d+)").matcher(path);
                if (x.find() && pics.containsKey(Integer.valueOf(x.group(1)))) {
                    res.type = "image/jpeg";
                    return pics.get(Integer.valueOf(x.group(1)));
                }
                return path.matches(".*\\.[a-z0-9]{2,4}") ? null : "notpage";
            }
        }
    }

    // ---------------------------------------------------------------- accounts

    private Object login(U u, String pwd) {
        if (pwd == null) return err("2-003");
        if (u == null || !pwd.equals(u.pwd)) return err("3-001");
        if (u.locked) return err("3-002");
        open(u);
        return ok(m("P_id", "" + u.id, "P_alias", u.alias, "P_photo", u.photo, "P_inclass", u.inclass));
    }

    private Object regist(String pwd, String openId) {
        if (pwd == null) return err("2-003");
        String alias = s("alias").trim(), seed = s("seed");
        if (alias.isEmpty() || gnum(s("inclass")) == 0 || pwd.length() < 6 || pwd.length() > 20) return err("2-001");
        if (width(alias) > 20) return err("2-004");
        if (!openId.isEmpty() && byQq(openId) != null) return err("3-016");
        String key = "reg:" + seed + ":" + day(now());
        if (!seed.isEmpty() && counters.containsKey(key) && counters.get(key) >= 3) return err("3-006");
        if (!seed.isEmpty()) count(key);
        U u = new U();
        u.id = ++uidSeq;
        u.pwd = pwd;
        u.alias = alias;
        u.inclass = s("inclass");
        u.edu = i("edu", 0);
        u.wenli = i("wenli", 0);
        u.seed = seed;
        u.qq = openId;
        if (!s("photo").isEmpty()) u.photo = s("photo");
        Integer mod = counters.get("mod:" + u.id);
        u.protect = mod == null ? 0 : mod;
        users.put(u.id, u);
        bill(u, "注册赠送", 100);
        open(u);
        return ok(m("P_id", "" + u.id, "P_alias", u.alias, "P_photo", u.photo, "P_inclass", u.inclass, "P_time", fmt(u.reg),
            "wl", "" + u.wenli));
    }

    private void open(U u) {
        String t = token();
        sessions.put(t, u.id);
        res.cookies.add("QWSID=" + t + "; Path=/");
    }

    private Object captcha() {
        String code = "";
        String al = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        for (int k = 0; k < 4; k++) code += al.charAt(rnd.nextInt(al.length()));
        String t = token();
        captchas.put(t, code);
        captchas.put("ip:" + r.remote, code);
        res.cookies.add("QWCAP=" + t + "; Path=/");
        QuickWorkServer.CAPTCHAS.add(code);
        int w = Math.max(60, i("width", 330)), h = Math.max(20, i("height", 102));
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new java.awt.Color(Integer.parseInt(s("backPic").matches("[0-9a-fA-F]{6}") ? s("backPic") : "fefedf", 16)));
        g.fillRect(0, 0, w, h);
        g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.BOLD, Math.min(h - 4, i("fontsSize", 50))));
        for (int k = 0; k < 4; k++) {
            g.setColor(new java.awt.Color(rnd.nextInt(150), rnd.nextInt(150), rnd.nextInt(150)));
            g.drawString("" + code.charAt(k), w / 10 + k * w / 5, h * 3 / 4);
            g.drawLine(rnd.nextInt(w), rnd.nextInt(h), rnd.nextInt(w), rnd.nextInt(h));
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(img, "png", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        res.type = "image/png";
        return out.toByteArray();
    }

    /** Reverses util.Sample.encrypt: Base64, DES/ECB/PKCS5Padding, then MD5hex(body)+body. */
    private String dec(String b64) {
        for (byte[] k : keys) {
            try {
                Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
                c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DES"));
                String s = new String(c.doFinal(Base64.getMimeDecoder().decode(b64.replace(' ', '+'))), StandardCharsets.UTF_8);
                if (s.length() >= 32 && md5(s.substring(32)).equalsIgnoreCase(s.substring(0, 32))) return s.substring(32);
            } catch (Exception e) {
                // next key
            }
        }
        return null;
    }

    private Map<String, Object> info(U t) {
        int qct = 0, act = 0, adopted = 0, atts = 0, funs = 0, l = lvl(t.exp);
        for (Q q : qs.values()) if (q.asker == t.id) qct++;
        for (A a : as.values()) {
            if (a.uid != t.id || a.type != 0) continue;
            act++;
            if (a.adopt > 0) adopted++;
        }
        for (Object[] f : follows) {
            if ((Integer) f[1] == t.id) atts++;
            if ((Integer) f[2] == t.id) funs++;
        }
        return m("P_qct", "" + qct, "P_act", "" + act, "P_adopt", "" + (act == 0 ? 0 : adopted * 100 / act), "P_atts", "" + atts,
            "P_funs", "" + funs, "P_photo", t.photo, "P_bean", "" + t.beans, "P_qaclass", "" + l, "P_qamin", "" + 25 * l * (l - 1),
            "P_qamax", "" + 25 * l * (l + 1), "P_wdexp", "" + t.exp, "P_xblevel", "" + t.xb, "P_isb", t.xbOpened ? "1" : "0",
            "P_history", history(t), "P_protect", protect(t), "P_redbagid", "", "P_qaalias", "LV" + l, "P_alias", t.alias,
            "P_att", follow(me.id, t.id) != null ? 1 : 0);
    }

    // ---------------------------------------------------------------- questions and answers

    private Object addQuestion(U u) {
        int pattern = i("pattern", 1), sub = i("sub", 0), offer = i("offer", 0);
        String body = s("body"), pic = s("pic").equals("NL") ? "" : s("pic");
        if ((body.isEmpty() && pic.isEmpty()) || sub < 1 || sub > 9 || offer < 0 || (pattern != 1 && pattern != 3)) return err("2-001");
        if (body.length() > 1000) return err("2-004");
        if (pattern == 3 && talkToday(u) >= 3) return m("status", "5-001", "msg", "今天的多人讨论次数已用完", "result", "");
        if (pattern == 1) {
            for (Q o : qs.values()) if (o.asker == u.id && o.pattern == 1 && o.finish == 0 && answersOf(o.id, 0).isEmpty()) return err("6-014");
        }
        if (u.beans < offer) return err("3-005");
        Q q = new Q();
        q.id = ++seq;
        q.asker = u.id;
        q.body = body;
        q.pic = pic;
        q.sub = sub;
        q.grade = gnum(u.inclass);
        q.pattern = pattern;
        q.offer = offer;
        q.source = s("source");
        q.party.add(u.id);
        qs.put(q.id, q);
        if (offer > 0) bill(u, "提问悬赏", -offer);
        trend(u.alias + " 提了一道" + SUBJ[sub] + "题");
        String text = u.alias + "向你求助一道" + SUBJ[sub] + "题", ids = "";
        int n = 0;
        for (Integer c : im.candidates(u.id, q.grade)) {
            M x = msg(c, u.id, 0, pattern, q.id, 0, text);
            ids += (n++ == 0 ? "" : ",") + x.id;
            im.push(c, "010003" + c + SEP + u.id + SEP + q.id + SEP + sub + SEP + text + SEP + x.id + SEP + pattern);
        }
        return ok(m("quesId", "" + q.id, "push", "" + n, "mesId", ids, "mesType", "0", "mesContent", text));
    }

    private Object questionList(U u) {
        int area = i("pattern", 1), max = i("maxId", 0), n = Math.max(1, i("count", 5)), sub = i("sub", 0);
        List<Q> l0 = new ArrayList<Q>(qs.values());
        List<Object> l = new ArrayList<Object>();
        for (int k = l0.size() - 1; k >= 0 && l.size() < n; k--) {
            Q q = l0.get(k);
            boolean in = area == 3 ? q.finish == 1 : q.finish == 0 && (area == 2 ? q.pattern == 3 : q.pattern != 3);
            if (!in || q.report == 2 || (sub > 0 && q.sub != sub) || (max > 0 && q.id >= max)) continue;
            U a = users.get(q.asker);
            l.add(m("_id", "" + q.id, "P_sortid", "" + q.id, "P_body", q.body, "P_pic", q.pic, "P_answcount",
                "" + answersOf(q.id, 0).size(), "p_alias", a.alias, "p_photo", a.photo, "P_offervalue", q.offer, "P_systemvalue", 0,
                "P_superLevel", "" + a.xb, "P_inclass", "" + q.grade, "P_subject", "" + q.sub, "P_asker", "" + q.asker, "P_source",
                q.source, "P_pattern", "" + q.pattern, "P_timeask", fmt(q.time), "P_firstaswT", q.firstAns == 0 ? "" : fmt(q.firstAns),
                "P_timeaskF", rel(q.time)));
        }
        return ok(l);
    }

    private Map<String, Object> questionItem(Q q, U viewer) {
        U a = users.get(q.asker);
        return m("P_id", "" + q.asker, "P_tid", "" + q.id, "P_alias", a.alias, "P_photo", a.photo, "P_class", "" + q.grade,
            "P_sub", "" + q.sub, "P_showtime", rel(q.time), "P_superLevel", a.xb, "P_source", q.source, "P_pattern", q.pattern,
            "P_body", q.body, "P_pic", q.pic, "P_time", fmt(q.time), "P_offervalue", q.offer, "P_finishtype", q.finish,
            "P_finishExplain", "", "P_systemvalue", "0", "P_answcount", "" + answersOf(q.id, 0).size(), "P_report", q.report,
            "P_partystate", q.party.contains(viewer.id) ? 1 : 0, "P_inform", informItem(q.inform), "P_partylist", party(q.party),
            "P_currpartylist", party(q.curr));
    }

    private List<Object> party(List<Integer> ids) {
        List<Object> l = new ArrayList<Object>();
        for (Integer id : ids) {
            U u = users.get(id);
            l.add(m("P_partyalias", u.alias, "P_partyid", u.id, "P_partyphoto", u.photo));
        }
        return l;
    }

    private Map<String, Object> answerItem(A a) {
        U u = users.get(a.uid);
        int talk = 0;
        for (C c : convs) if (c.aid == a.id) talk++;
        return m("P_aid", "" + a.id, "P_id", a.qid, "P_type", a.type, "P_abody", a.body, "P_apic", a.pic, "P_time", fmt(a.time),
            "P_showtime", rel(a.time), "P_source", a.source, "P_superLevel", u.xb, "P_adopt", a.adopt, "P_report", a.report,
            "P_like", a.likes.size(), "P_inform", informItem(a.inform), "P_questioncount", talk, "P_photo", u.photo,
            "P_alias", u.alias, "P_pid", u.id);
    }

    private Map<String, Object> informItem(Rep p) {
        return p == null ? m("P_id", "", "P_type", -1, "P_apply", 0, "P_msg", "")
            : m("P_id", "" + p.id, "P_type", p.type, "P_apply", p.apply, "P_msg", repText(p));
    }

    private Object replenish(U u) {
        Q q = q(s("qId"));
        if (q == null) return err("6-001");
        if (q.asker != u.id) return err("2-001");
        if (q.finish != 0) return err("6-006");
        if (s("body").isEmpty() && s("pic").isEmpty()) return err("2-001");
        if (answersOf(q.id, 1).size() >= 2) return err("5-001");
        A sup = newAnswer(q, u, 1);
        String text = u.alias + "补充了问题";
        M first = null;
        Set<Integer> to = new HashSet<Integer>(q.curr);
        for (A a : answersOf(q.id, 0)) if (a.adopt == 0) to.add(a.uid);
        for (Integer t : to) {
            A ta = mine(q, users.get(t));
            M x = msg(t, u.id, 2, q.pattern, q.id, ta == null ? 0 : ta.id, text);
            if (first == null) first = x;
            im.push(t, "010009" + t + SEP + u.id + SEP + 2 + SEP + q.id + SEP + (ta == null ? "0" : "" + ta.id) + SEP + text + SEP
                + x.id + SEP + q.pattern);
        }
        return ok(m("mesId", first == null ? "" + sup.id : "" + first.id, "mesContent", text, "mesType", 2));
    }

    private Object race(U u, Q q, Ch c) {
        String code = null;
        boolean again = false;
        if (q == null) code = "6-001";
        else if (q.finish != 0) code = "6-006";
        else if (q.asker == u.id) code = "6-009";
        else if (q.report == 2) code = "6-007";
        else {
            expire(q);
            A a = mine(q, u);
            if ((a != null && a.adopt < 0) || q.gaveUp.contains(u.id)) code = "6-008";
            else if (q.curr.contains(u.id) || a != null) again = true;
            else if (q.pattern != 3 && taken(q)) code = "6-005";
        }
        if (code != null) {
            Map<String, Object> o = err(code);
            o.put("result", m("mesId", "", "mesContent", "", "mesType", -1, "attach", 0));
            return o;
        }
        if (again) return ok(m("mesId", "", "mesContent", "", "mesType", -1, "attach", 1));
        q.curr.add(u.id);
        q.rushAt = now();
        if (!q.party.contains(u.id)) q.party.add(u.id);
        trend(u.alias + " 抢到了一道" + SUBJ[q.sub] + "题");
        M x = msg(q.asker, u.id, 7, q.pattern, q.id, 0, u.alias + "抢了你的问题，正在作答");
        if (c != null) {
            return ok(m("P_qId", "" + q.id, "mesId", "" + x.id, "mesContent", x.text, "mesType", 7, "P_askerId", "" + q.asker));
        }
        return ok(m("mesId", "" + x.id, "mesContent", x.text, "mesType", 7, "attach", 1));
    }

    private Object answer(U u) {
        Q q = q(s("qId"));
        if (q == null) return err("6-001");
        if (q.finish != 0) return err("6-006");
        if (q.asker == u.id) return err("6-009");
        if (mine(q, u) != null) return err("6-008");
        expire(q);
        if (!q.curr.contains(u.id)) return err("6-005");
        if (s("body").isEmpty() && s("pic").isEmpty()) return err("2-001");
        A a = newAnswer(q, u, 0);
        q.curr.remove((Integer) u.id);
        if (q.firstAns == 0) q.firstAns = a.time;
        u.exp += 5;
        boolean firstToday = true;
        for (A o : as.values()) if (o != a && o.uid == u.id && o.type == 0 && day(o.time).equals(day(a.time))) firstToday = false;
        if (firstToday) bill(u, "每日答题奖励", 2);
        Ch c = ch(u);
        if (c != null && c.end == 0 && !c.ans.contains(q.id)) {
            c.ans.add(q.id);
            c.brains++;
            if (c.ans.size() >= 5) finishCh(c, false);
        }
        trend(u.alias + " 回答了一道" + SUBJ[q.sub] + "题");
        M x = msg(q.asker, u.id, 1, q.pattern, q.id, a.id, u.alias + "回答了你的问题");
        return ok(m("answerId", "" + a.id, "mesId", "" + x.id, "mesContent", x.text, "mesType", 1));
    }

    private Object attach(U u) {
        A a = a(s("aId"));
        if (a == null) return err("6-002");
        Q q = qs.get(a.qid);
        if (q.finish != 0 || a.adopt != 0) return err("6-006");
        boolean asker = q.asker == u.id;
        if (!asker && a.uid != u.id) return err("2-001");
        if (s("body").isEmpty() && s("pic").isEmpty()) return err("2-001");
        M x = talk(u, q, a, s("body"), s("pic"));
        return ok(m("mesId", "" + x.id, "mesContent", x.text, "mesType", x.type, "answerId", "" + a.id));
    }

    /** A chat line on answer a from its asker (type "1") or answerer ("2"), and the message that tells the other side. */
    private M talk(U u, Q q, A a, String body, String pic) {
        boolean asker = q.asker == u.id;
        C c = new C();
        c.aid = a.id;
        c.from = u.id;
        c.type = asker ? "1" : "2";
        c.body = body;
        c.pic = pic;
        convs.add(c);
        return msg(asker ? a.uid : q.asker, u.id, asker ? 3 : 4, q.pattern, q.id, a.id, u.alias + (asker ? "追问了你" : "补充了回答"));
    }

    private Object chat(U u) {
        Q q = q(s("qId"));
        if (q == null) return err("6-001");
        A a = a(s("aId"));
        if (a == null) a = mine(q, u);
        if (a == null && q.asker == u.id) for (A o : answersOf(q.id, 0)) if (o.adopt == 0) a = o;
        U k = users.get(q.asker);
        List<Object> ext = new ArrayList<Object>(), talk = new ArrayList<Object>();
        for (A o : answersOf(q.id, 1)) {
            ext.add(m("P_qid", "" + q.id, "P_qbody", o.body, "P_time", fmt(o.time), "P_pic", o.pic, "P_ftime", rel(o.time)));
        }
        Object answ = "";
        if (a != null) {
            U w = users.get(a.uid);
            answ = m("P_aid", "" + a.id, "P_abody", a.body, "P_time", fmt(a.time), "P_pic", a.pic, "P_photo", w.photo,
                "P_ftime", rel(a.time), "P_level", "" + w.xb, "P_alias", w.alias, "P_pid", "" + w.id, "P_adopt", a.adopt);
            for (C c : convs) {
                if (c.aid == a.id) talk.add(m("P_type", c.type, "P_aid", "" + a.id, "P_abody", c.body, "P_time", fmt(c.time),
                    "P_pic", c.pic, "P_ftime", rel(c.time)));
            }
        }
        List<String> cur = new ArrayList<String>();
        for (Integer id : q.curr) cur.add("" + id);
        return ok(m("question", m("P_qid", "" + q.id, "P_qbody", q.body, "P_time", fmt(q.time), "P_pic", q.pic, "P_photo",
            k.photo, "P_sub", "" + q.sub, "P_ftime", rel(q.time), "P_Inclass", "" + q.grade, "P_level", "" + k.xb, "P_alias",
            k.alias, "P_offervalue", q.offer, "P_pId", "" + k.id, "P_systemvalue", "0", "P_pattern", q.pattern, "P_state",
            "" + q.finish, "P_partycurrlist", cur), "quesExt", ext, "answ", answ, "conask", talk));
    }

    private Object deal(U u) {
        A a = a(s("aId"));
        if (a == null) return err("6-002");
        Q q = qs.get(a.qid);
        if (q.asker != u.id) return err("2-001");
        if (q.finish != 0) return err("6-006");
        if (a.adopt != 0) return err("6-003");
        U w = users.get(a.uid);
        if ("1".equals(s("type"))) {
            int extra = Math.max(0, Math.min(20, i("rewards", 0)));
            if (u.beans < extra) return err("3-005");
            a.adopt = Math.max(1, Math.min(5, i("score", 5)));
            q.finish = 1;
            q.curr.clear();
            if (q.offer > 0) bill(w, "回答被采纳", q.offer);
            if (extra > 0) {
                bill(u, "追加奖励", -extra);
                bill(w, "题主追加奖励", extra);
            }
            if (q.offer / 5 > 0) bill(u, "采纳答案返还", q.offer / 5);
            w.exp += 10;
            trend(w.alias + " 的回答被采纳了");
            M x = msg(w.id, u.id, 5, q.pattern, q.id, a.id, u.alias + "采纳了你的回答");
            long use = (a.time - q.time) / 60000;
            return ok(m("mesId", "" + x.id, "mesContent", x.text, "mesType", 5, "shareInfo", m("P_askTime", fmt(q.time),
                "P_solveTime", fmt(a.time), "P_timeUse", use < 60 ? Math.max(1, use) + "分钟" : use / 60 + "小时" + use % 60 + "分钟",
                "P_subjectName", SUBJ[q.sub])));
        }
        a.adopt = -1;
        M x = msg(w.id, u.id, 9, q.pattern, q.id, a.id, u.alias + "对你的回答不满意");
        return ok(m("mesId", "" + x.id, "mesContent", x.text, "mesType", 9));
    }

    private A newAnswer(Q q, U u, int type) {
        A a = new A();
        a.id = ++seq;
        a.qid = q.id;
        a.uid = u.id;
        a.type = type;
        a.body = s("body");
        a.pic = s("pic");
        a.source = s("source");
        as.put(a.id, a);
        return a;
    }

    /** A rush of pattern 1/2 lapses when the answerer has not answered within quickwork.rush.seconds. */
    private void expire(Q q) {
        if (q.pattern == 3 || q.curr.isEmpty() || now() - q.rushAt < RUSH_MS) return;
        q.curr.clear();
    }

    /** A question of pattern 1/2 is taken while someone rushes it or an answer waits for the asker. */
    private boolean taken(Q q) {
        for (A a : answersOf(q.id, 0)) if (a.adopt == 0) return true;
        return !q.curr.isEmpty();
    }

    private List<A> answersOf(int qid, int type) {
        List<A> l = new ArrayList<A>();
        for (A a : as.values()) if (a.qid == qid && (type < 0 || a.type == type)) l.add(a);
        return l;
    }

    private A mine(Q q, U u) {
        for (A a : as.values()) if (a.qid == q.id && a.uid == u.id && a.type == 0) return a;
        return null;
    }

    private Object calendar(U u) {
        if (u == null) return err("3-008");
        String ym = s("yearMon").replaceAll("-(\\d)$", "-0$1");
        Set<String> days = new java.util.TreeSet<String>();
        List<Object[]> all = new ArrayList<Object[]>();
        for (A a : as.values()) {
            if (a.uid != u.id || a.type != 0) continue;
            all.add(new Object[]{0, u.id, day(a.time)});
            if (day(a.time).startsWith(ym + "-")) days.add(day(a.time));
        }
        Set<String> total = new HashSet<String>();
        for (Object[] d : all) total.add((String) d[2]);
        List<String> l = new ArrayList<String>();
        for (String d : days) l.add(Integer.parseInt(d.substring(0, 4)) + "-" + Integer.parseInt(d.substring(5, 7)) + "-" + Integer.parseInt(d.substring(8)));
        int award = 0;
        for (Object[] b : bills) if ((Integer) b[0] == u.id && "每日答题奖励".equals(b[1]) && day((Long) b[4]).startsWith(ym + "-")) award += (Integer) b[2];
        return ok(m("P_dateList", l, "P_isNow", total.contains(day(now())) ? "1" : "0", "P_ncount", "" + award,
            "P_nday", "" + streak(u, all), "P_userday", "" + total.size()));
    }

    // ---------------------------------------------------------------- reports

    private Object inform(U u) {
        Q q = q(s("questionId"));
        if (q == null) return err("6-001");
        A a = s("answerId").isEmpty() ? null : a(s("answerId"));
        if (!s("answerId").isEmpty() && a == null) return err("6-002");
        Rep old = a == null ? q.inform : a.inform;
        if (old != null && (old.state == 0 || old.state == 1 || old.state == 4 || old.state == 5)) return err("6-003");
        Rep p = new Rep();
        p.id = ++seq;
        p.type = i("informType", 0);
        p.qid = q.id;
        p.aid = a == null ? 0 : a.id;
        p.by = u.id;
        p.against = a == null ? q.asker : a.uid;
        p.quser = q.asker;
        p.qtype = q.pattern;
        reps.put(p.id, p);
        if (a == null) {
            q.inform = p;
            q.report = 1;
        } else {
            a.inform = p;
            a.report = 1;
        }
        for (U mod : users.values()) {
            if (protect(mod) == 0 || mod == u) continue;
            M x = msg(mod.id, u.id, 11, q.pattern, q.id, p.aid, "收到新的举报：" + repText(p));
            im.push(mod.id, "010013" + mod.id + SEP + x.text);
        }
        return ok(m("P_Message", "举报成功，感谢你的反馈"));
    }

    private Object checkInform(U u) {
        Rep p = reps.get(i("informId", 0));
        String h = s("handleType");
        if (protect(u) == 0 || !h.matches("[1245]")) return err("2-001");
        if (p == null) return err("6-001");
        if (p.state != 0) return err("6-003");
        p.state = Integer.parseInt(h);
        p.type = i("informType", p.type);
        Q q = qs.get(p.qid);
        A a = as.get(p.aid);
        int rep = "2".equals(h) ? 0 : 2;
        if (a != null) a.report = rep;
        else q.report = rep;
        if ("2".equals(h)) {
            if (a != null) a.inform = null;
            else q.inform = null;
        }
        if ("4".equals(h)) lock(users.get(p.against));
        if ("5".equals(h)) {
            p.apply = 1;
            for (U mod : users.values()) if (protect(mod) == 2) msg(mod.id, u.id, 13, q.pattern, q.id, p.aid, "收到封号申请：" + repText(p));
        }
        sys(p.by, "你的举报已处理：" + ("2".equals(h) ? "举报不属实" : "5".equals(h) ? "已提交封号申请" : "举报属实"));
        return ok("");
    }

    private String repText(Rep p) {
        String t = ReportTypeCons.reportTypeMap.get("" + p.type);
        return (p.aid == 0 ? "问题被举报：" : "回答被举报：") + (t == null ? "其他" : t);
    }

    private void lock(U t) {
        t.locked = true;
        sessions.values().removeAll(Collections.singleton(t.id));
        im.kick(t.id);
    }

    private int protect(U u) {
        Integer mod = counters.get("mod:" + u.id);
        if (("," + System.getProperty("quickwork.guardians", "") + ",").contains("," + u.id + ",")) mod = 1;
        if (("," + System.getProperty("quickwork.moderators", "") + ",").contains("," + u.id + ",")) mod = 2;
        return Math.max(u.protect, mod == null ? 0 : mod);
    }

    // ---------------------------------------------------------------- ranks, bills, messages

    private List<Object[]> rank(boolean adopt) {
        List<Object[]> l = new ArrayList<Object[]>(), zero = new ArrayList<Object[]>();
        for (U u : users.values()) {
            int n = weekCount(u, adopt);
            (n > 0 ? l : zero).add(new Object[]{u, n});
        }
        Collections.sort(l, (x, y) -> (Integer) y[1] - (Integer) x[1]);
        for (int k = 0; l.size() > 0 && l.size() < 3 && k < zero.size(); k++) l.add(zero.get(k));
        return l.size() < 3 ? new ArrayList<Object[]>() : l;
    }

    private int weekCount(U u, boolean adopt) {
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        int n = 0;
        for (A a : as.values()) if (a.uid == u.id && a.type == 0 && a.time >= c.getTimeInMillis() && (!adopt || a.adopt > 0)) n++;
        return n;
    }

    private Map<String, Object> rankItem(Object[] e, int pos) {
        U u = (U) e[0];
        return m("P_id", "" + u.id, "P_count", e[1], "P_alias", u.alias, "P_photo", u.photo, "P_rank", "" + pos);
    }

    private void bill(U u, String name, int delta) {
        u.beans += delta;
        bills.add(new Object[]{u.id, name, delta, u.beans, now()});
    }

    private M msg(int to, int from, int type, int pattern, int qid, int aid, String text) {
        M x = new M();
        x.id = ++seq;
        x.to = to;
        x.from = from;
        x.type = type;
        x.pattern = pattern;
        x.qid = qid;
        x.aid = aid;
        x.text = text;
        msgs.add(x);
        return x;
    }

    private void sys(int to, String text) {
        msg(to, 0, 6, 0, 0, 0, text);
    }

    private void trend(String text) {
        long t = Math.max(now(), trends.isEmpty() ? 0 : (Long) trends.get(trends.size() - 1)[0] + 1);
        trends.add(new Object[]{t, text});
        if (trends.size() > 50) trends.remove(0);
    }

    private Map<String, Object> goodsItem(Goods g, Long time) {
        return m("P_id", "" + g.id, "P_waresId", "" + g.id, "P_mainTitle", g.title, "P_subTitle", g.sub, "P_thumbPic", PIC + "g" + g.id + ".jpg",
            "P_swichPics", PIC + "g" + g.id + ".jpg", "P_description", g.desc, "P_needBean", "" + g.need, "P_changeTotle", "" + (g.total - g.surplus),
            "P_changeSurplus", "" + g.surplus, "P_time", time == null ? "" : fmt(time));
    }

    private boolean exchanged(U u, Goods g) {
        for (Object[] e : exchanges) if ((Integer) e[0] == u.id && (Integer) e[1] == g.id && day((Long) e[2]).substring(0, 7).equals(day(now()).substring(0, 7))) return true;
        return false;
    }

    private Object[] follow(int from, int to) {
        for (Object[] f : follows) if ((Integer) f[1] == from && (Integer) f[2] == to) return f;
        return null;
    }

    // ---------------------------------------------------------------- study god

    /** 0 no current round, 1 in a round, 2 result not yet seen, 4 not opened (SuperEnter only). */
    private int raceStatus(U u, boolean enter) {
        if (enter && !u.xbOpened) return 4;
        Round rd = round(u);
        if (rd == null) return 0;
        if (!rd.settled) return 1;
        return u.seenRound == rd.id ? 0 : 2;
    }

    private Object searchRival(U u) {
        if (!u.xbOpened) return err("2-001");
        Round rd = round(u);
        if (rd == null || rd.settled) {
            rd = null;
            for (Round o : rounds) if (!o.settled && o.level == u.xb && o.members.size() < 8) rd = o;
            if (rd == null) {
                rd = new Round();
                rd.id = ++seq;
                rd.level = u.xb;
                rd.end = now() + RISE_MS;
                rounds.add(rd);
            }
            for (Integer o : rd.members) {
                M x = msg(o, u.id, 12, 1, 0, 0, "你的对手" + u.alias + "上线了");
                im.push(o, "010027" + o + SEP + x.text);
            }
            rd.members.add(u.id);
        }
        List<Object> l = new ArrayList<Object>();
        for (Integer id : rd.members) {
            U o = users.get(id);
            l.add(m("P_Id", "" + o.id, "P_photo", o.photo, "P_alias", o.alias, "P_level", "" + o.xb, "P_manifesto", o.manifesto));
        }
        return ok(l);
    }

    private Object randomQuestion(U u) {
        Ch c = ch(u);
        if (c == null) return err("2-001");
        if (c.end == 0) {
            List<Q> newestFirst = new ArrayList<Q>(qs.values());
            Collections.reverse(newestFirst);
            for (Q q : newestFirst) {
                expire(q);
                if (q.finish != 0 || q.pattern == 3 || q.asker == u.id || taken(q) || q.report == 2
                    || c.ans.contains(q.id) || c.give.contains(q.id) || q.gaveUp.contains(u.id) || mine(q, u) != null) continue;
                return race(u, q, c);
            }
        }
        return ok(m("P_qId", ""));
    }

    private void finishCh(Ch c, boolean failed) {
        c.end = now();
        c.failed = failed;
        c.attach = failed ? 0 : 2;
        diary(users.get(c.uid), (failed ? "挑战结束，" : "挑战成功，") + "答对" + c.ans.size() + "题，获得" + (c.brains + c.attach) + "脑力");
    }

    private Ch ch(U u) {
        Ch c = chs.get(i("challengeId", 0));
        return c != null && c.uid == u.id ? c : null;
    }

    private Round round(U u) {
        for (int k = rounds.size() - 1; k >= 0; k--) if (rounds.get(k).members.contains(u.id)) return rounds.get(k);
        return null;
    }

    private Round roundById(int id) {
        for (Round rd : rounds) if (rd.id == id) return rd;
        return null;
    }

    private int brains(Round rd, int uid) {
        int n = 0;
        for (Ch c : chs.values()) if (c.round == rd.id && c.uid == uid) n += c.brains + c.attach;
        return n;
    }

    private List<Object> members(Round rd, boolean manifesto) {
        List<Object[]> l0 = new ArrayList<Object[]>();
        for (Integer id : rd.members) l0.add(new Object[]{users.get(id), brains(rd, id)});
        Collections.sort(l0, (x, y) -> (Integer) y[1] - (Integer) x[1]);
        List<Object> l = new ArrayList<Object>();
        for (Object[] e : l0) {
            U o = (U) e[0];
            Map<String, Object> x = m("P_Id", "" + o.id, "P_photo", o.photo, "P_alias", o.alias, "P_brains", "" + e[1],
                "P_manifesto", o.manifesto);
            if (manifesto) x.put("P_level", "" + o.xb);
            l.add(x);
        }
        return l;
    }

    /** Ends every promotion round whose time is up: the better half (with brains) goes up one level. */
    synchronized void settle() {
        for (Round rd : rounds) {
            if (rd.settled || now() < rd.end) continue;
            rd.settled = true;
            List<Object[]> l = new ArrayList<Object[]>();
            for (Integer id : rd.members) l.add(new Object[]{id, brains(rd, id)});
            Collections.sort(l, (x, y) -> (Integer) y[1] - (Integer) x[1]);
            for (int k = 0; k < l.size(); k++) {
                U u = users.get((Integer) l.get(k)[0]);
                boolean up = k < (l.size() + 1) / 2 && (Integer) l.get(k)[1] > 0;
                if (up) {
                    rd.promoted.add(u.id);
                    u.xb = Math.min(16, u.xb + 1);
                    rd.award.put(u.id, 10 * (rd.level + 1));
                    bill(u, "晋级赛奖励", 10 * (rd.level + 1));
                }
                diary(u, up ? "晋级成功，升到" + u.xb + "级" : "晋级失败，继续努力");
                M x = msg(u.id, 0, 12, 3, 0, 0, "晋级赛结束了，快去看看结果吧");
                im.push(u.id, "010031" + u.id + SEP + x.text);
            }
        }
    }

    private void diary(U u, String text) {
        diary.add(new Object[]{++seq, u.id, text, now()});
    }

    // ---------------------------------------------------------------- old history (legacy paths, raw bodies)

    /**
     * Questions and answers stored before quickwork.history.before (epoch ms, as the server keeps times) are old records;
     * an old question's detail and chats show all its answers.
     */
    private static boolean old(long time) {
        return time < Long.getLong("quickwork.history.before", 0);
    }

    private List<Q> oldQuestions(int uid) {
        List<Q> l = new ArrayList<Q>();
        for (Q q : qs.values()) if (q.asker == uid && old(q.time)) l.add(0, q);
        return l;
    }

    private List<A> oldAnswers(int uid) {
        List<A> l = new ArrayList<A>();
        for (A a : as.values()) if (a.uid == uid && a.type == 0 && old(a.time)) l.add(0, a);
        return l;
    }

    /** P_history as User.hasHisQues/hasHisAnswer read it: 1 both, 2 old questions only, 3 old answers only. */
    private int history(U t) {
        boolean q = !oldQuestions(t.id).isEmpty(), a = !oldAnswers(t.id).isEmpty();
        return q && a ? 1 : q ? 2 : a ? 3 : 0;
    }

    /** "0" waiting, "1" answered or being answered, "2" ended. */
    private String oldState(Q q) {
        return q.finish != 0 ? "2" : q.curr.isEmpty() && answersOf(q.id, 0).isEmpty() ? "0" : "1";
    }

    private Object oldQuestion(Q q) {
        if (q == null || !old(q.time)) return "-1";
        U k = users.get(q.asker);
        List<Object> l = new ArrayList<Object>();
        for (A a : answersOf(q.id, -1)) {
            U w = users.get(a.uid);
            int talk = 0;
            for (C c : convs) if (c.aid == a.id) talk++;
            l.add(m("P_aid", "" + a.id, "P_id", "" + w.id, "P_type", a.type == 1 ? "0" : "1", "P_abody", a.body, "P_apic", a.pic,
                "P_up", "" + a.likes.size(), "P_time", fmt(a.time), "P_ftime", rel(a.time), "P_source", a.source, "P_alias", w.alias,
                "P_photo", w.photo, "P_isadopt", a.adopt > 0 ? "1" : "0", "P_questioncount", "" + talk));
        }
        return m("P_question", m("P_qclass", "" + q.grade, "P_qsub", "" + q.sub, "P_offerct", "" + q.offer, "P_qtime", fmt(q.time),
            "P_ftime", rel(q.time), "P_qpic", q.pic, "P_qbody", q.body, "P_coutPrect", "0", "P_acount", "" + answersOf(q.id, 0).size(),
            "P_state", oldState(q), "P_qsource", q.source, "P_alias", k.alias, "P_photo", k.photo, "P_redbaguser", new ArrayList<Object>()),
            "P_answer", l);
    }

    /** An old answer's chat: the question, its supplements, the answer and the first count lines ("0" asker, "1" answerer). */
    private Object oldChat(Q q, A a) {
        if (q == null || a == null || a.qid != q.id || !old(q.time)) return "-1";
        U k = users.get(q.asker), w = users.get(a.uid);
        List<Object> ext = new ArrayList<Object>(), talk = new ArrayList<Object>();
        int n = i("count", 10000);
        for (A o : answersOf(q.id, 1)) {
            ext.add(m("P_qid", "" + q.id, "P_qbody", o.body, "P_time", fmt(o.time), "P_pic", o.pic, "P_ftime", rel(o.time)));
        }
        for (C c : convs) {
            if (c.aid == a.id && talk.size() < n) talk.add(m("P_type", c.from == q.asker ? "0" : "1", "P_aid",
                "" + a.id, "P_abody", c.body, "P_time", fmt(c.time), "P_pic", c.pic, "P_ftime", rel(c.time)));
        }
        return m("question", m("P_sub", "" + q.sub, "P_qid", "" + q.id, "P_qbody", q.body, "P_time", fmt(q.time), "P_pic", q.pic,
            "P_photo", k.photo, "P_ftime", rel(q.time), "P_state", oldState(q)), "quesExt", ext, "answ", m("P_aid", "" + a.id,
            "P_abody", a.body, "P_time", fmt(a.time), "P_pic", a.pic, "P_photo", w.photo, "P_ftime", rel(a.time)), "conask", talk);
    }

    /** Adds a line to an old answer's chat from its asker or answerer; "Msg" names the message for the IM 010004 that follows. */
    private Object oldTalk(U u, Q q, A a) {
        if (q == null || a == null || a.qid != q.id || !old(q.time) || (q.asker != u.id && a.uid != u.id)
            || (s("abody").isEmpty() && s("apic").isEmpty())) {
            return m("result", "1", "Msg", m("mid", "", "mcont", "", "mtype", "", "mto", ""));
        }
        M x = talk(u, q, a, s("abody"), s("apic"));
        return m("result", "0", "Msg", m("mid", "" + x.id, "mcont", x.text, "mtype", "" + x.type, "mto", "" + x.to));
    }

    // ---------------------------------------------------------------- helpers

    private U me() {
        if (me == null || me.locked) throw NOSESSION;
        return me;
    }

    private String s(String k) {
        String v = r.p.get(k);
        return v == null || "null".equals(v) ? "" : v;
    }

    private int i(String k, int d) {
        try {
            return Integer.parseInt(s(k).trim());
        } catch (NumberFormatException e) {
            return d;
        }
    }

    private static long l(String v) {
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private U user(String id) {
        return users.get((int) l(id));
    }

    private Q q(String id) {
        return qs.get((int) l(id));
    }

    private A a(String id) {
        return as.get((int) l(id));
    }

    private U byQq(String openId) {
        for (U u : users.values()) if (!openId.isEmpty() && openId.equals(u.qq)) return u;
        return null;
    }

    private int count(String key) {
        Integer n = counters.get(key);
        counters.put(key, n = n == null ? 1 : n + 1);
        return n;
    }

    private int talkToday(U u) {
        int n = 0;
        for (Q q : qs.values()) if (q.asker == u.id && q.pattern == 3 && day(q.time).equals(day(now()))) n++;
        return n;
    }

    private int gradeUsed(U u) {
        int y = Calendar.getInstance().get(Calendar.YEAR);
        if (u.gradeYear != y) {
            u.gradeYear = y;
            u.gradeUsed = 0;
        }
        return u.gradeUsed;
    }

    /** Consecutive days (rows' [2] = yyyy-MM-dd of user [1]) ending today, or yesterday when today is missing. */
    private static int streak(U u, List<Object[]> rows) {
        Set<String> d = new HashSet<String>();
        for (Object[] g : rows) if ((Integer) g[1] == u.id) d.add((String) g[2]);
        long t = now();
        if (!d.contains(day(t))) t -= 86400000L;
        int n = 0;
        while (d.contains(day(t))) {
            n++;
            t -= 86400000L;
        }
        return n;
    }

    private String store() {
        int id = ++seq;
        pics.put(id, r.file);
        return PIC + id + ".jpg";
    }

    private String token() {
        return new java.math.BigInteger(128, rnd).toString(16);
    }

    private String digits(int n) {
        String d = "";
        for (int k = 0; k < n; k++) d += rnd.nextInt(10);
        return d;
    }

    static int gnum(String g) {
        for (int k = 0; k < GRADES.length; k++) if (GRADES[k].equals(g)) return k + 1;
        return 0;
    }

    static int lvl(int exp) {
        int l = 1;
        while (exp >= 25 * l * (l + 1)) l++;
        return l;
    }

    static int width(String s) {
        int n = 0;
        for (char c : s.toCharArray()) n += c > 0x7f ? 2 : 1;
        return n;
    }

    static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new java.math.BigInteger(1, d));
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static String fmt(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
    }

    static String day(long t) {
        return fmt(t).substring(0, 10);
    }

    static String rel(long t) {
        long m = (now() - t) / 60000;
        return m < 1 ? "刚刚" : m < 60 ? m + "分钟前" : m < 1440 ? m / 60 + "小时前" : m < 43200 ? m / 1440 + "天前" : fmt(t).substring(5, 16);
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> o = new LinkedHashMap<String, Object>();
        for (int k = 0; k < kv.length; k += 2) o.put((String) kv[k], kv[k + 1]);
        return o;
    }

    static Map<String, Object> ok(Object result) {
        return m("status", "1-001", "msg", MSG.get("1-001"), "result", result);
    }

    static Map<String, Object> err(String code) {
        String t = MSG.get(code);
        return m("status", code, "msg", t == null ? "未知错误" : t, "result", "");
    }

    // ---------------------------------------------------------------- IM side (called by Im)

    /** 010004 from the chat socket: resolves a receiver "0" from the question and a "null" qType from its pattern. */
    synchronized String[] relay(String[] f) {
        Q q = q(f[3]);
        String to = f[0];
        if (q != null && (to.isEmpty() || "0".equals(to) || user(to) == null)) {
            int from = (int) l(f[1]);
            A a = a(f[4]);
            to = "" + (from != q.asker ? q.asker : a != null ? a.uid : q.curr.isEmpty() ? 0 : q.curr.get(0));
        }
        if (user(to) == null) return null;
        f[0] = to;
        if (q != null && (f[7].isEmpty() || "null".equals(f[7]))) f[7] = "" + q.pattern;
        return f;
    }

    synchronized boolean mayKick(int by) {
        U u = users.get(by);
        return u != null && protect(u) > 0;
    }

    synchronized void kicked(int uid) {
        U u = users.get(uid);
        if (u != null) sessions.values().removeAll(Collections.singleton(u.id));
    }
}
