/*
 * Part of the stub server (stand-in for the app's server): the teacher papers (名师密卷) it serves.
 * Each speciality has PAPERS papers of 5 questions; stems, analyses and option values are encrypted
 * with Bank.encrypt as the bank's are, the answer is a plain option letter, options come in Key order.
 */
package com.elmero.doctor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class Teacher {
    static final int PAPERS = 2;

    /** stem, options A-D, answer, analysis */
    private static final String[][] POOL = {
            {"成人安静时正常心率为每分钟多少次？", "40～60次", "60～100次", "100～120次", "120～140次", "B", "成人安静时正常心率为60～100次/分。"},
            {"人体面积最大的器官是？", "皮肤", "肝脏", "肺", "小肠", "A", "皮肤是人体面积最大的器官。"},
            {"胰岛素由胰岛的哪种细胞分泌？", "α细胞", "δ细胞", "β细胞", "PP细胞", "C", "胰岛β细胞分泌胰岛素，α细胞分泌胰高血糖素。"},
            {"成年男性血红蛋白的参考范围是？", "90～110g/L", "100～120g/L", "110～130g/L", "120～160g/L", "D", "成年男性血红蛋白参考值为120～160g/L。"},
            {"维生素K缺乏时主要影响？", "凝血功能", "暗适应", "骨骼钙化", "神经传导", "A", "维生素K参与凝血因子Ⅱ、Ⅶ、Ⅸ、Ⅹ的合成。"},
            {"青霉素类药物最严重的不良反应是？", "胃肠反应", "过敏性休克", "肝损害", "耳毒性", "B", "青霉素最严重的不良反应是过敏性休克，用药前须皮试。"},
            {"正常成人每日尿量约为？", "100ml以下", "400ml左右", "1000～2000ml", "3000ml以上", "C", "正常成人24小时尿量为1000～2000ml。"},
            {"成人心肺复苏时胸外按压的频率为每分钟？", "60～80次", "80～100次", "90～100次", "100～120次", "D", "现行指南要求按压频率为100～120次/分。"},
            {"小剂量阿司匹林长期使用的主要目的是？", "退热", "镇痛", "抗血小板聚集", "抗炎", "C", "小剂量阿司匹林抑制血栓素A2生成，用于抗血小板。"},
            {"缺铁性贫血的典型血象是？", "小细胞低色素性", "大细胞性", "正常细胞性", "溶血性", "A", "缺铁性贫血为小细胞低色素性贫血。"},
    };

    static String paperId(int job, int k) {
        return "teacher" + job + "-" + k;
    }

    static String paperName(int k) {
        return "名师密卷（" + (k == 1 ? "一" : "二") + "）";
    }

    static String paperIntroduction(int k) {
        return "名师精选高频考点，共5题";
    }

    /** The questions of a paper id, or an empty array for an unknown id. */
    static JsonArray questions(String paperId) {
        JsonArray out = new JsonArray();
        for (Object[] s : StubServer.SPECIALITIES) {
            int job = (Integer) s[0];
            for (int k = 1; k <= PAPERS; k++) {
                if (paperId(job, k).equals(paperId)) {
                    for (int n = 0; n < 5; n++) {
                        String[] q = POOL[(k - 1) * 5 + n];
                        JsonArray options = new JsonArray();
                        for (int i = 0; i < 4; i++) {
                            options.add(StubServer.o("Key", String.valueOf((char) ('A' + i)), "Value", Bank.encrypt(q[1 + i])));
                        }
                        JsonObject question = StubServer.o("Id", paperId + "-q" + (n + 1),
                                "QuestionStem", Bank.encrypt(q[0]), "Analysis", Bank.encrypt(q[6]),
                                "Answer", q[5], "Options", options);
                        out.add(question);
                    }
                }
            }
        }
        return out;
    }
}
